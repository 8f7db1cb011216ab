/*
 * Command-line entry for batch transfers. main picks upload when given four arguments and download
 * when given six, and prints usage for any other count. Each path first checks the port with
 * valid, then builds a JavaClientUtil that allows one try and prints the message the transfer left
 * in a fresh FtpReturn.
 */
package com.hc;

import com.hc.client.FtpReturn;
import com.hc.client.JavaClientUtil;

/**
 * 工程名称： FTP 功能描述： 一次上传或下载批量文件
 */
public class BatchShell {
	public static void upmain(String ip,String port,String userName,String fileName)
	{
		if(!valid(ip,port)){
			usage();
			// Exiting here stops the JVM before any client is built, so no connection is attempted
			// with an unusable port.
			System.exit(-1);
		}
		// Every '%' is turned into '*', so the argument "day%.txt" reaches the upload as
		// "day*.txt".
		fileName = fileName.replace('%', '*');
		FtpReturn result=new FtpReturn();
		new JavaClientUtil(ip,port,userName,1).uploadBatchFile(fileName,result);
		System.out.println(result.getMsg());
	}
	public static void downmain(String ip,String port,String userName,String date,String fileName,String savePath)
	{
		if(!valid(ip,port)){
			usage();
			System.exit(-1);
		}
		FtpReturn result=new FtpReturn();
		new JavaClientUtil(ip,port,userName,1).downloadBatchFile(date, fileName,savePath,result);
		System.out.println(result.getMsg());
	}
	
	/**
	 * 小程序使用入口
	 * @param args
	 */
	public static void main(String[] args){
		
		if(4 == args.length)
		{	//上传操作
			upmain(args[0],args[1],args[2],args[3]);
		}else if( 6 == args.length){
			//下载操作
			System.out.println("<"+args[0]+"><"+args[1]+"><"+args[2]+"><"+args[3]+"><"+args[4]+"><"+args[5]+">");
			// The literal argument "NULL" for the date or file name becomes a real null; savePath
			// is passed through unchanged.
			downmain(args[0],args[1],args[2],"NULL".equals(args[3])?null:args[3],
					"NULL".equals(args[4])?null:args[4],args[5]);
		}else{
			usage();
		}
	}

	/**
	 * Only the port is checked, and ip is not read. "21" gives true; "-1", "abc" or null give
	 * false. There is no upper bound, so "70000" also passes.
	 */
	public static boolean valid(String ip,String port){
		try{
			int i = Integer.parseInt(port);
			if(i < 0){
				throw new NumberFormatException();
			}
			return true;
		}catch (NumberFormatException e) {
			return false;
		}
	}//end valid(String ip,String port)
	
	public static void usage(){
		System.out.println("使用方法：");
		System.out.println("上传: java -jar batchshell.jar ip port username filename");
		System.out.println("下载: java -jar batchshell.jar ip port username NULL/date NULL/filename savepath");
	}//end usage()
}
