package com.hc.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Packs a folder into one zip file for upload, and restores it after download. Entries start with
 * the folder's own name, so the pack holds one top-level folder.
 */
public class DirPacker {

	// Returns the path of a new pack file in the temp folder; its name never equals the folder's.
	public String packDir(String folder) throws IOException {
		// normalize drops "." and ".." parts so getParent below gives the real parent. A
		// filesystem root has no parent, so packing one fails at relativize.
		Path dir = new File(folder).getAbsoluteFile().toPath().normalize();
		Path base = dir.getParent();
		Path pack = Files.createTempFile(dir.getFileName() + "-", ".zip");
		List<Path> paths;
		try (Stream<Path> walk = Files.walk(dir)) {
			// Sorted, a folder comes before everything inside it, so the first entry is the folder
			// itself; getPacketTopLevelFolderName relies on that.
			paths = walk.sorted().collect(Collectors.toList());
		}
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(pack))) {
			for (Path p : paths) {
				// Zip entry names use '/' whatever the platform's separator is.
				String name = base.relativize(p).toString().replace('\\', '/');
				if (Files.isDirectory(p)) {
					// The trailing '/' is what makes ZipEntry.isDirectory true when unpacking.
					zip.putNextEntry(new ZipEntry(name + "/"));
				} else {
					zip.putNextEntry(new ZipEntry(name));
					Files.copy(p, zip);
				}
				zip.closeEntry();
			}
		}
		return pack.toString();
	}

	// Restores the packed tree inside targetFolder.
	public void unpackDir(String packFile, String targetFolder) throws IOException {
		Path target = new File(targetFolder).getAbsoluteFile().toPath().normalize();
		try (ZipFile zip = new ZipFile(packFile)) {
			for (ZipEntry entry : Collections.list(zip.entries())) {
				Path out = target.resolve(entry.getName()).normalize();
				// an entry may not leave the target folder
				if (!out.startsWith(target)) {
					throw new IOException("invalid entry: " + entry.getName());
				}
				if (entry.isDirectory()) {
					Files.createDirectories(out);
					continue;
				}
				// Parent folders are made here too, for packs that hold no entries for them.
				Files.createDirectories(out.getParent());
				try (InputStream in = zip.getInputStream(entry)) {
					Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	// The name of the folder at the top of the pack.
	public String getPacketTopLevelFolderName(String packFile) throws IOException {
		try (ZipFile zip = new ZipFile(packFile)) {
			// Reads the first entry, for example "tree/" for a pack of folder tree. An empty pack,
			// or a first name without '/', throws.
			String name = zip.entries().nextElement().getName();
			return name.substring(0, name.indexOf('/'));
		}
	}
}
