/*
 * Adapts an OkHttp WebSocket to WsClient: create builds the request, open starts the connection
 * and waits on a latch, and OkHttp then calls the listener methods here, which forward to the
 * WsCallBack or print to standard output when none is set. The live socket is held in _webSocket,
 * set by onOpen and cleared by onClosed, onFailure or close; isOpen and both send methods read it,
 * so sends before the handshake or after closing are dropped.
 */
package com.ralnotra.common.net;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WsClientOk extends WebSocketListener implements WsClient {
	/**
	 * Volatile because OkHttp's callback threads write it while callers of send and isOpen read
	 * it.
	 */
	volatile WebSocket _webSocket = null;
	CountDownLatch _opened = null;
	WsCallBack _event = null;
	Request _request = null;

	/**
	 * Private, so instances come only from the create methods, which always set _request.
	 */
	private WsClientOk() {

	}

	/**
	 * open waits at most this many seconds for the handshake to succeed or fail.
	 */
	static int TIME_OUT = 60;
	
	/**
	 * Connect timeout in seconds; left at 0 it reaches OkHttp as 0, which OkHttp treats as no
	 * timeout.
	 */
	protected int _timeoutConn;
	// http返回的状态
	protected int httpStatus;
	/**
	 * httpStatus and this are set only in onOpen, so after a failed open they stay 0 and null.
	 */
	protected String httpStatusMessage;

	/**
	 * 
	 * @param serverURI
	 *            如ws://127.0.0.1:2211
	 * @return
	 * @throws Exception
	 */
	public static WsClientOk create(String serverURI) throws Exception {
		WsClientOk ws = new WsClientOk();
		ws._request = new Request.Builder().url(serverURI).build();
		return (ws);
	}

	/**
	 * 
	 * @param serverURI
	 *            如ws://127.0.0.1:2211
	 * @param headers
	 * @return
	 * @throws Exception
	 */
	public static WsClientOk create(String serverURI, Map<String, String> headers)	throws Exception {
		WsClientOk ws = new WsClientOk();
		Request.Builder rb = new Request.Builder();
		// headers must be non-null. Every entry is added as a request header.
		Iterator<String> ks = headers.keySet().iterator();
		String key = null;
		while (ks.hasNext()) {
			key = ks.next();
			rb.addHeader(key, headers.get(key));
		}
		ws._request = rb.url(serverURI).build();
		return (ws);
	}

	@Override
	public void open(WsCallBack event) throws Exception {
		_event = event;
		OkHttpClient httpClient = new OkHttpClient.Builder()
				.connectTimeout(_timeoutConn, TimeUnit.SECONDS).build();
		// Created fresh on each open; onOpen and onFailure each count it down, so either one ends
		// the wait.
		_opened = new CountDownLatch(1);
		httpClient.newWebSocket(_request, this);
		// shutdown stops the executor taking new work but lets tasks already submitted finish.
		httpClient.dispatcher().executorService().shutdown();
		// The await result is discarded: after TIME_OUT seconds open returns even if neither
		// callback ran, so callers check isOpen.
		_opened.await(TIME_OUT, TimeUnit.SECONDS);
	}

	public void setTimeOutConnection(int timeout) {
		_timeoutConn = timeout;

	}
	
	public int getHttpStatus() {
		return httpStatus;
	}
	
	public String getHttpStatusMessage() {
		return httpStatusMessage;
	}


	@Override
	public void onOpen(WebSocket webSocket, Response response) {
		synchronized (WsClientOk.class) {
			_webSocket = webSocket;
		}

		httpStatus = response.code();
		httpStatusMessage=response.message();
		// Counted down before the WsCallBack runs, so open can return while onOpen is still in
		// progress.
		_opened.countDown();
		if (_event != null) {
			_event.onOpen(this);
			return;
		}
		output("client onOpen [" + isOpen());
		output("client request header:" + response.request().headers());
		output("client response header:" + response.headers());
		output("client response:" + response);
		output("client response.protocol():" + response.protocol());
	}

	@Override
	public void onMessage(WebSocket webSocket, String text) {
		if (_event != null) {
			_event.onMessage(this, text);
			return;
		}
		output("onMessage: " + text);
	}

	@Override
	public void onMessage(WebSocket webSocket, ByteString bytes) {
		if (_event != null) {
			_event.onMessage(this, bytes.asByteBuffer());
			return;
		}
		output("onMessage byteString: " + bytes.hex());
	}

	@Override
	public void onClosing(WebSocket webSocket, int code, String reason) {
		output("onClosing: " + code + "/" + reason);
	}

	@Override
	public void onClosed(WebSocket webSocket, int code, String reason) {
		_webSocket = null;
		if (_event != null) {
			_event.onClosed(this, code, reason);
			return;
		}
		output("onClosed: " + code + "/" + reason);
	}

	@Override
	public void onFailure(WebSocket webSocket, Throwable t, Response response) {
		_webSocket = null;
		// Also releases open, so a failed handshake ends the wait at once rather than after
		// TIME_OUT seconds.
		_opened.countDown();
		if (_event != null) {
			_event.onError(this, t);
			return;
		}
		output("onFailure:=========== [" + t.getClass().getName());
		t.printStackTrace();
	}

	private void output(String str) {
		System.out.println(str);
	}

	protected WebSocket getSocket() {
		return (_webSocket);
	}

	@Override
	public boolean isOpen() {
		if (getSocket() != null)
			return (true);
		return (false);
	}

	public void send(String s) {
		if (getSocket() == null) {
			return;
		}
		getSocket().send(s);

	}

	/**
	 * 
	 * @param data
	 */
	public void send(byte[] data) {
		if (getSocket() == null) {
			return;
		}
		ByteString bytes = ByteString.of(data);
		getSocket().send(bytes);
	}

	public void close() {
		if (_webSocket == null)
			return;
		// 1000 is the normal-closure status code; the field is cleared at once, so isOpen is false
		// before onClosed arrives.
		_webSocket.close(1000, "");
		_webSocket = null;
	}

}
