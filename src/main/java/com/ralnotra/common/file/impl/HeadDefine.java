/*
 * Describes one header value to extract from a file. keyFlag fills {0} and endFlag fills {1} in a
 * MessageFormat template to build a regex. Group 1 of the first match is converted by the
 * DefineType and stored under key. Once marked matched, SimpleDataAnalysis skips it, so each
 * instance captures its value at most once.
 */
package com.ralnotra.common.file.impl;

import com.ralnotra.common.file.DefineType;

import java.text.MessageFormat;
import java.util.regex.Pattern;

public class HeadDefine
{
    private Pattern patter = null;
    private String headPatterFormat ;
    
    public Pattern getPatter() {
	// The pattern is compiled on first use and cached, so changing keyFlag or endFlag after that
	// first call no longer affects matching.
	if(patter==null)
	{
	   patter = Pattern.compile(MessageFormat.format(headPatterFormat, getKeyFlag(), getEndFlag()), Pattern.CANON_EQ);
	}
        return patter;
    }
    
    /**
     * Once setMatched() sets this flag, it stays true for the life of the object.
     */
    private boolean hasMatched = false;
    
    public boolean hasMatched()
    {
	return hasMatched;
    }

    public HeadDefine(String headPatterFormat)
    {
	this.headPatterFormat = headPatterFormat;
    }
    
    public HeadDefine(String headPatterFormat,String key, DefineType defineType, String keyFlag,
	    String endFlag)
    {
	this(headPatterFormat);
	this.key = key;
	this.defineType = defineType;
	this.keyFlag = keyFlag;
	this.endFlag = endFlag;
    }
    
    private String key = "";
    /**
     * 关键字
     */
    private String keyFlag = "";
    
    /**
     * 截止关键字
     */
    private String endFlag = "";
    
    /**
     * 数据类型
     */
    private DefineType defineType;
    
    public DefineType getDefineType() {
        return defineType;
    }
    
    public void setDefineType(DefineType defineType) {
        this.defineType = defineType;
    }
    
    public String getKey() {
        return key;
    }
    
    public void setKey(String key) {
        this.key = key;
    }
    
    public String getKeyFlag() {
        return keyFlag;
    }
    
    public void setKeyFlag(String keyFlag) {
        this.keyFlag = keyFlag;
    }
    
    public String getEndFlag() {
        return endFlag;
    }
    
    public void setEndFlag(String endFlag) {
        this.endFlag = endFlag;
    }

    public void setMatched()
    {
	this.hasMatched = true;
    }
}
