/*
 * Sends a multipart/form-data POST of text fields and files through the connection helpers of
 * WebServiceRequest, and returns the response body that run() passes to the Handler. request()
 * writes every field part, then a part for each file that still exists, then the closing boundary,
 * all in one stream.
 */
package cn.cyrenia.vertify.network.request;

import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * multipart/form-data 上传：表单字段与文件，返回响应体
 */
public class HttpUploadFileRequestPool extends WebServiceRequest
{
	/**
	 * It alone separates the parts, so it must not occur inside any field value or file content.
	 */
	private static final String BOUNDARY = "----TakeawayBoundary7d2a91c3";

	private String url;
	private Map<String, String> fields;
	private HashMap<String, File> files;

	public HttpUploadFileRequestPool(int what, String url, Handler handler, Map<String, String> fields, HashMap<String, File> files)
	{
		super(what, handler);
		this.url = url;
		this.fields = fields;
		this.files = files;
	}

	@Override
	protected String request() throws IOException
	{
		HttpURLConnection conn = post(url, "multipart/form-data; boundary=" + BOUNDARY);
		try (OutputStream out = conn.getOutputStream())
		{
			for (Map.Entry<String, String> field : fields.entrySet())
			{
				// A null value is sent as an empty part rather than left out.
				String value = field.getValue() == null ? "" : field.getValue();
				write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n" + value + "\r\n");
			}
			// Only the map's values are written; every file part carries the form name "file", and
			// the map keys are not sent.
			for (File file : files.values())
			{
				if (!file.isFile()) // 已不存在的文件不上传
					continue;
				write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				// Reads the whole file into memory before writing it.
				out.write(Files.readAllBytes(file.toPath()));
				write(out, "\r\n");
			}
			write(out, "--" + BOUNDARY + "--\r\n");
		}
		// Runs after the stream is closed, so the whole body is sent before the response code is
		// read.
		return readBody(conn);
	}

	private static void write(OutputStream out, String text) throws IOException
	{
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}
}
