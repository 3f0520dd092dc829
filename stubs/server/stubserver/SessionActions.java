// The campus business server stand-in's answers for the session and "Me" part of the app (see CampusServer):
// the device check by SMS and the phone number a user adds (picture code common/phonecode.jsp, SMS codes),
// the PC web login by QR (admin/toclientscan), the password change (HttpIServiceMgr userInfoUpdate), points
// and the parents linked to a parent's account. The SMS and picture codes it "sends" are kept in the chat
// section of the seed under "codes" ("sms:<phone>", "pic:<device id>"), where a test reads them as the user
// reads the phone; devices that passed the check (a user's "devices"), links and new users are kept in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Random;
import java.util.function.Function;

import javax.imageio.ImageIO;

import static stubserver.CampusServer.fail;
import static stubserver.CampusServer.ok;
import static stubserver.CampusServer.str;

final class SessionActions {

	private final CampusServer server;
	private final JsonObject seed;
	private final JsonObject codes = new JsonObject();
	private final Random random = new Random();

	private SessionActions(CampusServer server) {
		this.server = server;
		this.seed = server.data.getAsJsonObject("chat");
		seed.add("codes", codes);
	}

	static void register(CampusServer server) {
		SessionActions a = new SessionActions(server);
		// a user whose seed says smstype 0 is asked for an SMS check on each device that has not passed it yet
		Function<CampusServer.Req, Object> login = server.handler("toAppLogin.action");
		server.on("toAppLogin.action", r -> {
			Object answer = login.apply(r);
			JsonObject u = server.user(r.get("usercode"));
			if (u != null && answer instanceof JsonObject && ((JsonObject) answer).has("data")) {
				boolean known = has(u, "devices", r.get("deviceid")) || !"0".equals(str(u, "smstype"));
				((JsonObject) answer).getAsJsonObject("data").addProperty("smstype", known ? "1" : "0");
			}
			return answer;
		});
		server.on("getVerificationCodeByUsercode.action", r -> a.smsToUser(server.user(r.get("user.usercode"))));
		server.on("checkVerificationCodeByUsercode.action", r -> {
			JsonObject u = server.user(r.get("user.usercode"));
			if (u == null || !a.smsMatches(str(u, "userphone"), r.get("vcode"))) {
				return fail("短信验证码错误");
			}
			add(u, "devices", r.get("user.extendid"));
			return ok(null, null);
		});
		server.on("phonecode.jsp", a::pictureCode);
		server.on("checkverificationcode.action", r -> {
			String expected = str(a.codes, "pic:" + r.get("user.extendid"));
			if (expected.isEmpty() || !expected.equalsIgnoreCase(r.get("icode"))) {
				return fail("图片验证码错误");
			}
			return a.smsTo(r.get("user.phone"));
		});
		server.on("checkVerificationByCode.action", r -> {
			JsonObject u = server.user(r.get("user.usercode"));
			if (u == null || !a.smsMatches(r.get("user.phone"), r.get("vcode"))) {
				return fail("短信验证码错误");
			}
			u.addProperty("userphone", r.get("user.phone"));
			add(u, "devices", r.get("user.extendid"));
			return ok(null, null);
		});
		server.on("toclientscan.action", a::scanLogin);
		server.onCommand("HttpIServiceMgr", "userInfoUpdate", r -> {
			JsonObject data = JsonParser.parseString(r.get("data")).getAsJsonObject().getAsJsonObject("data");
			JsonObject u = server.caller(r);
			if (u == null || !str(u, "usercode").equals(str(data, "username"))) {
				u = server.user(str(data, "username"));
			}
			return u == null ? fail("用户不存在") : HomeActions.changePassword(server, u, data);
		});
		server.on("get_userpoint.action", r -> a.signedIn(r, a::points));
		server.on("get_pointslist.action", r -> a.signedIn(r, u -> a.pointList(u, r)));
		server.on("getVerificationCode.action", r -> a.signedIn(r, u -> a.smsTo(r.get("user.phone"))));
		server.on("searchuserbyphone.action", r -> a.signedIn(r, u -> a.searchByPhone(u, r)));
		server.on("createautorelateduser.action", r -> a.signedIn(r, u -> {
			for (String code : r.get("user.parentlogincode").split(",")) {
				if (server.user(code.trim()) != null) {
					a.link(u, code.trim());
				}
			}
			return ok(null, null);
		}));
		server.on("getparentidentity.action", r -> a.signedIn(r, u -> ok("userlist", a.seed.getAsJsonArray("parentidentities"))));
		server.on("createrelateduser.action", r -> a.signedIn(r, u -> a.createParent(u, r)));
	}

