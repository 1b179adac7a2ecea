package cn.cyrenia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * STAND-IN for the app's server, which is not to be had. A small working replacement on this
 * machine (the JDK's HTTP server), started by the launcher and the tests where IP_CMS points:
 * - POST /services/TakeawayService: the takeaway web service (SOAP 1.1), method
 *   getTakeawayRefundDetail, answering the refund detail of one of the member's orders;
 * - POST /v2.0/commitTakeawayRefundServlet: the refund commit (multipart), checked and recorded;
 * - GET /pic/NAME: the product pictures in stubs/pic.
 * Its orders and members are in stubs/orders.json. Answers are JSON: "status" "1" success, "0" failure.
 */
public class StubServer
{
	/** The server's copy of the key that the app's checkFlag is encrypted with. **/
	private static final String AES_KEY = "cyrenia10941459k";
	private static StubServer running;

	private final String base;
	private JsonObject data;
	/** Recorded refunds by orderId. **/
	private final Map<String, JsonObject> refunds = new LinkedHashMap<>();

	/** Starts the stub at base (e.g. http://127.0.0.1:18086) once a JVM, with its data fresh. **/
	public static synchronized StubServer start(String base) throws IOException
	{
		if (running == null)
			running = new StubServer(base);
		running.data = JsonParser.parseString(Files.readString(new File("stubs/orders.json").toPath())).getAsJsonObject();
		running.refunds.clear();
		return running;
	}

	private StubServer(String base) throws IOException
	{
		this.base = base;
		URI uri = URI.create(base);
		HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext("/services/TakeawayService", this::soap);
		server.createContext("/v2.0/commitTakeawayRefundServlet", this::commit);
		server.createContext("/pic/", this::picture);
		server.start();
	}

	/** The member of the data file at index i. **/
	public synchronized JsonObject member(int i)
	{
		return data.getAsJsonArray("members").get(i).getAsJsonObject();
	}

	/** The recorded refund of an order, or null. **/
	public synchronized JsonObject refund(String orderId)
	{
		return refunds.get(orderId);
	}

	public synchronized List<JsonObject> refunds()
	{
		return new ArrayList<>(refunds.values());
	}

	private synchronized JsonObject order(String orderId, String memberId)
	{
		for (JsonElement e : data.getAsJsonArray("orders"))
		{
			JsonObject order = e.getAsJsonObject();
			if (order.get("orderId").getAsString().equals(orderId) && order.get("memberId").getAsString().equals(memberId))
				return order;
		}
		return null;
	}

	private static String str(JsonObject o, String key)
	{
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	private static String answer(String status, String msg)
	{
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("msg", msg);
		return o.toString();
	}

	// ---- the web service ----

	private void soap(HttpExchange ex) throws IOException
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()));
			Element call = firstElement(doc.getElementsByTagNameNS("*", "Body").item(0));
			if (!"getTakeawayRefundDetail".equals(call.getLocalName()))
				throw new IllegalArgumentException("unknown method " + call.getLocalName());
			String result = refundDetail(JsonParser.parseString(firstElement(call).getTextContent()).getAsJsonObject());
			Document out = factory.newDocumentBuilder().newDocument();
			Element envelope = out.createElementNS("http://schemas.xmlsoap.org/soap/envelope/", "soap:Envelope");
			Element body = out.createElementNS("http://schemas.xmlsoap.org/soap/envelope/", "soap:Body");
			Element response = out.createElementNS(call.getNamespaceURI(), "ns:getTakeawayRefundDetailResponse");
			Element ret = out.createElement("return");
			ret.setTextContent(result);
			out.appendChild(envelope).appendChild(body).appendChild(response).appendChild(ret);
			StringWriter xml = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(out), new StreamResult(xml));
			send(ex, 200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			send(ex, 500, "text/plain; charset=utf-8", ("soap fault: " + e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Element firstElement(Node parent)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		throw new IllegalArgumentException("no element in " + parent.getNodeName());
	}

	/** The order's products and the refund amount: whole order plus delivery fee, or the chosen products. **/
	private String refundDetail(JsonObject request)
	{
		JsonObject order = order(str(request, "orderId"), str(request, "memberId"));
		if (order == null)
			return answer("0", "订单不存在");
		JsonArray products = order.getAsJsonArray("products");
		BigDecimal refund = BigDecimal.ZERO;
		if (request.get("isAllChoose").getAsInt() == 1)
		{
			for (JsonElement p : products)
				refund = refund.add(lineTotal(p.getAsJsonObject(), p.getAsJsonObject().get("count").getAsInt()));
			refund = refund.add(new BigDecimal(order.get("deliveryFee").getAsString()));
		}
		else
		{
			for (JsonElement chosen : request.getAsJsonArray("refundProductList"))
			{
				JsonObject c = chosen.getAsJsonObject();
				JsonObject p = product(products, str(c, "productId"), str(c, "standardValueId"));
				if (p == null)
					return answer("0", "商品不在订单中");
				refund = refund.add(lineTotal(p, c.get("count").getAsInt()));
			}
		}
		JsonObject result = new JsonObject();
		result.addProperty("status", "1");
		result.addProperty("payType", order.get("payType").getAsInt());
		result.addProperty("deliveryFee", order.get("deliveryFee").getAsString());
		result.addProperty("refundPrice", refund.toPlainString());
		JsonArray list = new JsonArray();
		for (JsonElement p : products)
		{
			JsonObject copy = p.getAsJsonObject().deepCopy();
			copy.addProperty("productPic", base + "/pic/" + str(copy, "productPic"));
			list.add(copy);
		}
		result.add("productList", list);
		return result.toString();
	}

	private static BigDecimal lineTotal(JsonObject product, int count)
	{
		return new BigDecimal(product.get("price").getAsString()).multiply(BigDecimal.valueOf(count));
	}

	private static JsonObject product(JsonArray products, String productId, String standardValueId)
	{
		for (JsonElement e : products)
		{
			JsonObject p = e.getAsJsonObject();
			if (str(p, "productId").equals(productId) && str(p, "standardValueId").equals(standardValueId == null ? "" : standardValueId))
				return p;
		}
		return null;
	}

	// ---- the commit servlet ----

	private void commit(HttpExchange ex) throws IOException
	{
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> fields = new LinkedHashMap<>();
		JsonArray pictures = new JsonArray();
		parseMultipart(ex.getRequestBody().readAllBytes(), type.substring(type.indexOf("boundary=") + 9), fields, pictures);
		send(ex, 200, "application/json; charset=utf-8", commitRefund(fields, pictures).getBytes(StandardCharsets.UTF_8));
	}

	private synchronized String commitRefund(Map<String, String> fields, JsonArray pictures)
	{
		String orderId = fields.get("orderId");
		if (order(orderId, fields.get("memberId")) == null)
			return answer("0", "订单不存在");
		JsonObject member = null;
		for (JsonElement m : data.getAsJsonArray("members"))
			if (str(m.getAsJsonObject(), "memberId").equals(fields.get("memberId")))
				member = m.getAsJsonObject();
		if (!str(member, "token").equals(fields.get("token")))
			return answer("0", "登录已失效");
		if (!checkFlagValid(fields.get("checkFlag")))
			return answer("0", "校验失败");
		if (!String.valueOf(fields.get("reason")).matches("[1-5]"))
			return answer("0", "请选择退款原因");
		if (refunds.containsKey(orderId))
			return answer("0", "该订单已申请退款");
		JsonObject record = new JsonObject();
		for (Map.Entry<String, String> f : fields.entrySet())
			if (f.getKey().equals("refundProductList"))
				record.add(f.getKey(), JsonParser.parseString(f.getValue()));
			else
				record.addProperty(f.getKey(), f.getValue());
		record.add("pictures", pictures);
		refunds.put(orderId, record);
		System.out.println("stub: recorded refund " + record);
		return answer("1", "退单申请成功");
	}

	/** checkFlag is the app's current time, AES-encrypted with the shared key; it holds 10 minutes. **/
	private static boolean checkFlagValid(String checkFlag)
	{
		try
		{
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
			long time = Long.parseLong(new String(cipher.doFinal(Base64.getDecoder().decode(checkFlag)), StandardCharsets.UTF_8));
			return Math.abs(System.currentTimeMillis() - time) < 10 * 60 * 1000;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** Splits a multipart/form-data body into its fields and its files ("name size bytes"). **/
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, JsonArray pictures)
	{
		String text = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
		String[] parts = text.split("\r\n--" + Pattern.quote(boundary));
		for (int i = 1; i < parts.length && !parts[i].startsWith("--"); i++)
		{
			int headEnd = parts[i].indexOf("\r\n\r\n");
			String head = parts[i].substring(0, headEnd);
			String content = parts[i].substring(headEnd + 4);
			String name = between(head, "name=\"");
			String filename = between(head, "filename=\"");
			if (filename == null)
				fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			else
				pictures.add(filename + " " + content.length() + " bytes");
		}
	}

	private static String between(String head, String start)
	{
		int at = head.indexOf(start);
		return at < 0 ? null : head.substring(at + start.length(), head.indexOf('"', at + start.length()));
	}

	// ---- pictures ----

	private void picture(HttpExchange ex) throws IOException
	{
		File file = new File("stubs/pic", new File(ex.getRequestURI().getPath()).getName());
		if (file.isFile())
			send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
		else
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(body);
		}
	}
}
