/*
 * Receives the outcome of an asynchronous exchange; by default errors just print their stack
 * trace.
 */
package com.ralnotra.common.net;

import java.io.IOException;

/**
 * 自定义网络回调接口
 */
public abstract class HttpCallBack {
	public void onError(HttpProxy http, Exception e){
		e.printStackTrace();
	}
	/**
	 * 返回数据
	 */
	public abstract void onResponse(HttpProxy http)throws IOException;

}
