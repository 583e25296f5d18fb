/*
 * Converts between values and fixed-width text fields driven by small format strings such as "5d",
 * "-8.2f*10", "3v" or "10s". FieldFmt carries the format, plus a cursor (currPos) that each read*
 * call advances. Successive reads on one FieldFmt therefore walk across a record left to right,
 * and callers must reset currPos between records. A trailing unit such as "*10" or "/100" is
 * applied after parsing on read, and before formatting on write. splitStr and the date helpers are
 * independent delimited-text and SimpleDateFormat utilities.
 */
package com.ralnotra.common.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 处理字符串读写
 * 格式转换：
 *   string转化为其他类型
 *   其他类型转换为string
 * 文本文件读写: 可以固定长度  或Byte值
 * 文本文件分隔解析
 */
public class FmtUtil {

    /**
     * Parse state for one field. fmtString selects the kind, strBytes optionally switches substr
     * to byte offsets, and currPos is the shared read cursor.
     */
    public static class FieldFmt {
    	public String id = null;
    	public String fmtString="";
    	public String type="text";
    	
    	public byte[] strBytes=null; //为了处理中文编码字符串为Bytes,确保取值正确
    	
    	/**
    	 * 字段起始位置  pos将不做解析
    	 */
    	public int pos=0;
    	/**
    	 * 当前字段解析游标
    	 * 
    	*/
    	public int currPos=0;
    	
    	/**
    	 * Only the last character decides text, so "5s" and "3v" are strings while "5d" is not.
    	 */
    	public boolean isString() {
    		char c=this.fmtString.charAt( this.fmtString.length()-1);
    		if( (c == 'v') || (c=='s') ) return true;
    		return false;
    	}
    	/**
    	 * These checks look for the letter anywhere in the format; formatObject and readObject
    	 * test them in the order double, integer, long.
    	 */
    	public boolean isLong() {
    		int index = this.fmtString.indexOf('l');
    		if( index > -1) return true;
    		return false; 
    	}
    	public boolean isInteger() {
    		int index = this.fmtString.indexOf('d');
    		if( index > -1) return true;
    		return false; 
    	}
    	public boolean isDouble() {
    		int index = this.fmtString.indexOf('f');
    		if( index > -1) return true;
    		return false; 
    	}
    }
    public static class DataType {
    	public static String String="string";
    	public static String Long="long";
    	public static String Integer="integer";
    	public static String Double="double";
    }
    
    public static String formatObject( FieldFmt fmt, Object x) {
    	if(fmt.isString() ) {
    		return formatString( fmt.fmtString , x.toString() );
    	}
    	else if(fmt.isDouble() ) {
    		Double d= (Double) x;
    		return formatDouble( fmt.fmtString ,d );
    	}
    	else if(fmt.isInteger()  ) {
    		Integer i= (Integer) x;
    		return formatInt( fmt.fmtString ,i );
    	}
    	else if( fmt.isLong() ) {
    		Long l= (Long) x;
    		return formatLong( fmt.fmtString, l);
    	}
    	else 
    		return null;
    		
    }
    /**
     * 格式： "5d" "2.2f" "2.2f*10" 也可有正负号 "+2.2f*10"
     * @param fmt
     * @param x
     * @return
     */
    public static String formatInt(String fmt, int x) {
    	return formatNum(fmt, x, 'd');
    }
    public static String formatLong(String fmt, long x) {
    	return formatNum(fmt, x, 'l');
    }
    public static String formatDouble(String fmt, double x) {
    	return formatNum(fmt, x, 'f');
    }
    
    static String formatNum(String fmtString, double x ,char type ) {
    	String s;
    	int len=0;
    	String fen="";
    	boolean isLeft=false;
    	// A leading '-' means left-justified padding; it is stripped so the width parses cleanly.
    	if( fmtString.charAt(0) == '-' ) {
    		isLeft= true;
    		fmtString = fmtString.substring(1);
    	}
    	int f= fmtString.indexOf(type);
    	int sep = fmtString.indexOf('.');
    	// Anything after the type letter is a unit. For "8.2f*10" with 3.14159, x becomes 31.4159
    	// before formatting.
    	if( f < fmtString.length()-1 ) {//未到最后
    		x = convertUnit( fmtString.substring( f+1) , x );
    	}
    	//格式：  "5d" "2.2f" "2.2f*10"
    	s= type == 'f' ? Double.toString(x) : Long.toString((long) x);
    	// With a '.', the digits after it set the decimals. For "8.2f" that gives len=8 and
    	// fen="2", so s becomes "31.42".
    	if( sep >0 ) {
    		len = Integer.parseInt( fmtString.substring(0, sep));
    		fen=fmtString.substring(sep+1, f);
    	}
    	else {
    		len = Integer.parseInt( fmtString.substring(0, f));
    	}
    	if( fen.length() >0 ) {//小数位数
    		s = String.format("%." + fen + "f", x);
    	}
    	
    	// Values already at or over the width are returned untruncated. A leading '0' pads with
    	// zeros ("05d" with 42 gives "00042"), '-' pads right, and otherwise the value is padded
    	// left.
    	if( len > s.length() ) {
	    	if( fmtString.charAt(0) == '0' ) {
	    		s = newString( '0' , len - s.length() ) + s; //左补零
	    	}
	    	else if(isLeft) {
	    		s = s + newString( ' ' , len - s.length() );//右补空
	    	}
	    	else {
	    		s = newString( ' ' , len - s.length() ) + s;//左补空
	    	}
    	}
		return s;
    	
    }
    
