/*
 * Encrypts and decrypts with DES using a key cut or zero-filled to 8 bytes. Both ciphers are
 * created once in the constructor and reused by every call. encryptStr normalises the text to 8
 * characters before encrypting and returns lowercase hex; decryptStr reverses the hex step and
 * decrypts.
 */
package com.ralnotra.common.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加密
 */
public class JDes {
	private Cipher encryptCipher;
	private Cipher decryptCipher;

	private final static String DES = "DES";
	private static String defKey;
	static{
		defKey="CHANGEME";
	}

	public JDes(String strKey) throws Exception {
		// The key string is converted with the platform default charset.
		this( strKey.getBytes() );
	}

	/**
	 * 构造函数,用指定的密钥构造 DES对象 params key - 构造此对象时所用的 DES 密钥
	 * @exception Exception
	 */
	public JDes(byte[] keyBytes ) throws Exception {
		Key key = getKey(keyBytes);

		encryptCipher = Cipher.getInstance( "DES/ECB/PKCS5Padding");
		encryptCipher.init(Cipher.ENCRYPT_MODE, key);

		decryptCipher = Cipher.getInstance(DES);
		decryptCipher.init(Cipher.DECRYPT_MODE, key);
	}
	
	public JDes( ) throws Exception {
		this(JDes.defKey );
	}

	/**
	 * 根据参数生成 KEY
	 * 
	 * @param b
	 * @return
	 */
	private Key getKey(byte[] b) {
		// Keys shorter than 8 bytes are zero-filled, and bytes past the eighth are ignored.
		byte[] bb= new byte[8];
		for( int i=0; i< b.length && i<bb.length ; i++) {
			bb[i]=b[i];
		}
		Key key = new javax.crypto.spec.SecretKeySpec( bb  , DES);
		return key;
	}

	/**
	 * 加密字节数组
	 * 
	 * @param b
	 *            需加密的字节数组
	 * @return 加密后的字节数组
	 * @throws Exception
	 */
	public byte[] encrypt(byte[] b) throws Exception {
		byte[] bb = encryptCipher.doFinal(b);
		return bb;
	}

	/**
	 * 解密字节数组
	 * 
	 * @param b
	 *            需解密的字节数组
	 * @return 解密后的字节数组
	 * @throws Exception
	 */
	public byte[] decrypt(byte[] b) throws Exception {
		byte[] bb = decryptCipher.doFinal(b);
		return bb;
	}

	/**
	 * 加密为字符串, 每字节作数字转换
	 * @param s  要求字段值不超过8字节
	 * @return
	 * @throws Exception
	 */
	public String encryptStr(String s) throws Exception {
		if( s != null ) {
			s = s.trim();
			// The trimmed text is padded with 'F' or cut to exactly 8 characters. Decrypting the
			// result returns that padded or cut form, not the original input.
			for(int i=0; (i<8) && (s.length()<8) ; i++) {
				s += "F";
			}
			if( s.length() > 8 ) 
				s = s.substring( 0, 8 );
		}
		return bytesToHexStr( encrypt( s.getBytes() ) );
	}

	/**
	 * 解密为字符串
	 * @param s
	 * @return
	 * @throws Exception
	 */
	public String decryptStr(String s) throws Exception {
		return new String( decrypt(hexStrToBytes(s)) );
	}
	
	private String bytesToHexStr(byte[] b) {
		int len = b.length ;
		StringBuffer sb = new StringBuffer(len*2);
		int tmp;
		for( int i=0; i<len ; i++) {
			tmp = b[i];
			while( tmp < 0 ) tmp += 256; //byte取值范围变为0-255
			if( tmp < 16 ) sb.append("0");
			sb.append( Integer.toString(tmp,16) );
		}
		return sb.toString();
	}

	private byte[] hexStrToBytes(String s) {
		byte[] b = s.getBytes();
		int len = b.length ;
		String tmp;
		byte[] bb= new byte[len/2];
		// Reads two hex characters per output byte; "0aff" becomes {10, -1}.
		for( int i=0; i<len ; i+=2) {
			tmp = new String(b,i,2);
			bb[i/2] = (byte) Integer.parseInt(tmp,16);
		}
		return bb;
	}	

}
