/*
 * Runs an HTTP exchange with OkHttp behind the same interface as the connection-based proxy.
 * create builds a request for the URL, and headers and post data are added to it. exec then either
 * runs the call synchronously and keeps the response, or enqueues it with this object as the
 * OkHttp callback, which forwards to the HttpCallBack. The response accessors read the kept
 * response, so they work only after exec has completed.
 */
package com.ralnotra.common.net;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Okhttp方式的交易。
 * 
 */
public class HttpOkProxy extends HttpProxy implements Callback {

	String _url = null;

	OkHttpClient _httpOK;
	Request.Builder _reqBuilder = null;
	Request _request = null;
	Response _resp=null;
	static final MediaType MEDIA_TYPE = MediaType
			.parse("application/x-www-form-urlencoded; charset=utf-8");

	public static HttpOkProxy create_2(String url) {
		HttpOkProxy http = new HttpOkProxy();
		http._reqBuilder = new Request.Builder().url(url);
		http._url = url;
		return http;
	}

	/**
	 * Also reached from the inherited setAuth(user, password), which Base64-encodes user:password
	 * and calls this overload.
	 */
	public void setAuth(String authString64) {
		_reqBuilder.addHeader("Authorization", "Basic " + authString64);
	}

	public String getURL() {
		return _url;
	}

	public void exec(HttpCallBack callback) {
		_event = callback;
		httpBuild();
		_httpOK.newCall(_request).enqueue(this);
	}

	@Override
	public void exec() throws IOException {
		httpBuild();
		_resp = _httpOK.newCall(_request).execute();
	}

	/**
	 * A new client is built on every exec. With post data set, the request becomes a form-encoded
	 * POST; otherwise it stays the builder's default GET.
	 */
	private void httpBuild() {
		_httpOK = new OkHttpClient.Builder().build();
		if (_postParam == null) {
			_request = _reqBuilder.build();
		} else {
			RequestBody body = RequestBody.create(MEDIA_TYPE,
					super._postParam);
			_request = _reqBuilder.post(body).build();
		}
		
	}
	@Override
	public byte[] bytes() throws IOException {
		// OkHttp response bodies can be consumed only once, so only one of bytes, inputStream or
		// string can be used per response.
		return _resp.body().bytes();
	}

	@Override
	public InputStream byteStream() throws IOException {
		return inputStream();
	}

	@Override
	public InputStream inputStream() throws IOException {
		InputStream inStrm = _resp.body().byteStream();
		return inStrm;
	}

	@Override
	public String string() throws IOException {
		return _resp.body().string();
	}

	
	@Override
	public int getRespCode() throws IOException {
		return _resp.code();
	}

	@Override
	public String getRespMesg() throws IOException {
		return _resp.message();
	}

	public static HttpProxy create(String url) throws IOException {
		return HttpOkProxy.create_2(url);
	}
	
	@Override
	public void onFailure(Call call, IOException e) {
		if(_event!=null){
			_event.onError(this, e);
			return;
		}
		String msg = "服务器未响应";
		System.out.println(msg);
	}
	@Override
	public void onResponse(Call call, Response response)throws IOException {
		System.out.println("okhttp onResponse");
		// The response is kept only when a callback was given.
		if(_event!=null){
			_resp = response;
			_event.onResponse(this);
			System.out.println("okhttp onResponse end............");
		}
	}
	
	
}
