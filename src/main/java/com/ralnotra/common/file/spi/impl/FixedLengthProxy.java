/*
 * Cuts a line into fields by start and end positions, using the definition list selected by the
 * line number. parse without a number uses the first list.
 */
package com.ralnotra.common.file.spi.impl;

import com.ralnotra.common.file.impl.BodyDefine;
import com.ralnotra.common.file.spi.LineParseProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 按定义的起止位置切割行
 */
public class FixedLengthProxy implements LineParseProxy {
	
	static final Log logger = LogFactory.getLog(FixedLengthProxy.class);
	
	private List<List<BodyDefine>> bodylistFixedLength;	//长度切割时的定义列表

	@Override
	public String[] parse(String line) {
		return parse(0, line);
	}

	@Override
	public void init(Map<String, Object> params) {
		bodylistFixedLength = (List<List<BodyDefine>>) params.get(LineParseProxy.BODYDEFINEKEY);
	}
	
	public String[] parse(int lineNo, String line) {
		List<String> temp = new ArrayList<String>();
		for (BodyDefine flDefine : bodylistFixedLength.get(lineNo)) {
			try{
				// The end position is exclusive: start 0 and end 3 on ABCDEF give ABC. Each
				// definition's index must not exceed the count of values already added, so indexes
				// 0, 1, 2 in order fill the array in sequence.
				String define = line.substring(flDefine.getStartPoint(), flDefine.getEndPoint());
				temp.add(flDefine.getIndex(), define);
				
			}catch(IndexOutOfBoundsException e){
				temp.add(flDefine.getIndex(), null);				//取不到值时以null占位
				logger.debug("字段"+flDefine.getKey()+"无法获取值 "+" 系统取默认值");
			}
		}
		return temp.toArray(new String[0]);
	}

}
