/*
 * Runs the Ss, Institution and BatchShell mains and JavaClientUtil or FileClient end to end
 * against the in-process FileServer, then compares what each main prints and the downloaded bytes
 * with the originals. One server on a free loopback port starts before all tests and closes after
 * them, so every test shares it and its store folder, which sits under a class-wide temporary
 * root. Batch listing filters by user, so bob and erin each see only their own batch files.
 */
package com.hc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hc.client.ConnectBean;
import com.hc.client.FileClient;
import com.hc.client.FtpReturn;
import com.hc.client.JavaClientUtil;
import com.hc.client.TranData;
import com.hc.stub.FileServer;
import com.hc.util.FileClientHelper;
import com.hc.util.Md5Util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Random;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each job of the three tools and of JavaClientUtil, against the file server's replacement. */
public class ToolsTest {
	/**
	 * One root for the whole class, deleted after the last test; folders made with a fixed name
	 * share it, so each such name is used once.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static FileServer server;
	private static String port;
	private static final String IP = "127.0.0.1";

	@BeforeClass
	public static void startServer() throws IOException {
		// Port 0 lets the ServerSocket pick a free port; getPort reads back the one it got.
		server = new FileServer(0, tmp.newFolder("store"));
		port = String.valueOf(server.getPort());
		// The accept loop needs its own thread so the tests can connect; close() makes accept
		// throw, which ends the loop.
		new Thread(server).start();
	}

	@AfterClass
	public static void stopServer() throws IOException {
		server.close();
	}

	// What a program's main prints on System.out.
	private static String run(Consumer<String[]> main, String... args) {
		// System.out is swapped for a UTF-8 stream over a buffer and restored in finally even when
		// main throws, so the Chinese labels read back intact.
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
		try {
			main.accept(args);
		} finally {
			System.setOut(old);
		}
		return buf.toString(StandardCharsets.UTF_8);
	}

	private static String printed(String prefix, String out) {
		// (?m) anchors ^ and $ at each line, and the prefix goes in unescaped as regex; \w is
		// ASCII-only here, which fits the hex check codes the server makes.
		Matcher m = Pattern.compile("(?m)^" + prefix + "(\\w+)$").matcher(out);
		assertTrue(out, m.find());
		return m.group(1);
	}

	private static File file(File dir, String name, byte[] content) throws IOException {
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), content);
		return f;
	}

	private static byte[] bytes(int length) {
		byte[] b = new byte[length];
		// Seeding with the length gives the same bytes for the same length, so a test can rebuild
		// bytes(5000) to compare; for 10000, bytes 0 to 4999 are random and 5000 to 9999 are 'x'.
		new Random(length).nextBytes(b);
		// half of it compresses
		Arrays.fill(b, length / 2, length, (byte) 'x');
		return b;
	}

	private static byte[] read(File f) throws IOException {
		return Files.readAllBytes(f.toPath());
	}

	private static String ssUpload(File f) {
		// Five arguments with a local path make Ss upload; the result is the check code printed
		// after 唯一码:.
		String out = run(Ss::main, IP, port, "alice", f.getPath(), "60");
		assertTrue(out, out.contains("UPLOAD_SUCCESS"));
		return printed("唯一码:", out);
	}

	@Test
	public void ssUploadPrintsTheCheckCode() throws IOException {
		File f = file(tmp.newFolder(), "a.txt", "hello".getBytes());
		String out = run(Ss::main, IP, port, "alice", f.getPath(), "60");
		// The whole output must be exactly the code line and UPLOAD_SUCCESS, nothing more.
		assertEquals("唯一码:" + printed("唯一码:", out) + "\nUPLOAD_SUCCESS\n", out);
	}

	@Test
	public void ssDownloadSavesUnderTheCodeOrTheSourceNameOrKeepsTheFile() throws IOException {
		byte[] content = bytes(10000);
		String code = ssUpload(file(tmp.newFolder(), "b.bin", content));
		// The folder is not made beforehand, so the download must create it.
		String dir = tmp.getRoot() + "/ss-download";
		// Mode "0" names the saved file after the check code, mode "1" after the source name, and
		// mode "2", with files already there, prints "file is exist".
		assertTrue(run(Ss::main, IP, port, "alice", code, dir, "0").contains("DOWNLOAD_SUCCESS"));
		assertArrayEquals(content, read(new File(dir, code)));
		assertTrue(run(Ss::main, IP, port, "alice", code, dir, "1").contains("DOWNLOAD_SUCCESS"));
		assertArrayEquals(content, read(new File(dir, "b.bin")));
		assertTrue(run(Ss::main, IP, port, "alice", code, dir, "2").contains("file is exist"));
		// No partial .temp download may be left behind.
		assertFalse(new File(dir, code + ".temp").exists());
	}

	@Test
	public void ssFolderComesBackAsATree() throws IOException {
		File folder = tmp.newFolder("tree");
		file(folder, "top.txt", "top".getBytes());
		file(new File(folder, "sub"), "deep.bin", bytes(5000));
		String code = ssUpload(folder);
		File dir = tmp.newFolder("tree-download");
		// A packed folder comes back as its tree under dir/tree, not as the pack file.
		assertTrue(run(Ss::main, IP, port, "alice", code, dir.getPath(), "1").contains("DOWNLOAD_SUCCESS"));
		assertArrayEquals("top".getBytes(), read(new File(dir, "tree/top.txt")));
		assertArrayEquals(bytes(5000), read(new File(dir, "tree/sub/deep.bin")));
		// Nothing but the restored folder may remain, so the downloaded pack must be gone.
		assertEquals(1, dir.list().length);
	}

	@Test
	public void institutionFileGoesOnlyToItsInstitution() throws IOException {
		File f = file(tmp.newFolder(), "ins.txt", "for the institution".getBytes());
		// With six arguments Institution uploads and prints the name under which the institution
		// file can be fetched.
		String name = printed("机构文件名:", run(Institution::main, IP, port, "alice", f.getPath(), "60", "INS01"));
		String dir = tmp.getRoot() + "/ins-download";
		String out = run(Institution::main, IP, port, "alice", name, dir, "1", "INS01");
		assertTrue(out, out.startsWith("DOWNLOAD_SUCCESS文件名 :ins.txt"));
		assertArrayEquals(read(f), read(new File(dir, "ins.txt")));
		out = run(Institution::main, IP, port, "alice", name, tmp.getRoot() + "/other", "1", "INS02");
		// The server's refusal for another institution id is what the tool prints first.
		assertTrue(out, out.startsWith("institution id does not match"));
	}

	@Test
	public void batchShellSendsThePatternAndFetchesByDate() throws IOException {
		File dir = tmp.newFolder("batch");
		file(dir, "one.txt", "1".getBytes());
		file(dir, "two.txt", "2".getBytes());
		file(dir, "three.log", "3".getBytes());
		// % in the pattern matches any name, so only one.txt and two.txt go up and three.log does
		// not.
		assertTrue(run(BatchShell::main, IP, port, "bob", dir + "/%.txt").contains("UPLOAD_SUCCESS"));
		File saved = new File(tmp.getRoot(), "batch-download");
		// The date is today's yyyy-MM-dd, matching the date recorded at upload, and NULL means no
		// name filter, so both .txt files come back.
		String out = run(BatchShell::main, IP, port, "bob", LocalDate.now().toString(), "NULL", saved.getPath());
		assertTrue(out, out.contains("DOWNLOAD_SUCCESS"));
		assertEquals(Arrays.asList("one.txt", "two.txt"), Arrays.asList(saved.list()).stream().sorted().toList());
		assertArrayEquals("2".getBytes(), read(new File(saved, "two.txt")));
		out = run(BatchShell::main, IP, port, "bob", "12/12/2026", "NULL", saved.getPath());
		// A date not in yyyy-MM-dd form is rejected with "error Date formatter".
		assertTrue(out, out.contains("error Date formatter"));
		// a name of more bytes than characters
		file(tmp.newFolder("batch-mb"), "数据.txt", "4".getBytes());
		assertTrue(run(BatchShell::main, IP, port, "erin", tmp.getRoot() + "/batch-mb/%.txt").contains("UPLOAD_SUCCESS"));
		File byName = new File(tmp.getRoot(), "batch-by-name");
		out = run(BatchShell::main, IP, port, "erin", "NULL", "数据.txt", byName.getPath());
		assertTrue(out, out.contains("DOWNLOAD_SUCCESS"));
		assertArrayEquals("4".getBytes(), read(new File(byName, "数据.txt")));
	}

	@Test
	public void batchShellReportsAMissingFolderAndAServerThatIsNotThere() throws IOException {
		String out = run(BatchShell::main, IP, port, "bob", tmp.getRoot() + "/nosuch/%.txt");
		assertTrue(out, out.contains("can not find files"));
		int closed;
		// Binding port 0 and closing at once gives a port with nothing listening, so the
		// connection is refused.
		try (ServerSocket free = new ServerSocket(0)) {
			closed = free.getLocalPort();
		}
		out = run(BatchShell::main, IP, String.valueOf(closed), "bob", "NULL", "NULL", tmp.getRoot() + "/none");
		assertTrue(out, out.contains("DOWNLOAD_FIAL"));
	}

	@Test
	public void compressedTransferKeepsTheFile() throws IOException {
		// 3 * 4096 + 100 = 12388 bytes: three full 4096-byte blocks and a last block of 100.
		byte[] content = bytes(3 * 4096 + 100);
		File f = file(tmp.newFolder(), "z.bin", content);
		// The true argument turns on compressed frames for both transfers.
		JavaClientUtil util = new JavaClientUtil(IP, port, "carol", 3, true);
		FtpReturn up = new FtpReturn();
		util.securityFileUpload(f.getPath(), up, 60);
		assertEquals(up.getMsg(), 0, up.getVerdict());
		FtpReturn down = new FtpReturn();
		File dir = tmp.newFolder("z-download");
		util.securityFileDownload(up.getCheckCode(), dir.getPath(), down, 1);
		assertEquals(down.getMsg(), 0, down.getVerdict());
		assertArrayEquals(content, read(new File(dir, "z.bin")));
	}

	@Test
	public void downloadResumesFromTheTempFile() throws IOException {
		byte[] content = bytes(10000);
		String code = ssUpload(file(tmp.newFolder(), "r.bin", content));
		File dir = tmp.newFolder("resume-download");
		// A .temp of the first 3000 bytes, named after the check code, makes the download send
		// 3000 as its offset; the server skips that many and sends the other 7000.
		file(dir, code + ".temp", Arrays.copyOf(content, 3000));
		FtpReturn result = new FtpReturn();
		new JavaClientUtil(IP, port, "alice").securityFileDownload(code, dir.getPath(), result, 1);
		assertEquals(result.getMsg(), 0, result.getVerdict());
		assertArrayEquals(content, read(new File(dir, "r.bin")));
		assertFalse(new File(dir, code + ".temp").exists());
	}

	@Test
	public void uploadResumesAPartialUpload() throws Exception {
		byte[] content = bytes(10000);
		File f = file(tmp.newFolder(), "p.bin", content);
		// a new upload whose connection ends after 5000 bytes
		TranData head = new TranData();
		// Code 101000 starts a new plain upload (mask "0") for dave, with the real length and MD5,
		// so the server later checks the resumed whole.
		head.setStrTranCode("101000");
		head.setStrUserName("dave");
		head.setStrCryptMask("0");
		head.setStrSourceFileName("p.bin");
		head.setStrFileLength("10000");
		head.setStrFileMD5Code(new Md5Util().getFileMD5String(f));
		head.setStrReturnMark("000000");
		String code;
		try (Socket socket = new Socket(IP, server.getPort())) {
			OutputStream out = socket.getOutputStream();
			out.write(head.getHead().getBytes());
			// The 128 bytes after the head are the upload time-limit block the server reads for a
			// non-batch new upload.
			out.write(new byte[128]);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] reply = new byte[910];
			in.readFully(reply);
			code = new TranData(reply).getStrCheckCode();
			out.write(content, 0, 5000);
			// Ending the output after 5000 bytes makes the server's read return -1; it keeps those
			// bytes in its store and closes without an end reply, which read() = -1 confirms.
			socket.shutdownOutput();
			assertEquals(-1, in.read());
		}
		FileClientHelper helper = new FileClientHelper();
		helper.setCheckCode(code);
		ConnectBean bean = new ConnectBean();
		bean.setServerIp(IP);
		bean.setServerPort(server.getPort());
		// The helper already holds the code, so uploadFile resumes from the server's 5000 bytes
		// instead of starting anew.
		new FileClient().uploadFile("dave", "", "0", f.getPath(), "0", null, null, 0, 0, helper, 0, bean);
		assertEquals(Integer.valueOf(0), helper.getState());
		// A new upload would get a new random code from the server, so an unchanged code shows the
		// upload resumed.
		assertEquals(code, helper.getCheckCode());
		File dir = tmp.newFolder("p-download");
		assertTrue(run(Ss::main, IP, port, "dave", code, dir.getPath(), "1").contains("DOWNLOAD_SUCCESS"));
		assertArrayEquals(content, read(new File(dir, "p.bin")));
	}

	@Test
	public void ssDownloadOfAnUnknownCodePrintsTheServersMessage() throws IOException {
		String out = run(Ss::main, IP, port, "alice", "nosuchcode", tmp.newFolder().getPath(), "1");
		// The server refuses an unknown code with its message, and Ss prints only that message.
		assertEquals("no file for check code nosuchcode", out.trim());
	}

	@Test
	public void wrongArgumentCountsPrintUsage() {
		assertTrue(run(Ss::main, IP, port).contains("java -jar ss.jar ip port"));
		assertTrue(run(Institution::main, IP).contains("java -jar Institution.jar ip port"));
		// BatchShell takes four arguments to upload and six to download, so five print usage.
		assertTrue(run(BatchShell::main, IP, port, "u", "a", "b").contains("java -jar batchshell.jar ip port"));
	}

	@Test
	public void batchShellAcceptsOnlyAPortOfZeroOrMore() {
		// Port 0 passes; a negative port or one that is not a number fails.
		assertTrue(BatchShell.valid(IP, "0"));
		assertFalse(BatchShell.valid(IP, "-1"));
		assertFalse(BatchShell.valid(IP, "abc"));
	}
}
