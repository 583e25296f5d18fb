/*
 * Decompresses a whole gzip byte array in memory, reading the stream to its end before closing it.
 */
package com.ralnotra.common.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * gzip 解压
 */
public class ZipUtil {

	public static byte[] unzip(byte[] data) throws IOException {
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		byte[] out = ConvertUtil.readAll(in);
		in.close();
		return out;
	}
}
