/*
 * Frames byte ranges for a stream and reads them back. compressAndSend deflates the range and
 * falls back to the raw bytes when deflating makes it longer. It then writes a 17-byte head (1
 * flag byte, an 8-byte original length, an 8-byte compressed length) followed by the payload.
 * recvAndDecompress reads that head with readn, checks the lengths, and either returns the raw
 * payload or inflates it with an output cap equal to the declared original length. fillUpTo and
 * unpack convert between strings and NUL-padded fixed-width fields.
 */
package com.hc.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * 字节压缩。
 * 
 */
public class Zipper {

	
	/**
	 * zip
	 * 
	 * @param data
	 * @param iStart
	 * @param iLen
	 * @return 压缩后的数据；压缩后比原数据更大时返回null
	 * @throws Exception
	 */
	private static byte[] zip(byte[] data,int iStart,int iLen) throws Exception {
		// 压缩类
		Deflater compresser = new Deflater();
		
		// 将数据存到压缩器缓冲区
		ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
		// finish() is called before the loop so that deflate drains all output and finished()
		// eventually turns true; without it the loop would not end.
		compresser.setInput(data, iStart, iLen);
		compresser.finish();
		// 获取压缩后的数据
		int count = 0;
		byte[] b = new byte[4096];
		while (!compresser.finished()) {
			count = compresser.deflate(b);
			byteOS.write(b, 0, count);
		}

		// 将压缩后的数据转换为字节数组
		byte[] u = byteOS.toByteArray();
		// Only a strictly larger result is rejected; output equal in length to the input is still
		// sent as compressed.
		if( u.length > iLen ){//压缩后更大
			byteOS.close();
			compresser.end();
			return null;
		}
		
		// 关闭字节数组输出流
		byteOS.close();

		compresser.end();
		return u;
	}

	/**
	 * Inflates with no limit on output size. recvAndDecompress uses the bounded overload below
	 * instead.
	 */
	private static byte[] unzip(byte[] data,int iStart,int iLen) throws Exception {
		// 新建Inflater类(解压缩)
		Inflater decompression = new Inflater();
		// 将要解压缩的数据传递给Inflater
		decompression.setInput(data, iStart, iLen);
		
		// 字节数组输出流
		byte[] retBytes;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		int count = 0;
		byte[] b = new byte[4096];
		// 当解压缩没有结束的时候进行循环
		while (!decompression.finished()) {
			count = decompression.inflate(b);
			outputStream.write(b, 0, count);
		}
		// 注意关闭Inflater类
		decompression.end();
		retBytes = outputStream.toByteArray();
		// 关闭字节输出流
		outputStream.close();
		
		return retBytes;
	}

	private static byte[] unzip(byte[] data, int iStart, int iLen, int maxLen) throws Exception {
		Inflater decompression = new Inflater();
		decompression.setInput(data, iStart, iLen);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		try {
			while (!decompression.finished()) {
				int count = decompression.inflate(b);
				// If inflate makes no progress and needs more input or a dictionary, the input is
				// truncated or unusable, so this stops rather than looping forever.
				if (0 == count && (decompression.needsInput() || decompression.needsDictionary())) {
					throw new IOException("incomplete compressed data");
				}
				// Caps the output at maxLen, the sender's declared original length, so a small
				// compressed frame cannot expand past it.
				if (outputStream.size() + count > maxLen) {
					throw new IOException("decompressed data exceeds declared length");
				}
				outputStream.write(b, 0, count);
			}
		} finally {
			decompression.end();
		}
		byte[] retBytes = outputStream.toByteArray();
		outputStream.close();
		return retBytes;
	}

	/**
	 * 压缩数据并以流的方式发送出去。
	 * 
	 * @param out
	 * @param byteBuffer
	 * @param istart
	 * @param ilen
	 * @throws Exception
	 */
	public static void compressAndSend(OutputStream out, byte[] byteBuffer, int istart,
			int ilen) throws Exception {
		byte[] dataRet = null;
		byte[] byteZipFlag = null;
		byte[] byteZipLength = null;
		byte[] fileLen = null;
		int sendStart = 0;
		int sendLen = 0;

		// A null result from zip means deflating did not pay off, which selects the uncompressed
		// branch.
		byte[] zipData = zip(byteBuffer, istart, ilen);// 压缩后数据
		// 标志位 + 数据长度 + 数据
		if (null == zipData) {// 压缩后更大，不压缩
			byteZipFlag = "0".getBytes();//表示没有压缩
			byteZipLength = "0".getBytes();//压缩后数据长度
			dataRet = byteBuffer;
			sendStart = istart;
			sendLen = ilen;
		} else {//成功
			byteZipFlag = "1".getBytes();//表示压缩
			byteZipLength = String.valueOf(zipData.length).getBytes();//压缩后数据长度
			dataRet = zipData;
			sendStart = 0;
			sendLen = dataRet.length;
		}

		// Example: 4096 bytes deflated to 1200 are written as '1', "4096" plus 4 NULs, "1200" plus
		// 4 NULs, then the 1200 bytes.
		byteZipLength = fillUpTo(byteZipLength, 8);//长度占8字节:即压缩后的数据长度
		// fillUpTo throws if the decimal length has more than 8 digits, so ilen must stay below
		// 100000000.
		fileLen= fillUpTo((String.valueOf(ilen)).getBytes(), 8);//数据原长度
		out.write(byteZipFlag, 0, 1);//1字节压缩标志
		out.write(fileLen, 0, 8);//压缩前的原始数据长度8字节
		out.write(byteZipLength, 0, 8);//压缩后的数据长度8字节
		out.write(dataRet, sendStart, sendLen);//发送数据
	}

