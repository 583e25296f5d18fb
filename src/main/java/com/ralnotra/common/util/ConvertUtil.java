/*
 * Converts between bytes and hex text and between byte arrays and streams; the DES helpers and the
 * gzip reader build on it.
 */
package com.ralnotra.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 字节与十六进制字符串的转换
 */
public class ConvertUtil {

	/**
	 * "0a1B" gives the bytes 0x0A 0x1B; either case is read.
	 */
	public static byte[] hex2AscBytes(String hex) {
		// An odd trailing digit is dropped: "abc" gives the single byte 0xAB.
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	/**
	 * Two lower-case hex digits a byte.
	 */
	public static String asc2HexStr(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// Masking after the shift keeps a negative byte's sign bits out: 0xF0 gives the digits
			// f and 0.
			sb.append(Character.forDigit((b[i] >> 4) & 0x0F, 16));
			sb.append(Character.forDigit(b[i] & 0x0F, 16));
		}
		return sb.toString();
	}

	public static InputStream bytesToInputStream(byte[] buf, int offset, int length) {
		return new ByteArrayInputStream(buf, offset, length);
	}

	/**
	 * Reads the stream to its end.
	 */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[2048];
		int len;
		// Reads until read returns -1; closing the stream is left to the caller.
		while ((len = in.read(buff)) != -1) {
			out.write(buff, 0, len);
		}
		return out.toByteArray();
	}
}