    /**
     * 字符串格式化, 左对齐
     * x="abc"   fmt="1s"
     * @param fmt
     * @param x
     * @return
     */
    public static String formatString(String fmt, String x) {

    	int len = fmt.length(); 
    	String s ="";
    	// A 'v' field is a length prefix zero-padded to len digits, then the text: "3v" with "abc"
    	// gives "003abc".
    	if( fmt.charAt( fmt.length()-1) == 'v') {
    		len = Integer.parseInt( fmt.substring(0, len-1) );
    		s = formatInt( "0"+len +"d" , x.length() );
    		s = s + x;
    	}
    	else if( fmt.charAt(0)  == '-') {
    		len = Integer.parseInt( fmt.substring(1, len-1) );
    		if( len > x.length() ) {
        		s = newString( ' ', len - x.length());
    		}
    		s = s + x;
    	}
    	else {
    		len = Integer.parseInt( fmt.substring(0, len-1) );
    		if( len > x.length() ) {
            	s = newString( ' ' , len - x.length() ) ; 
    		}
    		s = x+ s;
    	}
		return s;
    }
    
    /**
     * A negative n throws, which is why callers only pad when the width exceeds the length.
     */
    public static String newString( char c , int n) {
    	char[] cStr= new char[n];
    	Arrays.fill(cStr, c);
    	return new String(cStr);
    }
    
    public static Object  readObject( FieldFmt fmt, String x) {
    	if(fmt.isString() ) {
    		return readString( fmt , x );
    	}
    	else if(fmt.isDouble() ) {
    		return readDouble( fmt ,x );
    	}
    	else if(fmt.isInteger())  {
    		return readInt( fmt, x );
    	}
    	else if(fmt.isLong()) {
    		return readLong(fmt, x);
    	}
    	else
    		return null; 
    }
    
    public static Long readLong( FieldFmt fmt  , String x) {
    	
    	return (long) readNum(fmt,x,'l');
    
    }
    
    public static Integer readInt( FieldFmt fmt  , String x) {
    	
    	return (int) readNum(fmt,x,'d');
    	
    }

    
    public static Double readDouble(FieldFmt fmt  , String x) {
    	return  new Double( readNum( fmt, x, 'f') );
    }
    
    static double readNum( FieldFmt fmt  , String x , char type ) {
    	
    	String fmtString = fmt.fmtString;
    	int len=0; double num=0;
    	int pos=0;
    	int f= fmtString.indexOf( type );
    	
    	// A bare type letter ("d") takes the whole remaining input and advances the cursor by its
    	// full length.
    	if( f == 0 ) {
    		num=Double.parseDouble( x.trim() );
    		fmt.currPos += x.length();
    	}
    	else {
    		// Strips the unit so that only the width part is parsed. For "5d*10", fmtString
    		// becomes "5" and len=5; reading "  123" at currPos 0 yields 123, then 1230, and
    		// currPos becomes 5.
    		if( f != fmtString.length()-1) //不是结尾
    			fmtString = fmt.fmtString.substring(0, f);
        	int end= fmtString.indexOf('.');
    		// A leading sign is skipped when parsing the width.
    		if( fmtString.charAt(0) == '+' || fmtString.charAt(0) == '-')  {
    			pos =1;//排除
    		}
        	if( end < 0) end =f;//无小数
        	//格式： 2.2f*10
        	len = Integer.parseInt( fmtString.substring(pos, end));
        	num = Double.parseDouble( substr(fmt ,fmt.currPos+len, x).trim()); // 截去空白符
        	fmt.currPos+=len; //移动解析位置
    	}
    	if( f < fmt.fmtString.length()-1) {//未到字段结束
    		num = convertUnit( fmt.fmtString.substring( f+1) , num);
    	}
    	
    	return num;
    }
    
