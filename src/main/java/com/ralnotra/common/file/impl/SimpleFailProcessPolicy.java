/*
 * Decides whether a failed line may be skipped, based on the exception's exact class name. The
 * config string lists comma-separated entries such as "a.b.MyException:3". Each class must be
 * loadable and gets its own counter. addFail returns the class name while the count allows it, and
 * otherwise rethrows the exception.
 */
package com.ralnotra.common.file.impl;

import com.ralnotra.common.file.BuildProcessorException;
import com.ralnotra.common.file.FailProcessPolicy;
import com.ralnotra.common.file.FileProcessException;

import java.util.HashMap;
import java.util.Map;

public class SimpleFailProcessPolicy implements FailProcessPolicy {
    
    public SimpleFailProcessPolicy(String config)
    {
	init(config);
    }
    public void init(String config)
    throws BuildProcessorException
    {
	if(config == null || "".equals(config.trim()))
	    return;
	
	String []classTimes = config.split(",");
	for(String classTime:classTimes)
	{
	    String[] ct = classTime.split(":");
	    String className = ct[0];
	    try{
		Class.forName(className);
	    }catch(ClassNotFoundException e)
	    {
	        throw new BuildProcessorException(e.getMessage(),e );
	    }
	    // An entry without a colon, or with a non-numeric count, fails here with an unchecked
	    // exception; a repeated class name replaces the earlier entry.
	    map.put(className,new ErrorItem(className,Integer.parseInt(ct[1])));
	}
    }
    
    Map<String,ErrorItem> map = new HashMap<String,ErrorItem>();
    
    public SimpleFailProcessPolicy(){}
    
    static class ErrorItem
    {
	public ErrorItem(String className,Integer maxTimes)
	{
	    this.className = className; 
	    this.maxTimes = maxTimes;
	}
	
	private String className;
	
	/**
	 * 容忍错误的最大值， -1 表示无限大，0表示不容忍
	 */
	private Integer maxTimes = 0;
	
	/**
	 * 当前计数 
	 */
	private Integer currentTimes = 0;
	
	/**
	 * With maxTimes 2, the first two calls return true and the third returns false. A negative
	 * value always returns true, and zero always returns false.
	 */
	public boolean standup()
	{
	    if(maxTimes < 0)
		return true;
	    if(maxTimes == 0)
		return false;
	    currentTimes++;
	    if(currentTimes > maxTimes)
		return false;
	    return true;
	}
    }

    public String addFail(String msg, FileProcessException exception) throws Exception{
	
	// The lookup uses the exact runtime class, so a subclass of a configured exception is
	// tolerated only if it is listed itself.
	String className = exception.getClass().getName();
	ErrorItem errorItem = map.get(className);
	if(errorItem == null)
	{
	    throw exception;
	}
	if(!errorItem.standup())
	{
	    throw exception;
	}
	
	return className;
    }
    
    public  void close()
    {
	map.clear();
    }
}
