/*
 * Byte-level XOR helpers. genXorMac folds the input into one xorLen-byte block: {1,2,3,4,5} with
 * xorLen 2 gives {1^3^5, 2^4} = {7,6} before hex conversion. A short final block only affects the
 * leading bytes. xor pairs the arrays and returns the longer one's length, so {1,2,3} with {1}
 * gives {0,2,3}.
 */
package com.ralnotra.common.util;

/**
 * 业务中用到的字符串函数
 *
 */
public class StrUtil {
	/**
	 * 产生 xorLen字节 异或字段值 16进制字符串 
	 * @param dataByte  input bytes
	 * @param xorLen  异或运算字段的长度
	 * @return string
	 */
	public static String genXorMac(byte[] dataByte, int xorLen  ) {
		int len  = dataByte.length;
		byte[] tmp=new byte[xorLen];
		int i = 0;
		int off = 0;
		while( len > off ) {
			if( len < off + xorLen ) { //最后几位
				for( i = 0; i < len-off; i++ ) {
					tmp[i] = (byte) (tmp[i] ^ dataByte[ off + i]);
				}
				break;
			}
			else {
				for( i=0; i< xorLen ; i++ ) {
					tmp[i] = (byte) (tmp[i] ^ dataByte[ off + i]);
				}
			}
			off += xorLen;
		}

		return (ConvertUtil.asc2HexStr(tmp));
	}
	
	public static byte[] xor(byte[] byt1, byte[] byt2) {
		byte[] xorByte = null;
		byte[] tmpByte = byt2;
		//判断哪个字节数组长，用于作为返回值的长度
		if (byt1.length >= byt2.length) {
			xorByte = new byte[byt1.length];
		} else {
			xorByte = new byte[byt2.length];
			tmpByte = byt1;
			byt1 = byt2;
		}
		//与长的字节数组异或
		for (int i = 0; i < byt1.length; i++) {
			if (i < tmpByte.length) {
				xorByte[i] = (byte) (byt1[i] ^ tmpByte[i]);
			} else {
				xorByte[i] = byt1[i];
			}
		}
		return xorByte;
	}
}