	private Object signedIn(CampusServer.Req r, Function<JsonObject, Object> then) {
		JsonObject u = server.caller(r);
		return u == null ? fail("未登录") : then.apply(u);
	}

	// ---- codes --------------------------------------------------------------------------------

	private Object smsToUser(JsonObject u) {
		if (u == null || str(u, "userphone").isEmpty()) {
			return fail("该账号未绑定手机号");
		}
		return smsTo(str(u, "userphone"));
	}

	/** "Sends" a 5-digit SMS code to the phone: kept under codes "sms:<phone>". */
	private Object smsTo(String phone) {
		if (!phone.matches("1\\d{10}")) {
			return fail("手机号格式不正确");
		}
		// Always five digits with leading zeros: nextInt giving 42 stores "00042". A new request
		// replaces the phone's earlier code, so only the latest one matches.
		codes.addProperty("sms:" + phone, String.format("%05d", random.nextInt(100000)));
		return ok(null, null);
	}

	private boolean smsMatches(String phone, String code) {
		String expected = str(codes, "sms:" + phone);
		return !expected.isEmpty() && expected.equals(code);
	}

	/** A PNG showing a new 4-character picture code for the device, kept under codes "pic:<device id>". */
	private Object pictureCode(CampusServer.Req r) {
		// The code is digits only, 1000 to 9999, so the case-blind comparison in
		// checkverificationcode makes no difference to it.
		String code = Integer.toString(1000 + random.nextInt(9000));
		codes.addProperty("pic:" + r.get("user.extendid"), code);
		BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 80, 30);
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
		g.drawString(code, 12, 22);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	// ---- PC web login by QR -------------------------------------------------------------------

	/**
	 * user.keywords is the app's scan-login encoding (URL-safe Base64, see the native stand-in) of
	 * {"user.usercode","user.extendid": the QR's code,"user.type": 1 scanned, 2 confirmed}; a confirmation needs
	 * the same user's scan of the same code first; a confirmed code is used up. The codes the platform issued are
	 * the seed's chat section's "pclogins", where their state is kept.
	 */
	private Object scanLogin(CampusServer.Req r) {
		JsonObject k;
		try {
			k = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(r.get("user.keywords")),
					StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (RuntimeException e) {
			return fail("二维码无效");
		}
		JsonObject u = server.caller(r);
		String qr = str(k, "user.extendid");
		JsonObject logins = seed.getAsJsonObject("pclogins");
		// a code the platform's login pages never showed (the seed's, state "issued") is refused
		if (u == null || !str(u, "usercode").equals(str(k, "user.usercode")) || !logins.has(qr)) {
			return fail("二维码无效");
		}
		// a confirmed code has logged its page in: it is used up
		if ("confirmed".equals(str(logins.getAsJsonObject(qr), "state"))) {
			return fail("二维码已使用，请刷新网页二维码");
		}
		if ("2".equals(str(k, "user.type"))) {
			if (!str(logins.getAsJsonObject(qr), "usercode").equals(str(u, "usercode"))) {
				return fail("二维码已失效，请重新扫描");
			}
			logins.getAsJsonObject(qr).addProperty("state", "confirmed");
		} else {
			logins.getAsJsonObject(qr).addProperty("usercode", str(u, "usercode"));
			logins.getAsJsonObject(qr).addProperty("state", "scanned");
		}
		JsonObject answer = CampusServer.obj("ret", "true");
		answer.addProperty("msg", "");
		return answer;
	}

	// ---- points -------------------------------------------------------------------------------

	private JsonObject pointsOf(JsonObject u) {
		JsonObject p = seed.getAsJsonObject("points").getAsJsonObject(str(u, "usercode"));
		return p == null ? new JsonObject() : p;
	}

	private Object points(JsonObject u) {
		JsonObject p = pointsOf(u);
		JsonObject answer = ok(null, null);
		for (String key : new String[] {"totalpoint", "todaypoint", "monthpoint", "monthranking"}) {
			answer.addProperty(key, str(p, key).isEmpty() ? "0" : str(p, key));
		}
		return answer;
	}

	private Object pointList(JsonObject u, CampusServer.Req r) {
		JsonArray all = pointsOf(u).has("list") ? pointsOf(u).getAsJsonArray("list") : new JsonArray();
		int page = Math.max(1, parse(r.get("pageIndex"), 1));
		int size = Math.max(1, parse(r.get("pageSize"), 20));
		JsonArray list = new JsonArray();
		// Pages count from 1: page 2 of size 20 takes items 20 to 39. A page past the end comes
		// back empty, while "total" still gives the whole count.
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			JsonObject p = all.get(i).getAsJsonObject().deepCopy();
			p.addProperty("orgid", str(u, "orgid"));
			p.addProperty("usertype", str(u, "usertype"));
			list.add(p);
		}
		JsonObject answer = ok("pointsList", list);
		answer.addProperty("total", all.size());
		return answer;
	}

