package com.hc.client;

/**
 * Holds connection settings for one JavaClientUtil. Every constructor sets the password to "".
 * isCompress is false unless set.
 */
public class ConnectBean {
	// 文件服务器地址
	private String serverIp;
	// 登陆名称（客户号）
	private String userName;
	// 登陆密码
	private String pwd;
	// 文件服务器端口
	private int serverPort;
	// 最大尝试次数
	private int maxTryCount;
	// 是否压缩文件
	private boolean isCompress=false;
	//保存下载的临时文件名称
	private String tmpDownloadFileName=null;
	
	//是否为测试
	private boolean test;

	
	public String getTmpDownloadFileName() {
		return tmpDownloadFileName;
	}
	public void setTmpDownloadFileName(String tmpDownloadFileName) {
		this.tmpDownloadFileName = tmpDownloadFileName;
	}
	public String getServerIp() {
		return serverIp;
	}
	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	/**
	 * @return Returns the userName.
	 */
	public String getUserName() {
		return userName;
	}
	/**
	 * @param userName The userName to set.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return Returns the pwd.
	 */
	public String getPwd() {
		return pwd;
	}
	/**
	 * @param pwd The pwd to set.
	 */
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	
	/**
	 * @return Returns the serverPort.
	 */
	public int getServerPort() {
		return serverPort;
	}
	/**
	 * @param serverPort The serverPort to set.
	 */
	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}
	/**
	 * Set to 3 by the shorter constructors and to 1 by BatchShell.
	 */
	public int getMaxTryCount() {
		return maxTryCount;
	}
	public void setMaxTryCount(int maxTryCount) {
		this.maxTryCount = maxTryCount;
	}
	
	public boolean isCompress() {
		return isCompress;
	}
	public void setCompress(boolean isCompress) {
		this.isCompress = isCompress;
	}
	public boolean isTest() {
		return test;
	}
	public void setTest(boolean test) {
		this.test = test;
	}

}
