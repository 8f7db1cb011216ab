/*
 * Checks the wire formats in memory, without a server: Zipper's frame of a flag byte, lengths and
 * payload, TranData's fixed 910-byte head, and the blocks FileClient.packFiles writes for a folder
 * tree. Frames are built into byte buffers and read back through ByteArrayInputStream.
 */
package com.hc.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProtocolTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static byte[] frame(byte[] data) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Zipper.compressAndSend(out, data, 0, data.length);
		return out.toByteArray();
	}

	@Test
	public void zipperFramesRoundTripAndRejectLengthsThatDontFit() throws Exception {
		byte[] text = new byte[4096];
		// 4096 copies of one byte compress well, so the flag is '1' for a compressed payload.
		Arrays.fill(text, (byte) 'a');
		byte[] frame = frame(text);
		assertEquals('1', frame[0]);
		assertArrayEquals(text, Zipper.recvAndDecompress(new ByteArrayInputStream(frame)));

		byte[] noise = new byte[4096];
		// Random bytes don't shrink, so the flag is '0' and the 4096 bytes go raw after a 17-byte
		// header of flag and lengths.
		new Random(1).nextBytes(noise);
		frame = frame(noise);
		assertEquals('0', frame[0]);
		assertEquals(17 + 4096, frame.length);
		assertArrayEquals(noise, Zipper.recvAndDecompress(new ByteArrayInputStream(frame)));

		// a compressed length above the original length
		byte[] bad = frame(text);
		// "10", padded to 8 bytes, goes over the length field at offset 1, so the two lengths no
		// longer fit and decoding must throw IOException.
		System.arraycopy(Zipper.fillUpTo("10".getBytes(), 8), 0, bad, 1, 8);
		try {
			Zipper.recvAndDecompress(new ByteArrayInputStream(bad));
			fail("lengths that don't fit were accepted");
		} catch (java.io.IOException expected) {
		}

		// the connection closes before the whole payload has arrived
		try {
			// The header promises 4096 bytes but only 100 arrive, so the read must end in
			// EOFException rather than return part of the data.
			Zipper.recvAndDecompress(new ByteArrayInputStream(Arrays.copyOf(frame(noise), 17 + 100)));
			fail("a cut frame was taken as data");
		} catch (java.io.EOFException expected) {
		}
	}

	@Test
	public void tranDataHeadIs910BytesAndParsesBack() {
		TranData t = new TranData();
		t.setStrTranCode("101000");
		t.setStrUserName("alice");
		t.setStrSourceFileName("a.txt");
		t.setStrFileLength("12345");
		t.setStrCheckCode("abc");
		t.setStrReturnMark("000000");
		t.setStrFileType("1");
		// All values are ASCII, so the head's characters and bytes are the same 910.
		byte[] head = t.getHead().getBytes();
		assertEquals(910, head.length);
		assertEquals(Constant.SYS_HEAD_PKG_LEN + Constant.TRAN_HEAD_PKG_LEN, head.length);
		TranData back = new TranData(head);
		assertEquals("101000", back.getStrTranCode());
		assertEquals("alice", back.getStrUserName());
		assertEquals("a.txt", back.getStrSourceFileName());
		assertEquals("12345", back.getStrFileLength());
		assertEquals("abc", back.getStrCheckCode());
		assertEquals("000000", back.getStrReturnMark());
		assertEquals("1", back.getStrFileType());
		// A field that was never set comes back as an empty string, not null.
		assertEquals("", back.getStrFileMD5Code());
	}

	@Test
	public void packFilesWritesAFileHeadWithItsSizeAfterTheTitle() throws Exception {
		File dir = tmp.newFolder("d");
		Files.write(new File(dir, "f.txt").toPath(), "hello".getBytes());
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The 512-byte block for folder d comes first; the file's head then carries type 3 at byte
		// 512, its path from the folder as "/f.txt" in the 512 bytes from 513, and its size "5" in
		// the 32 bytes from 1025, with the content from 1057.
		new FileClient().packFiles(dir.getPath(), null, new DataOutputStream(buf));
		byte[] out = buf.toByteArray();
		// a 512-byte folder block, then the file's 545-byte head: type, 512-byte title, 32-byte size
		assertEquals(3, out[512]);
		assertEquals("/f.txt", Zipper.unpack(Arrays.copyOfRange(out, 513, 1025)));
		assertEquals("5", Zipper.unpack(Arrays.copyOfRange(out, 1025, 1057)));
		assertEquals("hello", new String(out, 1057, 5));
	}

	@Test
	public void packFilesEndsAFolderWhoseLastEntryIsAFolderOnce() throws Exception {
		File sub = tmp.newFolder("d", "sub");
		Files.write(new File(sub, "f.txt").toPath(), "hello".getBytes());
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		new FileClient().packFiles(sub.getParent(), null, new DataOutputStream(buf));
		byte[] out = buf.toByteArray();
		// d's block, sub's start head, sub's block, the file's head and bytes, sub's end,
		// sub's end head, d's end
		assertEquals(512 + 545 + 512 + 545 + 5 + 3 * 545, out.length);
		// Type 1 marks the start head of sub, and type 2 marks each of the three end heads.
		assertEquals(1, out[512]);
		for (int end = out.length - 3 * 545; end < out.length; end += 545) {
			assertEquals(2, out[end]);
		}
	}
}