	/**
	 * 以流的方式接收并解压缩数据。
	 * 
	 * @param in
	 * @return
	 * @throws Exception
	 */
	public static byte[] recvAndDecompress(InputStream in) throws Exception {
		byte[] dataByte = null;
		// 1 flag byte, then the 8-byte original length, then the 8-byte compressed length.
		int realLen = 8+9;
		byte[] realBytes = new byte[realLen];
		String realLenString = null;

		if (!readn(in, realBytes, realLen)) {
			throw new EOFException("stream ended inside a frame head");
		}
		// 解析长度
		if ("0".equals(new String(realBytes, 0, 1))) {//未压缩
			// For an uncompressed frame the payload length equals the original length, so the
			// original-length field is read here. The compressed-length field only holds "0".
			realLenString = new String(realBytes, 1, 8);
			// trim() removes the NUL padding added by fillUpTo before parsing; any non-digit
			// content throws NumberFormatException.
			int realZip = Integer.parseInt(realLenString.trim());
			if (realZip < 0) {
				throw new IOException("invalid data length: " + realZip);
			}
			realBytes = new byte[realZip];
			if (!readn(in, realBytes, realZip)) {
				throw new EOFException("stream ended inside a frame");
			}
			dataByte = realBytes;
		} else {// 有压缩
			// Any flag byte other than '0' is treated as compressed.
			int origLen = Integer.parseInt(new String(realBytes, 1, 8).trim());
			realLenString = new String(realBytes, 9, 8);
			int realZip = Integer.parseInt(realLenString.trim());
			// A compressed payload can never exceed its original length, because zip returns null
			// in that case, so such a frame is rejected.
			if (origLen < 0 || realZip < 0 || realZip > origLen) {
				throw new IOException("invalid data length: " + realZip);
			}
			realBytes = new byte[realZip];
			if (!readn(in, realBytes, realZip)) {
				throw new EOFException("stream ended inside a frame");
			}
			dataByte = unzip(realBytes, 0, realZip, origLen);
		}
		return dataByte;
	}

	public static boolean readn(InputStream in, byte[] buffer, int length)
			throws IOException {
		int off = 0, read = 0;
		// A single read may return fewer bytes than asked for, so this loops until length bytes
		// are in. It returns false on end of stream first, and returns true at once when length is
		// 0.
		while (off < length) {
			read = in.read(buffer, off, length - off);
			if (-1 == read)
				return false;
			off += read;
		}
		return true;
	}

	/**
	 * 以byte为0字节的方式补足指定长度。
	 * 
	 * @param src
	 * @param dstLen
	 * @return
	 */
	public static byte[] fillUpTo(byte[] src, int dstLen) {
		// The zero fill matches the array's default; src longer than dstLen makes arraycopy throw.
		byte[] tmp = new byte[dstLen];
		Arrays.fill(tmp, (byte) 0);
		System.arraycopy(src, 0, tmp, 0, src.length);
		return tmp;
	}

	/**
	 * 以byte为0字节为结束标志，擦除结尾的0和空格，转换成String。
	 * 
	 * @param src
	 * @return
	 */
	public static String unpack(byte[] src) {
		String str = new String(src);
		// Cuts at the first NUL, then trims. Example: "12" followed by NULs becomes "12".
		int idx = str.indexOf(0);

		if (-1 != idx)
			str = str.substring(0, idx).trim();
		else
			str = str.trim();

		return str;
	}

	public static void main(String[] args) throws Exception {
		File f1 = new File("f:/web.xml");
		File f2 = new File("f:/web1.xml");
		InputStream in1 = new FileInputStream(f1);
		OutputStream out2 = new FileOutputStream(f2);
		
		// Round-trips a file in chunks of up to 4096 bytes through in-memory streams and writes
		// each decoded chunk to a second file.
		int istart = 0;
		while (true) {
			byte[] test = new byte[4096];
			int ilen = in1.read(test);
			if(-1 == ilen){
				break;
			}
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			Zipper.compressAndSend(bout, test, istart, ilen);
			byte[] ret = bout.toByteArray();
			bout.close();
			ByteArrayInputStream bin = new ByteArrayInputStream(ret);
			byte[] result = Zipper.recvAndDecompress(bin);
			bin.close();
			out2.write(result);
			out2.flush();
		}
	}
}