	// ---- linked parents -----------------------------------------------------------------------

	private JsonArray linksOf(JsonObject u) {
		JsonObject relations = seed.getAsJsonObject("relations");
		if (!relations.has(str(u, "usercode"))) {
			relations.add(str(u, "usercode"), new JsonArray());
		}
		return relations.getAsJsonArray(str(u, "usercode"));
	}

	private void link(JsonObject u, String code) {
		JsonArray links = linksOf(u);
		for (JsonElement e : links) {
			if (e.getAsString().equals(code)) {
				return;
			}
		}
		links.add(code);
	}

	/** One person as the parent screens read them: himg, nickname, note (phone), notename (role), jid (and totype 1 = linked). */
	private static JsonObject person(JsonObject p, boolean linked) {
		JsonObject o = new JsonObject();
		o.addProperty("himg", str(p, "headphoto"));
		o.addProperty("nickname", str(p, "username"));
		o.addProperty("note", str(p, "userphone"));
		o.addProperty("notename", str(p, "rolename"));
		o.addProperty("jid", str(p, "usercode"));
		o.addProperty("totype", linked ? 1 : 0);
		return o;
	}

	/** The parents linked to a user, as getrelateduser.action lists them (TrainActions adds a parent's children). */
	static JsonArray relatives(CampusServer server, JsonObject u) {
		JsonArray list = new JsonArray();
		JsonArray links = server.data.getAsJsonObject("chat").getAsJsonObject("relations").getAsJsonArray(str(u, "usercode"));
		for (JsonElement e : links == null ? new JsonArray() : links) {
			JsonObject p = server.user(e.getAsString());
			if (p != null) {
				JsonObject o = person(p, true);
				o.addProperty("orgname", str(server.org(p), "orgname"));
				o.addProperty("orgid", str(p, "orgid"));
				list.add(o);
			}
		}
		return list;
	}

	/** type 0: nobody has the phone (a new parent is made); 1: the users who have it; -1: all of them are linked already. */
	private Object searchByPhone(JsonObject u, CampusServer.Req r) {
		String phone = r.get("user.phone");
		if (!smsMatches(phone, r.get("vcode"))) {
			return fail("验证码错误");
		}
		JsonArray list = new JsonArray();
		boolean allLinked = true;
		for (JsonElement e : server.data.getAsJsonArray("users")) {
			JsonObject p = e.getAsJsonObject();
			if (phone.equals(str(p, "userphone")) && !str(p, "usercode").equals(str(u, "usercode"))) {
				boolean linked = has(seed.getAsJsonObject("relations"), str(u, "usercode"), str(p, "usercode"));
				allLinked &= linked;
				list.add(person(p, linked));
			}
		}
		JsonObject answer = ok("userlist", list);
		answer.addProperty("type", list.size() == 0 ? 0 : allLinked ? -1 : 1);
		return answer;
	}

	private Object createParent(JsonObject u, CampusServer.Req r) {
		String phone = r.get("user.phone");
		if (r.get("user.username").isEmpty() || !phone.matches("1\\d{10}")) {
			return fail("请填写完整的家长信息");
		}
		JsonObject p = new JsonObject();
		p.addProperty("usercode", phone);
		String password = r.get("user.password");
		// A value of 32 hex digits is taken as an MD5 already and kept as passwordmd5. Anything
		// else is kept as the plain password.
		p.addProperty(password.matches("[0-9A-Fa-f]{32}") ? "passwordmd5" : "password", password);
		p.addProperty("username", r.get("user.username"));
		p.addProperty("role", "家长");
		p.addProperty("rolename", "家长");
		p.addProperty("userphone", phone);
		p.addProperty("headphoto", r.get("user.headphoto"));
		p.addProperty("orgid", str(u, "orgid"));
		p.addProperty("usertype", "70");
		p.addProperty("job", r.get("user.job"));
		server.data.getAsJsonArray("users").add(p);
		link(u, phone);
		return ok(null, null);
	}

	// ---- helpers ------------------------------------------------------------------------------

	private static boolean has(JsonObject o, String key, String value) {
		if (!o.has(key)) {
			return false;
		}
		for (JsonElement e : o.getAsJsonArray(key)) {
			if (e.getAsString().equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static void add(JsonObject o, String key, String value) {
		if (!o.has(key)) {
			o.add(key, new JsonArray());
		}
		if (!has(o, key, value)) {
			o.getAsJsonArray(key).add(value);
		}
	}

	private static int parse(String text, int otherwise) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
