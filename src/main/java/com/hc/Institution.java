/*
 * Command-line entry for institution files. Six arguments upload a local file and print the
 * institution file name the server returns in the check code. Seven arguments download by that
 * name into a save path. Both cases use a client with three tries.
 */
package com.hc;

import com.hc.client.FtpReturn;
import com.hc.client.JavaClientUtil;

public class Institution {

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		FtpReturn result=new FtpReturn();
		if(args.length==6||args.length==7){
			JavaClientUtil util= new JavaClientUtil(args[0],args[1],args[2]);
			if(args.length==6){//上传
				String insId=new String();
				// "NULL" is matched ignoring case, so "null" or "Null" also send an empty
				// institution id.
				if((args[5].compareToIgnoreCase("NULL"))==0)insId="";
				else insId=args[5];
				// A non-numeric timeout in args[4] throws NumberFormatException, which is not
				// caught here.
				util.institutionFileUpload(args[3],result,Integer.parseInt(args[4]),insId);
				System.out.println("机构文件名:"+result.getCheckCode());
			}else { //下载
				String insId=new String();
				if((args[6].compareToIgnoreCase("NULL"))==0)insId="";
				else insId=args[6];
				util.institutionFileDownload(args[3], args[4], insId, result,Integer.parseInt(args[5]));
				System.out.println(result.getMsg()+"文件名 :"+result.getLocalSaveFileName());
			}
			
			
		}
		else{
			System.out.println("上传: java -jar Institution.jar ip port 用户名 文件名 超时时间 机构Id");
			System.out.println("下载: java -jar Institution.jar ip port 用户名 机构文件名 保存路径 覆盖标志 机构Id");
		}
	}

}
