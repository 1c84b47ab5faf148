/*
 * Turns a drawn cell list into the two forms stored in PATTERN: a digit string with one digit per
 * cell, and the SHA-1 of that same string.
 */
package com.cymevel.appslock.widget;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class LockPatternUtils {

	/**
	 * The cells in order, each as its index in the grid (row * 3 + column): "0124".
	 */
	public static String patternToString(List<LockPatternView.Cell> pattern) {
		StringBuilder builder = new StringBuilder();
		for (LockPatternView.Cell cell : pattern) {
			// Each index is 0 to 8, one digit, so the string is as long as the pattern. For
			// example, row 1, column 2 gives 1 * 3 + 2 = 5.
			builder.append(cell.row * 3 + cell.column);
		}
		return builder.toString();
	}

	/**
	 * The SHA-1 of the pattern, in lowercase hex.
	 */
	public static String patternToSha1(List<LockPatternView.Cell> pattern) {
		try {
			// The hash covers the digit string as UTF-8, so equal strings always give equal
			// hashes.
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(patternToString(pattern).getBytes(StandardCharsets.UTF_8));
			StringBuilder builder = new StringBuilder();
			for (byte b : hash) {
				// %02x prints each byte as two unsigned hex digits with a leading zero, so the
				// 20-byte digest becomes 40 characters.
				builder.append(String.format("%02x", b));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-1, so this path is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
