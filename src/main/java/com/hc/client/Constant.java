/*
 * Shared constants for the file-transfer client: fixed widths of header fields, buffer size,
 * encryption flags, transaction codes, result codes and status strings. Interface fields are
 * implicitly public static final, so every implementing or importing class sees the same values.
 */
package com.hc.client;

//变量说明:LEN_表示在文件服务器传递字符串的总长度
//        SIZE_表示在ByteBuffer的所占用的字节数
public interface Constant {
	/**
	 * CLIENT_IP, CLIENT_MAC, CRYPT_MASK, CRYPT_VERSION and UNI_SEQ lengths add up to 110
	 * (32+32+2+16+28), which equals SYS_HEAD_PKG_LEN below.
	 */
	public final static int CLIENT_IP_LEN = 32;  //客户端IP长度
	public final static int CLIENT_MAC_LEN = 32;  //客户端Mac长度
	public final static int CRYPT_MASK_LEN=2;  //用户加密方式
	public final static int CRYPT_VERSION_LEN=16;  //用于标识接口程序的版本号
	public final static int UNI_SEQ_LEN = 28;  //流水号
	public final static int SYS_HEAD_PKG_LEN = 110;  //系统头定长部分长度
	/**
	 * The fifteen lengths from TRAN_CODE_LEN through FILE_TYPE_LEN add up to 800 (for example
	 * 6+32+32+32+64+512 = 678, and the rest add 122), which equals TRAN_HEAD_PKG_LEN.
	 */
	public final static int TRAN_CODE_LEN = 6;  //交易码长度
	public final static int CH_NAME_LEN = 32;  //渠道名称
	public final static int APP_SERVER_NAME_LEN = 32;  //应用服务器名称
	public final static int USER_NAME_LEN = 32;  //用户名
	public final static int USER_PSW_LEN = 64;  //用户密码
	public final static int SOURCE_FILE_NAME_LEN = 512;  //源文件名
	public final static int FILE_LENGTH_LEN = 16;  //文件总长度
	public final static int FILE_CURRENT_LEN = 16;  //当前拆分文件长度
	public final static int FILE_MD5_LEN = 32;  //文件MD5码
	public final static int CHECK_CODE_LEN = 32;  //随机数字串
	public final static int FILE_DOWNLOAD_PRI_LEN = 1;  //下载权限
	public final static int DOWNLOAD_PRI_SEQ_LEN = 16;  //下载权限序号
	public final static int FILE_SERVER_MARK_LEN = 2;  //文件服务器使用的加密标志
	public final static int RETURN_MARK_LEN = 6;  //业务处理完毕后返回的标志
	public final static int FILE_TYPE_LEN = 1;

	public final static int TRAN_HEAD_PKG_LEN = 800;  //交易头包结构的字符串整长度

  /**********************************************************
   * 附加字段，表示文件服务器处理完成后，向客户端
   * 返回的错误码和错误信息,文件总MD5码
   **********************************************************/
    public final static int BATCH_NAME_LEN=512; //批量文件文件名
    public final static int CHECKCODE_COUNT_SIZE = 32;
    /**********************************************************/
	public final static int BYTE_BUFFER_SIZE = 4096;
	public final static String AES_KEY = "<AES_KEY>";
	public final static String DES_KEY="<DES_KEY>";
	/**
	 * 910 is SYS_HEAD_PKG_LEN plus TRAN_HEAD_PKG_LEN (110 + 800), so changing any field width
	 * above changes this total as well.
	 */
	public final static int SYSTEM_HEAD_SIZE = 910;  //系统头长度
	/**
	 * JavaClientUtil passes ENCRYPT_TYPE_NO for its security, institution and batch uploads.
	 */
	public final static String ENCRYPT_TYPE_NO = "0";  //不加密方式
	public final static String ENCRYPT_TYPE_AES = "1";  //AES加密方式

	/**
	 * Both return marks are six characters, matching RETURN_MARK_LEN.
	 */
	public final static String RETURN_MARK_SUCCESS = "000000";  //业务处理成功

