/*
 * STAND-IN: a small in-memory replacement for the DPI web service and its storage (upload)
 * server, written from the calls that the LantaNix DPI client makes. It is not the real service:
 * it keeps users, tokens, items and uploaded files in memory, listens on 127.0.0.1 only, and
 * answers the XML that the client's DTOs map. A refused call gets the HTTP status and body that
 * ErrorStatus maps (4xx for a bad key, token, item or parameter); the storage server answers a
 * refused upload with 200 and <error-code>/<error-message>. List pages start at 1.
 *
 * Start: java -cp "target/classes:target/lib/*" stubs/standin/DpiStandIn.java PORT API_KEY
 */
package standin;

import com.lantanix.dpi.dto.ErrorStatus;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Stand-in for the DPI web service and its storage server
 */
public class DpiStandIn
{
	private static final Logger logger = Logger.getLogger(DpiStandIn.class.getSimpleName());

	/** The address clients reach the stand-in at, such as http://127.0.0.1:8080 */
	public final String base;
	private final String apiKey;
	private final HttpServer server;
	private final Map<String, Account> users = new HashMap<String, Account>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, Item> items = new LinkedHashMap<String, Item>();
	private final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
	private final Map<String, StoredFile> tickets = new HashMap<String, StoredFile>();
	private int lastId = 0;

	private static class Account
	{
		String email, password, firstName, lastName;
		boolean active;
	}

	private static class Item
	{
		String id, owner, subject, message, password, verifyIdentity, returnReceipt;
		List<String> recipients;
		List<StoredFile> files = new ArrayList<StoredFile>();
		boolean committed;
		long expires;
	}

	private static class StoredFile
	{
		String id, name;
		Item item;
		byte[] data;
		int downloads;
		StringBuilder tracking = new StringBuilder();
	}

	private DpiStandIn(int port, String apiKey) throws IOException
	{
		this.apiKey = apiKey;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", this::handle);
		server.start();
	}

	/**
	 * Start a stand-in
	 * @param port Port to listen on; 0 picks a free one
	 * @param apiKey The only API key accepted
	 * @return The running stand-in
	 * @throws IOException Thrown when the port can't be bound
	 */
	public static DpiStandIn start(int port, String apiKey) throws IOException
	{
		return new DpiStandIn(port, apiKey);
	}

	/**
	 * Stop listening
	 */
	public void stop()
	{
		server.stop(0);
	}

