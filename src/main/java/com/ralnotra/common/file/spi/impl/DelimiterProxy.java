/*
 * Splits each line by a regular expression, by default a literal pipe, which a non-empty splitFlag
 * parameter replaces.
 */
package com.ralnotra.common.file.spi.impl;

import com.ralnotra.common.file.impl.BodyDefine;
import com.ralnotra.common.file.spi.LineParseProxy;

import java.util.List;
import java.util.Map;

/**
 * 分割符切割行
 */

public class DelimiterProxy implements LineParseProxy {
	
	List<BodyDefine> bodylist;
	private String splitFlag = "\\|";


	@Override
	public String[] parse(String line) {
		// The -1 limit keeps trailing empty fields: "a||b|" gives four values: a, empty, b, empty.
		String[] paras =line.split(splitFlag,-1);
		return paras;
	}

	@Override
	public void init(Map<String, Object> params) {
		//获取列表内容
		bodylist = (List<BodyDefine>) params.get(LineParseProxy.BODYDEFINEKEY);
		String sf = (String) params.get("splitFlag");
		if(sf!=null&&!sf.equals(""))
			splitFlag = sf;
		
	}

	@Override
	public String[] parse(int lineNo, String line) {
		return parse(line);
	}

}
