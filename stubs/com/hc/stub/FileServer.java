/*
 * Stand-in for the file server that FileClient talks to, which can't be had here: a small working
 * replacement written from the client's side of the protocol. Each file is kept in the store
 * folder under its check code; the records (users, batch files, institution files) live in
 * memory and are gone when it stops.
 *
 * Start: java -cp target/ss.jar stubs/com/hc/stub/FileServer.java PORT STORE_FOLDER
 */
package com.hc.stub;

import com.hc.client.TranData;
import com.hc.client.Zipper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class FileServer implements Runnable {
	private static final String SUCCESS = "000000";
	private static final String ERROR = "601000";

	private final ServerSocket server;
	private final File store;
	// check code -> file
	private final Map<String, Record> files = new ConcurrentHashMap<>();
	// institution file name -> {institution id, check code}
	private final Map<String, String[]> institutionFiles = new ConcurrentHashMap<>();

	private static class Record {
		String code, user, name, md5, type, batch, date;
		long length;
		volatile boolean done;
	}

	public static void main(String[] args) throws IOException {
		FileServer fileServer = new FileServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("file server on 127.0.0.1:" + fileServer.getPort() + ", store " + args[1]);
		fileServer.run();
	}

	public FileServer(int port, File store) throws IOException {
		store.mkdirs();
		this.store = store;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	// One thread per connection, until the server socket is closed.
	public void run() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				new Thread(() -> serve(socket)).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		try (socket) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			TranData head = new TranData(read(in, 910));
			switch (head.strTranCode) {
			case "101000": upload(head, in, out, false, false); break;
			case "101001": upload(head, in, out, true, false); break;
			case "90100": upload(head, in, out, false, true); break;
			case "90101": upload(head, in, out, true, true); break;
			case "102000": download(head, in, out, false); break;
			case "90102": download(head, in, out, true); break;
			case "60100": list(head, in, out); break;
			case "70100": institutionUpload(head, in, out); break;
			case "70101": institutionDownload(head, in, out); break;
			default: refuse(out, head, "unknown transaction code " + head.strTranCode);
			}
		} catch (Exception e) {
			System.err.println("file server: " + e);
		}
	}

	private void upload(TranData head, DataInputStream in, OutputStream out, boolean resume, boolean batch)
			throws Exception {
		String batchName = batch ? Zipper.unpack(read(in, 512)) : null;
		Record r;
		if (resume) {
			r = files.get(head.strCheckCode);
			if (null == r) {
				refuse(out, head, "unknown check code " + head.strCheckCode);
				return;
			}
		} else {
			if (!batch) {
				read(in, 128); // upload time limit
			}
			r = new Record();
			r.code = newName();
			r.user = head.strUserName;
			r.name = head.strSourceFileName;
			r.length = Long.parseLong(head.strFileLength);
			r.md5 = head.strFileMD5Code;
			r.type = "1".equals(head.strFileType) ? "1" : "0";
			if (batch) {
				r.batch = batchName;
				r.date = LocalDate.now().toString();
			}
			files.put(r.code, r);
		}
		File file = new File(store, r.code);
		long held = file.length();
		send(out, answer(head, r, held), null);
		// the partial bytes stay in the store when the connection ends early
		try (OutputStream save = new FileOutputStream(file, true)) {
			byte[] block = new byte[4096];
			for (long rest = r.length - held; rest > 0;) {
				int n;
				if ("1".equals(head.strCryptMask)) {
					block = Zipper.recvAndDecompress(in);
					n = block.length;
				} else if (-1 == (n = in.read(block, 0, (int) Math.min(block.length, rest)))) {
					return;
				}
				save.write(block, 0, n);
				rest -= n;
			}
		}
		TranData end = answer(head, r, r.length);
		if (!md5(file).equals(r.md5)) {
			end.strReturnMark = ERROR;
			send(out, end, message("md5 of the upload does not match"));
			return;
		}
		r.done = true;
		send(out, end, null);
	}

	private void download(TranData head, DataInputStream in, OutputStream out, boolean batch) throws Exception {
		if (batch) {
			read(in, 512); // batch name
		}
		Record r = files.get(head.strCheckCode);
		if (null == r || !r.done) {
			refuse(out, head, "no file for check code " + head.strCheckCode);
			return;
		}
		send(out, answer(head, r, r.length), null);
		long offset = Long.parseLong(Zipper.unpack(read(in, 64)));
		try (InputStream file = new FileInputStream(new File(store, r.code))) {
			file.skipNBytes(Math.min(offset, r.length));
			byte[] block = new byte[4096];
			int n;
			while (0 < (n = file.readNBytes(block, 0, block.length))) {
				if ("1".equals(head.strCryptMask)) {
					Zipper.compressAndSend(out, block, 0, n);
				} else {
					Arrays.fill(block, n, block.length, (byte) 0);
					out.write(block);
				}
			}
			out.flush();
		}
		TranData end = new TranData(read(in, 910));
		if (!SUCCESS.equals(end.strReturnMark)) {
			System.err.println("file server: download of " + r.code + " failed: " + Zipper.unpack(read(in, 256)));
		}
	}

	// A user's batch files, by upload date and file name; a block of zeros matches all.
	private void list(TranData head, DataInputStream in, OutputStream out) throws IOException {
		String date = Zipper.unpack(read(in, 512));
		String name = Zipper.unpack(read(in, 512));
		List<Record> found = files.values().stream()
				.filter(r -> r.done && null != r.batch && r.user.equals(head.strUserName)
						&& (date.isEmpty() || date.equals(r.date)) && (name.isEmpty() || name.equals(r.name)))
				.collect(Collectors.toList());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(Zipper.fillUpTo(String.valueOf(found.size()).getBytes(), 32));
		for (Record r : found) {
			body.write(Zipper.fillUpTo(r.batch.getBytes(), 512));
			body.write(Zipper.fillUpTo(r.code.getBytes(), 32));
		}
		send(out, reply(head), body.toByteArray());
	}

	private void institutionUpload(TranData head, DataInputStream in, OutputStream out) throws IOException {
		Record r = files.get(head.strCheckCode);
		if (null == r || !r.done) {
			refuse(out, head, "no file for check code " + head.strCheckCode);
			return;
		}
		send(out, reply(head), null);
		String institutionId = Zipper.unpack(read(in, 32));
		TranData named = reply(head);
		named.strCheckCode = newName();
		institutionFiles.put(named.strCheckCode, new String[] { institutionId, r.code });
		send(out, named, null);
	}

	private void institutionDownload(TranData head, DataInputStream in, OutputStream out) throws IOException {
		String institutionId = Zipper.unpack(read(in, 32));
		String[] institutionFile = institutionFiles.get(head.strCheckCode);
		if (null == institutionFile) {
			refuse(out, head, "no institution file " + head.strCheckCode);
		} else if (!institutionFile[0].equals(institutionId)) {
			refuse(out, head, "institution id does not match");
		} else {
			TranData found = reply(head);
			found.strCheckCode = institutionFile[1];
			send(out, found, null);
		}
	}

	private static TranData reply(TranData head) {
		TranData t = new TranData();
		t.strTranCode = head.strTranCode;
		t.strUserName = head.strUserName;
		t.strCryptMask = head.strCryptMask;
		t.strReturnMark = SUCCESS;
		return t;
	}

	private static TranData answer(TranData head, Record r, long currentLength) {
		TranData t = reply(head);
		t.strCheckCode = r.code;
		t.strSourceFileName = r.name;
		t.strFileLength = String.valueOf(r.length);
		t.strFileCurrentLen = String.valueOf(currentLength);
		t.strFileMD5Code = r.md5;
		t.strFileType = r.type;
		return t;
	}

	private static void refuse(OutputStream out, TranData head, String msg) throws IOException {
		TranData t = reply(head);
		t.strReturnMark = ERROR;
		send(out, t, message(msg));
	}

	// A reply goes out in one write: the head, then what follows it.
	private static void send(OutputStream out, TranData head, byte[] body) throws IOException {
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		reply.write(head.getHead().getBytes());
		if (null != body) {
			reply.write(body);
		}
		out.write(reply.toByteArray());
		out.flush();
	}

	private static byte[] message(String msg) throws IOException {
		return Zipper.fillUpTo(msg.getBytes("GBK"), 256);
	}

	private static byte[] read(DataInputStream in, int length) throws IOException {
		byte[] bytes = new byte[length];
		in.readFully(bytes);
		return bytes;
	}

	private static String newName() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static String md5(File file) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath())));
	}
}
