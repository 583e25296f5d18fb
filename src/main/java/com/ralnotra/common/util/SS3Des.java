/*
 * The key must be set before either call, since each call builds a fresh cipher from it. decrypt
 * removes every trailing pad byte, so the text it returns no longer ends in the pad byte.
 */
package com.ralnotra.common.util;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES 加密字符串: 明文以填充字节补足整块, 密文每字节一个字符 (ISO-8859-1), 长度与补足后的明文相同
 */
public class SS3Des {
	private static final String CHARSET = "ISO-8859-1";

	private byte space = ' ';
	private byte[] key;

	public void setSpace(Byte space) {
		this.space = space;
	}

	/**
	 * The key string's bytes make the 24-byte key, cut short or filled out with zero bytes.
	 */
	public void setKey(String key) {
		this.key = Arrays.copyOf(key.getBytes(), 24);
	}

	public String encrypt(String text) throws Exception {
		byte[] b = text.getBytes(CHARSET);
		// Rounds the length up to whole 8-byte blocks: 13 bytes become 16, and 16 stay 16.
		byte[] padded = Arrays.copyOf(b, (b.length + 7) / 8 * 8);
		Arrays.fill(padded, b.length, padded.length, space);
		return new String(cipher(Cipher.ENCRYPT_MODE).doFinal(padded), CHARSET);
	}

	public String decrypt(String text) throws Exception {
		byte[] b = cipher(Cipher.DECRYPT_MODE).doFinal(text.getBytes(CHARSET));
		int len = b.length;
		while (len > 0 && b[len - 1] == space) {
			len--;
		}
		return new String(b, 0, len, CHARSET);
	}

	private Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, "DESede"));
		return cipher;
	}
}
