/*
 * Prints the context's session.mchname with the record's body.k1 and body.k5 fields for each
 * record; init and close do nothing.
 */
package com.ralnotra.common.file.spi.impl;

import com.ralnotra.common.file.Context;
import com.ralnotra.common.file.DataRecord;
import com.ralnotra.common.file.spi.DataDispose;

import java.util.Map;

/**
 * 业务模版
 */

public abstract class TransDisposeTemplate implements DataDispose {
	
	@Override
	public void init(Map<String,Object> params) {}

	@Override
	public void close() {}
	
	@Override
	public void doDispose(DataRecord dataRecord, Context content) {
		System.out.println(content.getValue("session.mchname")+" "+dataRecord.getFieldValue("body.k1")+" "+dataRecord.getFieldValue("body.k5"));
	}


}
