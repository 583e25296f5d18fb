/*
 * Adapts a Java-WebSocket client to WsClient: create records the URI and optional headers,
 * addProtocol collects subprotocols, and open builds an inner WebClient with a draft and connect
 * timeout and blocks until the handshake ends. WebClient's callbacks forward to the WsCallBack
 * given to open, or print to standard output when it is null, and onOpen stores the server
 * handshake that getHttpStatus and getHttpStatusMessage read. send and close go straight to the
 * WebClient, so open must have been called before them.
 */
package com.ralnotra.common.net;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;

public class WsClientOrg implements WsClient {
	
	/**
	 * Extra handshake headers; stays null when the one-argument create is used.
	 */
	protected Map<String, String> _wsHead;
	
	/**
	 * Stays null until addProtocol is called. Non-null selects a draft that offers these
	 * subprotocols.
	 */
	protected List<IProtocol> _wsProtocols = null;   
	
	protected String _serverURI = null;


	public static WsClientOrg create(String serverURI) throws Exception {
		WsClientOrg wsClient = new WsClientOrg();
		wsClient._serverURI = serverURI;
		return (wsClient);
	}
	
	public static WsClientOrg create(String serverURI, Map<String, String> head) throws Exception {
		WsClientOrg wsClient = new WsClientOrg();
		wsClient._serverURI = serverURI;
		wsClient._wsHead = head;
		return (wsClient);
	}

	/**
	 * Replaced by a new WebClient on every open; null until the first open.
	 */
	WebClient _webSocket = null;
	protected int _timeoutConn;
	protected ServerHandshake _handshakedata;

	protected int httpStatus;

	@Override
	public void open(WsCallBack event) throws Exception {


		// Both branches pass the headers and the connect timeout, in seconds as WsClientOk reads it.
		if (_wsProtocols == null) {
			// The timeout is kept in seconds and converted to milliseconds here, so 5 becomes
			// 5000.
			_webSocket = new WebClient(_serverURI, new Draft_6455(), _wsHead, _timeoutConn * 1000);
		} else {

			List<IProtocol> inputProtocols = new ArrayList<IProtocol>();
			// The subprotocols offered are those given to addProtocol.
			inputProtocols.addAll(_wsProtocols);
			// A draft with no extensions and the offered subprotocols.
			Draft draft=new Draft_6455(Collections.EMPTY_LIST,inputProtocols);
			_webSocket = new WebClient(_serverURI, draft,_wsHead,_timeoutConn * 1000);

		}

		// Both links are set before connectBlocking, because the handshake callbacks fire during
		// that call and read them.
		_webSocket._event = event;
		_webSocket._wsClientOrg=this;
		// Blocks until the connection opens or fails; its boolean result is discarded, so isOpen
		// reports the outcome.
		_webSocket.connectBlocking();
	}

	@Override
	public boolean isOpen() {
		return (_webSocket != null && _webSocket.isOpen());
	}

	/**
	 * Only affects the draft built by the next open; the same list is kept and reused across later
	 * opens.
	 */
	public void addProtocol(String pName) {
		if (_wsProtocols == null) {
			_wsProtocols = new ArrayList<IProtocol>();
		}
		_wsProtocols.add(new Protocol(pName));
	}

	public void setTimeOutConnection(int timeout) {
		_timeoutConn = timeout;

	}

	public void send(String str) {
		_webSocket.send(str);
	}

	/**
	 * 
	 * @param data
	 */
	public void send(byte[] data) {
		_webSocket.send(data);
	}

	/**
	 * Clearing the handshake means the status getters need another successful open after this.
	 */
	public void close() {
		_webSocket.close();
		_handshakedata = null;
	}
	
	void setHandshake(ServerHandshake handshake) {
		_handshakedata=handshake;
	}

	/**
	 * http返回的状态编码 如：101
	 */
	public int getHttpStatus() {   //HttpStatus [101] HttpStatusMessage [Switching Protocols]
		// _handshakedata is set only in WebClient.onOpen, so this needs a completed handshake and
		// no close since.
		return(_handshakedata.getHttpStatus());
	}
	
	
	/**
	 * http返回的状态编码的文本
	 */
	public String getHttpStatusMessage() {
		
		return(_handshakedata.getHttpStatusMessage());
	}
	

	/**
	 * Inner rather than static, so each WebClient belongs to a WsClientOrg; open fills _event and
	 * _wsClientOrg before connecting.
	 */
	class WebClient extends org.java_websocket.client.WebSocketClient {
		WsCallBack _event = null;
		WsClientOrg _wsClientOrg=null;
		
		
		public WebClient(String serverUri, Draft draft) throws Exception {
			super(new URI(serverUri), draft);
			
		}

		public WebClient(String serverURI) throws Exception {
			super(new URI(serverURI));
		}
		
		public WebClient(String serverUri, Draft protocolDraft, Map<String, String> httpHeaders, int connectTimeout) throws Exception {
			super(new URI(serverUri), protocolDraft,  httpHeaders,  connectTimeout);
		}

		@Override
		public void onOpen(ServerHandshake handshakedata) {
			// Stored before the callback runs, so the status getters already work inside
			// WsCallBack.onOpen.
			_wsClientOrg.setHandshake(handshakedata);
			
			if (_event != null) {
				_event.onOpen(_wsClientOrg);
				return;
			}
			output("onOpen=["+this.isOpen());
			
			// handshakedata.get 返回链接的信息
			
			output("onOpen getHttpStatus:"+handshakedata.getHttpStatus());
			output("onOpen Message:"+handshakedata.getHttpStatusMessage());

		}

		@Override
		public void onMessage(String message) {
			if (_event != null) {
				_event.onMessage(_wsClientOrg, message);
				return;
			}
			System.out.println("接收string--received: " + message);

		}
		@Override
		public void onMessage(ByteBuffer bytes) {
			if (_event != null) {
				_event.onMessage(_wsClientOrg, bytes);
				return;
			}
			System.out.println("接收bytes--byteBuffer: " +  new String(bytes.array()));
		}

		/**
		 * Fragments are only printed; nothing here passes them to the WsCallBack.
		 */
		@Override
		public void onFragment(Framedata fragment) {
			System.out.println("片段--received fragment: "
					+ new String(fragment.getPayloadData().array()));

		}

		/**
		 * The remote flag only shapes the printed line; WsCallBack.onClosed gets the code and
		 * reason alone.
		 */
		@Override
		public void onClose(int code, String reason, boolean remote) {
			if (_event != null) {
				_event.onClosed(_wsClientOrg, code, reason);
				return;
			}
			System.out.println("关流--Connection closed by "
					+ (remote ? "remote peer" : "us"));
		}

		@Override
		public void onError(Exception ex) {
			if (_event != null) {
				_event.onError(_wsClientOrg,ex);
				return;
			}
			ex.printStackTrace();
		}
		
		private void output(String str) {
			System.out.println(str);
		}

	}

	
}
