package com.mx.garrano.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.mx.garrano.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.CampusServer;
import stubserver.Host;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends SignedInTest {

	private ActivityController<ChatActivity> chat;

	private Host openChat(String jid, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("ID", jid);
		intent.putExtra("NAME", name);
		chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		return new Host(chat);
	}

	/** Leaves the chat screen, as a person does (the app keeps the open chat's id until then). */
	@After
	public void leaveChat() {
		if (chat != null) {
			chat.pause().stop().destroy();
		}
	}

	@Test
	public void aSentTextReachesTheAddressee() throws Exception {
		try (RawXmppClient principal = new RawXmppClient("principal01", "Abc12345")) {
			Host host = openChat("principal01", "李校长");
			((EditText) host.current().findViewById(R.id.content)).setText("下午三点开安全会");
			host.current().findViewById(R.id.send).performClick();
			String body = null;
			long end = System.currentTimeMillis() + 15000;
			while (body == null && System.currentTimeMillis() < end) {
				host.run(200);
				body = principal.body();
			}
			assertTrue("nothing reached principal01", body != null);
			String json = new String(Base64.getUrlDecoder().decode(body), StandardCharsets.UTF_8);
			assertTrue(json, URLDecoder.decode(json, "UTF-8").contains("下午三点开安全会"));
			assertTrue(json, json.contains("\"fromJID\":\"teacher01\""));
			assertTrue(host.texts().toString(), runUntilShown(host, "下午三点开安全会", 5000));
		}
	}

	@Test
	public void anIncomingTextShowsInTheConversation() throws Exception {
		String json = "{\"data\":{\"messageType\":1,\"toJID\":\"teacher01\",\"totype\":2,\"toName\":\""
				+ URLEncoder.encode("王老师", "UTF-8") + "\",\"toImageURL\":\"\",\"fromJID\":\"principal01\",\"fromName\":\""
				+ URLEncoder.encode("李校长", "UTF-8") + "\",\"fromImageURL\":\"\",\"meaasgeTitle\":\"\",\"textContent\":\""
				+ URLEncoder.encode("明早八点到校门口值班", "UTF-8") + "\",\"imgContent\":\"\",\"audioContent\":\"\","
				+ "\"audioLong\":\"0\",\"notifyUrl\":\"\",\"messageid\":\"\",\"level\":0}}";
		servers.xmpp.deliver("teacher01", "principal01", "incoming0001", "李校长:明早八点到校门口值班",
				Base64.getUrlEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
		Host host = openChat("principal01", "李校长");
		long end = System.currentTimeMillis() + 10000;
		while (!host.texts().contains("明早八点到校门口值班") && System.currentTimeMillis() < end) {
			host.run(200);
		}
		assertTrue(host.texts().toString(), host.texts().contains("明早八点到校门口值班"));
	}

	/** The other side: a bare XMPP client session (SASL PLAIN, bind) that keeps what it receives. */
	private static class RawXmppClient implements AutoCloseable {
		private final Socket socket;
		private final StringBuffer received = new StringBuffer();

		RawXmppClient(String user, String password) throws Exception {
			socket = new Socket("127.0.0.1", 5222);
			OutputStream out = socket.getOutputStream();
			InputStream in = socket.getInputStream();
			Thread reader = new Thread(() -> {
				byte[] buffer = new byte[8192];
				try {
					for (int n; (n = in.read(buffer)) > 0; ) {
						received.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
					}
				} catch (Exception e) {
					// closed
				}
			});
			reader.setDaemon(true);
			reader.start();
			String open = "<stream:stream to='127.0.0.1' xmlns='jabber:client' "
					+ "xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>";
			write(out, open);
			await("</stream:features>", 1);
			String auth = Base64.getEncoder().encodeToString(("\0" + user + "\0" + CampusServer.md5(password))
					.getBytes(StandardCharsets.UTF_8));
			write(out, "<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>" + auth + "</auth>");
			await("<success", 1);
			write(out, open);
			await("</stream:features>", 2);
			write(out, "<iq type='set' id='bind1'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>test</resource></bind></iq>");
			await("</iq>", 1);
		}

		private static void write(OutputStream out, String xml) throws Exception {
			out.write(xml.getBytes(StandardCharsets.UTF_8));
			out.flush();
		}

		private void await(String mark, int count) throws InterruptedException {
			long end = System.currentTimeMillis() + 5000;
			while (received.toString().split(Pattern.quote(mark), -1).length - 1 < count) {
				if (System.currentTimeMillis() > end) {
					throw new IllegalStateException("no " + mark + " in " + received);
				}
				Thread.sleep(20);
			}
		}

		/** The body of the first chat message received, or null. */
		String body() {
			Matcher m = Pattern.compile("<message[^>]*>.*?<body>([^<]*)</body>", Pattern.DOTALL).matcher(received);
			return m.find() ? m.group(1) : null;
		}

		@Override
		public void close() throws Exception {
			socket.close();
		}
	}
}
