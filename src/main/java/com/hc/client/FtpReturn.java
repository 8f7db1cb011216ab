/*
 * Mutable result holder that a caller creates empty and passes into a transfer. The transfer fills
 * the verdict, message, check code and, for downloads, the local file name, which the caller reads
 * afterwards. Shown callers use verdict 0 for success and -1 for failure.
 */
package com.hc.client;

public class FtpReturn {

/**
 * 返回文件名称（下载时使用）
 */
private String localSaveFileName;
/**
 * 返回结果
 */
private int verdict;
/**
 * 返回消息
 */
private String msg;
/**
 * 返回校验码
 */
private String checkCode;

//是否为测试
private boolean test;


public String getLocalSaveFileName() {
	return localSaveFileName;
}
public void setLocalSaveFileName(String localSaveFileName) {
	this.localSaveFileName = localSaveFileName;
}
public int getVerdict() {
	return verdict;
}
public void setVerdict(int verdict) {
	this.verdict = verdict;
}
public String getMsg() {
	return msg;
}
public void setMsg(String msg) {
	this.msg = msg;
}
public String getCheckCode() {
	return checkCode;
}
public void setCheckCode(String checkCode) {
	this.checkCode = checkCode;
}




public boolean isTest() {
	return test;
}
public void setTest(boolean test) {
	this.test = test;
}
}
