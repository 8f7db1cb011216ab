package com.hc.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file, as FileClient sends and checks it in the head.
 */
public class Md5Util {

	// 32 lower-case hex characters; a file that can't be read throws.
	public String getFileMD5String(File file) throws IOException, NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		try (InputStream in = new FileInputStream(file)) {
			// Reads in 4 KB blocks, so the whole file is never held in memory.
			byte[] buffer = new byte[4096];
			int n;
			while (-1 != (n = in.read(buffer))) {
				md.update(buffer, 0, n);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : md.digest()) {
			// Two digits per byte keep leading zeros: byte 0x0a gives "0a", so 16 bytes always
			// make 32 characters.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
