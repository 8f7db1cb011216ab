/*
 * Command-line entry for single secure transfers. Five arguments upload a file under a timeout and
 * print its unique code. Six arguments download by that code into a save path. Both then print the
 * result message.
 */
package com.hc;

import com.hc.client.FtpReturn;
import com.hc.client.JavaClientUtil;

/**
 * 
 * Title: benet Description: benet机企服务端客户端传输文件jar
 */
public class Ss {
	public static void main(String[] args) {
		FtpReturn result = new FtpReturn();
		if (args.length == 5 || args.length == 6) {

			JavaClientUtil util = new JavaClientUtil(args[0], args[1], args[2]);
			if (args.length == 5) {// 上传
				util.securityFileUpload(args[3], result, Integer
						.parseInt(args[4]));
				System.out.println("唯一码:" + result.getCheckCode());
			} else {
				util.securityFileDownload(args[3], args[4], result, Integer
						.parseInt(args[5]));
			}
			System.out.println(result.getMsg());
		} else {
			System.out.println("上传: java -jar ss.jar ip port 用户名 文件名 超时时间");
			System.out.println("下载: java -jar ss.jar ip port 用户名 checkcode 保存路径 覆盖标志");

		}
	}
}
