/*
 * Hex-decodes both key and data, runs a single DES block pass and returns the result as lower-case
 * hex.
 */
package com.ralnotra.common.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 单DES (ECB, 无填充), 十六进制字符串输入输出
 */
public class SSDes {

	public static String encHexStr(String hexText, String hexKey) throws Exception {
		return ConvertUtil.asc2HexStr(des(Cipher.ENCRYPT_MODE, hexText, hexKey));
	}

	public static String decHexStr(String hexCipher, String hexKey) throws Exception {
		return ConvertUtil.asc2HexStr(des(Cipher.DECRYPT_MODE, hexCipher, hexKey));
	}

	private static byte[] des(int mode, String hexData, String hexKey) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		cipher.init(mode, new SecretKeySpec(ConvertUtil.hex2AscBytes(hexKey), "DES"));
		// Without padding, the data must be a whole number of 8-byte blocks, that is 16 hex digits
		// each.
		return cipher.doFinal(ConvertUtil.hex2AscBytes(hexData));
	}
}
