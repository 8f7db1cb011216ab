/*
 * Decodes a fixed Base64 string and prints the array length, the signed byte values joined
 * together, and the array's toString. It then Base64-encodes the bytes of a char array's toString.
 */
package com.hc.client;

import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import java.io.IOException;
import java.net.UnknownHostException;

public class test {
	public static void main(String[] args) throws UnknownHostException, IOException, InterruptedException {
		String ss = "45e696a9dba16121a74fd82eb43f3a98";
		String str = "ReaWqduhYSGnT9gutD86mA==";
		byte[] aa = Base64.decode(str);
		System.out.println(aa.length);
		String qqq = new String();
		for (int i = 0; i < aa.length; i++) {
			qqq += aa[i];
		}
		System.out.println("dddd:" + qqq);
		System.out.println(Base64.decode(str).toString());
		System.out.println(Base64.encode(ss.toCharArray().toString().getBytes()));
	}
}
