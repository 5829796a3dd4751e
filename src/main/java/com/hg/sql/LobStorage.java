/*
 * Keeps large values as files named by fileName under a directory that loadConfig sets from
 * configuration. The constructor fixes the file from the directory value at that moment, so
 * loadConfig has to run before instances are built. Every file operation except delete first
 * checks that the file's canonical path lies under the canonical directory and throws if it does
 * not; delete then simply does nothing. In text mode content is exchanged as raw bytes in the
 * platform charset, and in bytes mode as comma-separated signed decimal byte values.
 */
package com.hg.sql;

import com.hg.appdb.SequenceGenerator;
import com.hg.core.AppConfig;
import com.hg.core.AppException;
import com.hg.core.FileUtil;
import com.hg.core.HttpUtil;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class LobStorage {
	public static SequenceGenerator storage;
	public String fileName;
	File file;
	public static final int MODE_BYTES = 1;
	public static final int MODE_TEXT = 2;
	int mode = MODE_BYTES; 
	/**
	 * Relative to the working directory unless loadConfig replaces it.
	 */
	private static String directory = "lob";
	
	public LobStorage(String fileName, int mode) {
		this.fileName = fileName;
		this.mode = mode;
		file = new File(buildFilePath());
	}
	
	public LobStorage(String fileName) {
		this(fileName, LobStorage.MODE_TEXT);
	}
	
	private String buildFilePath() {
		String path = "";
		String dir = directory;
		// Adds a separator only when one is missing, so "lob" and "a.dat" give "lob/a.dat" on a
		// '/' system.
		if (!dir.endsWith("\\") && !dir.endsWith("/")) {
			dir = new StringBuffer(String.valueOf(dir)).append(
					File.separator).toString();
		}
		return new StringBuffer(String.valueOf(dir)).append(
				fileName).toString();
	}
	
	private void checkFilePath() throws AppException {
		if (!isInsideDirectory())
			throw new AppException("无效的文件名");
	}
	
	private boolean isInsideDirectory() {
		try {
			File base = new File(directory).getCanonicalFile();
			// Walks up the ancestors of the resolved file; a name such as "../x" resolves outside
			// the base and fails. An I/O error also counts as outside.
			File parent = file.getCanonicalFile().getParentFile();
			while (parent != null) {
				if (parent.equals(base))
					return true;
				parent = parent.getParentFile();
			}
			return false;
		} catch (IOException ex) {
			return false;
		}
	}
	
	public void fetch(String source) throws AppException {
		checkFilePath();
		if (source.toUpperCase().startsWith("HTTP://")) {
			HttpUtil.download(source, buildFilePath());
		} else {
			FileUtil.copy(source, buildFilePath());
		}
	}
	

	public void export(String target) throws AppException {
		checkFilePath();
		FileUtil.copy(buildFilePath(), target);
	}
	
	public void delete() {
		if (isInsideDirectory())
			file.delete();
	}
	
	public int length() throws AppException {
		checkFilePath();
		return (int)file.length();
	}
	
	public String read(int position, int length) throws AppException {
		checkFilePath();
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");
			// A start past the end gives "", and so does a zero length.
			if (position > raf.length())
				return "";
			if (length == 0)
				return "";
			if (length < 0) {
				// A negative length means "to the end": for a 10-byte file with position 4 it
				// becomes 10, then the clip below cuts it to 6.
				length = (int)raf.length();
			}
			if (position + length > raf.length()) {
				length = (int)(raf.length() - position);
			}
			raf.seek(position);
			byte[] bytes = new byte[length];
			raf.read(bytes);
			if (mode == LobStorage.MODE_TEXT) 
				return new String(bytes);
			// Bytes mode returns signed values joined by commas, for example bytes 1 and 0xFE give
			// "1,-2".
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				if (i > 0)
					sb.append(",");
				sb.append(bytes[i]);
			}
			return sb.toString();
		} catch (Exception ex) {
			throw new AppException(ex.getMessage());
		} finally {
			try {
				if (raf != null)
					raf.close();
			} catch (IOException ex1) {
			}
		}
	}
	
	public void write(String content) throws AppException {
		checkFilePath();
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "rw");
			// Writing always appends; existing content is never overwritten.
			raf.seek(raf.length());
			if (mode == LobStorage.MODE_TEXT) {
				raf.write(content.getBytes());
			} else {
				// "1,-2" becomes two bytes. A non-number or a value outside -128..127 throws, and
				// the exception is rethrown as AppException.
				String[] values = content.split(",");
				byte[] bytes = new byte[values.length];
				for (int i = 0; i < values.length; i++) {
					bytes[i] = Byte.parseByte(values[i]);					
				}
				raf.write(bytes);
			}
		} catch (Exception ex) {
			throw new AppException(ex.getMessage());
		} finally {
			try {
				if (raf != null)
					raf.close();
			} catch (IOException ex) {
			}
		}
	}
	
	public static String getStorage() throws AppException {
		return storage.next();
	}
	
	public static void loadConfig() throws AppException {
		try {
			// Reads the key lob.dataPath, keeps the current directory as the default, and creates
			// the directory tree if it is missing.
			directory = AppConfig.get("lob.dataPath", directory);
			new File(directory).mkdirs();
		} catch (Exception ex) {
			throw new AppException("BLOB配置参数错误");
		}
	}

}
