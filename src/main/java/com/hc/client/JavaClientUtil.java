package com.hc.client;

/**
 * Title: 万能FTP Description: 文件上下载操作入口
 */
public class JavaClientUtil {

	//连接信息
	private ConnectBean cBean=new ConnectBean();
	
	/**
	 * FTP连接信息构造器
	 * @param ip                  服务器地址
	 * @param port                服务器端口
	 * @param userName            登陆用户名
	 * @param maxTryCount         最大尝试次数
	 * @param compress            压缩上传文件
	 */
	public JavaClientUtil(String ip, String port, String userName, int maxTryCount,boolean compress) {
		// maxTryCount is stored unchecked; 0 or a negative value is accepted.
		cBean.setMaxTryCount(maxTryCount);
		cBean.setServerIp(ip);
		// A non-numeric port throws NumberFormatException out of the constructor.
		cBean.setServerPort(Integer.parseInt(port));
		cBean.setUserName(userName);
		cBean.setPwd("");
		cBean.setCompress(compress);
	}
	
	/**
	 * FTP连接信息构造器
	 * @param ip                  服务器地址
	 * @param port                服务器端口
	 * @param userName            登陆用户名
	 * @param maxTryCount         最大尝试次数
	 */
	public JavaClientUtil(String ip, String port, String userName, int maxTryCount) {
		cBean.setMaxTryCount(maxTryCount);
		cBean.setServerIp(ip);
		cBean.setServerPort(Integer.parseInt(port));
		cBean.setUserName(userName);
		cBean.setPwd("");
	}
	/**
	 * FTP连接信息构造器
	 * @param ip                  服务器地址
	 * @param port                服务器端口
	 * @param userName            登陆用户名
	 */
	public JavaClientUtil(String ip, String port, String userName) {
		cBean.setMaxTryCount(3);
		cBean.setServerIp(ip);
		cBean.setServerPort(Integer.parseInt(port));
		cBean.setUserName(userName);
		cBean.setPwd("");
	}
	/**
	 * FTP连接信息构造器
	 * @param ip                  服务器地址
	 * @param port                服务器端口
	 */
	public JavaClientUtil(String ip, String port) {
		cBean.setMaxTryCount(3);
		cBean.setServerIp(ip);
		// A null port leaves serverPort at 0. The user name is null, so operations send a null
		// user.
		if(null!=port)
		{
			cBean.setServerPort(Integer.parseInt(port));
		}
		cBean.setUserName(null);
		cBean.setPwd("");
	}
	
	public void setCompress(boolean compress){
		cBean.setCompress(compress);
	}
	