	// 交易代码，标志哪个业务
	public final static String TRAN_CODE_UPLOAD = "101000"; // 上传
	public final static String TRAN_CODE_UPLOAD_CONTINUE = "101001"; // 文件上传断点续传
	public final static String TRAN_CODE_DOWNLOAD = "102000"; // 下载
	
	 // 批量文件上传关键字
    public final static String TRAN_CODE_BATCH_UPLOAD = "90100"; // 批量文件上传
    public final static String TRANCONDE_BATCH_CONTINUE = "90101";//批量文件断点续传
    public final static String TRAN_CODE_DOWNLOAD_BATCH = "90102";//批量文件下载
    
    public final static String TRAN_FETCH_CHECKCODE_LIST = "60100"; // 获取校验码列表

public final static String RETURN_MARK_ERROR = "601000";
   
   
    public final static String TRAN_UPLOAD_INSFILE = "70100"; // 机构文件上传
    public final static String TRAN_DOWNLOAD_INSFILE= "70101"; // 机构文件下载
    
    
   
    
    
  

    /**
     * The shown callers set verdict -1 on a failed precondition, and institution download treats
     * any verdict other than SUCCESS as a stop.
     */
    public final static int SUCCESS = 0;
	public final static int ERROR = -1;
	public final static int NO_PERMISSION = -2;
    public final static int MAX_INS_LEN = 32; //机构运行号
    //下载文件类型的标识
    public final static String FILE_TYPE_IS_FILE = "0";
    public final static String FILE_TYPE_IS_DIRECTORY ="1";

	//返回信息
	public final static String OPERATE_SUCESS = "SUCESS";
	public final static String OPEARTE_FIAL = "FIAL";
	public final static String CURRENT_DEGREE = "CURRENT_DEGREE:";
	public final static String OBTAIN_FILE_FIAL = "OBTAIN_FILE_FIAL";
	public final static String CONTINUE_NUMBER = "CONTINUE_NUMBER:";
	public final static String PARAMETER_ERROR = "PARAMETER_ERROR";
	public final static String SEND_MESSAGE = "SEND_MESSAGE:";
	public final static String RECEIVE_MESSAGE = "RECEIVE_MESSAGE(strUniSeq)=";
	public final static String MSG_SOCKET_ERROR = "SOCKET_ERROR!";
	public final static String MSG_NO_CHECK_CODE = "NO_CHECK_CODE";
    public final static String START_DIRECTORY ="START_DIRECTORY";
    public final static String END_DIRECTORY ="END_DIRECTORY";
    public final static String START_FILE ="START_FILE";
    public final static String END_FILE ="END_FILE";
	
	//benet上传下载
	public final static String UPLOAD_SUCCESS = "UPLOAD_SUCCESS";
	public final static String UPLOAD_FIAL = "UPLOAD_FIAL";
	public final static String START_UPLOAD = "START_UPLOAD";
	public final static String END_UPLOAD = "END_UPLOAD";
	public final static String CONTINUE_START_UPLOAD = "CONTINUE_START_UPLOAD=";
	public final static String DOWNLOAD_SUCCESS = "DOWNLOAD_SUCCESS";
	public final static String DOWNLOAD_FIAL = "DOWNLOAD_FIAL";
	public final static String START_DOWNLOAD = "START_DOWNLOAD";
	public final static String END_DOWNLOAD = "END_DOWNLOAD";
	
	
	//机构上传下载
	public final static String INS_UPLOAD_SUCCESS = "INS_UPLOAD_SUCCESS";
	public final static String INS_UPLOAD_FIAL = "INS_UPLOAD_FIAL";
	public final static String INS_START_UPLOAD = "INS_START_UPLOAD";
	public final static String INS_END_UPLOAD = "INS_END_UPLOAD";
	public final static String INS_DOWNLOAD_SUCCESS = "INS_DOWNLOAD_SUCCESS";
	public final static String INS_DOWNLOAD_FIAL = "INS_DOWNLOAD_FIAL";
	public final static String INS_START_DOWNLOAD = "INS_START_DOWNLOAD";
	public final static String INS_END_DOWNLOAD = "INS_END_DOWNLOAD";
 
}
