// Stand-in for the campus business server (the usercenter "*.action" endpoints, HttpIServiceMgr commands,
// the message server's upload "do.php?q=addfile" and the resource server). A small in-process HTTP server
// (NanoHTTPD, which takes the app's "//admin/..." paths as they come) on 127.0.0.1 that keeps in memory what the app sends and answers from it,
// seeded from stubs/data/campus-seed.json (users with their passwords, organisation, menu items, devices).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CampusServer {

	/** One request as the handlers see it: the form, query and multipart fields, and uploaded files. */
	public static class Req {
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, byte[]> files = new LinkedHashMap<>();

		Req(String path) {
			this.path = path;
		}

		public String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	/** The size suffix the app adds to a picture's address (Tools.getSmallImageUrl, getDisplaySmallImageUrl, News …). */
	private static final Pattern SIZE = Pattern.compile("(.+)_\\d+(x\\d*)?");
	private final Gson gson = new Gson();
	private final Map<String, Function<Req, Object>> actions = new HashMap<>();
	private final Map<String, Function<Req, Object>> commands = new HashMap<>();
	private final Map<String, byte[]> stored = new ConcurrentHashMap<>();
	private final Map<String, String> tokens = new ConcurrentHashMap<>();
	private NanoHTTPD http;
	private String base;
	private String mqttUrl = "";
	private String xmppHost = "127.0.0.1";
	public final JsonObject data;
	/** The XMPP stand-in, for the pushes the business server sends (set by Servers once both run). */
	XmppServer xmpp;

	public CampusServer() {
		try (InputStream in = CampusServer.class.getResourceAsStream("/campus-seed.json")) {
			data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// the seed's pictures (face photos, a past track's map …): plain images in the format their names give
		for (JsonElement picture : data.getAsJsonArray("pictures")) {
			stored.put("/" + picture.getAsString(), plainImage(picture.getAsString()));
		}
		actions.put("get_position.action", this::getPosition);
		actions.put("toAppLogin.action", this::login);
		actions.put("getUserAPPModelInfo.action", this::appModules);
		actions.put("getSchoolDeviceInfo.action", this::schoolDevice);
		actions.put("getSystime.action", r -> obj("systime", String.valueOf(System.currentTimeMillis())));
		actions.put("getIndexTop.action", r -> withUser(r, u -> ok("itemlist", data.getAsJsonArray("top"))));
		actions.put("getIndexFocus.action", this::focus);
		actions.put("getIndexContent.action", r -> withUser(r, u -> ok("itemlist", data.getAsJsonArray("hot"))));
		actions.put("getpendingworklist.action", r -> withUser(r, u -> {
			JsonObject work = new JsonObject();
			work.addProperty("url", "");
			work.add("worklist", new JsonArray());
			return ok("data", work);
		}));
		actions.put("regphone.action", r -> ok(null, null));
		actions.put("do.php", this::upload);
	}

	/** Adds or replaces the handler of one action (the last path segment, e.g. "get_notice.action"). */
	public void on(String action, Function<Req, Object> handler) {
		actions.put(action, handler);
	}

	/**
	 * Adds the handler of one command of an action that carries several, named in its "data" JSON by "command"
	 * (HttpIServiceMgr) or "serviceCode" (iphoneServlet.do); other commands go to the action's own handler.
	 */
	public void onCommand(String action, String command, Function<Req, Object> handler) {
		commands.put(action + "#" + command, handler);
	}

	/** The handler registered for an action so far (null if none), e.g. to pass on commands another area answers. */
	public Function<Req, Object> handler(String action) {
		return actions.get(action);
	}

	public CampusServer start(int port) throws IOException {
		http = new NanoHTTPD("127.0.0.1", port) {
			@Override
			public Response serve(IHTTPSession session) {
				try {
					return handle(session);
				} catch (IOException e) {
					return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", e.toString());
				}
			}
		};
		http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		base = "http://127.0.0.1:" + http.getListeningPort() + "/";
		return this;
	}

	public void setMqttUrl(String mqttUrl) {
		this.mqttUrl = mqttUrl;
	}

	public void setXmppHost(String xmppHost) {
		this.xmppHost = xmppHost;
	}

	/** The usercenter address, ending in "/". */
	public String url() {
		return base;
	}

	public void stop() {
		if (http != null) {
			http.stop();
		}
	}

	private NanoHTTPD.Response handle(NanoHTTPD.IHTTPSession session) throws IOException {
		String path = session.getUri();
		Req req = new Req(path);
		// the query fields of this request (NanoHTTPD keeps the last query string across keep-alive requests)
		for (Map.Entry<String, java.util.List<String>> field : session.getParameters().entrySet()) {
			String value = field.getValue().isEmpty() ? null : field.getValue().get(0);
			req.params.put(field.getKey(), value == null ? "" : value);
		}
		String length = session.getHeaders().get("content-length");
		byte[] body = length == null ? new byte[0] : session.getInputStream().readNBytes(Integer.parseInt(length));
		String type = session.getHeaders().get("content-type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), req);
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), req);
		}
		String action = path.substring(path.lastIndexOf('/') + 1);
		byte[] file = stored.get(path);
		Matcher size = SIZE.matcher(path);
		if (file == null && size.matches()) {
			file = stored.get(size.group(1)); // a picture asked in a size (<path>_120, _200, _700x, _160x120 …): the picture
		}
		int status = 200;
		byte[] out;
		if (file != null) {
			out = file;
		} else if (actions.containsKey(action) || commands.containsKey(action + "#" + commandOf(req))) {
			Object answer = commands.getOrDefault(action + "#" + commandOf(req), actions.get(action)).apply(req);
			out = answer instanceof byte[] ? (byte[]) answer
					: (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
		} else {
			status = 404;
			out = gson.toJson(fail("unknown action " + action)).getBytes(StandardCharsets.UTF_8);
		}
		return NanoHTTPD.newFixedLengthResponse(status == 200 ? NanoHTTPD.Response.Status.OK : NanoHTTPD.Response.Status.NOT_FOUND,
				file != null ? "application/octet-stream" : out.length > 0 && out[0] == '<' ? "text/html;charset=UTF-8" : "text/plain;charset=UTF-8", new ByteArrayInputStream(out), out.length);
	}

	/** The command a request's "data" JSON names ("command" or "serviceCode"), or "" if none. */
	private static String commandOf(Req req) {
		try {
			JsonObject data = JsonParser.parseString(req.get("data")).getAsJsonObject();
			return !str(data, "command").isEmpty() ? str(data, "command") : str(data, "serviceCode");
		} catch (RuntimeException e) {
			return "";
		}
	}

	// ---- login -------------------------------------------------------------------------------

	private Object getPosition(Req r) {
		String code = r.get("userCode");
		JsonArray list = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			if (code.equals(str(u, "usercode")) || (!code.isEmpty() && code.equals(str(u, "userphone")))) {
				JsonObject item = new JsonObject();
				for (String key : new String[] {"usercode", "username", "role", "userphone", "headphoto"}) {
					item.addProperty(key, str(u, key));
				}
				item.addProperty("orgname", str(org(u), "orgname"));
				JsonObject servers = new JsonObject();
				servers.addProperty("message", "http://" + xmppHost + ":" + http.getListeningPort() + "/");
				servers.addProperty("usercenter", base);
				servers.addProperty("RMS", base + "rms/");
				servers.addProperty("question", base);
				servers.addProperty("mqttTcp", mqttUrl);
				item.add("list", servers);
				list.add(item);
			}
		}
		if (list.size() == 0) {
			JsonObject answer = fail("用户名不存在");
			answer.addProperty("loadflag", "1");
			return answer;
		}
		return ok("userlist", list);
	}

	private Object login(Req r) {
		JsonObject u = user(r.get("usercode"));
		if (u == null || !passwordMd5(u).equals(r.get("password").toUpperCase())) {
			return fail("用户名或密码错误");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, str(u, "usercode"));
		JsonObject org = org(u);
		JsonObject d = new JsonObject();
		d.addProperty("token", token);
		d.addProperty("orgid", str(org, "orgid"));
		d.addProperty("orgname", str(org, "orgname"));
		d.addProperty("areaname", str(org, "areaname"));
		d.addProperty("mobilenum", str(u, "userphone"));
		for (String key : new String[] {"agenttype", "rolename", "username", "usercode", "usertype", "admintype",
				"smstype", "passwordtype", "devicetype", "headphoto", "signature", "number"}) {
			d.addProperty(key, str(u, key));
		}
		d.addProperty("upgradeflag", "0");
		return ok("data", d);
	}

	/** The user a request speaks for: by its token, else by the user code it sends. */
	public JsonObject caller(Req r) {
		String code = tokens.get(r.get("token"));
		if (code == null) {
			code = !r.get("usercode").isEmpty() ? r.get("usercode") : r.get("user.usercode");
		}
		return user(code);
	}

	private Object withUser(Req r, Function<JsonObject, Object> then) {
		JsonObject u = caller(r);
		return u == null ? fail("未登录") : then.apply(u);
	}

	/**
	 * The user's apps in two groups, as the seed holds them: 常用 (mylist) is the codes the user saved last
	 * (saveMyModuleList, data.home.mymodules.<usercode>), else the seed's mylist; 全部应用 (all) is every module
	 * of the seed that the user's type may have (data.moduletypes names the types of the modules whose screens
	 * take only some), each marked module_ismine when it is in 常用, so that "+" can add it back.
	 */
	private Object appModules(Req r) {
		return withUser(r, u -> {
			JsonObject types = data.getAsJsonObject("moduletypes");
			Map<String, JsonObject> catalogue = new LinkedHashMap<>();
			JsonObject mylist = null;
			JsonObject all = null;
			for (JsonElement g : data.getAsJsonArray("modules")) {
				JsonObject group = g.getAsJsonObject();
				if ("mylist".equals(str(group, "module_typecode"))) {
					mylist = group;
				} else {
					all = group;
				}
				for (JsonElement e : group.getAsJsonArray("list")) {
					String code = str(e.getAsJsonObject(), "module_code");
					JsonArray allowed = types.getAsJsonArray(code);
					if (allowed == null || allowed.contains(new JsonPrimitive(str(u, "usertype")))) {
						catalogue.putIfAbsent(code, e.getAsJsonObject());
					}
				}
			}
			JsonObject home = data.getAsJsonObject("home");
			JsonArray saved = home.has("mymodules") ? home.getAsJsonObject("mymodules").getAsJsonArray(str(u, "usercode")) : null;
			List<String> mine = new ArrayList<>();
			for (JsonElement e : saved != null ? saved : mylist.getAsJsonArray("list")) {
				String code = e.isJsonObject() ? str(e.getAsJsonObject(), "module_code") : e.getAsString();
				if (catalogue.containsKey(code) && !mine.contains(code)) {
					mine.add(code);
				}
			}
			JsonArray myModules = new JsonArray();
			for (String code : mine) {
				myModules.add(module(catalogue.get(code), myModules.size(), true));
			}
			JsonArray allModules = new JsonArray();
			for (Map.Entry<String, JsonObject> m : catalogue.entrySet()) {
				allModules.add(module(m.getValue(), allModules.size(), mine.contains(m.getKey())));
			}
			JsonArray groups = new JsonArray();
			groups.add(group(mylist, myModules));
			groups.add(group(all, allModules));
			JsonObject d = new JsonObject();
			d.add("modulelist", groups);
			d.add("shortcutlist", data.getAsJsonArray("shortcuts"));
			return ok("data", d);
		});
	}

	private static JsonObject module(JsonObject seed, int index, boolean mine) {
		JsonObject m = seed.deepCopy();
		m.addProperty("module_index", String.valueOf(index + 1));
		m.addProperty("module_ismine", mine ? 1 : 0);
		return m;
	}

	private static JsonObject group(JsonObject seed, JsonArray list) {
		JsonObject g = seed.deepCopy();
		g.add("list", list);
		return g;
	}

	private Object schoolDevice(Req r) {
		return withUser(r, u -> {
			JsonObject devices = data.getAsJsonObject("devices");
			JsonElement d = devices.get(str(u, "orgid"));
			if (d == null) {
				JsonObject none = new JsonObject();
				none.addProperty("deviceboundstate", "0");
				return ok("data", none);
			}
			return ok("data", d);
		});
	}

	private Object focus(Req r) {
		return withUser(r, u -> {
			JsonObject answer = ok("searchlist", data.getAsJsonArray("focusfilters"));
			JsonArray items = new JsonArray();
			String type = r.get("type");
			for (JsonElement e : data.getAsJsonArray("focus")) {
				if (type.isEmpty() || type.equals(str(e.getAsJsonObject(), "itemtype"))) {
					items.add(e);
				}
			}
			answer.add("itemlist", items);
			return answer;
		});
	}

	// ---- files ---------------------------------------------------------------------------------

	private Object upload(Req r) {
		if (r.files.isEmpty()) {
			return fail("no file");
		}
		Map.Entry<String, byte[]> file = r.files.entrySet().iterator().next();
		String name = file.getKey();
		String path = "/files/" + UUID.randomUUID().toString().replace("-", "")
				+ (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
		stored.put(path, file.getValue());
		JsonObject answer = obj("ret", "true");
		answer.addProperty("url", base.substring(0, base.length() - 1) + path);
		return answer;
	}

	/** A plain 160×120 picture of one colour, as a JPEG or PNG after the name's extension. */
	private static byte[] plainImage(String name) {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(160, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(new java.awt.Color(0x8FA8C0));
		g.fillRect(0, 0, 160, 120);
		g.dispose();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		try {
			javax.imageio.ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	// ---- helpers -------------------------------------------------------------------------------

	public JsonObject user(String code) {
		for (JsonElement e : data.getAsJsonArray("users")) {
			if (str(e.getAsJsonObject(), "usercode").equals(code)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	public JsonObject org(JsonObject user) {
		for (JsonElement e : data.getAsJsonArray("orgs")) {
			if (str(e.getAsJsonObject(), "orgid").equals(str(user, "orgid"))) {
				return e.getAsJsonObject();
			}
		}
		return new JsonObject();
	}

	/** The user's password as the app sends it (upper-case MD5): the one changed last (userInfoUpdate), else the seed's. */
	public static String passwordMd5(JsonObject user) {
		return !str(user, "passwordmd5").isEmpty() ? str(user, "passwordmd5") : md5(str(user, "password"));
	}

	public static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	public static JsonObject obj(String key, String value) {
		JsonObject o = new JsonObject();
		o.addProperty(key, value);
		return o;
	}

	public static JsonObject ok(String key, JsonElement value) {
		JsonObject o = new JsonObject();
		o.addProperty("ret", true);
		if (key != null) {
			o.add(key, value);
		}
		return o;
	}

	public static JsonObject fail(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("ret", false);
		o.addProperty("msg", msg);
		o.addProperty("message", msg);
		return o;
	}

	/** Upper-case MD5 hex: the password encoding the app sends (native julongPasswordEncoding). */
	public static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}


	private static void parseForm(String form, Req req) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			req.params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Req req) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = part.substring(0, headEnd);
			String content = part.substring(headEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (!name.find()) {
				continue;
			}
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (file.find()) {
				req.files.put(file.group(1), bytes);
			} else {
				req.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}
}
