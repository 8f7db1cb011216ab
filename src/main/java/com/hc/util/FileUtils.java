package com.hc.util;

import java.io.File;

/**
 * File and folder operations used by FileClient's downloads.
 */
public class FileUtils {

	// Makes the folder and its missing parents.
	public static void newFolder(String path) {
		// The result is ignored: a folder that already exists, or can't be made, gives no error
		// here.
		new File(path).mkdirs();
	}

	// Renames a file inside folder; returns whether the rename took place.
	public static boolean renameFile(String folder, String oldName, String newName) {
		return new File(folder, oldName).renameTo(new File(folder, newName));
	}

	// Deletes the file at path where there is one.
	public static void delFile(String path) {
		File f = new File(path);
		if (f.isFile()) {
			f.delete();
		}
	}
}
