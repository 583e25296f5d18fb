package com.ralnotra.common.file.spi;

import com.ralnotra.common.file.Context;
import com.ralnotra.common.file.DataRecord;
import com.ralnotra.common.file.DisposeException;

import java.util.Map;

/**
 * 数据处理逻辑接口，实现此接口，对接收到的数据实现业务的处理流程。
 */
public interface DataDispose {
	
	/**
	 * 预留的初始化方法，实现此方法一次性读入所需的参数
	 */
	public void init(Map<String,Object> params)throws Exception;
	
	/**
	 * 数据处理
	 * @param dataRecord 包含原始字段内容的数据域
	 * @param content 当前解包的上下文内容，是数据处理内容的补充，与数据域dataRecord提供的数据具有同等重要的意义。
	 * @throws DisposeException
	 */
	public void doDispose(DataRecord dataRecord, Context content)throws DisposeException;
	
	/**
	 * 收尾处理，调用业务操作及数据库连接等资源的释放
	 */
	public void close();
}
