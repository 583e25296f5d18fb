/*
 * Static helpers for numeric encodings, console output, bean printing, PIN block encryption and
 * setting options from command-line arguments by reflection. Num2Bytes builds on formatNum, and
 * reDoString supplies the F padding for the PIN helpers, which hand the encryption to SSDes.
 */
package com.ralnotra.common.util;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Date;

import org.apache.commons.beanutils.PropertyUtils;

public class CommUtil {
	
	 /**
	   * 数字转换，针对数字(int)不同的存放方式，ASC:0 Bin:1
	   */

	 public final static int INT_ASC = 0;
	 public final static int INT_BIN = 1;
	
	/**
	 * Adds leading zeros: formatNum(7, INT_ASC, 3) gives "007", and formatNum(255, INT_BIN, 2)
	 * gives "00ff" because len counts bytes of two hex digits each. Longer values come back
	 * unpadded, and an unknown numType returns null.
	 */
	public static String formatNum(int num,int numType,int len) {
		String lenStr = null;
		int e=0;
		if (numType==INT_ASC) {
			lenStr = Integer.toString(num);
			e = len - lenStr.length();
		}else if (numType==INT_BIN) {
			lenStr = Integer.toHexString(num);
			e = len*2 - lenStr.length();
		}
		
		for (int i=0;i<e;i++) {
			lenStr="0"+lenStr;
		}
		return lenStr;
	}
	  /**
	   * Num2Bytes 把数字转换为适用字节费表示，针对数字(int)不同的存放方式，ASC:0 Bin:1
	   *
	   * @param num int
	   * @param numType int
	   * @param len int
	   * @return byte[]
	   */
	  public static byte[] Num2Bytes(int num,int numType,int len) {
		    String lenStr = formatNum(num,numType,len);
		    byte[] lenbytes = null;

		    if (numType==INT_ASC) lenbytes = lenStr.getBytes();
		    else if (numType==INT_BIN) lenbytes = ConvertUtil.hex2AscBytes(lenStr);

		    return lenbytes;
	  }
	  
	  
	  /**
	   * INT_BIN reads the bytes as an unsigned big-endian number, so {0x01, 0x02} gives 258.
	   * INT_ASC parses trimmed decimal text, and any other type returns 0.
	   */
	  public static int parserNum(byte[] lenBytes, int lenType) { // 长度ASCII码大端
		 int num = 0;
		 if (lenType==INT_ASC) { 
			 num = Integer.parseInt(new String(lenBytes).trim());
		 }else if (lenType==INT_BIN) { 
			 int value = 0;
			 for (int i=0;i<lenBytes.length;i++) {
				 int shift=((lenBytes.length-1-i) * 8);
				 value +=((int)lenBytes[i] & 0xFF ) <<shift; // 因为byte是带符号，需要转换为int
			 }
			 num=value;
		 }
		 return num;	  
	  }
	  
	
	public static void logDebugInfo(String str) { 
	  }	
	
	public static void printLine(String str) {
		System.out.println("["+new Date()+"]"+str);
	}	
	public static void print(String str) {
		System.out.print(str);
	}
	

	public static void printBytes(byte[] tmp) {
		System.out.println("["+new Date()+"]");
		for (int i=0;i<tmp.length;i++) {
			System.out.print("|"+tmp[i]);
		}	
		System.out.println();
		System.out.println("[-------------------------------------------------------------]");
	}
	/**
	 * Prints each readable bean property except class, skipping properties whose value is null.
	 */
	public static void printObj(Object obj) throws Exception {
		PropertyDescriptor[] properties = PropertyUtils
				.getPropertyDescriptors(obj.getClass());
		for (int i = 0; i < properties.length; i++) {
			if (properties[i].getName().equals("class"))
				continue;
			if (properties[i].getReadMethod() == null)
				continue;
			String name = properties[i].getName();
			Object val = PropertyUtils.getProperty(obj, name);
			if (val != null)
			  System.out.println(name+"=["+val+"]");
		}
		System.out.println("---------------------------------------");
	}
	public static String reDoString(String str,int reNum) {
		String retStr = "";
		for (int i=0;i<reNum;i++) retStr=retStr+str;
		return retStr;
	}
	
    /**
     * Builds a 16-character block from a two-digit length, the PIN and F padding: "123456" becomes
     * "06123456FFFFFFFF". The key is the PAN padded with F to 16 characters, or its last 16
     * characters.
     */
    static String encPasswd(String passwd,String pan) throws Exception {        
        
        if (passwd.length()==0) return null;
        int pinLen = passwd.length();
        String text;
        if (pinLen < 10) text = "0"+pinLen;
        else text = pinLen+"";
        text += passwd+reDoString("F",16-pinLen-2);
        
        int panLen = pan.length();  
        String key;
        if (panLen < 16) key = pan + reDoString("F",16-panLen); // 可能超过长度?
        else key= pan.substring(panLen-16);
               
        return SSDes.encHexStr(text,key);
    }
    static int PIN_POS = 2; // 解密后明文中密码的起始位置
    
    /**
     * Reads the two-digit length at the start of the decrypted block and returns that many
     * characters from PIN_POS.
     */
    static String decPasswd(String pwdm,String pan) throws Exception {
    	    	
        int panLen = pan.length();  
        String key;
        if (panLen < 16) key = pan + reDoString("F",16-panLen); // 可能超过长度?
        else key= pan.substring(panLen-16);

        String text = SSDes.decHexStr(pwdm,key);
        int pinLen = Integer.parseInt(text.substring(0, 2));
        return text.substring(PIN_POS,PIN_POS+pinLen);
    }
    
    /**
     * Digits are kept, ':' to '?' become 'A' to 'F', lowercase 'a' to 'f' are uppercased, and
     * other characters pass through unchanged.
     */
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
     		}else {
     			hex.append(c);
     		}
     	}
     	return hex.toString();
    	
    }    
    
    /**
     * Reads arguments from pos in pairs "-Name value": the first character is dropped and
     * setName(String) is invoked, so {"-Host","x"} calls setHost("x"). A trailing name with no
     * value gets null, and a missing setter throws NoSuchMethodException.
     */
    public static void initArgsObj(String[] args,int pos,Object obj) throws Exception {
	       String pVal = null;
	       
	       for (int i=pos;i<args.length;i++) {
	    	   System.out.print("args i["+i+"]["+args[i]);
	    	   String pName = args[i++].substring(1);
	    	   pVal = null;
	    	   if (i<args.length) {
	    		   pVal = args[i];
	    	   }
	    	   System.out.println("]["+pVal+"]");
	       String n="set"+pName;
	       Method x=obj.getClass().getMethod(n, new Class[]{String.class});
	       x.invoke(obj, new Object[]{pVal});
	       }
    
    }
}