    static double convertUnit(String unit, double x ) {
		double y=x;
		if( (unit == null) || (unit.length() == 0)) return x;
		if( unit.startsWith("*") ) {
			y= x * Double.parseDouble( unit.substring(1) );
		}
		else if( unit.startsWith("+") ) {
			y= x + Double.parseDouble( unit.substring(1) );
		}
		else if( unit.startsWith("-") ) {
			y= x - Double.parseDouble( unit.substring(1) );
		}
		else if( unit.startsWith("/") ) {
			y= x / Double.parseDouble( unit.substring(1) );
		}
		return y;
    }
    
    public static String readString(FieldFmt fmt ,String x ) {
    	String r = null ;
    	boolean isVar=false;
    	String fmtString = fmt.fmtString;
        int len = fmtString.length()-1;
        // A one-character format returns the input whole and leaves currPos unchanged.
        if( fmt.fmtString.length() == 1) return x;//处理无指示小写cs
        if( fmtString.charAt( len ) == 'v' ) {
        	isVar=true;
        }
        else if( fmtString.charAt( len ) != 's' ) return null;
        
        if( (fmtString.charAt(0) == '-') || (fmtString.charAt(0) == '+') ) {
        	len = Integer.parseInt( fmtString.substring(1, len) );
        }
        else
        	len = Integer.parseInt( fmtString.substring(0, len) );
        // For "3v" over "005hello", the first 3 characters give the length 5, and the field
        // returns "hello" with currPos ending at 8.
        if( isVar ) {
        	r=substr(fmt ,fmt.currPos+len, x);
        	fmt.currPos += len;
        	len = Integer.parseInt( r );
        }
        int end= fmt.currPos + len;
        r = substr(fmt ,end, x);
    	fmt.currPos=end;
    	return r.trim(); // 截去空白符

    }
    
    public static String substr(FieldFmt fmt ,int end, String x) {
    	// With strBytes set, currPos and end are byte offsets decoded with the platform charset,
    	// so multibyte text is measured in bytes rather than characters.
    	if( fmt.strBytes != null ) {
    		byte[] bytes = fmt.strBytes;
    		x = new String(bytes, fmt.currPos, end-fmt.currPos);
    	}
    	else {
    		if(x != null )
    			x = x.substring(fmt.currPos, end );
    	}
    	return x;
    }
    
    /**
     * 分割字符串
     * @param txt
     * @param sep 分隔符
     * @param quota 字符串引号符
     * @return
     */
    public static List<String> splitStr(String txt, String sep, String quota ) {
    	ArrayList<String> strList = new ArrayList<String>();
    	int pos =0;//字符串游标
    	int start = pos;
    	int end = pos;
    	String tmp= null;
    	if( quota== null ) quota = "";
    	while(pos < txt.length() ) {
    		// A quoted field takes the text up to the next quote and then skips past the following
    		// separator. Any text between the closing quote and the separator is dropped, and an
    		// unclosed quote takes the rest of the string.
    		if( quota.length() != 0  && txt.startsWith(quota, pos) ) {
    			start= pos + quota.length();//忽略引号
    			end= txt.indexOf(quota , start);
    			if(end <0) {
    				end = txt.length();
    				pos = txt.length();
    			}
    			else {
    				pos = end + quota.length();//忽略引号
    				pos = txt.indexOf(sep, pos);//找结束符
    				if(pos < 0)
    					pos= txt.length();
    				else {
    					pos+= sep.length();
    				}
    			}
    		}
    		else {
    			start = pos;
    			end= txt.indexOf(sep, pos);
    			if(end <0) {
    				end = txt.length();
    				pos = txt.length();
    			}
    			else
    				pos = end + sep.length(); //跳过分隔符
    		}
    		tmp= txt.substring(start, end); 
    		strList.add(tmp);
    	}
    	
    	return strList;
    }
    /**
     * 格式化日期 字符串格式如：yyyyMMdd yyyyMMddHHmmss hh:mm:ss  见Java API SimpleDateFormat
     * @param fmt
     * @param date
     * @return
     */
    public static String formatDate(String fmt, Date date) {
    	// A new SimpleDateFormat is built on every call, so calls do not share formatter state.
    	DateFormat df = new SimpleDateFormat( fmt );
    	String s= df.format(date);
    	return s;
    }
    /**
     * 把当前日期偏移天数后的日期 按格式返回
     * eg: fmt= yyyyMMdd 
     * @param fmt
     * @param days  正负表示相隔天数
     * @return
     */
    public static String formatDate(String fmt, int days) {
    	Calendar ca = Calendar.getInstance();
    	ca.add(Calendar.DATE, days);
    	DateFormat df = new SimpleDateFormat( fmt );
    	String s= df.format(ca.getTime());
    	return s;
    }
    public static Date readDate(String fmtString, String x) {
    	DateFormat df = new SimpleDateFormat( fmtString );
    	try {
			return df.parse( x );
		} catch (ParseException e) {
			// Unparseable text yields null instead of an exception.
			return null;
		}
    }
}
