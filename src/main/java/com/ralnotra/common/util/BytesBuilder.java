package com.ralnotra.common.util;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * A growing byte buffer with a read position: append adds at the end, get reads on from the
 * position.
 */
public class BytesBuilder {
	private byte[] buff;
	private int count = 0;
	private int pos = 0;

	public BytesBuilder() {
		this(256);
	}

	public BytesBuilder(int capacity) {
		buff = new byte[capacity];
	}

	public BytesBuilder(byte[] content) {
		buff = Arrays.copyOf(content, content.length);
		count = content.length;
	}

	public void append(byte[] b) {
		append(b, b.length);
	}

	/**
	 * Appends exactly len bytes: b is cut short, or filled out with zero bytes.
	 */
	public void append(byte[] b, int len) {
		if (count + len > buff.length) {
			buff = Arrays.copyOf(buff, Math.max(count + len, buff.length * 2));
		}
		System.arraycopy(b, 0, buff, count, Math.min(len, b.length));
		Arrays.fill(buff, count + Math.min(len, b.length), count + len, (byte) 0);
		count += len;
	}

	/**
	 * Returns the next len unread bytes, with zero bytes past the end.
	 */
	public byte[] get(int len) {
		int end = Math.min(pos + len, count);
		byte[] b = new byte[len];
		System.arraycopy(buff, pos, b, 0, end - pos);
		pos = end;
		return b;
	}

	public byte[] toBytes() {
		return Arrays.copyOf(buff, count);
	}

	public String toString(String encoding) throws UnsupportedEncodingException {
		return new String(buff, 0, count, encoding);
	}
}
