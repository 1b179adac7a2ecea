/*
 * Base for the app's HTTP calls. A subclass implements request(), and run() turns its outcome into
 * one Handler message whose what is the caller's code, with the text under "soresult": the answer,
 * NO_DATA for a null or empty answer, or WEB_ERROR for any IOException. post() and readBody() give
 * subclasses a configured POST connection and the checked response body.
 */
package cn.cyrenia.vertify.network.request;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求基类：在线程池中执行，结果以 msg.what = 请求类型、Bundle "soresult" 回传给 Handler
 */
public abstract class WebServiceRequest implements Runnable
{
	/** 服务器无返回数据 **/
	public static final String NO_DATA = "nodata";
	/** 网络连接失败或 HTTP 错误 **/
	public static final String WEB_ERROR = "weberror";

	/**
	 * Shared by all requests; at most three run at once and the rest wait in its queue.
	 */
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);

	private int what;
	private Handler handler;

	protected WebServiceRequest(int what, Handler handler)
	{
		this.what = what;
		this.handler = handler;
	}

	/**
	 * Runs the Runnable it is given, not this object, so to run this request pass it as the
	 * argument.
	 */
	public void doRequest(Runnable request)
	{
		POOL.execute(request);
	}

	/** 发送请求，返回服务器结果 **/
	protected abstract String request() throws IOException;

	@Override
	public void run()
	{
		String result;
		try
		{
			result = request();
			if (result == null || result.length() == 0)
				result = NO_DATA;
		}
		catch (IOException e)
		{
			result = WEB_ERROR;
		}
		Message msg = handler.obtainMessage(what);
		Bundle data = new Bundle();
		data.putString("soresult", result);
		msg.setData(data);
		// Sent from the pool thread; the Handler runs handleMessage on its own looper's thread.
		handler.sendMessage(msg);
	}

	/** 打开 POST 连接 **/
	protected static HttpURLConnection post(String url, String contentType) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// In milliseconds: 15 s to connect, 60 s for each read.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(60000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}

	/** 读取响应体，非 200 视为错误 **/
	protected static String readBody(HttpURLConnection conn) throws IOException
	{
		// Any status but 200, including other 2xx codes, counts as a failure.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new IOException("HTTP " + conn.getResponseCode());
		try (InputStream in = conn.getInputStream())
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			// Decodes as UTF-8 whatever charset the response declares.
			return out.toString(StandardCharsets.UTF_8.name());
		}
		finally
		{
			// Frees the connection whether reading succeeds or throws.
			conn.disconnect();
		}
	}
}
