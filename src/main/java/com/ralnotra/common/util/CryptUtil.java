/*
 * Encryption helpers for card numbers and PINs, plus MD5 hex digests. Card numbers go through
 * SS3Des with the class key, and PINs go through SSDes with a key taken from the card number.
 * encPasswdA rewrites the hex result into letter form with hexStr2ABCD.
 */
package com.ralnotra.common.util;

import java.security.MessageDigest;

public class CryptUtil {
	
	static String ENCINFO_KEY = "ENCINFO_KEY_PLACEHOLDER";
	
	static byte[] getEncKey() {

		byte[] keyBytes;
		keyBytes = ENCINFO_KEY.getBytes();
		return keyBytes;
	}
	public static String encPan(String pan) throws Exception  {        // 卡号/授权码加密
        int len = pan.length();
        String prePan = "";
        // Only the last 16 characters are encrypted, so a 19-character number keeps its first 3 in
        // clear in front of the result. decPan splits its input the same way.
        if (len > 16) { // 前面的不加密
          int prefix_len = len-16;
          prePan = pan.substring(0,prefix_len);
          pan = pan.substring(prefix_len);
        }
        Byte space=(byte)0x3F;
        SS3Des des3 = new SS3Des();
        des3.setSpace(space);
        des3.setKey(ENCINFO_KEY);
        String encPan = des3.encrypt(pan);

        return prePan+encPan;
  }

  public static String decPan(String encPan) throws Exception {        // 卡号/授权码解密

	    int len = encPan.length();

        String prePan = "";
        if (len > 16) { // 前面的不加密
          int prefix_len = len-16;
          prePan = encPan.substring(0,prefix_len);
          encPan = encPan.substring(prefix_len);
        }

        Byte space=(byte)0x3F;
        SS3Des des3 = new SS3Des();
        des3.setSpace(space);
        des3.setKey(ENCINFO_KEY);
        String pan = des3.decrypt(encPan);

        return prePan+pan;
  }

  public static String encPasswd(String passwd,String pan) throws Exception {

        if (passwd.length()==0) return null;
        int pinLen = passwd.length();
        String text;
        if (pinLen < 10) text = "0"+pinLen;
        else text = pinLen+"";
        // The block is a two-digit length, the PIN and F padding to 16 characters, so "1234"
        // becomes "041234FFFFFFFFFF". An empty PIN returns null before this point.
        text += passwd+CommUtil.reDoString("F",16-pinLen-2);

        int panLen = pan.length();
        String key;
        // The key is the card number padded with F to 16 characters, or its last 16 characters.
        if (panLen < 16) key = pan + CommUtil.reDoString("F",16-panLen); // 可能超过长度?
        else key= pan.substring(panLen-16);

        return SSDes.encHexStr(text,key);
  }

  static int PIN_POS = 2;

  public static String encPasswdA(String passwd,String pan) throws Exception { // 加密后回转

	  String ePwd=encPasswd(passwd,pan);
	  return hexStr2ABCD(ePwd);
  }	  

    public static String decPasswd(String pwdm,String pan) throws Exception {

        int panLen = pan.length();
        String key;
        if (panLen < 16) key = pan + CommUtil.reDoString("F",16-panLen); // 可能超过长度?
        else key= pan.substring(panLen-16);

        String text = SSDes.decHexStr(pwdm,key);
        // The first two decrypted characters give the PIN length, and that many characters from
        // PIN_POS are returned.
        int pinLen = Integer.parseInt(text.substring(0, 2));
        return text.substring(PIN_POS,PIN_POS+pinLen);
    }

    public static String hexStr2ABCD(String hexStr) { // HEX字符串转换为ABCD形式

      StringBuilder hex = new StringBuilder();
        for (int i=0;i<hexStr.length();i++) {
         char c=hexStr.charAt(i);
         int cx=0;
         if (c>=48 && c<=57) hex.append(c);
         else if (c<=63) {
           cx = (int)c-58+65;
           hex.append((char)cx);
         } else if (c>=97 && c<=102) {
            cx = (int)c-97+65;
           hex.append((char)cx);
         }else 
             hex.append(c);
        }

       return hex.toString();

    }
    static public String MD5Encode(String origin) {
        String resultString = null;
        try {
           // resultString starts as origin, so if anything throws, the input is returned unchanged
           // instead of a digest.
           resultString = origin;
           MessageDigest md = MessageDigest.getInstance("MD5");
           resultString=ConvertUtil.asc2HexStr(md.digest(resultString.getBytes()));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return resultString;
    }
    public static String MD5Encode(String origin,String encoding) {
        String resultString = null;
        try {
           resultString = origin;
           MessageDigest md = MessageDigest.getInstance("MD5");
           // The bytes are taken in the named charset; an unknown charset name lands in the catch
           // and returns origin.
           byte[] md5Bytes = md.digest(resultString.getBytes(encoding));
           resultString=ConvertUtil.asc2HexStr(md5Bytes);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return resultString;
    }
}
