/*
 * Receives WebSocket events from a WsClient: subclasses must handle open and text messages, while
 * binary messages, close and errors default to printing a line to standard output.
 */
package com.ralnotra.common.net;

import java.nio.ByteBuffer;

public abstract class WsCallBack {
	public abstract void onOpen(WsClient ws);
	public abstract void onMessage(WsClient ws, String str);
	public void onMessage(WsClient ws,ByteBuffer byteBuffer) {
		output("[WsCallBack]onMessage byteBuffer");
	}
	
	
	public void onClosed(WsClient ws, int code, String reason) {
		output("[WsCallBack]onClosed: "+code+"/"+reason);
	}
	
	public void onError(WsClient ws, Throwable t) {
		output("[WsCallBack]onError: ["+ t.getClass().getName());
	}

	private void output(String str) {
		System.out.println(str);
	}

}
