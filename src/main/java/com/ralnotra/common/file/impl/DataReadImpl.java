/*
 * Reads a text file line by line in the charset given by the "charset" system property (default
 * GBK) and wraps each line in a SimpleDataRecord numbered from 1. hasNext() does the actual read
 * and stores the record, so next() must follow hasNext() and returns that same record until the
 * next hasNext() call. Reaching the end of the file, or any read error, closes the reader.
 */
package com.ralnotra.common.file.impl;

import com.ralnotra.common.file.DataRead;
import com.ralnotra.common.file.DataRecord;
import com.ralnotra.common.file.ReadFectchException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class DataReadImpl implements DataRead {
    
    private BufferedReader reader;
    private DataRecord current;
    private boolean init = false;
    private File file ;
    private String charset = System.getProperty("charset", "GBK");
    
    private int index = 0;
    
    private void init()
    {
	if(init) return;
	try {
	    this.reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),
		    charset));
	    init = true;
	    index = 0;
	}
	catch (IOException e) {
	    // A missing or unreadable file makes the constructor throw, because init() runs from the
	    // constructor.
	    throw new ReadFectchException("hava no file:" + file.getAbsolutePath());
	}
    }
    
    public DataReadImpl(File file){
	this.file = file;
	init();
    }
    
    private DataRecord readLine() throws IOException {
	
	String line = reader.readLine();
	if (line == null)
	    return null;
	// Pre-increment makes the first line's index 1.
	return new SimpleDataRecord(++index, line);
    }
    
    public boolean hasNext() {
	try {
	    current = readLine();
	    if (current != null)
		return true;
	    close();
	    return false;
	}
	catch (Exception e) {
	    close();
	    return false;
	}
    }
    
    public DataRecord next() {
	return current;
    }
    
    public void close() {
	if (reader != null) {
	    try {
		reader.close();
	    }
	    catch (IOException e) {
	    }
	}
    }
}
