package com.mx.garrano.homepage;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mx.garrano.AppTest;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import stubserver.Host;

/** Steps of the home-tab job tests: an alarm pushed to the user. */
public abstract class HomeTest extends AppTest {

	/**
	 * The stand-in server pushes the alarm to the user as its chat message (type 301) when it comes in, as the
	 * business server does: the seed's push payload, addressed to the user and encoded the way the app decodes it.
	 */
	protected void pushAlarm(String user, String alarmId) throws Exception {
		pushAlarm(user, alarmId, "301");
	}

	/** The same push as the given message type (300: the message tab's alarm bar). */
	protected void pushAlarm(String user, String alarmId, String type) throws Exception {
		// The seeded alarm with this info_id supplies the push template.
		for (JsonElement e : servers.campus.data.getAsJsonObject("home").getAsJsonArray("alarms")) {
			if (alarmId.equals(e.getAsJsonObject().get("info_id").getAsString())) {
				// Works on a copy so the seed's push stays unencoded for later pushes of the same
				// alarm.
				JsonObject push = e.getAsJsonObject().getAsJsonObject("push").deepCopy();
				push.addProperty("toJID", user);
				push.addProperty("messageType", type);
				// Title and sender are URL-encoded once, textContent twice, matching how the app
				// decodes each field.
				push.addProperty("meaasgeTitle", URLEncoder.encode(push.get("meaasgeTitle").getAsString(), "UTF-8"));
				push.addProperty("fromName", URLEncoder.encode(push.get("fromName").getAsString(), "UTF-8"));
				push.addProperty("textContent", URLEncoder.encode(URLEncoder.encode(push.get("textContent").getAsString(), "UTF-8"), "UTF-8"));
				JsonObject message = new JsonObject();
				message.add("data", push);
				// The id carries host time, so pushing the same alarm again makes a new message.
				servers.xmpp.deliver(user, "alarm", "alarm" + alarmId + Host.now(), "",
						Base64.getUrlEncoder().encodeToString(message.toString().getBytes(StandardCharsets.UTF_8)));
				return;
			}
		}
		throw new AssertionError("no alarm " + alarmId);
	}
}
