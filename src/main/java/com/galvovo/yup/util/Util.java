/*
 * Stateless static helpers: duration formatting, file size and SHA-1, SQL timestamps, file-name
 * suffixes, path separators, MIME guessing, Cyrillic detection and array membership. The methods
 * do not call each other.
 */
package com.galvovo.yup.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.ArrayUtils;

public class Util {

	/**
	 * @return the duration as hours:minutes:seconds.milliseconds
	 */
	public static String formatTime(long millis) {
		// Example: 3723004 ms gives 1:02:03.004. Hours are not wrapped, so 90000000 ms gives
		// 25:00:00.000.
		return String.format("%d:%02d:%02d.%03d",
				millis / 3600000, millis / 60000 % 60, millis / 1000 % 60, millis % 1000);
	}

	public static long fileSize(File file) {
		// java.io.File.length returns 0 for a file that does not exist.
		return file.length();
	}

	/**
	 * @return hex SHA-1 of the file's content
	 */
	public static String sha1(File file) {
		// The file is read in 8 KB blocks and each block is fed to the digest, so memory use stays
		// flat for large files.
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] buffer = new byte[8192];
			for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
				digest.update(buffer, 0, read);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// Two lowercase hex digits per byte turn the 20-byte digest into a 40-character
				// string.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (IOException | NoSuchAlgorithmException e) {
			// Read failures and a missing algorithm both become an unchecked exception naming the
			// file.
			throw new RuntimeException("Can't compute SHA-1 of " + file, e);
		}
	}

	public static Timestamp timestamp(Date date) {
		return new Timestamp(date.getTime());
	}

	/**
	 * @return seconds since the epoch, as Drupal stores times
	 */
	public static long nowUnixTimestamp() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * "dir/a.jpg" with ".thumbnail" gives "dir/a.thumbnail.jpg".
	 */
	public static String addFileSuffix(String fileName, String suffix) {
		// getExtension returns an empty string when there is no extension, so "readme" with
		// ".thumbnail" gives "readme.thumbnail".
		String extension = FilenameUtils.getExtension(fileName);
		if (extension.isEmpty()) {
			return fileName + suffix;
		}
		return FilenameUtils.removeExtension(fileName) + suffix + "." + extension;
	}

	public static String toLinuxPathSeparator(String path) {
		// Example: a\b\c.jpg becomes a/b/c.jpg.
		return path.replace('\\', '/');
	}

	public static String getMimeType(String fileName) {
		String mimeType = URLConnection.guessContentTypeFromName(fileName);
		// Names the JDK cannot map fall back to the generic binary content type.
		return mimeType != null ? mimeType : "application/octet-stream";
	}

	public static boolean isRussianLanguage(String text) {
		// True when any character is Cyrillic; (?s) lets .* span newlines so multi-line text is
		// searched whole, and null gives false.
		return text != null && text.matches("(?s).*\\p{IsCyrillic}.*");
	}

	public static boolean oneOf(String value, String[] values) {
		// ArrayUtils.contains compares with equals, matches a null value against null elements,
		// and returns false for a null array.
		return ArrayUtils.contains(values, value);
	}
}
