package com.hc.util;

/**
 * State of one transfer in FileClient: its outcome, message, check code, file type and the path of
 * the downloaded file. state stays null until a transfer sets it.
 */
public class FileClientHelper {
	// 0 success, -1 connection error (retried), -2 refused by the server
	private Integer state;
	private String returnMsg;
	/**
	 * ToolsTest sets this before FileClient.uploadFile to resume a partial upload, and expects the
	 * same code afterwards.
	 */
	private String checkCode;
	// 0 file, 1 packed folder
	private String fileType;
	private String dlFilePath;

	public Integer getState() {
		return state;
	}
	/**
	 * Integer, not int, so a transfer that never ran reads as null rather than as success 0.
	 */
	public void setState(Integer state) {
		this.state = state;
	}
	public String getReturnMsg() {
		return returnMsg;
	}
	public void setReturnMsg(String returnMsg) {
		this.returnMsg = returnMsg;
	}
	public String getCheckCode() {
		return checkCode;
	}
	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}
	public String getFileType() {
		return fileType;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public String getDlFilePath() {
		return dlFilePath;
	}
	public void setDlFilePath(String dlFilePath) {
		this.dlFilePath = dlFilePath;
	}
}