	/**
	 * Start a stand-in from the command line
	 * @param args The port and the API key
	 * @throws IOException Thrown when the port can't be bound
	 */
	public static void main(String[] args) throws IOException
	{
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.INFO);
		System.out.println("DPI stand-in listening on " + start(Integer.parseInt(args[0]), args[1]).base);
	}

	private synchronized void handle(HttpExchange ex) throws IOException
	{
		// A request in absolute form, as a proxy receives it, has the same path
		String path = ex.getRequestURI().getPath();
		String[] part = path.split("/");
		String method = ex.getRequestMethod();
		String tag = part.length > 4 && !part[4].matches("\\d+") ? part[4] : part.length > 3 ? part[3] : "error";
		try
		{
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/upload/"))
			{
				reply(ex, 200, upload(part[2], ex.getRequestHeaders().getFirst("Content-Type"), body));
				return;
			}
			if (path.startsWith("/files/"))
			{
				StoredFile file = tickets.remove(part[2]);
				ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
				ex.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.data.length);
				if (file != null)
					ex.getResponseBody().write(file.data);
				ex.close();
				return;
			}
			Map<String, String> in = form(ex.getRequestURI().getRawQuery());
			if (method.equals("POST"))
				in.putAll(form(new String(body, StandardCharsets.UTF_8)));
			if (!apiKey.equals(ex.getRequestHeaders().getFirst("X-Api-Key")))
				throw new Exception("Unauthorized: Invalid API key");
			if (path.equals("/dpi/v1/user") && method.equals("POST"))
				reply(ex, 200, newUser(in));
			else if (path.equals("/dpi/v1/auth") && method.equals("POST"))
			{
				Account user = users.get(required(in, "email"));
				if (user == null || !user.password.equals(required(in, "password")))
					throw new Exception("Unauthorized: Invalid login information");
				if (!user.active)
					throw new Exception("Unauthorized: The account is not activated");
				reply(ex, 200, "<auth>" + el("authToken", token(user.email)) + "</auth>");
			}
			else if (path.equals("/dpi/v1/auth/guest") && method.equals("GET"))
				reply(ex, 200, "<guest>" + el("authToken", token(required(in, "email"))) + "</guest>");
			else
			{
				String me = tokens.get(ex.getRequestHeaders().getFirst("X-Auth-Token"));
				if (me == null)
					throw new Exception("Unauthorized: Invalid auth token");
				if (path.startsWith("/dpi/v1/file/download/") && method.equals("GET"))
				{
					ex.getResponseHeaders().set("Location", download(part[5], in.get("password"), me));
					ex.sendResponseHeaders(302, -1);
					ex.close();
				}
				else
					reply(ex, 200, call(method, part, in, me));
			}
		}
		catch (Exception e)
		{
			reply(ex, new ErrorStatus(e, logger).getCode(), ErrorStatus.handleException(e, logger, tag));
		}
	}

	private String call(String method, String[] part, Map<String, String> in, String me)
			throws Exception
	{
		String call = method + " " + String.join("/", Arrays.copyOfRange(part, 3, Math.min(part.length, 5)));
		switch (call)
		{
		case "GET user":
			Account user = users.get(required(in, "email"));
			if (user == null)
				throw new Exception("Bad Request: Unknown user");
			return "<user>" + userFields(user) + "</user>";
		case "POST item/send":
			return send(in, me);
		case "GET item/status":
			String url = required(in, "uploadUrl");
			StoredFile upload = files.get(url.substring(url.lastIndexOf('/') + 1));
			if (upload == null)
				throw new Exception("Bad Request: Unknown upload URL");
			item(upload.item.id, me, true);
			return "<status>" + el("status", upload.data == null ? "waiting" : "received")
					+ el("bytesReceived", upload.data == null ? 0 : upload.data.length) + "</status>";
		case "POST item/commit":
			Item item = item(part[5], me, true);
			for (StoredFile file : item.files)
				if (file.data == null)
					throw new Exception("Bad Request: File " + file.id + " is not uploaded");
			item.committed = true;
			item.expires = expires(required(in, "expiration"));
			return "<commit>" + el("downloadUrl", item.files.isEmpty() ? null
					: "/dpi/v1/file/download/" + item.files.get(0).id) + "</commit>";
		case "GET item/list":
		case "GET item/count":
			List<Item> found = list(in, me);
			if (part[4].equals("count"))
				return "<count>" + el("itemCount", found.size()) + "</count>";
			int length = Integer.parseInt(required(in, "pageLength"));
			int from = Math.min(found.size(), Math.max(0, (Integer.parseInt(required(in, "page")) - 1) * length));
			StringBuilder xml = new StringBuilder("<items>");
			for (Item each : found.subList(from, Math.min(found.size(), from + length)))
				xml.append(itemXml(each, "true".equals(in.get("includeFileInfo")),
						"true".equals(in.get("includeTracking"))));
			return xml.append("</items>").toString();
		case "POST item/expiration":
			Item expiring = item(part[5], me, true);
			expiring.expires = expires(required(in, "expiration"));
			return "<expiration>" + el("status", expiring.expires == 0 ? "never expires"
					: "expires " + Instant.ofEpochMilli(expiring.expires)) + "</expiration>";
		}
		if (part.length == 5 && call.equals("GET item/" + part[4]))
			return itemXml(item(part[4], me, false), true, true);
		if (part.length == 5 && call.equals("DELETE item/" + part[4]))
		{
			Item deleted = item(part[4], me, true);
			items.remove(deleted.id);
			for (StoredFile file : deleted.files)
				files.remove(file.id);
			return "<delete>" + el("status", "deleted") + "</delete>";
		}
		throw new Exception("Bad Request: Unknown call " + call);
	}

	private String newUser(Map<String, String> in) throws Exception
	{
		Account user = new Account();
		user.email = required(in, "email");
		user.password = required(in, "password");
		user.firstName = in.get("firstname");
		user.lastName = in.get("lastname");
		user.active = "true".equals(in.get("autoActivate"));
		if (users.containsKey(user.email))
			throw new Exception("Bad Request: The user " + user.email + " already exists");
		users.put(user.email, user);
		if (user.active)
			return "<autoactivateuser>" + userFields(user) + "</autoactivateuser>";
		return "<add>" + el("status", "waiting for activation") + "</add>";
	}

	private String send(Map<String, String> in, String me) throws Exception
	{
		Item item = new Item();
		item.id = String.valueOf(++lastId);
		item.owner = me;
		item.recipients = Arrays.asList(required(in, "recipients").trim().split("\\s*[,;]\\s*"));
		item.subject = in.get("subject");
		item.message = in.get("message");
		item.password = in.get("password");
		item.verifyIdentity = in.get("verifyIdentity");
		item.returnReceipt = in.get("returnReceipt");
		items.put(item.id, item);
		StringBuilder xml = new StringBuilder("<send>" + el("itemId", item.id));
		for (int i = Integer.parseInt(required(in, "files")); i > 0; i--)
		{
			StoredFile file = new StoredFile();
			file.id = String.valueOf(++lastId);
			file.item = item;
			item.files.add(file);
			files.put(file.id, file);
			xml.append(el("uploadUrl", base + "/upload/" + file.id));
		}
		return xml.append("</send>").toString();
	}

	/**
	 * The storage server: a multipart upload with the fields rcpt, bid, pdf_mark and fname
	 */
	private String upload(String fileId, String contentType, byte[] body)
	{
		StoredFile file = files.get(fileId);
		if (file == null)
			return storageError(1, "Unknown upload URL");
		String boundary = contentType == null ? "" : contentType.replaceFirst(".*boundary=", "");
		String bid = null;
		byte[] data = null;
		String name = null;
		// ISO-8859-1 maps each byte to one char, so the file's bytes come back unchanged
		String all = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
		for (String section : all.split(Pattern.quote("\r\n--" + boundary)))
		{
			int headersEnd = section.indexOf("\r\n\r\n");
			Matcher field = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(section);
			if (headersEnd < 0 || !field.find() || field.start() > headersEnd)
				continue;
			String value = section.substring(headersEnd + 4);
			if (field.group(1).equals("bid"))
				bid = value;
			else if (field.group(1).equals("fname") && field.group(3) != null)
			{
				data = value.getBytes(StandardCharsets.ISO_8859_1);
				name = field.group(3).substring(field.group(3).replace('\\', '/').lastIndexOf('/') + 1);
			}
		}
		if (!file.item.id.equals(bid))
			return storageError(2, "The upload URL does not belong to item " + bid);
		if (data == null)
			return storageError(3, "No file was uploaded");
		file.data = data;
		file.name = name;
		return "<upload>" + el("fileId", file.id) + el("bytesReceived", data.length) + "</upload>";
	}

	private String download(String fileId, String password, String me) throws Exception
	{
		StoredFile file = files.get(fileId);
		if (file == null || !file.item.committed)
			throw new Exception("Bad Request: Unknown file " + fileId);
		if (expired(file.item))
			throw new Exception("Forbidden: The item has expired");
		if (file.item.password != null && !file.item.password.equals(password))
			throw new Exception("Unauthorized: Wrong password");
		file.downloads++;
		file.tracking.append("<tracking>" + el("email", me) + el("when", Instant.now()) + "</tracking>");
		String ticket = UUID.randomUUID().toString();
		tickets.put(ticket, file);
		return base + "/files/" + ticket + "/" + URLEncoder.encode(file.name, StandardCharsets.UTF_8);
	}

	private List<Item> list(Map<String, String> in, String me) throws Exception
	{
		boolean sent = "true".equals(required(in, "sentItems"));
		String filter = required(in, "filter");
		if (!Arrays.asList("all", "expired", "unexpired").contains(filter))
			throw new Exception("Bad Request: Unknown filter " + filter);
		List<Item> found = new ArrayList<Item>();
		for (Item item : items.values())
			if (item.committed && (sent ? item.owner.equals(me) : item.recipients.contains(me))
					&& (filter.equals("all") || filter.equals("expired") == expired(item)))
				found.add(item);
		return found;
	}

	private Item item(String id, String me, boolean ownerOnly) throws Exception
	{
		Item item = items.get(id);
		if (item == null)
			throw new Exception("Bad Request: Unknown item " + id);
		if (!item.owner.equals(me) && (ownerOnly || !item.recipients.contains(me)))
			throw new Exception("Forbidden: Item " + id + " is not yours");
		return item;
	}

	private String itemXml(Item item, boolean fileInfo, boolean tracking)
	{
		StringBuilder xml = new StringBuilder("<item>" + el("itemId", item.id)
				+ el("subject", item.subject) + el("message", item.message));
		for (StoredFile file : fileInfo ? item.files : new ArrayList<StoredFile>())
			xml.append("<file>" + el("id", file.id) + el("name", file.name) + el("downloads", file.downloads)
					+ el("passwordProtect", item.password != null) + el("returnReceipt", item.returnReceipt)
					+ el("size", file.data == null ? 0 : file.data.length) + el("verifyIdentity", item.verifyIdentity)
					+ (tracking ? file.tracking : "") + el("downloadUrl", "/v2/file/download/" + file.id) + "</file>");
		return xml.append("</item>").toString();
	}

	private String token(String email)
	{
		String token = UUID.randomUUID().toString();
		tokens.put(token, email);
		return token;
	}

	private static long expires(String seconds)
	{
		long value = Long.parseLong(seconds);
		return value == 0 ? 0 : System.currentTimeMillis() + value * 1000;
	}

	private static boolean expired(Item item)
	{
		return item.expires != 0 && item.expires <= System.currentTimeMillis();
	}

	private static String userFields(Account user)
	{
		return el("email", user.email) + el("firstName", user.firstName) + el("lastName", user.lastName);
	}

	private static String storageError(int code, String message)
	{
		return "<upload>" + el("error-code", code) + el("error-message", message) + "</upload>";
	}

	private static String required(Map<String, String> in, String name) throws Exception
	{
		String value = in.get(name);
		if (value == null || value.trim().isEmpty())
			throw new Exception("Bad Request: Missing " + name);
		return value;
	}

	private static String el(String name, Object value)
	{
		if (value == null)
			return "";
		return "<" + name + ">" + String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;") + "</" + name + ">";
	}

	private static Map<String, String> form(String text)
	{
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : text == null ? new String[0] : text.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return values;
	}

	private static void reply(HttpExchange ex, int code, String xml) throws IOException
	{
		byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml");
		ex.sendResponseHeaders(code, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
