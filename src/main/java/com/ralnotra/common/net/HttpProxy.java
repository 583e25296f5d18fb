/*
 * Performs one HTTP exchange over HttpURLConnection. create opens the connection with fixed
 * timeouts. Authorization and post data must be set before exec, which connects, writes any POST
 * body and then hands the proxy to the callback. exec with a callback runs the same steps on a new
 * thread and routes failures to the callback's onError. bytes reads the response stream to its
 * end, disconnects and inflates a gzip-encoded body, and string and byteStream build on it.
 */
package com.ralnotra.common.net;

import com.ralnotra.common.util.BytesBuilder;
import com.ralnotra.common.util.ZipUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * 实现http client来处理 1.报文交换
 */

public class HttpProxy implements Runnable {

	/**
	 * 调用HttpProxy.create后请立刻使用exec完成交易。
	 * 
	 * @param urlStr
	 * @return
	 * @throws IOException
	 */
	public static HttpProxy create(String urlStr) throws IOException {
		HttpProxy http = new HttpProxy();
		http._httpConn = http.getHttp(urlStr);
		return http;
	}

	public void exec(HttpCallBack callback) {
		_event = callback;
		// The thread runs run, which calls the synchronous exec, so the caller returns before the
		// response arrives.
		Thread th = new Thread(this);
		th.start();
	}

	HttpCallBack _event = null;
	byte[] _postParam = null;

	protected HttpProxy() {
	}

	protected void setPostData(byte[] postData) {
		_postParam = postData;
	}

	public String getURL() {
		return _httpConn.getURL().toString();
	}

	public void run() {
		System.out.println("httpclient [" + getURL() + "]");
		try {
			exec();
		} catch (Exception exp) {
			exp.printStackTrace();
			error(this, exp);
		}
		System.out.println("httpclient ending....");
	}

	static int BUFF_SIZE = 2048;

	public void exec() throws IOException {
		HttpURLConnection httpConn =_httpConn;
		// Method and headers are set before connect, because HttpURLConnection rejects them once
		// connected. Without post data the connection keeps its default GET.
		if (_postParam != null) {

			// 设定传送的内容类型是可序列化的java对象
			// (如果不设此项,在传送序列化对象时,当WEB服务默认的不是这种类型时可能抛java.io.EOFException)
			httpConn.setRequestMethod("POST");
			// 设置是否向httpConnection输出，因为这个是post请求，参数要放在http正文内，因此需要设为true,
			// 默认情况下是false;
			httpConn.setDoOutput(true);
			// 设置是否从httpUrlConnection读入，默认情况下是true;
			httpConn.setDoInput(true);

			httpConn.setRequestProperty("Content-type",
					"application/x-java-serialized-object");
		}
		
		httpConn.connect();
		
		// The body is written after connect, and the callback that reads the response runs only
		// after the write.
		if (_postParam != null)
			sndPost(httpConn, _postParam);
		onResponse();
	}

	protected void sndPost(HttpURLConnection httpConn, byte[] _postParam)
			throws IOException {
		// 写入请求串到流中
		OutputStream outStrm = httpConn.getOutputStream();

		if (this._postParam != null)
			outStrm.write(_postParam);
		outStrm.flush();
		outStrm.close();
	}

	/**
	 * 设置身份验证属性
	 */
	public void setAuth(String user, String password) {
		// Encodes user:password with the platform default charset and then Base64, giving the
		// Basic credential value.
		String authString = user + ":" + password;
		final Base64.Encoder encoder = Base64.getEncoder();

		byte[] authEncBytes = encoder.encode(authString.getBytes());
		String authString64 = new String(authEncBytes);

		setAuth(authString64);

	}

	public void setAuth(String authString64) {
		_httpConn.setRequestProperty("Authorization", "Basic " + authString64);
	}

	/**
	 * 通过https加密方式发送交易
	 * 
	 * @throws Exception
	 */
	void setSSL() throws Exception {
		HttpsURLConnection httpUrlConn = (HttpsURLConnection) _httpConn;
		// A null trust manager array makes SSLContext use the default trust managers. The cast
		// requires an https URL.
		TrustManager[] tm = null;
		// 创建安全上下文
		SSLContext sslContext = SSLContext.getInstance("SSL", "SunJSSE");
		// 初始化并构造SSLContext
		sslContext.init(null, tm, new SecureRandom());
		// 提取安全套接字工厂，替换此HttpsURLConnection对象中的默认工厂
		SSLSocketFactory ssf = sslContext.getSocketFactory();
		httpUrlConn.setSSLSocketFactory(ssf);
	}

	/**
	 * 获取http交易的响应代码，成功是HTTP_OK,另HttpURLConnection定义了其他交易失败的其他错误代码
	 * 
	 * @return
	 * @throws IOException
	 */
	public int getRespCode() throws IOException {
		return _httpConn.getResponseCode();
	}

	/**
	 * 获取http交易的响应信息，成功是OK,以及其他交易失败的其他错误代码信息
	 * 
	 * @return
	 * @throws IOException
	 */
	public String getRespMesg() throws IOException {
		return _httpConn.getResponseMessage();
	}

	private HttpURLConnection _httpConn = null;

	protected HttpURLConnection getHttp(String urlStr) throws IOException {
		URL url = new URL(urlStr);

		HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();

		httpConn.setConnectTimeout(60000);// 1分钟超时
		httpConn.setReadTimeout(30 * 1000);// 30秒超时

		_httpConn = httpConn;
		return httpConn;
	}

	public byte[] bytes() throws IOException {
		InputStream inStrm = inputStream();

		byte in[] = new byte[BUFF_SIZE];
		BytesBuilder byts = new BytesBuilder(BUFF_SIZE);
		int len;
		// Only the len bytes actually read are copied from the reused 2048-byte buffer, so a short
		// final read adds no stale bytes.
		while ((len = inStrm.read(in)) != -1)
			// 读取结果从流中读取
			byts.append(Arrays.copyOf(in, len));

		inStrm.close();
		this._httpConn.disconnect();
		// The whole gzip body is inflated at once after reading; other encodings are returned as
		// received.
		if (getContentEncoding() != null
				&& getContentEncoding().equals("gzip")) {
			// 响应为gzip压缩时解压
			byte[] unzipped = ZipUtil.unzip(byts.toBytes());
			byts = new BytesBuilder(BUFF_SIZE);// 重新构建,存放解压后的数据
			byts.append(unzipped);
		}
		return byts.toBytes();
	}

	public InputStream byteStream() throws IOException {
		return new ByteArrayInputStream(this.bytes());
	}

	public InputStream inputStream() throws IOException {
		InputStream inStrm = this._httpConn.getInputStream();
		return inStrm;
	}

	public String string() throws IOException {
		// Decodes with the platform default charset.
		return new String(this.bytes());
	}

	protected String getContentEncoding() {
		return this._httpConn.getContentEncoding();
	}

	public void error(HttpProxy http, Exception e) {
		if (_event != null)
			_event.onError(http, e);
	}

	public void onResponse() throws IOException {
		if (_event != null) {
			_event.onResponse(this);
			_httpConn.disconnect(); // 同步调用时由 bytes() 读完后断开
		}
	}

}
