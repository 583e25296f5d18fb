/*
 * Converts a card BIN spreadsheet into a pipe-separated text file with one line per BIN.
 * convertToTxt opens the first sheet with jxl and opens the output writer, then hands each data
 * row to processLine. processLine checks fixed columns into one CardBin, expands the BINs in
 * column N and passes each batch to output_rec, which checks each record and writes it. The txt
 * writer is state shared with output_rec, so it must be opened before any row is processed.
 * Problems are printed to standard error and usually skip only the current row or batch.
 */
package com.ralnotra.common.util;

import java.io.File;
import java.io.PrintWriter;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

public class CardBinExcel {
	static final int 	FLD_NUM = 16; // 从EXCEL读出的缺省字段数
	static final int	START_ROW=4;   // 从EXCEL的第5行开始
    static final int    MAX_BIN_NUM=99; // 最大一次产生的卡BIN记录数
    
    /**
     * Opened in convertToTxt and closed in its finally block; output_rec writes through it and
     * needs it already open.
     */
    PrintWriter txt = null; // 输出的文本文件
    
    public void convertToTxt(String excelFile,String txtFile) {
    	
    	
    	File srcFile = new File(excelFile);
		
		Workbook workbook = null;
		try {			   
			workbook = Workbook.getWorkbook(srcFile);
			Sheet sheet=workbook.getSheet(0);
			txt = new PrintWriter(txtFile);
			// Row index 4 is the fifth sheet row, so it becomes the cell suffix 5 (as in "A5"):
			// getRows counts from 0, while cell names count from 1.
			for (int i=START_ROW;i<sheet.getRows();i++){ // 从START_ROW开始
                 try {
                	 int ret = processLine(sheet,i+1); // 单元格名称的行号从1开始
                	 // Any negative result is logged. -3 means column A gave no cell, which ends
                	 // the whole conversion, and the finally block still closes both files.
                	 // Exceptions inside a row, such as a failed number parse, are caught so the
                	 // next row is still tried.
                	 if (ret<0) output_err("row num["+i+ "] error!");
                	 if (ret==-3) { // 文件尾了
                		 return;
                	 }
                 }catch(Exception exp) {
                	 output_err("row num["+i+ "] error!");
                	 exp.printStackTrace();
                 }
			} // end of for
			
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		finally {
			if (txt != null) txt.close();
			if (workbook != null) workbook.close();
		}
		
    }
    
    /**
     * Returns -3 at end of data, -2 when the first cell is empty, -1 when a check fails, and
     * otherwise the length of the last batch from column N. All column checks run before anything
     * is written, so a rejected row writes nothing.
     */
    int processLine(Sheet sheet,int row) {
    	
         CardBin[] ct = new CardBin[1];
    	 
         CardBin cbin = new CardBin();
         
         String strTmp;
         
         // A 列
         strTmp=readCell(sheet,"A"+row);
         strTmp=strCr2Space(strTmp);
         if (strTmp==null) { // 文件尾了
        	 return -3;
         }
         if (strTmp.length()==0) { 
        	 output_err("文件中含有空行.");
        	 return -2;
         }
         int p=0;
         // Scans backwards for the last '(' but never tests index 0. Example: "Bank X(12345678-Y)"
         // gives issu_name "Bank X" and issu_id "12345678".
         for (int i=strTmp.length()-1;i>0;i--) {
        	 if (strTmp.charAt(i)=='(') {
        		 p=i;
        		 break;
        	 }
         }
         if (p==0) {
        	 output_err("发卡机构名称代码列，没有左括号!");
        	 return -1;
         }
         int q=strTmp.indexOf(')', p);
         if (q==-1) {
        	 output_err("发卡机构名称代码列，没有右括号!");
        	 return -1;
         }
         cbin.issu_name=strTmp.substring(0,p);
         strTmp=strTmp.substring(p+1,q).trim();
         q=strTmp.indexOf('-'); // 括号中可能有破折号, 取到破折号前面的部分, 有的带有空格?
         if (q<0)
        	cbin.issu_id=strTmp;
         else 
        	cbin.issu_id=strTmp.substring(0,q).trim();

         if (cbin.issu_id.length()!=8) {
        	 output_err("无效的发卡机构代码["+cbin.issu_id+"], 长度不是8");
        	 return -1;
         }
         if (!isIntegerStr(cbin.issu_id)) {
        	 output_err("无效的发卡机构代码["+cbin.issu_id+"], 里面有非数字");
        	 return -1;
         }
         
         // B 列
         strTmp=readCell(sheet,"B"+row);
         strTmp=strCr2Space(strTmp);
         if (strTmp.length()==0) {
        	 output_err("卡名称为空");
        	 return -1;
         }
         cbin.card_name=strTmp;

         // O列
         strTmp=readCell(sheet,"O"+row);
         strTmp=strCr2Space(strTmp);
         // Only the text before the first space is kept, so "2 track" parses as 2; rows for any
         // track other than 2 are rejected.
         if (strTmp.indexOf(' ')>-1) {
        	 strTmp=strTmp.substring(0,strTmp.indexOf(' ')).trim();
         }
         if (strTmp.length()==0)  {
        	 output_err("O列 trk_id 未填，放弃处理...");
        	 return -1;
         }
         cbin.trk_id=Integer.parseInt(strTmp);
         if (cbin.trk_id!=2) { 
        	 output_err("选取磁道不是2磁道，放弃处理...");
        	 return -1;
         }
         
         // I列
         strTmp=readCell(sheet,"I"+row);
         strTmp=strCr2Space(strTmp);
         if (strTmp.indexOf(' ')>-1) {
        	 strTmp=strTmp.substring(0,strTmp.indexOf(' ')).trim();
         }

         cbin.card_len=Integer.parseInt(strTmp.trim());
         if (cbin.card_len < 12) {
        	 output_err("主账号长度("+cbin.card_len+")不能小于12!");
        	 return -1;
         }
         
         // P列
         strTmp=readCell(sheet,"P"+row);
         // Any cell containing 贷 gives account type 02 (credit); everything else, including an
         // empty cell, gives 01.
         if (strTmp.indexOf("贷")>-1) {
    		 cbin.acc_type="02";
         }else {
        	 cbin.acc_type="01"; // 默认借记卡
         }
         
         // L列
         strTmp=readCell(sheet,"L"+row);
         if (strTmp.length()==0)  {
        	 output_err("L列 bin_offset 未填，放弃处理...");
        	 return -1;
         }
         strTmp=strTmp.substring(0,1);
         cbin.bin_offset=Integer.parseInt(strTmp);
         if (cbin.bin_offset < 2) {
        	 output_err("BIN起始字节("+cbin.bin_offset+")不能小于2!");
        	 return -1;
         }
         cbin.bin_offset = cbin.bin_offset-2;
         
         cbin.card_len = cbin.card_len+cbin.bin_offset; // 加上卡BIN前缀
         if (cbin.card_len > 19 || cbin.card_len <12 ) {
        	 output_err("主账号长度("+cbin.card_len+")不合适!");
        	 return -1;
         }
         
         // 处理卡BIN
         strTmp=readCell(sheet,"N"+row);
         // Each line is one entry: a '-' after the first character marks a range, and anything
         // else is a single BIN.
         String[] strBins=strTmp.split("\n");
         int card_len = cbin.card_len;
         for (int k=0;k<strBins.length;k++) {
             strTmp = strCr2Space(strTmp);
             strTmp=strBins[k].trim();
             if (strTmp.length()==0) continue;
             if (strTmp.indexOf('-') > 0 ) { // 可能是一段
            	 // Hyphens become spaces and the split is made at the first space, so "622100 -
            	 // 622199" and "622100-622199" give the same bounds.
            	 strTmp = strTmp.replaceAll("-", " ");
            	 int pos = strTmp.indexOf(' ');
            	 String bin1 = strTmp.substring(0,pos).trim();
            	 String bin2 = strTmp.substring(pos+1).trim(); // for -号两边有空格情况?             	 
            	 if (bin1.length()!=bin2.length()) {
            		 	output_err("错误的BIN范围["+bin1+"]-["+bin2+"]");
	                    return -1;            		 
            	 }
            	 // card_len is reset for every entry because gen_card_bin adds the bracketed
            	 // prefix length to the shared cbin in place; without the reset the lengths would
            	 // add up across lines.
            	 cbin.card_len = card_len;
            	 ct = gen_card_bins(cbin,bin1,bin2);
             }else { // 一个卡BIN
            	 cbin.card_len = card_len;
            	 ct = new CardBin[1];
            	 // gen_card_bin returns cbin itself rather than a new record, so it is written
            	 // below before the next line changes it.
            	 ct[0] = gen_card_bin(cbin,strTmp);           	 
            	 if (ct[0] == null) {
            		 output_err("row num["+row+ "] error!");
            		 continue;
            	 }
             }
             output_rec(ct);
         }
    	// A failed last range leaves ct null and yields -1, even when earlier lines were already
    	// written.
    	return ct == null ? -1 : ct.length;
    	
    }
    
    /**
     * Full-width characters are converted before trimming, so the later searches for '(', ')' and
     * '-' also match full-width input.
     */
    String readCell(Sheet sheet,String name) { // 根据单元格名称返回内容，去两边空格
    	Cell cell = sheet.getCell(name);
		if (cell==null) return null;
		String tmp = cell.getContents();
		tmp=str2Case(tmp);
		tmp = tmp.trim();
		return tmp;
    }

    String strCr2Space(String tmp) { // 字符串中回车(\r\n)转换为空格
         tmp = tmp.replace('\n', ' ');
         tmp = tmp.replace('\r', ' '); 
         return tmp;
    }
    
    boolean isIntegerStr(String buff) { // 是否全是数字
    	 for (int i=0;i<buff.length();i++) {
    		 if (buff.charAt(i)>'9' || buff.charAt(i)<'0')
    			 return false;
    	 }
         return true;
    }
    
    String str2Case(String tmp) { // 全角转换为半角
         tmp = tmp.replaceAll("　", " ");
         tmp = tmp.replaceAll("（", "(");  
         tmp = tmp.replaceAll("）", ")");  
         tmp = tmp.replaceAll("－", "-");  
         return tmp;
    }
    
    // 从cbin取得一些字段；并处理字符串中卡bin和主账号
    CardBin gen_card_bin(CardBin ctv,String strTmp) {  // 22313 (20)
    	int p;
        int q = -1;
         // 没有-号
    	 strTmp=strTmp.replace(" ", ""); // 去掉空格 for 临时措施(中华人民共和国国内卡)
    	 // Spaces are removed, and a bracketed part adds its length to card_len while staying in
    	 // the BIN digits. Example "22313 (20)": p=5 and q=8, so card_offset is 2, card_len grows
    	 // by 2, and card_bin becomes "2231320".
    	 p=strTmp.indexOf('(');
    	 if (p>-1) { // 有总长度表示
    		 q=strTmp.indexOf(')');
    		 if (q<0 ) {
    			 output_err("错误，括号不成对!");
    			 return null;
     		 }
    		 int card_offset = q-p-1; // 卡BIN前置长度
    		 ctv.card_len+=card_offset;
    		 if (ctv.card_len > 19 || ctv.card_len < 12 ) {
        		 output_err("主账号长度加上括号里的BIN前缀["+card_offset+"]后，长度["+ctv.card_len+"]不合适!");
        		 return null;
    		 }
    	 }
         strTmp=strTmp.replace("(", ""); // 去掉
         strTmp=strTmp.replace(")", ""); // 去掉
         strTmp=strTmp.trim();
         
         if (strTmp.length()>10)  { // 可能表格有错
        	 output_err("BIN号长度过大["+strTmp+"]!");
        	 return null;
         }
         ctv.card_bin=strTmp;
         
         return ctv;
    }

    CardBin[] gen_card_bins(CardBin ctv,String bin1,String bin2) { // 取一段卡BIN
    	// 屏蔽0-9范围的BIN
    	String abin1=null;
    	String abin2=null;
    	boolean adjusted=false;
    	int len = bin1.length();
    	// Trailing positions where bin1 has 0 and bin2 has 9 are dropped, never the first one.
    	// "600"-"699" shrinks to "6"-"6", a single record, and "62210"-"62259" becomes
    	// "6221"-"6225".
    	for (int i=len-1;i>0;i--) { // 去掉第1位
    		 if (bin1.charAt(i)=='0' && bin2.charAt(i)=='9') {
    			abin1=bin1.substring(0,i);
    			abin2=bin2.substring(0,i);
    			adjusted=true;
    			continue;
    		 }else {
    			 break;
    		 }
    	}
    	
    	if (adjusted) {
    		 output_err("WARNING: 不合理的BIN范围["+bin1+"-"+bin2+"]被调整为["+abin1+"-"+abin2+"]\n");
    		 bin1=abin1;
    		 bin2=abin2;
    	}
    	int i_bin1 = Integer.parseInt(bin1);
    	int i_bin2 = Integer.parseInt(bin2);
    	// The bounds must be positive and in order, and must differ by less than MAX_BIN_NUM, so
    	// one range builds at most 99 records.
    	if (i_bin1<=0 || i_bin2<=0 || i_bin2<i_bin1 || i_bin2-i_bin1>=MAX_BIN_NUM ) {
    		output_err("错误的BIN范围["+bin1+"]-["+bin2+"]");
    		return null;
   	    }
	   	len = bin1.length();
	   	int binNum = i_bin2-i_bin1+1;
	   	// 内存分配
	   	CardBin ct[] = new CardBin[binNum];
   	    for (int i=0;i<binNum;i++) {
    		// Each number is zero-padded back to the bound length, so "0100"-"0102" yields "0100",
    		// "0101" and "0102". Every other field is copied from ctv.
    		String tmpBin = CommUtil.formatNum(i_bin1+i, CommUtil.INT_ASC, len);
    		ct[i] = new CardBin();
    		ct[i].card_bin=tmpBin; // 卡BIN
    		ct[i].trk_id = ctv.trk_id;    // 取错的磁道
    		ct[i].bin_offset = ctv.bin_offset;// BIN起始偏移字节
    		ct[i].card_len = ctv.card_len;  // 主账号长度 (12-19)
    		ct[i].issu_id = ctv.issu_id;    // 发卡行代码前8位
    		ct[i].issu_name = ctv.issu_name;  // 发卡行名称 
    		ct[i].acc_type = ctv.acc_type;   // 账户类型 
    		ct[i].card_name = ctv.card_name;  // 卡名称 
	    }
	   	
	   	return ct;
    }    
    
    
    void output_err(String str) {
    	System.err.println(str);
    }
    
      /**
       * Stops the rest of the batch at the first record whose track is not 2 or whose BIN is empty
       * or has a non-digit; records before it are already written.
       */
      void output_rec(CardBin ct[]) {
    	  if (ct==null) return;
    	  int binNum = ct.length;
    	  
    	  for (int i=0;i<binNum;i++) {
	          if (ct[i].trk_id!=2) { 
	        	 output_err("无效trk_id["+ct[i].trk_id+"]");
	        	 break;
	          }
	          if (ct[i].card_bin.length()==0) {
	        	 output_err("无效卡BIN记录["+ct[i].card_bin+"]");
	        	 break;
	          }
	          if (!isIntegerStr(ct[i].card_bin)) {
	        	 output_err("无效卡BIN记录["+ct[i].card_bin+"]");
	        	 break;
	          }
	          
	          output_rec(ct[i]);
    	  } //  end for 
      }        
    
      /**
       * Writes card_bin|trk_id|card_len|issu_id|issu_name|acc_type|card_name. bin_offset appears
       * only as part of card_len.
       */
      void  output_rec(CardBin cb) { 
    	 final char sep='|';
     	 StringBuilder sb = new StringBuilder();
    	 sb.append(cb.card_bin);
    	 sb.append(sep);
    	 sb.append(cb.trk_id); 
    	 sb.append(sep);
    	 sb.append(cb.card_len); 
    	 sb.append(sep);    	 
    	 sb.append(cb.issu_id);  
    	 sb.append(sep);
    	 sb.append(cb.issu_name); 
    	 sb.append(sep);
    	 sb.append(cb.acc_type); 
    	 sb.append(sep);
    	 sb.append(cb.card_name); 
         txt.println(sb.toString());
      }

}
