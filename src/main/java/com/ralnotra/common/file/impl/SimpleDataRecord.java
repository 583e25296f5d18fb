/*
 * Holds one line's data in an insertion-ordered map keyed by prefixed names. The constructor
 * stores the raw text and line number under "orig.original" and "orig.index". Parsed body values
 * go under "body." plus their key. Lookup by position is not supported.
 */
package com.ralnotra.common.file.impl;

import com.ralnotra.common.file.DataRecord;
import com.ralnotra.common.file.ReadFectchException;

import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleDataRecord implements DataRecord {
    
    public SimpleDataRecord(int indexline, String original)
    {
	map.put(ORIG + "original", original);
	map.put(ORIG + "index", indexline);
    }
    public SimpleDataRecord(){
	
    }
    
    private Map<String, Object> map = new LinkedHashMap<String, Object>();
    
    public Object getFieldValue(int index)
	    throws ReadFectchException {
	throw new UnsupportedOperationException();
    }
    
    /**
     * An unknown name returns null rather than throwing.
     */
    public Object getFieldValue(String fieldName) throws ReadFectchException {
	try{
	return  map.get(fieldName);
	}catch (Exception e) {
	    throw new ReadFectchException("can't getObject " + fieldName,e);
	}
    }
    
    public String toString()
    {
	StringBuffer sb = new StringBuffer();
	sb.append("index=").append(map.get(ORIG +"index")).append("\n").append("original=").append(map.get(ORIG +"original"));
	
	return sb.toString();
    }

    public void putFieldValue(String key, Object object)
	    throws ReadFectchException {
	map.put(BODYFLAG + key, object);
	
    }
    /**
     * Unlike the two-argument form, the caller chooses the prefix here, so values can be stored
     * under "orig." or any other namespace.
     */
    public void putFieldValue(String flag, String key, Object object)
    {
	map.put(flag + key, object);
    }
    
    public static final String BODYFLAG = "body.";
    public static final String ORIG = "orig.";
}
