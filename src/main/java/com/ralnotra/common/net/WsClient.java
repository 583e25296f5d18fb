package com.ralnotra.common.net;

/**
 * Set the connect timeout before open; both implementations read it only when opening.
 */
public interface WsClient {
	public boolean isOpen();

	/**
	 * 
	 * @param event
	 *            event 接收消息的回调函数
	 */
	public void open(WsCallBack event) throws Exception;

	/**
	 * 发送字符串数据
	 * 
	 * @param message
	 */
	public void send(String message);

	/**
	 * 发送二进制数据
	 * 
	 * @param data
	 */
	public void send(byte[] data);

	/**
	 * 关闭
	 */
	public void close();

	/**
	 * http返回的状态编码 如：101
	 */
	public int getHttpStatus();
	
	/**
	 * http返回的状态编码的文本
	 */
	public String getHttpStatusMessage();
	
	/**
	 * 设置连接超时时间
	 * 
	 * @param timeout
	 */
	public void setTimeOutConnection(int timeout);

}
