package com.hc.client;

import com.hc.util.DirPacker;
import com.hc.util.FileClientHelper;
import com.hc.util.FileUtils;
import com.hc.util.Md5Util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Constant supplies the TRAN_CODE_*, RETURN_MARK_*, FILE_TYPE_* and length constants used
 * unqualified below. Every public transfer method is synchronized on the instance, so one
 * FileClient runs one transfer at a time; the wrappers re-enter the same monitor when they call
 * uploadFile or downloadFile.
 */
@SuppressWarnings("unused")
public class FileClient implements Constant
{
	
	static Logger logger = Logger.getLogger(FileClient.class);
	
	/**
	 * 上传文件
	 * @param userName 用户名
	 * @param userPsw 密码
	 * @param cy 加密压缩标志
	 * @param filePathName 文件名|文件目录名
	 * @param fileType 0文件 1目录
	 * @param batchName 批次名
	 * @param saveFileName 服务器保存文件名
	 * @param fileDownloadPri 分发优先级
	 * @param downloadPriSeq 同优先级下分发序号
	 * @param helper 上传助手 封装错误信息以及状态信息以及校验码
	 * @param overTime 上传期限
	 * @param connectBean 连接信息
	 */
	public synchronized void uploadFile(String userName, String userPsw,String cy,String filePathName,String fileType,
			String batchName,String saveFileName,int fileDownloadPri,int downloadPriSeq,FileClientHelper helper,
			long overTime,ConnectBean connectBean)
	{
		// The password is the only credential left out of this line; the check code and state
		// logged here show whether the call will resume.
		logger.debug("userName="+userName+",cryptMask="+cy+",sourceFilePath="+filePathName+",fileType="+fileType+",batchName="+batchName+",saveFileName="+saveFileName+",helper.state="+helper.getState()+"overTime"+overTime);
		
		DataOutputStream out = null;//输出数据流
		DataInputStream in = null;//输入数据流
		DataInputStream fileInputStream = null;//读取上传文件
		Socket socket = null;//socket
		TranData tranData = null;//输入数据
		//校验码标识
		boolean checkCodeFlag = false;
		
		//如果空设置为空字符串
		if(null == userName)
		{
			userName = "";
		}
		//如果空设置为空字符串
		if(null ==userPsw)
		{
			userPsw = "";
		}
		try
		{
			// An invalid argument returns before any socket is opened and without touching helper,
			// so the caller sees whatever state the helper already had.
			if(null == cy
					|| "".equals(cy)
					|| null == filePathName
					|| "".equals(filePathName))
			{
				logger.debug("PARAMETER_ERROR");
				return;
			}
			tranData = new TranData();
			tranData.setStrUserName(userName);
			tranData.setStrUserPsw(userPsw);
			tranData.setStrCryptMask(cy);
			tranData.setStrFileDownloadPri(String.valueOf(fileDownloadPri));
			tranData.setStrDownloadPriSeq(String.valueOf(downloadPriSeq));
			// Only the last path element is sent, so "/data/out/a.txt" travels as "a.txt".
			tranData.setStrSourceFileName(new File(filePathName).getName());
			tranData.setStrFileType(fileType);
            // A non-empty check code left in helper by an earlier attempt marks this call as a
            // resume of that upload rather than a new one.
            if(null!=helper.getCheckCode() && !"".equals(helper.getCheckCode()))
            {
            	tranData.setStrTranCode(TRAN_CODE_UPLOAD_CONTINUE);
                tranData.setStrCheckCode(helper.getCheckCode());
            }
            else
            {
            	tranData.setStrTranCode(TRAN_CODE_UPLOAD);
            	// Only a fresh upload sets this flag; it later decides whether the deadline block
            	// is written.
            	checkCodeFlag = true;
            }
            // A batch name overrides the tran code chosen above but keeps the same split between a
            // resume and a fresh upload.
            if(null!=batchName)
            {
            	if(null!=helper.getCheckCode() && !"".equals(helper.getCheckCode()))
                {
                	tranData.setStrTranCode(TRANCONDE_BATCH_CONTINUE);
                }
                else
                {
                	tranData.setStrTranCode(TRAN_CODE_BATCH_UPLOAD);
                }
            }
			// Requests always go out with the success mark; only the mark in the server's reply is
			// examined.
			tranData.setStrReturnMark(RETURN_MARK_SUCCESS);
			if(null != tranData && 	null!= filePathName)
			{
				// The trimmed path is the one used for the length, the MD5 and the file read, so
				// leading or trailing spaces in filePathName are ignored.
				String filePath = filePathName.trim();
				File file = new File(filePath);
				try
				{
					// A failed connect is handled here rather than by the outer ConnectException
					// handler, and it sets state -1 so securityFileUpload tries again.
					socket = new Socket(connectBean.getServerIp(),connectBean.getServerPort());
				}
				catch(Exception e)
				{
					helper.setState(-1);
					helper.setReturnMsg("connect server fail");
					return;
				}
				in = new DataInputStream(socket.getInputStream());
				out = new DataOutputStream(socket.getOutputStream());
				if(null != socket && null != in && null != out)
				{
					// The length and MD5 always describe the whole file, even on a resume where
					// only the tail is sent.
					tranData.setStrFileLength(String.valueOf(file.length()));
					tranData.setStrFileMD5Code(new Md5Util().getFileMD5String(file));
					// The crypt mask copied from the caller's argument is replaced here by "1" or
					// "0" from connectBean.isCompress(), so the header reflects what the stream
					// below actually does.
					if(connectBean.isCompress())
					{
						tranData.setStrCryptMask("1");
					}
					else
					{
						tranData.setStrCryptMask("0");
					}
					byte[] data1 = tranData.getHead().getBytes();
					out.write(data1);
		            out.flush();
		            if(null!=batchName)
		            {
		            	// The batch name goes out as a zero-padded BATCH_NAME_LEN block. A name
		            	// longer than that many bytes makes arraycopy throw, and the catch-all
		            	// handler then reports state -1.
		            	byte[] filebyte = new byte[BATCH_NAME_LEN];
			            System.arraycopy(batchName.getBytes(), 0, filebyte, 0,batchName.getBytes().length);
			            out.write(filebyte);
				        out.flush();
		            }
		            // The 128-byte deadline block follows only a fresh upload that has no batch
		            // name. For example, overTime 3600 is sent as the digits "3600" followed by
		            // 124 zero bytes.
		            if(null==batchName && checkCodeFlag)
		            {
		            	byte[] inputTime = new byte[128];
					    String overTimeText = String.valueOf(overTime);
				        System.arraycopy(overTimeText.getBytes(), 0, inputTime, 0,overTimeText.length());
		            	out.write(inputTime);
			            out.flush();
		            }
				    // This buffer must hold at least SYSTEM_HEAD_SIZE bytes, or readFully throws
				    // before reading.
				    byte[] dataBunch = new byte[BYTE_BUFFER_SIZE];
				    /*读取指令参数*/
					// The server's reply header is always 910 bytes; readFully keeps reading until
					// the whole header has arrived, and throws EOFException if the server closes first.
					in.readFully(dataBunch, 0, SYSTEM_HEAD_SIZE);
					// From here on tranData holds the server's reply, so later reads of check code
					// or current length come from the server.
					tranData = new TranData(dataBunch);
					logger.debug("RECEIVE_MESSAGE(strUniSeq)="+tranData.getStrUniSeq());
					// A rejection sets state -2, which the retry loop in securityFileUpload does
					// not repeat. The 256-byte reason is decoded as GBK and cut at its first NUL.
					if(!RETURN_MARK_SUCCESS.equals(tranData.getStrReturnMark()))/*失败*/
					{
						byte[] retMsg = new byte[256];
						in.read(retMsg, 0, 256);
						String msg = new String(retMsg,"gbk");
						msg = msg.substring(0,msg.indexOf("\0"));
						helper.setReturnMsg(msg.trim());
						helper.setState(-2);
						logger.info(msg);
						return;
					}
					else
					{
						logger.debug("START_UPLOAD");
						// The file is opened only after the server accepts the request, so a
						// missing file surfaces as FileNotFoundException after the handshake.
						fileInputStream =  new DataInputStream(new BufferedInputStream(new FileInputStream(filePath)));
						byte[] fileContent = new byte[BYTE_BUFFER_SIZE];
				        int readLength =0;
				        /*续传时跳过服务器已接收的部分*/
						if(null!=helper.getCheckCode() && !"".equals(helper.getCheckCode()))
						{
						   logger.debug("CONTINUE_START_UPLOAD="+tranData.getStrFileCurrentLen()+" | checkCode="+helper.getCheckCode());
						   if(!"".equals(tranData.getStrFileCurrentLen()))
						   {	
							   // On a resume the server reports how many bytes it already holds,
							   // and this skip sends only the rest. For example, a 10000-byte file
							   // with current length 4096 sends bytes 4096 to 9999. An empty value
							   // skips nothing; a value past the end of the file makes skipNBytes
							   // throw EOFException, which is reported as state -1.
							   fileInputStream.skipNBytes(Long.parseLong(tranData.getStrFileCurrentLen()));
						   }
						}
				        // Each pass sends at most BYTE_BUFFER_SIZE bytes; the last pass sends only
				        // what read returned.
				        while ((null != fileInputStream) && (-1 != (readLength = fileInputStream.read(fileContent))))
				        {
				        	// Compression is applied per chunk: each read is passed to
				        	// Zipper.compressAndSend on its own.
				        	if(connectBean.isCompress())
				        	{
				        		Zipper.compressAndSend(out, fileContent,0,readLength);
				        	}
				        	else
				        	{
				        		out.write(fileContent, 0, readLength);
				        	}
				        	// Clearing the buffer is not needed for correctness, because only
				        	// readLength bytes are ever sent.
				        	Arrays.fill(fileContent, (byte) 0);/*清空数组*/
				        }
				        if(null != fileInputStream)
				        {
					        // The flush pushes any buffered file bytes to the server before the
					        // client waits on the closing header.
					        out.flush();
					        logger.debug("END_UPLOAD");
					        byte[] dataBunch2 = new byte[BYTE_BUFFER_SIZE];
						    /*读取指令参数*/
							in.readFully(dataBunch2, 0, SYSTEM_HEAD_SIZE);
							tranData = new TranData(dataBunch2);
							helper.setState(0);
							helper.setReturnMsg("UPLOAD_SUCCESS");
							// The server's check code from the closing header is what
							// securityFileUpload copies into ftpResult on success, and what a
							// later resume would send.
							helper.setCheckCode(tranData.getStrCheckCode());
							logger.info("UPLOAD_SUCCESS | 文件:"+filePath);
							logger.debug("UPLOAD_SUCCESS | checkcode="+tranData.getStrCheckCode());
				        }
				        else
				        {
				        	throw new Exception("OBTAIN_FILE_FIAL");
				        }
					}
				}
				else
				{
					logger.error("SOCKET_ERROR!");
				}
			}
			else
			{
				logger.error("OBTAIN_FILE_FIAL");
			}
		}
		catch(ConnectException e)
		{
			// ConnectException is a subclass of SocketException, so this handler has to come
			// before the SocketException one or the code does not compile.
			logger.info(e.getMessage(),e);
			helper.setReturnMsg("connection fail");
			helper.setState(-1);
			return;
		}
		catch(SocketException e)
		{
			/*重置校验码*/
			helper.setCheckCode(tranData.getStrCheckCode());
			// The check code just copied comes from whichever header tranData holds at this point:
			// the request before a reply arrives, the server's reply after. A non-empty value
			// sends the next attempt down the resume branch.
			helper.setState(-1);
			// This is the only handler that records the file type, and the retry loop in
			// securityFileUpload passes helper.getFileType() to each new attempt.
			helper.setFileType(fileType);
			logger.debug(e.getMessage(),e);
			helper.setReturnMsg("connect server fail");
			helper.setState(-1);
			return;
		}
		catch(FileNotFoundException e)
		{
			// FileNotFoundException extends IOException and must precede it. Its state -1 also
			// makes securityFileUpload try again.
			helper.setReturnMsg("can not found the upload file");
			helper.setState(-1);
			return;
		}
		catch(IOException e)
		{
			helper.setReturnMsg("IOException");
			helper.setState(-1);
			logger.error(e.getMessage(),e);
			return;
		}
		catch(Exception e)
		{
			// Every other failure, whether from MD5 computation or a runtime exception, is
			// reported with this same message and state -1.
			helper.setReturnMsg("OBTAIN MD5 FAIL");
			helper.setState(-1);
			logger.error(e.getMessage(),e);
			return;
		}
		finally
		{
			// Each close has its own try, so a failure closing one stream does not stop the
			// others. This block also runs on every early return above.
			try
			{
				if (out != null) {
					out.close();
				}
			}
			catch (IOException e)
			{
				logger.error(e.getMessage(),e);
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage(),e);
			}
			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage(),e);
			}
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage(),e);
			}
			out = null;
			in = null;
			fileInputStream = null;
			socket = null;
			tranData = null;
		}
	}
	
	/**
	 * 下载文件
	 * @param userName 用户名
	 * @param userPsw 密码
	 * @param checkCode 校验码
	 * @param downloadFilePathName 下载文件所在目录
	 * @param helper 下载助手 封装错误信息以及状态信息
	 * @param batchname 批次名
	 * @param fs_ftp 封装错误信息以及状态信息的对象
	 * @param isCover 0以校验码命名 1覆盖 2不覆盖
	 * @param connectBean 连接信息
	 */
	@SuppressWarnings("unused")
	public synchronized void downloadFile(String userName, String userPsw,String checkCode,String downloadFilePathName,FileClientHelper helper,
			String batchname,FtpReturn fs_ftp,int isCover,ConnectBean connectBean){
		DataOutputStream out = null;//输出数据流
		DataInputStream in = null;//输入数据流
		Socket socket = null;//socket
		TranData tranData = null;//输入数据
		String md5_code = null;
		RandomAccessFile tempFile = null;/*随机文件*/
		try
		{
			// The download directory is created before the arguments are checked, so it can exist
			// even when the call then fails validation.
			File file = new File(downloadFilePathName);
			if(!file.exists())/*如果不包含目录就创建目录*/
			{
				FileUtils.newFolder(downloadFilePathName);
			}
			//如果空设置为空字符串
			if(null == userName)
			{
				userName = "";
			}
			//如果空设置为空字符串
			if(null ==userPsw)
			{
				userPsw = "";
			}
			// Unlike the upload path, a parameter error here sets state -1 and verdict -1 rather
			// than leaving the helper untouched.
			if(null==checkCode || "".equals(checkCode)|| null==downloadFilePathName || "".equals(downloadFilePathName))
			{
				logger.debug("PARAMETER_ERROR");
				helper.setState(-1);
				fs_ftp.setVerdict(-1);
				fs_ftp.setMsg("PARAMETER_ERROR");
				return;
			}
			tranData = new TranData();
			tranData.setStrUserName(userName);
			tranData.setStrUserPsw(userPsw);
			// The target directory travels in the request header; the same value is read back
			// below as downloadFilePath.
			tranData.setStrDownloadFilePath(downloadFilePathName);
			if(connectBean.isCompress())
			{
				tranData.setStrCryptMask("1");
			}
			else
			{
				tranData.setStrCryptMask("0");
			}
			if(null!=batchname)
			{
				tranData.setStrTranCode(TRAN_CODE_DOWNLOAD_BATCH);
			}
			else
			{
				tranData.setStrTranCode(TRAN_CODE_DOWNLOAD);
			}
			tranData.setStrReturnMark(RETURN_MARK_SUCCESS);
			// The check code is what identifies the wanted file to the server.
			tranData.setStrCheckCode(checkCode);
			if(null != tranData && 	null!= tranData.getStrDownloadFilePath())
			{
				String fileName = "";
				String tempFileName = "";
                String checkCodeFile = "";
                /*保存目录*/
				String downloadFilePath = tranData.getStrDownloadFilePath();
				// Connect failures here are not caught locally; they reach the outer
				// ConnectException handler, which also sets state -1.
				socket = new Socket(connectBean.getServerIp(),connectBean.getServerPort());
				in = new DataInputStream(socket.getInputStream());
				out = new DataOutputStream(socket.getOutputStream());
				if(null != socket && null != in && null != out)
				{
					logger.debug("SEND_MESSAGE:");
					byte[] data = tranData.getHead().getBytes();
					out.write(data);
					out.flush();
					if(null!=batchname)
		            {
		            	byte[] filebyte = new byte[BATCH_NAME_LEN];
			            System.arraycopy(batchname.getBytes(), 0, filebyte, 0,batchname.getBytes().length);
			            out.write(filebyte);
				        out.flush();
		            }
					byte[] dataBunch = new byte[BYTE_BUFFER_SIZE];
				    /*读取指令参数*/
					in.readFully(dataBunch, 0, SYSTEM_HEAD_SIZE);
					tranData = new TranData(dataBunch);
					// The file type comes from the server's reply. securityFileDownload uses it to
					// decide whether the result is a packed directory to unpack.
					helper.setFileType(tranData.getStrFileType());
					logger.debug("RECEIVE_MESSAGE(strUniSeq)="+tranData.getStrUniSeq());
					/*获取文件路径*/
					String sourceFileName = new File(tranData.getStrSourceFileName()).getName();
					// The local save name is set from the server's name before the return mark is
					// checked, so fs_ftp carries it even on rejection.
					fs_ftp.setLocalSaveFileName(sourceFileName);
					if(!RETURN_MARK_SUCCESS.equals(tranData.getStrReturnMark()))/*失败*/
					{
						byte[] retmsg = new byte[256];
						in.read(retmsg, 0, 256);
						String msg = new String(retmsg,"gbk");
                        // indexOf(0) searches for the NUL character. When there is no NUL, or the
                        // message starts with one (zeroAt 0), a fixed text replaces the whole
                        // message.
                        int zeroAt = msg.indexOf(0);
                        if(zeroAt > 0){
                            msg = msg.substring(0,zeroAt);
                        }
                        else msg= "UPLOAD_FIAL";
						msg = msg.trim();
						helper.setReturnMsg(msg);
						// State -2 with verdict 1 marks a server rejection, which
						// securityFileDownload does not retry.
						helper.setState(-2);
						fs_ftp.setMsg(msg);
						fs_ftp.setVerdict(1);
						logger.info(msg);
						return;
					}
					else
					{
						logger.debug("START_DOWNLOAD");
						if(null != tranData && null != tranData.getStrReturnMark()&& RETURN_MARK_SUCCESS.equals(tranData.getStrReturnMark()))
						{
							// The server's check code names the local files. localFileName keeps
							// only its last element and throws IOException for "", "." or "..",
							// which the IOException handler turns into state -1.
							String localCheckCode = localFileName(tranData.getStrCheckCode());
							// For check code "abc", the data lands in "<dir>/abc.temp". The final
							// name is either "<dir>/abc" or "<dir>/<source name>", depending on
							// isCover and the file type.
							tempFileName = localCheckCode+".temp";
							fileName=localCheckCode;
							checkCodeFile = downloadFilePath +"/"+sourceFileName;
							fileName = downloadFilePath +"/"+fileName;
							tempFileName = downloadFilePath + "/" + tempFileName;
							helper.setDlFilePath(checkCodeFile);
							// Mode "rw" creates the temp file if it is missing and keeps its
							// content if it exists. Bytes left by an earlier failed attempt are
							// therefore kept and counted as already received.
							tempFile = new RandomAccessFile(tempFileName, "rw");
							// The temp name is recorded in connectBean so securityFileDownload can
							// delete it after all attempts. The field keeps only the most recent
							// name.
							connectBean.setTmpDownloadFileName(tempFileName);
							/*加入续传标志 byte长度64*/
							byte[] resumeOffset = new byte[64];
				            // The resume offset is the temp file's current length in decimal,
				            // zero-padded to 64 bytes; for example, 8192 is sent as "8192" plus 60
				            // zero bytes.
				            byte[] receivedLengthBytes = String.valueOf(tempFile.length()).getBytes();
				            System.arraycopy(receivedLengthBytes, 0, resumeOffset, 0,receivedLengthBytes.length);
				            out.write(resumeOffset);
				            // Seeking to the end makes the new bytes append after those kept from
				            // a previous attempt.
				            tempFile.seek(tempFile.length());
						    byte[] fileContent = new byte[BYTE_BUFFER_SIZE];
						    // The remaining size is the server's total minus what is already on
						    // disk; for example, 10000 total with 4096 kept leaves 5904.
						    long size = Long.parseLong(tranData.getStrFileLength())-tempFile.length();
						    int iX = 0;
						    /*读取的最后字节*/
						    int lastBytes = (int)(size%BYTE_BUFFER_SIZE);
						    // Each pass takes one whole BYTE_BUFFER_SIZE buffer from the socket.
						    // If BYTE_BUFFER_SIZE were 4096 and size 5904, the first pass writes
						    // 4096 and leaves 1808. The second pass drives size to -2288, so only
						    // lastBytes (5904 % 4096 = 1808) are written before the break. When
						    // size is an exact multiple of the buffer, size reaches 0 and every
						    // pass writes a full buffer.
						    while(size > 0)
						    {
						    	if(connectBean.isCompress())
					        	{
						    		// In compressed mode the buffer is replaced by whatever
						    		// Zipper.recvAndDecompress returns for one chunk.
						    		fileContent = Zipper.recvAndDecompress(in);
					        	}
						    	else
						    	{
						    		// In plain mode the inner loop keeps reading until a full
						    		// buffer has arrived. The sender must therefore pad its last
						    		// chunk to BYTE_BUFFER_SIZE bytes, or this loop blocks or
						    		// reaches end of stream.
						    		iX = 0;
							    	/*读取指令参数*/
									while(iX < BYTE_BUFFER_SIZE)
									{
										int y= in.read(fileContent, iX, BYTE_BUFFER_SIZE-iX);
										// End of stream before a full buffer means the server
										// closed early. The partial temp file stays on disk, and
										// the next attempt resumes after what it holds.
										if(-1 == y)
										{
											fs_ftp.setVerdict(-1);
											fs_ftp.setMsg("DOWNLOAD_FIAL");
											/*连接错误*/
											helper.setState(-1);
											helper.setReturnMsg("connection error");
											throw new Exception("接受失败，没有接收到指定长度的内容");
										}
										iX+=y;
									}
					        	}
								// The size is reduced by a whole buffer even on the last pass;
								// only the negative result shows that the pass was partial.
								size = size-BYTE_BUFFER_SIZE;
								if(size<0)
								{
									tempFile.write(fileContent,0,lastBytes);
									helper.setState(0);
									break;
								}
								tempFile.write(fileContent,0,BYTE_BUFFER_SIZE);
						    }
						    logger.debug("END_DOWNLOAD");
						    // The temp file is closed before hashing so its writes are finished
						    // when Md5Util reads it back. Setting it to null keeps the finally
						    // block from closing it again.
						    tempFile.close();
						    tempFile = null;
					        md5_code = new Md5Util().getFileMD5String(new File(tempFileName));
					        // The MD5 covers the whole temp file, including bytes kept from
					        // earlier attempts, so a corrupt resumed prefix also fails here.
					        if(!md5_code.equals(tranData.getStrFileMD5Code()))/*md5码校验*/
					        {
					        	tranData.setStrReturnMark(RETURN_MARK_ERROR);
					        	logger.info("DOWNLOAD_FIAL | 文件:"+tempFileName);
								logger.debug("DOWNLOAD_FIAL | checkcode="+tranData.getStrCheckCode());
								fs_ftp.setVerdict(-1);
								fs_ftp.setMsg("DOWNLOAD_FIAL");
								/*md5 错误 不能辨别是文件出错还是接受数据出错*/
								helper.setState(-1);
					        	helper.setReturnMsg("md5 verify fail");
					        	// The retry downloads the whole file again.
					        	new File(tempFileName).delete();
								// The mismatch is reported as the request header with
								// RETURN_MARK_ERROR, followed by a 256-byte zero-padded reason
								// block. State -1 makes securityFileDownload try again.
								byte[] data1 = tranData.getHead().getBytes();
								out.write(data1);
								out.flush();
								byte[] filebyte = new byte[256];
					            System.arraycopy("md5码校验失败".getBytes(), 0, filebyte, 0,"md5码校验失败".getBytes().length);
					            /*返回错误*/
					            out.write(filebyte);
								out.flush();
								out.close();
								in.close();
								socket.close();
								return;
					        }
					        else
					        {
					        	// On a match the header goes back with the success mark, which
					        	// tells the server the file arrived intact. The file is renamed
					        	// only after this step.
					        	tranData.setStrReturnMark(RETURN_MARK_SUCCESS);
					        	fs_ftp.setVerdict(0);
								fs_ftp.setMsg("DOWNLOAD_SUCCESS");
					        	helper.setState(0);
					        	helper.setReturnMsg("DOWNLOAD_SUCCESS");
								byte[] data1 = tranData.getHead().getBytes();
								out.write(data1);
								out.flush();
					        }
					        /*重命名文件*/
					        if(FILE_TYPE_IS_DIRECTORY.equals(helper.getFileType()))
					        {
					        	//重命名临时文件
								 FileUtils.renameFile(downloadFilePath, tempFileName.substring(downloadFilePath.length()+1, tempFileName.length()), sourceFileName);
					        }
							else
						    {
		                        // A directory archive takes the branch above: it is renamed to the
		                        // source name with no isCover handling. For a plain file with
		                        // isCover 2, an existing target stops the call after the full
		                        // transfer and the success reply. The temp file is then deleted,
		                        // or scheduled for deletion at JVM exit, and state -2 is set.
		                        if(2==isCover){
		    						File f = new File(downloadFilePathName+"/"+sourceFileName);
		    						/*如果文件已经存在且为不覆盖*/
		    						if(f.exists()){
		    							/*关闭各项资源*/
		    							in.close();
		    							out.close();
		    							socket.close();
		    							helper.setReturnMsg("file is exist");
		    							helper.setState(-2);
		    							fs_ftp.setMsg("file is exist");
		    							fs_ftp.setVerdict(1);
		    							logger.info("DOWNLOAD_FIAL | file is exist: "+sourceFileName);
		    							if(!new File(tempFileName).delete()){
		    								System.out.println(tempFileName);
		    								tempFile = null;
		    								new File(tempFileName).deleteOnExit();
		    							}
		    							return;
		    						}
		    					}
		    					/*批量下载时新建目录*/
		    					if(null!=batchname){
		    						// For batch downloads the parent of the final path is created
		    						// first, in case it does not exist yet.
		    						FileUtils.newFolder(new File(checkCodeFile).getParent());
		    					}
		    					/*覆盖模式为0 以校验码命名*/
		                        if(isCover==0){
		        					/*删除以校验码命名的已有文件*/
		        					FileUtils.delFile(fileName);
		        					/*重命名临时文件*/
		        					FileUtils.renameFile(downloadFilePath, tempFileName.substring(downloadFilePath.length()+1, tempFileName.length()), localCheckCode);
		        					// With isCover 0 the file is named after the check code, any
		        					// older file of that name is removed first, and fs_ftp's save
		        					// name is corrected to match.
		        					fs_ftp.setLocalSaveFileName(localCheckCode);
		        					logger.info("DOWNLOAD_SUCCESS | 文件:"+localCheckCode);  
		        				}
		        				/*覆盖模式为1覆盖或者2不覆盖*/
		                        else if(isCover==1 || isCover==2){
		                        	/*删除最终文件*/
		                        	FileUtils.delFile(checkCodeFile);
		        					/*以服务器传过来的格式命名*/
		        					if(!FileUtils.renameFile(downloadFilePath, tempFileName.substring(downloadFilePath.length()+1, tempFileName.length()), sourceFileName))
		        					{
		        						// This block runs only when renameFile fails. It discards
		        						// the temp file and sets state -1, so securityFileDownload
		        						// downloads the whole file again.
		        						if(!new File(tempFileName).delete()){
		        							new File(tempFileName).deleteOnExit();
		        						}
		        						logger.info("DOWNLOAD_FIAL | 文件:"+sourceFileName);
		        						fs_ftp.setMsg("can not rename "+tempFileName.substring(downloadFilePath.length()+1, tempFileName.length())+"=>"+sourceFileName);
		        						fs_ftp.setVerdict(-1);
		        						helper.setReturnMsg("can not rename "+tempFileName.substring(downloadFilePath.length()+1, tempFileName.length())+"=>"+sourceFileName);
		        						helper.setState(-1);
		        						return;
		        					}
		        					logger.info("DOWNLOAD_SUCCESS | file:"+sourceFileName);
		        				}
		        				// Any isCover other than 0, 1 or 2 skips both rename branches. The
		        				// data stays in the temp file, which securityFileDownload deletes
		        				// afterwards.
		        				logger.debug("DOWNLOAD_SUCCESS | checkcode="+tranData.getStrCheckCode());
						    }
						}
					}
				}
				else
				{
					logger.error("SOCKET_ERROR!");
				}
			}
			else
			{
				logger.error("OBTAIN_FILE_FIAL");
			}
		}
		
		catch(ConnectException e)
		{
			// Every handler in this method sets verdict -1 and state -1, so securityFileDownload
			// retries all of these failures.
			logger.error(e.getMessage(),e);
			fs_ftp.setVerdict(-1);
			fs_ftp.setMsg("DOWNLOAD_FIAL");
			/*连接错误*/
			helper.setState(-1);
			helper.setReturnMsg("can not connect the server");
			return;
		}
		catch(SocketException e)
		{
			
			logger.error(e.getMessage(),e);
			fs_ftp.setVerdict(-1);
			fs_ftp.setMsg("DOWNLOAD_FIAL");
			/*连接错误*/
			helper.setState(-1);
			helper.setReturnMsg("SocketException");
			return;
		}
		catch(IOException e)
		{
			logger.error(e.getMessage(),e);
			fs_ftp.setVerdict(-1);
			fs_ftp.setMsg("DOWNLOAD_FIAL");
			/*连接错误*/
			helper.setState(-1);
			helper.setReturnMsg("SocketException");
			return;
		}
		catch(Exception e)
		{
			logger.error(e.getMessage(),e);
			fs_ftp.setVerdict(-1);
			fs_ftp.setMsg("DOWNLOAD_FIAL");
			/*连接错误*/
			helper.setState(-1);
			helper.setReturnMsg("SocketException");
			return;
		}
		finally
		{
			// The temp file is closed here only if an exception left it open; the normal path has
			// already closed it and set it to null.
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage(),e);
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage(),e);
			}
			try {
				if (tempFile != null) {
					tempFile.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage(),e);
			}
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage(),e);
			}
			out = null;
			in = null;
			tempFile = null;
			socket = null;
			tranData = null;
		}
	}
	
	/**
	 * 文件上传+Md5校验
	 * @param u 用户名
	 * @param p 密码
	 * @param cy 加密压缩标志
	 * @param batchname 批次号
	 * @param fileName 文件名|文件目录名
	 * @param fileFolderPath 服务器保存文件名
	 * @param fileDownloadPri 分发优先级
	 * @param downloadPriSeq 同优先级下分发序号
	 * @param ftpResult 封装错误信息以及状态信息以及校验码的对象
	 * @param overTime 上传期限
	 * @param connectBean 连接信息
	 */
	public synchronized void securityFileUpload(String u,String p,String cy,String batchname,String fileName,String fileFolderPath,
			int fileDownloadPri,int downloadPriSeq,FtpReturn ftpResult,long overTime,ConnectBean connectBean)
	{
		try
		{
			// This stays null for a plain file. It is set only when a directory is packed, and
			// both the retry loop and the cleanup below depend on that.
			String packetFileName = null;
			FileClientHelper helper = new FileClientHelper();
            File f = new File(fileName);
            if(f.isDirectory()){
            	logger.debug("START_DIRECTORY");
            	/*打包*/
            	DirPacker dp = new DirPacker();
            	// The directory is packed into a single archive file, which is uploaded as
            	// FILE_TYPE_IS_DIRECTORY.
            	packetFileName = dp.packDir(fileName);
            	
            	/*路径分隔符转换*/
            	packetFileName = packetFileName.replaceAll("\\\\", "/");
            	uploadFile(u, p,cy,packetFileName, FILE_TYPE_IS_DIRECTORY,batchname,fileFolderPath,fileDownloadPri,downloadPriSeq,helper,overTime,connectBean);
            	logger.debug("END_DIRECTORY");
            }
            else{
            	logger.debug("START_FILE");
            	uploadFile(u, p,cy,fileName, FILE_TYPE_IS_FILE,batchname,fileFolderPath,fileDownloadPri,downloadPriSeq,helper,overTime,connectBean);
            	logger.debug("END_FILE");
            }
            // 连接失败时断点续传重试
            int repeatCount = connectBean.getMaxTryCount();
			// The same helper carries over between attempts, so a check code saved by a
			// SocketException makes the next attempt resume. With getMaxTryCount() of 3 the upload
			// runs at most four times; any state other than -1 ends the loop at once.
			while ((null != helper.getState() && -1 == helper.getState()) && (repeatCount > 0)) {
                repeatCount--;
				logger.debug("CONTINUE_NUMBER:" + repeatCount);
				if (null != packetFileName) {
					uploadFile(u, p,cy,packetFileName, helper.getFileType(),batchname,fileFolderPath,fileDownloadPri,downloadPriSeq,helper,overTime,connectBean);
				} else {
					uploadFile(u, p,cy,fileName, helper.getFileType(),batchname,fileFolderPath,fileDownloadPri,downloadPriSeq,helper,overTime,connectBean);
				}
			}
			// The packed archive is deleted after the last attempt, whether the upload succeeded
			// or not; a failed delete is only logged.
			if(null!=packetFileName){
				File file = new File(packetFileName);
				if(!file.delete()){
					logger.debug("删除临时文件["+packetFileName+"]失败");
				}
				file=null;
			}
			if (null != helper.getState() && helper.getState() == -1) {
				// 断点次数用完，上传失败
				logger.error("UPLOAD_FIAL");
				// State -1 here means every attempt allowed by maxTryCount failed.
				ftpResult.setVerdict(helper.getState());
				ftpResult.setMsg(helper.getReturnMsg());

			} else if ((null != helper.getState() && helper.getState() == -2) 
					|| (null != helper.getState() && helper.getState() == -3)) {
				logger.error("UPLOAD_FIAL");
				ftpResult.setVerdict(helper.getState());
				ftpResult.setMsg(helper.getReturnMsg());

			} else if (null != helper.getState() && (0 == helper.getState())) {
				// 上传成功
				ftpResult.setVerdict(0);
				// Only a successful upload copies the server's check code out to the caller.
				ftpResult.setCheckCode(helper.getCheckCode());
				ftpResult.setMsg("UPLOAD_SUCCESS");
			}
			else
			{
				// This branch covers any other state, including the untouched state left when
				// uploadFile rejected its arguments before connecting.
				logger.error("UPLOAD_FIAL"+helper.getReturnMsg());
				ftpResult.setVerdict(helper.getState());
				ftpResult.setMsg(helper.getReturnMsg());
			}
		}
		catch(Exception e)
		{
			logger.error(e.getMessage(),e);
			ftpResult.setVerdict(-1);
			ftpResult.setMsg("UPLOAD_FIAL");
		}
	}
	
	/**
	 * 文件下载+Md5校验
	 * @param u 用户名
	 * @param p 密码
	 * @param checkCode 校验码
	 * @param downloadFilePathName 下载目录||文件
	 * @param batchname 批次名
	 * @param fs_ftp 封装错误信息以及状态信息以及校验码的对象
	 * @param isCover 0以校验码命名 1覆盖 2不覆盖
	 * @param connectBean 连接信息
	 */
	public synchronized void securityFileDownload(String u,String p,String checkCode,String downloadFilePathName,String batchname,FtpReturn fs_ftp,int isCover,ConnectBean connectBean)
	{
		try
		{
			// Each retry reuses the same helper and fs_ftp, so the final result reflects only the
			// last attempt.
			int repeatCount = connectBean.getMaxTryCount();
			FileClientHelper helper = new FileClientHelper();
			downloadFile(u, p, checkCode, downloadFilePathName, helper,batchname,fs_ftp,isCover,connectBean);
			logger.debug(helper);
			logger.debug("helper.state:"+helper.getState());
			logger.debug("repleatCount"+repeatCount);
			// As with upload, only state -1 is retried, and each new call resumes from the temp
			// file left by the previous one, or starts over after a failed MD5 check.
			while ((null != helper) && (helper.getState() == -1)
					&& (repeatCount > 0)) {
				System.out.println("开始断点");
				repeatCount--;
				logger.debug("CONTINUE_NUMBER:" + repeatCount);
				downloadFile(u, p, checkCode, downloadFilePathName, helper,batchname,fs_ftp,isCover,connectBean);
			}
			// The file type comes from the server's reply in the last attempt. A directory archive
			// is unpacked into downloadFilePathName, and fs_ftp is given the archive's top-level
			// folder name.
			if(FILE_TYPE_IS_DIRECTORY.equals(helper.getFileType()))
			{
				DirPacker dp = new DirPacker();
				// getDlFilePath() is the path built from the source name in downloadFile, which is
				// where a directory archive was renamed to.
				dp.unpackDir(helper.getDlFilePath(),downloadFilePathName);
				fs_ftp.setLocalSaveFileName(dp.getPacketTopLevelFolderName(helper.getDlFilePath()));
				File f = new File(helper.getDlFilePath());
				if(f.exists()){
					if(!f.delete()){
						f.deleteOnExit();
					}
				}
			}
			/*-1为连接错误*/
			if (helper.getState() == -1) {
				logger.error("DOWNLOAD_FIAL");
				fs_ftp.setVerdict(-1);
				fs_ftp.setMsg(helper.getReturnMsg());
			}
			// This removes whatever temp file the last attempt recorded. After a successful rename
			// no file exists under that name, so the delete changes nothing.
			if(null!=connectBean.getTmpDownloadFileName()){
				new File(connectBean.getTmpDownloadFileName()).delete();
			}
		}
		catch(Exception e)
		{
			logger.error(e.getMessage(),e);
			fs_ftp.setVerdict(-1);
			fs_ftp.setMsg("DOWNLOAD_FIAL");
		}
	}
	//取服务器返回名称的文件名部分，作为下载目录下的本地文件名
	private static String localFileName(String name) throws IOException {
		// Only the last path element is used, so "x/y/abc" becomes "abc", and names built from it
		// stay directly inside the download directory. "a/.." gives "..", which is rejected.
		String base = new File(name).getName();
		if ("".equals(base) || ".".equals(base) || "..".equals(base)) {
			throw new IOException("invalid file name: " + name);
		}
		return base;
	}

	//将日期格式化为yyyy-MM-dd，无法识别时返回null
	private static String formatDate(String date) {
		// Two input shapes are accepted: four-digit year, month and day separated by "-" with one
		// or two digits each, or eight digits not starting with 0 split 4/2/2. Both produce
		// zero-padded yyyy-MM-dd; anything else gives null. The caller must not pass null.
		int y = 0, m = 0, d = 0;
		String dateString;
		 if (date.matches("[0-9]{4}-[0-9]{1,2}-[0-9]{1,2}")) {  
			String[] strArray = date.split("-");
			y = Integer.parseInt(strArray[0]);
			m = Integer.parseInt(strArray[1]);
			d = Integer.parseInt(strArray[2]);
			dateString = String.format("%d-%02d-%02d", y, m, d);
	   }else if (date.matches("[1-9][0-9]{7}")) {
		    y = Integer.parseInt(date.substring(0, 4));
		    m = Integer.parseInt(date.substring(4, 6));
		    d = Integer.parseInt(date.substring(6, 8));
		    dateString = String.format("%d-%02d-%02d", y, m, d);
	   }else {
		    dateString = null;
	   }
	   return dateString;
	}

	//批量下载
	public synchronized void downloadBatchFile(String date, String fileName, String username, String password, String downloadFilePathName,FtpReturn fs_ftp,ConnectBean connectBean){
		// A null date is allowed and is sent as an all-zero block; a non-null date that formatDate
		// cannot read stops the call before any connection.
		if(null!=date)
		{
			date = formatDate(date);
			if(null==date)
			{
				fs_ftp.setVerdict(-1);
				fs_ftp.setMsg("error Date formatter");
				return ;
			} 
		}
		Socket socket = null;
		String blank = "       ";
		DataInputStream in = null;//输入数据流
		DataOutputStream out = null;//输出数据流
		//如果空设置为空字符串
		if(null == username)
		{
			username = "";
		}
		//如果空设置为空字符串
		if(null ==password)
		{
			password = "";
		}
		try
		{
			if(null == blank || "".equals(blank))
			{
				logger.debug("PARAMETER_ERROR");
				fs_ftp.setVerdict(-1);
				fs_ftp.setMsg("PARAMETER_ERROR");
				return;
			}
			TranData tranData = new TranData();
			tranData.setStrUserName(username);
			tranData.setStrUserPsw(password);
			// This exchange only fetches the list of check codes; each file is then downloaded
			// over its own connection further down.
			tranData.setStrTranCode(TRAN_FETCH_CHECKCODE_LIST);
			tranData.setStrReturnMark(RETURN_MARK_SUCCESS);
			socket = new Socket(connectBean.getServerIp(),connectBean.getServerPort());
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
			if(null != socket && null != in && null != out)
			{
				logger.debug("SEND_MESSAGE:");
				byte[] data = tranData.getHead().getBytes();
				out.write(data);
				out.flush();
				// The request body is two 512-byte zero-padded blocks, the date followed by fileName, and
				// the server reads them in that order.
				byte[] filebyte = new byte[512];
				if(null!=date)
				{
					System.arraycopy(date.getBytes(), 0, filebyte, 0,date.length());
				}
				out.write(filebyte);
				out.flush();
				filebyte = new byte[BATCH_NAME_LEN];
				if(fileName!=null)
				{
					System.arraycopy( fileName.getBytes(), 0, filebyte, 0, fileName.getBytes().length);
				}
				out.write(filebyte);
				out.flush();
				byte[] dataBunch = new byte[BYTE_BUFFER_SIZE];
			    /*读取指令参数*/
				in.readFully(dataBunch, 0, SYSTEM_HEAD_SIZE);
				tranData = new TranData(dataBunch);
				logger.debug("RECEIVE_MESSAGE(strUniSeq)="+tranData.getStrUniSeq());
				if(!RETURN_MARK_SUCCESS.equals(tranData.getStrReturnMark()))/*失败*/
				{
					byte[] retmsg = new byte[256];
					// Zipper.readn is used to fill the fixed-length blocks of this reply.
					Zipper.readn(in, retmsg, 256);
					fs_ftp.setVerdict(-1);
					String msg = new String(retmsg,"gbk");
					
					if(-1 !=msg.indexOf(0)){
						msg = msg.substring(0,msg.indexOf(0));
					}
					
					fs_ftp.setMsg(msg);
					return;
				}/*成功返回 初始化下载列表并开始下载*/
				else
				{
					// The entry count arrives as a CHECKCODE_COUNT_SIZE text block decoded as
					// UTF-8 and trimmed. A blank value counts as 0, and non-numeric text throws
					// NumberFormatException into the catch-all handler.
					byte[] countBuffer= new byte[CHECKCODE_COUNT_SIZE];
		    		Zipper.readn(in, countBuffer, CHECKCODE_COUNT_SIZE);
		    		String count = new String(countBuffer,"utf-8").trim();
		    		int countInt = ("".equals(count)) ? 0 : Integer.parseInt(count);
		    		/*如果等于0则返回 未找到文件*/
		    		if(0==countInt){
		    			// An empty list is reported as verdict 0, not as a failure.
		    			fs_ftp.setVerdict(0);
		    			fs_ftp.setMsg("NO_CHECK_CODE");
		    			return ;
		    		}
		    		/*创建文件列表和索引*/
		    		String[] checkCodeList = new String[countInt];
		    		// Both arrays are filled at the same index, so entry i pairs a check code with
		    		// its batch name.
		    		String[] batchList = new String[countInt];
		    		String field = null;
		    		byte[] contentBuffer = new byte[544];
		    		// Each entry is a 544-byte record read in full. The batch name sits at offset
		    		// 0 with length BATCH_NAME_LEN, and the check code starts right after it with
		    		// length CHECK_CODE_LEN. Each field is cut at its first NUL and trimmed.
		    		for(int i = 0;i < countInt;i++)
		    		{
		    			Zipper.readn(in, contentBuffer, 544);
		    			field = new String(contentBuffer,BATCH_NAME_LEN,CHECK_CODE_LEN);
		    			if(-1 !=field.indexOf(0)){
		    				field = field.substring(0,field.indexOf(0)).trim();
		    			}
		    			checkCodeList[i] = field;
		    			field = new String(contentBuffer,0,BATCH_NAME_LEN);
		    			if(-1 !=field.indexOf(0)){
		    				field = field.substring(0,field.indexOf(0)).trim();
		    			}
		    			batchList[i] = field;
		    		}
		    		/*根据校验码列表开始一个一个下载*/
		    		for(int i = 0;i < countInt;i++){
		    			logger.info("共"+countInt+"个文件:正在下载第"+(i+1)+"个文件");
		    			// Every file is downloaded with isCover 1, so existing files are
		    			// overwritten. fs_ftp is shared, so after the loop it holds the last
		    			// file's result. This list socket stays open until finally, and the nested
		    			// synchronized call re-enters the monitor this method already holds.
		    			securityFileDownload(username, password, checkCodeList[i], downloadFilePathName,batchList[i],fs_ftp,1,connectBean);
		    		}
				}
			}
			else
			{
				fs_ftp.setVerdict(-1);
				fs_ftp.setMsg("SOCKET_ERROR!");
			}
		}
		catch(IOException e)
		{
			logger.error(e.getMessage(),e);
			fs_ftp.setVerdict(-1);
			fs_ftp.setMsg("DOWNLOAD_FIAL");
			return;
		}
		catch(Exception e)
		{
			logger.error(e.getMessage(),e);
			fs_ftp.setVerdict(-1);
			fs_ftp.setMsg("DOWNLOAD_FIAL");
			return;
		}
		finally
		{
			try
			{
				if (out != null) {
					out.close();
				}
			}
			catch (IOException e)
			{
				logger.error(e.getMessage(),e);
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage(),e);
			}
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage(),e);
			}
			out = null;
			in = null;
			socket = null;
		}
	}

	public synchronized void uploadBatchFile(String username, String password, String cy, String batchname, String pathFilter,FtpReturn fs_ftp,ConnectBean connectBean)
	{
		ArrayList<String> pathList = new ArrayList<String>();
		ArrayList<String> fileNameList = new ArrayList<String>();
		
		File fileReal = new File(pathFilter);
		final String fileFilter = fileReal.getName().replace(".","\\.").replace("*",".*");
		String filePath = fileReal.getParent();
		File[] fileList;
		if(null==filePath){
			// With no parent, as for a bare "*.txt", the current directory is listed and files are
			// passed by name only.
			fileList = new File(".").listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.matches(fileFilter);
				}
			});
			for (int i = 0; i < fileList.length; i++) {
				if(!fileList[i].isDirectory()){
					pathList.add(fileList[i].getName());
					fileNameList.add(fileList[i].getName());
				}
			}
		}
		else{
			fileList = new File(filePath).listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.matches(fileFilter);
				}
			});
			// listFiles returns null for a missing or unreadable directory; the loop condition
			// treats that as no matches. Subdirectories are skipped in both branches.
			for (int i = 0; null != fileList && i < fileList.length; i++) {
				if(!fileList[i].isDirectory()){
					pathList.add(fileList[i].getAbsolutePath());
					fileNameList.add(fileList[i].getName());
				}
			}
		}
		
		if(0==pathList.size()){
			fs_ftp.setMsg("规则未匹配到任何文件,can not find files");
			fs_ftp.setVerdict(-1);
			return ;
		}
		
		for(int i = 0;i<pathList.size();i++){
			// Each file is uploaded with priority 0, sequence 0 and overTime 0. Its bare name is
			// passed as the save-name argument, and fs_ftp is shared, so after the loop it holds
			// the last result.
			securityFileUpload(username, password, cy,batchname, pathList.get(i), fileNameList.get(i), 0,0,fs_ftp,0,connectBean);
			// Only a server rejection (-2) stops the batch; a file that still failed after its
			// retries (-1) is skipped and the loop goes on.
			if(fs_ftp.getVerdict()==-2){
				break;
			}
			logger.debug("共"+pathList.size()+"文件:成功上传第"+(i+1)+"个文件");
		}
	}	
	
	
	
	/**
	 * 从文件夹到流
	 * @param fileLocalPath 本地文件或者文件夹
	 * @param fileName 相对路径名
	 * @param out 输出流
	 */
	public void packFiles(String fileLocalPath,String fileName,DataOutputStream out){
		try{
			// Only the path given by the caller is normalised to "/"; paths from getAbsolutePath
			// below keep the platform separator.
			fileLocalPath = fileLocalPath.replace("\\", "/");
			if(null!=fileName){
				fileLocalPath = fileLocalPath+fileName;
			}
			File f = new File(fileLocalPath);
			// Nothing is written for a null stream or for a path that is not a directory.
			if(out==null)return;
			if(f.isDirectory()){
				// The directory's own 512-byte name block drops everything up to and including the
				// first "/"; for example, "root/sub" is written as "sub".
				String s= fileLocalPath.substring(fileLocalPath.indexOf("/")+1, fileLocalPath.length());
				byte[] filebyte = new byte[512];
				System.arraycopy(s.getBytes(), 0, filebyte, 0, s.getBytes().length);
				out.write(filebyte,0,filebyte.length);
				File[] fileList;
				fileList = f.listFiles();
				for(int i = 0;i<fileList.length;i++){
					if(fileList[i].isDirectory()){
						fileName = fileList[i].getAbsolutePath().replace(fileLocalPath, "");
						logger.debug("START_DIRECTORY");
						// A subdirectory is written as a type-1 header, then its contents through
						// the recursive call, then a type-2 header. Its name is relative to
						// fileLocalPath, because that prefix is removed from the absolute path.
						byte[] head = disposeHead(1,fileName,String.valueOf(fileList[i].length()));
						out.write(head,0,head.length);
						packFiles(fileLocalPath, fileName, out);
						head = disposeHead(2,fileName,String.valueOf(fileList[i].length()));
						out.write(head,0,head.length);
					}
					else if(fileList[i].isFile()){
						fileName =  fileList[i].getAbsolutePath().replace(fileLocalPath, "");
						logger.debug("START_FILE");
						// A file is written as a type-3 header carrying its byte length, followed
						// by its raw content. The reader therefore relies on the header's size to
						// know where the content ends.
						byte[] head = disposeHead(3,fileName,String.valueOf(fileList[i].length()));
						out.write(head,0,head.length);
						// try-with-resources closes each file even if writing to out fails
						// partway.
						try (DataInputStream fileInput = new DataInputStream(new BufferedInputStream(new FileInputStream(fileList[i])))) {
							byte[] fileContent = new byte[BYTE_BUFFER_SIZE];
							int readLength =0;
							while (-1 != (readLength = fileInput.read(fileContent))) {
								out.write(fileContent, 0, readLength);
							}
						}
						logger.debug("END_FILE");
					}
				}
				// The directory's own closing type-2 header reuses whichever fileName the loop set
				// last, or the caller's name when the directory was empty.
				byte[] head = disposeHead(2,fileName,String.valueOf(f.length()));
				out.write(head,0,head.length);
				logger.debug("END_DIRECTORY");
			}
		}
		catch(FileNotFoundException e)
		{
			// All errors are logged and swallowed, so out may be left holding a partially written
			// stream.
			logger.error(e.getMessage(),e);
		}
		catch(IOException e)
		{
			logger.error(e.getMessage(),e);
		}
		catch(Exception e)
		{
			logger.error(e.getMessage(),e);
		}
	}
	
	/**
	 * 1开始文件夹 2结束文件夹 3文件
	 * @param type
	 * @param info
	 * @param size
	 * @return
	 */
	public byte[] disposeHead(int type,String info,String size){
		
		// The header is 545 bytes: a 1-byte type, a 512-byte zero-padded name, and a 32-byte
		// zero-padded size string.
		byte[] flag = new byte[1];
		byte[] title = new byte[512];
		byte[] file = new byte[32];
		byte[] head = new byte[545];
		Arrays.fill(flag,(byte)type);
		System.arraycopy(info.getBytes(), 0, title, 0, info.getBytes().length);
		/*文件大小*/
		System.arraycopy(size.getBytes(), 0, file, 0, size.length());
		// For type 3, "a.txt" and "10": byte 0 is 3, bytes 1 to 5 hold "a.txt", and bytes 513 and
		// 514 hold "10". A name over 512 bytes or a size over 32 characters makes arraycopy throw.
		System.arraycopy(flag, 0, head, 0, flag.length);
		System.arraycopy(title, 0, head, flag.length, title.length);
		System.arraycopy(file, 0, head, flag.length + title.length, file.length);
		return head;
	}
	
	/**
	 * 上传机构文件
	 * @param userName 用户名
	 * @param userPsw 密码
	 * @param instId 机构号
	 * @param helper 上传助手 封装错误信息以及状态信息以及校验码
	 * @param connectBean 连接信息
	 */
	public synchronized void uploadInsFile(String userName, String userPsw,String instId,FileClientHelper helper,ConnectBean connectBean)
	{
		// The check code sent in the header comes from helper, which institutionFileUpload fills
		// from the caller's FtpReturn.
		logger.debug("userName="+userName+",instId="+instId+",helper.state="+helper.getState());
		DataOutputStream out = null;//输出数据流
		DataInputStream in = null;//输入数据流
		Socket socket = null;//socket
		TranData tranData = null;//输入数据
		
		//如果空设置为空字符串
		if(null == userName)
		{
			userName = "";
		}
		//如果空设置为空字符串
		if(null ==userPsw)
		{
			userPsw = "";
		}
		//如果空设置为空字符串
		if(null ==instId)
		{
			instId = "";
		}
		try
		{
			tranData = new TranData();
			tranData.setStrUserName(userName);
			tranData.setStrUserPsw(userPsw);
			tranData.setStrTranCode(TRAN_UPLOAD_INSFILE);
            tranData.setStrCheckCode(helper.getCheckCode());
			tranData.setStrReturnMark(RETURN_MARK_SUCCESS);
			if(null != tranData)
			{
				try
				{
					// As in uploadFile, a failed connect is handled here and reported as state -1;
					// institutionFileUpload does not retry it.
					socket = new Socket(connectBean.getServerIp(),connectBean.getServerPort());
				}
				catch(Exception e)
				{
					helper.setState(-1);
					helper.setReturnMsg("连接服务器失败");
					return;
				}
				in = new DataInputStream(socket.getInputStream());
				out = new DataOutputStream(socket.getOutputStream());
				if(null != socket && null != in && null != out)
				{
					byte[] data1 = tranData.getHead().getBytes();
					out.write(data1);
		            out.flush();
				    byte[] dataBunch = new byte[BYTE_BUFFER_SIZE];
				    /*读取指令参数*/
					in.readFully(dataBunch, 0, SYSTEM_HEAD_SIZE);
					tranData = new TranData(dataBunch);
					logger.debug("RECEIVE_MESSAGE(strUniSeq)="+tranData.getStrUniSeq());
					// The server must accept the header before the institution id is sent, which
					// gives this exchange two reply headers.
					if(!RETURN_MARK_SUCCESS.equals(tranData.getStrReturnMark()))/*失败*/
					{
						byte[] retMsg = new byte[256];
						in.read(retMsg, 0, 256);
						String msg = new String(retMsg,"gbk");
						msg = msg.substring(0,msg.indexOf("\0"));
						helper.setReturnMsg(msg.trim());
						helper.setState(-2);
						logger.info(msg);
						return;
					}
					else
					{
						 // The id goes out as a zero-padded MAX_INS_LEN block; an id longer than
						 // that many bytes makes arraycopy throw.
						 byte[] filebyte = new byte[MAX_INS_LEN];
			             System.arraycopy(instId.getBytes(), 0,filebyte, 0,instId.getBytes().length);
				         out.write(filebyte);
					     out.flush();
				        
					     byte[] dataBunch2 = new byte[BYTE_BUFFER_SIZE];
						    /*读取指令参数*/
							in.readFully(dataBunch2, 0, SYSTEM_HEAD_SIZE);
							tranData = new TranData(dataBunch2);
							// The second reply decides the outcome: a rejection sets state -2 with
							// the server's GBK reason.
							if(!RETURN_MARK_SUCCESS.equals(tranData.getStrReturnMark()))/*失败*/
							{
								byte[] retMsg = new byte[256];
								in.read(retMsg, 0, 256);
								String msg = new String(retMsg,"gbk");
								msg = msg.substring(0,msg.indexOf("\0"));
								helper.setReturnMsg(msg.trim());
								helper.setState(-2);
								logger.info(msg);
							}
							else
							{
								helper.setState(0);
								helper.setReturnMsg("INS_UPLOAD_SUCCESS");
								String checkCode=tranData.getStrCheckCode();
								// The check code is cut at its first NUL only when that NUL is not
								// at position 0; for example, "abc" followed by NULs becomes
								// "abc".
								int num = tranData.strCheckCode.indexOf(0);
								if(num > 0){
									checkCode = tranData.getStrCheckCode().substring(0,num);
								}
								helper.setCheckCode(checkCode);
								logger.info("INS_UPLOAD_SUCCESS | checkcode="+checkCode);
							}
					}
				}
				else
				{
					logger.error("SOCKET_ERROR!");
				}
			}
		}
		catch(ConnectException e)
		{
			logger.info(e.getMessage(),e);
			helper.setReturnMsg("连接异常");
			helper.setState(-1);
			return;
		}
		catch(SocketException e)
		{
			/*重置校验码*/
			helper.setCheckCode(tranData.getStrCheckCode());
			helper.setState(-1);
			logger.debug(e.getMessage(),e);
			helper.setReturnMsg("无法连接到服务器");
			helper.setState(-1);
			return;
		}
		catch(FileNotFoundException e)
		{
			helper.setReturnMsg("未找到要上传的文件");
			helper.setState(-1);
			return;
		}
		catch(IOException e)
		{
			helper.setReturnMsg("IO异常");
			helper.setState(-1);
			logger.error(e.getMessage(),e);
			return;
		}
		catch(Exception e)
		{
			helper.setReturnMsg("获取文件md5码失败");
			helper.setState(-1);
			logger.error(e.getMessage(),e);
			return;
		}
		finally
		{
			try
			{
				if (out != null) {
					out.close();
				}
			}
			catch (IOException e)
			{
				logger.error(e.getMessage(),e);
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage(),e);
			}
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage(),e);
			}
			out = null;
			in = null;
			socket = null;
			tranData = null;
		}
	}
	
	/**
	 * 上传机构文件
	 * @param u 用户名
	 * @param p 密码
	 * @param instId 机构号
	 * @param ftpResult 封装错误信息以及状态信息以及校验码的对象
	 * @param connectBean 连接信息
	 */
	public synchronized void institutionFileUpload(String u,String p,String instId,FtpReturn ftpResult,ConnectBean connectBean)
	{
		try
		{
			FileClientHelper helper = new FileClientHelper();
			/*重置校验码*/
            helper.setCheckCode(ftpResult.getCheckCode());
            // This wrapper makes one attempt with no retry loop; the caller's earlier check code
            // is passed to the server through helper.
            uploadInsFile(u, p, instId,helper,connectBean);
			logger.debug("INS_END_UPLOAD");
			// States -1, -2 and -3 are all copied through as the verdict; any other non-zero state
			// falls to the last branch.
			if ((null != helper.getState() && helper.getState() == -1)
					|| (null != helper.getState() && helper.getState() == -2)
					|| (null != helper.getState() && helper.getState() == -3)) {
				// 上传失败
				logger.error("INS_UPLOAD_FIAL");
				ftpResult.setVerdict(helper.getState());
				ftpResult.setMsg(helper.getReturnMsg());
			}
			else if (null != helper.getState() && (0 == helper.getState())) {
				// 上传成功
				ftpResult.setVerdict(0);
				ftpResult.setCheckCode(helper.getCheckCode());
				ftpResult.setMsg("INS_UPLOAD_SUCCESS");
			}
			else
			{
				logger.error("UPLOAD_FIAL"+helper.getReturnMsg());
				ftpResult.setVerdict(helper.getState());
				ftpResult.setMsg(helper.getReturnMsg());
			}
		}
		catch(Exception e)
		{
			logger.error(e.getMessage(),e);
			ftpResult.setVerdict(-1);
			ftpResult.setMsg("INS_UPLOAD_FIAL");
		}
	}
	
	/**
	 * 下载机构文件
	 * @param userName 用户名
	 * @param userPsw 密码
	 * @param instId 机构号
	 * @param helper 下载助手 封装错误信息以及状态信息
	 * @param connectBean 连接信息
	 */
	public synchronized void downloadInsFile(String userName, String userPsw,String instId,FileClientHelper helper,ConnectBean connectBean) {
		logger.debug("userName="+userName+",instId="+instId+",helper.state="+helper.getState());
		DataOutputStream out = null;//输出数据流
		DataInputStream in = null;//输入数据流
		Socket socket = null;//socket
		TranData tranData = null;//输入数据
		//如果空设置为空字符串
		if(null == userName)
		{
			userName = "";
		}
		//如果空设置为空字符串
		if(null ==userPsw)
		{
			userPsw = "";
		}
		//如果空设置为空字符串
		if(null ==instId)
		{
			instId = "";
		}
		try
		{
			tranData = new TranData();
			tranData.setStrUserName(userName);
			tranData.setStrUserPsw(userPsw);
			// Unlike uploadInsFile, this request sends the institution id right after the header
			// and reads a single reply.
			tranData.setStrTranCode(TRAN_DOWNLOAD_INSFILE);
            tranData.setStrCheckCode(helper.getCheckCode());
			tranData.setStrReturnMark(RETURN_MARK_SUCCESS);
			
			if(null != tranData)
			{
				try
				{
					socket = new Socket(connectBean.getServerIp(),connectBean.getServerPort());
				}
				catch(Exception e)
				{
					helper.setState(-1);
					helper.setReturnMsg("连接服务器失败");
					return;
				}
				in = new DataInputStream(socket.getInputStream());
				out = new DataOutputStream(socket.getOutputStream());
				if(null != socket && null != in && null != out)
				{
					byte[] data = tranData.getHead().getBytes();
					out.write(data);
		            out.flush();
				    // The id block has the same MAX_INS_LEN zero-padded layout as in
				    // uploadInsFile.
				    byte[] filebyte = new byte[MAX_INS_LEN];
		            System.arraycopy(instId.getBytes(), 0,filebyte, 0,instId.getBytes().length);
			        out.write(filebyte);
				    out.flush();
				    byte[] dataBunch2 = new byte[BYTE_BUFFER_SIZE];
					    /*读取指令参数*/
						in.readFully(dataBunch2, 0, SYSTEM_HEAD_SIZE);
						// The single reply carries either the rejection mark with a 256-byte
						// reason, or a check code that is trimmed at its first NUL as in
						// uploadInsFile.
						tranData = new TranData(dataBunch2);
						logger.debug("RECEIVE_MESSAGE(strUniSeq)="+tranData.getStrUniSeq());
						if(!RETURN_MARK_SUCCESS.equals(tranData.getStrReturnMark()))/*失败*/
						{
							byte[] retMsg = new byte[256];
							in.read(retMsg, 0, 256);
							String msg = new String(retMsg,"gbk");
							msg = msg.substring(0,msg.indexOf("\0"));
							helper.setReturnMsg(msg.trim());
							helper.setState(-2);
							logger.info(msg);
						}
						else
						{
							helper.setState(0);
							helper.setReturnMsg("INS_DOWNLOAD_SUCCESS");
							String checkCode=tranData.getStrCheckCode();
							int num = tranData.strCheckCode.indexOf(0);
							if(num > 0){
								checkCode = tranData.getStrCheckCode().substring(0,num);
							}
							helper.setCheckCode(checkCode);
							logger.info("INS_DOWNLOAD_SUCCESS | checkcode="+checkCode);
						}
				}
				else
				{
					logger.error("SOCKET_ERROR!");
				}
			}
		}
		catch(ConnectException e)
		{
			logger.info(e.getMessage(),e);
			helper.setReturnMsg("连接异常");
			helper.setState(-1);
			return;
		}
		catch(SocketException e)
		{
			/*重置校验码*/
			helper.setCheckCode(tranData.getStrCheckCode());
			helper.setState(-1);
			logger.debug(e.getMessage(),e);
			helper.setReturnMsg("无法连接到服务器");
			helper.setState(-1);
			return;
		}
		catch(FileNotFoundException e)
		{
			helper.setReturnMsg("未找到要上传的文件");
			helper.setState(-1);
			return;
		}
		catch(IOException e)
		{
			helper.setReturnMsg("IO异常");
			helper.setState(-1);
			logger.error(e.getMessage(),e);
			return;
		}
		catch(Exception e)
		{
			helper.setReturnMsg("获取文件md5码失败");
			helper.setState(-1);
			logger.error(e.getMessage(),e);
			return;
		}
		finally
		{
			try
			{
				if (out != null) {
					out.close();
				}
			}
			catch (IOException e)
			{
				logger.error(e.getMessage(),e);
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage(),e);
			}
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage(),e);
			}
			out = null;
			in = null;
			socket = null;
			tranData = null;
		}
        return;

	}
	
	/**
	 * 下载机构文件
	 * @param u 用户名
	 * @param p 密码
	 * @param instId 机构号
	 * @param ftpResult 封装错误信息以及状态信息以及校验码的对象
	 * @param connectBean 连接信息
	 */
	public synchronized void institutionFileDownload(String u,String p,String instId,FtpReturn ftpResult,ConnectBean connectBean)
	{
		
		try
		{
			FileClientHelper helper = new FileClientHelper();
			/*重置校验码*/
            helper.setCheckCode(ftpResult.getCheckCode());
            // One attempt only; the check code from ftpResult travels to the server through
            // helper's header field.
            downloadInsFile(u, p, instId,helper,connectBean);
			logger.debug("INS_END_DOWNLOAD");
			// The mapping matches institutionFileUpload: negative states pass through as the
			// verdict, and 0 also copies the returned check code into ftpResult.
			if ((null != helper.getState() && helper.getState() == -1)
					|| (null != helper.getState() && helper.getState() == -2)
					|| (null != helper.getState() && helper.getState() == -3)) {
				// 下载失败
				logger.error("INS_DOWNLOAD_FIAL");
				ftpResult.setVerdict(helper.getState());
				ftpResult.setMsg(helper.getReturnMsg());
			}
			else if (null != helper.getState() && (0 == helper.getState())) {
				// 下载成功
				ftpResult.setVerdict(0);
				ftpResult.setCheckCode(helper.getCheckCode());
				ftpResult.setMsg("INS_DOWNLOAD_SUCCESS");
			}
			else
			{
				logger.error("INS_DOWNLOAD_SUCCESS"+helper.getReturnMsg());
				ftpResult.setVerdict(helper.getState());
				ftpResult.setMsg(helper.getReturnMsg());
			}
		}
		catch(Exception e)
		{
			logger.error(e.getMessage(),e);
			ftpResult.setVerdict(-1);
			ftpResult.setMsg("INS_DOWNLOAD_FIAL");
		}
	}
	
}