	/**
	 * 安全文件下载
	 * @param checkCode           下载密码(文件唯一码)
	 * @param savePath            保存路径
	 * @param result              操作结果
	 * @param timeout             超时时间
	 */
	public synchronized void securityFileDownload(String checkCode,String savePath,FtpReturn result,int timeout) 
	{
		//检查下载密码
		if(null==checkCode)
		{
			result.setMsg("checkcode is null");
			result.setVerdict(-1);
			return;
		}
		//检查服务地址
		if(null==cBean.getServerIp())
		{
			result.setMsg("server ip is null");
			result.setVerdict(-1);
			return;
		}
		new FileClient().securityFileDownload(cBean.getUserName(), cBean.getPwd(), checkCode,
				savePath, null, result,timeout,cBean);
	}
	/**
	 * 安全文件上传
	 * @param filename        文件名
	 * @param result          操作结果
	 * @param timeout         超时时间
	 */
	public synchronized void securityFileUpload(String filename,FtpReturn result,long timeout) 
	{
		//检查文件名是否为空
		if(null==filename)
		{
			result.setMsg("filename is null");
			result.setVerdict(-1);
			return;
		}
		//检查服务器地址
		if(null==cBean.getServerIp())
		{
			result.setMsg("server ip is null");
			result.setVerdict(-1);
			return;
		}
		// The last element after splitting on "//" is used as the local file name. The full
		// filename is sent as well.
		String [] files=filename.split("//");
		
	    String localfile=files[files.length-1];
	    
	
	    new FileClient().securityFileUpload(cBean.getUserName(), cBean.getPwd(), Constant.ENCRYPT_TYPE_NO,
	    		null, filename, localfile,0,0 ,result,timeout,cBean);
	}

	
	/**
	 * 下载批量文件
	 * @param date             日期
	 * @param fileName         文件名
	 * @param savePath         保存路径
	 * @param result           操作结果
	 */
	public synchronized void downloadBatchFile(String date,String fileName,String savePath,FtpReturn result) 
	{
		if(null==cBean.getServerIp())
		{
			result.setMsg("server ip is null");
			result.setVerdict(-1);
			return;
		}
		new FileClient().downloadBatchFile(date,fileName,cBean.getUserName(),cBean.getPwd(),savePath,result,cBean);
	}
	/**
	 * 上传批量文件
	 * @param fileName            文件名
	 * @param result              操作结果
	 */
	public synchronized void uploadBatchFile(String fileName,FtpReturn result) 
	{
		if(null==cBean.getServerIp())
		{
			result.setMsg("server ip is null");
			result.setVerdict(-1);
			return;
		}
		if(null==fileName)
		{
			result.setMsg("upload filename is null");
			result.setVerdict(-1);
			return;
		}
		new FileClient().uploadBatchFile(cBean.getUserName(),cBean.getPwd(),Constant.ENCRYPT_TYPE_NO,"",fileName,result,cBean);
		// Cleared after the call, so callers of a batch upload never see a check code.
		result.setCheckCode(null);
	}
	
	
	/**机构文件下载
	 * @param checkCode 机构文件名
	 * @param savePath
	 * @param institutionId 机构Id
	 * @param result
	 * @param timeout
	 */
	public synchronized void institutionFileDownload(String checkCode,String savePath,String institutionId,FtpReturn result,int timeout)
	{
		//检查下载密码
		if(null==checkCode)
		{
			result.setMsg("checkcode is null");
			result.setVerdict(-1);
			return;
		}
		// Stored before the server-address check, because the first step reads the code from
		// result and replaces it with the code of the real file.
		result.setCheckCode(checkCode);
		//检查服务地址
		if(null==cBean.getServerIp())
		{
			result.setMsg("server ip is null");
			result.setVerdict(-1);
			return;
		}
		String ins=new String();
		// A null id becomes "", so the server always gets a string.
		if(null==institutionId)ins="";
		else ins=institutionId;
		new FileClient().institutionFileDownload(cBean.getUserName(), cBean.getPwd(),ins,result,cBean);
		// Stops when the lookup failed. Otherwise the second step would run with whatever code the
		// lookup left behind.
		if(result.getVerdict()!=0)
			return;
	
		//下面下载CheckCode的原文件
		new FileClient().securityFileDownload(cBean.getUserName(), cBean.getPwd(), result.getCheckCode(),
				savePath, null, result,timeout,cBean);
	}
	
	/**机构文件上传
	 * @param filename
	 * @param result
	 * @param timeout
	 * @param institutionId 机构Id
	 */
	public synchronized void institutionFileUpload(String filename,FtpReturn result,long timeout,String institutionId) 
	{
		//检查文件名是否为空
		if(null==filename)
		{
			result.setMsg("filename is null");
			result.setVerdict(-1);
			return;
		}
		//检查服务器地址
		if(null==cBean.getServerIp())
		{
			result.setMsg("server ip is null");
			result.setVerdict(-1);
			return;
		}
		String [] files=filename.split("//");
		
	    String localfile=files[files.length-1];
	    
	
	    new FileClient().securityFileUpload(cBean.getUserName(), cBean.getPwd(), Constant.ENCRYPT_TYPE_NO,
	    		null, filename, localfile,0,0 ,result,timeout,cBean);
	    
	    if(result.getVerdict()==-1)
	    	return;

	    String ins=new String();
		if(null==institutionId)ins="";
		else ins=institutionId;
	    new FileClient().institutionFileUpload(cBean.getUserName(), cBean.getPwd(),ins, result, cBean);
	}
	
	
}
