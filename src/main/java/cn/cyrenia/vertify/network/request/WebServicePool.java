/*
 * Makes one SOAP 1.1 call with a single string argument. request() builds the envelope, posts it
 * with a SOAPAction header, and gives WebServiceRequest.run() the text of the first element named
 * return, in any namespace. A reply without such an element gives null, which run() reports as
 * NO_DATA; a reply that does not parse as XML becomes an IOException and so WEB_ERROR.
 */
package cn.cyrenia.vertify.network.request;

import android.os.Handler;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * SOAP 1.1 调用：一个字符串参数，返回 return 元素的文本
 */
public class WebServicePool extends WebServiceRequest
{
	private String paramName, paramValue, namespace, url, method;

	public WebServicePool(int what, Handler handler, String paramName, String paramValue, String namespace, String url, String method)
	{
		super(what, handler);
		this.paramName = paramName;
		this.paramValue = paramValue;
		this.namespace = namespace;
		this.url = url;
		this.method = method;
	}

	@Override
	protected String request() throws IOException
	{
		// Only paramValue is escaped, so method, namespace and paramName must already be valid as
		// XML names and attribute text.
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<ns:" + method + " xmlns:ns=\"" + namespace + "\"><" + paramName + ">" + escape(paramValue) + "</" + paramName + ">"
				+ "</ns:" + method + "></soap:Body></soap:Envelope>";
		HttpURLConnection conn = post(url, "text/xml; charset=utf-8");
		// The action is the namespace and method joined by a slash, in quotes; e.g. namespace "ns"
		// and method "getA" give "ns/getA" in quotes.
		conn.setRequestProperty("SOAPAction", "\"" + namespace + "/" + method + "\"");
		try (OutputStream out = conn.getOutputStream())
		{
			out.write(envelope.getBytes(StandardCharsets.UTF_8));
		}
		String answer = readBody(conn);
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8)));
			// The wildcard matches return whether the server puts it in a namespace or not.
			NodeList returns = doc.getElementsByTagNameNS("*", "return");
			return returns.getLength() == 0 ? null : returns.item(0).getTextContent();
		}
		catch (Exception e)
		{
			// Parser errors are wrapped so run() reports them as WEB_ERROR, like network failures.
			throw new IOException(e);
		}
	}

	private static String escape(String text)
	{
		// The ampersand goes first so the ampersands added by the later replacements are not
		// escaped again; e.g. a<b&c becomes a&lt;b&amp;c.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
