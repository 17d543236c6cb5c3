/*
 * Keeps small strings in the app's private files directory, stored as Base64 text of their UTF-8
 * bytes. readFile and writeFile lock on the class, so a read never overlaps a write from another
 * thread; the delete, length, rename and exists helpers do not lock. A null or empty file name
 * turns every method into a no-op that returns an empty string, false or zero.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;

import com.baidu.android.common.security.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class FileStore {

	private FileStore() {}

	/**
	 * Returns "" both for a missing file and for any read or I/O error, so a caller cannot tell
	 * absence from failure.
	 */
	public static String readFile(Context context, String fileName) {
		if (fileName == null || fileName.length() == 0) {
			return "";
		}
		synchronized (FileStore.class) {
			File file = context.getFileStreamPath(fileName);
			if (!file.exists()) {
				return "";
			}
			FileInputStream fileInputStream = null;
			try {
				fileInputStream = new FileInputStream(file);

				// The buffer is sized to the whole file because the stored Base64 text must be
				// decoded in one piece.
				byte s[] = new byte[(int) file.length()];
				fileInputStream.read(s);

				byte[] ss = Base64.decode(s);

				return new String(ss, "utf-8");
			} catch (FileNotFoundException ex) {
				return "";
			} catch (IOException ex) {
				return "";
			} finally {
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
					} catch (IOException ex) {
						// ignore
					}
				}
			}
		}
	}

	/**
	 * Replaces any earlier contents, since MODE_PRIVATE truncates rather than appends. A null or
	 * empty value returns false and leaves an existing file untouched. The result is true only
	 * after the bytes were written.
	 */
	public static boolean writeFile(Context context, String fileName,
			String value) {
		if (fileName == null || value == null || fileName.length() == 0
				|| value.length() == 0) {
			return false;
		}

		synchronized (FileStore.class) {
			boolean flag = false;
			FileOutputStream fos = null;
			try {
				fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
				// Mirrors readFile, which decodes Base64 and then reads UTF-8, so a string written
				// here reads back unchanged.
				value = Base64.encode(value.getBytes("utf-8"), "utf-8");
				fos.write(value.getBytes());

				flag = true;
			} catch (FileNotFoundException ex) {
				flag = false;
			} catch (IOException ex) {
				flag = false;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ex) {
						// ignore
					}
				}
			}
			return flag;
		}
	}

	public static void deleteFile(Context context, String fileName) {
		if (fileName == null || fileName.length() == 0) {
			return;
		}
		File f = context.getFileStreamPath(fileName);
		if (f.exists()) {
			f.delete();
		}

	}

	/**
	 * Returns 0 both for a missing file and for an empty one.
	 */
	public static long getFileLength(Context context, String fileName) {
		if (fileName == null || fileName.length() == 0) {
			return 0;
		}
		File f = context.getFileStreamPath(fileName);
		if (f.exists()) {
			return f.length();
		}
		return 0;

	}

	public static void renameFile(Context context, String F_NAME, String NewF_NAME) {
		if (F_NAME == null || NewF_NAME == null || F_NAME.length() == 0 || NewF_NAME.length() == 0) {
			// 参数不合法，不操作
			return;
		}
		
		File f = context.getFileStreamPath(F_NAME);
		if (f.exists()) {
			// The result of renameTo is discarded, so a rename that does not happen is not
			// reported to the caller.
			f.renameTo(context.getFileStreamPath(NewF_NAME));
		}

	}
	
	public static boolean fileExists(Context context, String fileName) {
		if (fileName == null || fileName.length() == 0) {
			return false;
		}
		return context.getFileStreamPath(fileName).exists();
		
	}

}
