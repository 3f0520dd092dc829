package com.mx.garrano.session;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.CampusServer;
import stubserver.Host;

/**
 * The other side of a chat: a bare XMPP client of another user on the stand-in (SASL PLAIN, bind), which sends
 * messages as the app does ({"data":{...}} in the app's encoding) and keeps what it receives.
 */
class XmppPeer implements AutoCloseable {
	private final String user;
	private final String name;
	private final Socket socket;
	private final OutputStream out;
	/**
	 * StringBuffer, because the reader thread appends while the test thread reads.
	 */
	private final StringBuffer received = new StringBuffer();

	XmppPeer(String user, String name) throws Exception {
		this(user, name, "peer");
	}

	XmppPeer(String user, String name, String resource) throws Exception {
		this.user = user;
		this.name = name;
		socket = new Socket("127.0.0.1", 5222);
		out = socket.getOutputStream();
		InputStream in = socket.getInputStream();
		Thread reader = new Thread(() -> {
			byte[] buffer = new byte[8192];
			try {
				// read returns -1 at end of stream, and never 0 with a non-empty buffer.
				for (int n; (n = in.read(buffer)) > 0; ) {
					received.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
				}
			} catch (Exception e) {
				// closed
			}
		});
		// A daemon thread, so an unclosed peer never keeps the JVM alive.
		reader.setDaemon(true);
		reader.start();
		String open = "<stream:stream to='127.0.0.1' xmlns='jabber:client' "
				+ "xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>";
		write(open);
		await("</stream:features>", 1);
		// SASL PLAIN with an empty authzid, then the user, then the MD5 of Abc12345, separated by
		// NULs.
		String auth = Base64.getEncoder().encodeToString(("\0" + user + "\0" + CampusServer.md5("Abc12345"))
				.getBytes(StandardCharsets.UTF_8));
		write("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>" + auth + "</auth>");
		await("<success", 1);
		// After SASL success the stream is opened again, as XMPP requires.
		write(open);
		// Marks are counted over everything received, so the second features block needs 2.
		await("</stream:features>", 2);
		write("<iq type='set' id='bind1'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>" + resource
				+ "</resource></bind></iq>");
		await("</iq>", 1);
	}

	/** Sends a message of the given type to the address (a user, or "*" + a group), as the app sends it. */
	void send(String to, int messageType, int totype, String text) throws Exception {
		// Only fromName and textContent are URL-encoded; bodies() URL-decodes the whole JSON back.
		String json = "{\"data\":{\"messageType\":" + messageType + ",\"toJID\":\"" + to + "\",\"totype\":" + totype
				+ ",\"toName\":\"\",\"toImageURL\":\"\",\"fromJID\":\"" + user + "\",\"fromName\":\"" + enc(name)
				+ "\",\"fromImageURL\":\"\",\"meaasgeTitle\":\"\",\"textContent\":\"" + enc(text)
				+ "\",\"imgContent\":\"\",\"audioContent\":\"\",\"audioLong\":\"0\",\"notifyUrl\":\"\",\"messageid\":\"\","
				+ "\"level\":2,\"messageDate\":\"" + Host.now() + "\",\"appointJids\":\"\"}}";
		// The body is URL-safe Base64 of the JSON; the id is a random UUID without hyphens.
		write("<message type='chat' to='" + to + "@127.0.0.1' id='" + UUID.randomUUID().toString().replace("-", "")
				+ "'><subject>" + name + ":" + text + "</subject><body>"
				+ Base64.getUrlEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)) + "</body></message>");
	}

	/** Runs the app (max 80 s) until a received message's decoded body holds the text; returns that body, or null. */
	String awaitBody(Host host, String text) throws Exception {
		long end = Host.now() + 80000;
		while (Host.now() < end) {
			for (String body : bodies()) {
				if (body.contains(text)) {
					return body;
				}
			}
			host.run(100);
		}
		return null;
	}

	/** The bodies received so far, decoded (the app's encoding, then URL decoding of the text fields). */
	List<String> bodies() throws Exception {
		List<String> out = new ArrayList<>();
		// A reluctant match per message; Base64 holds no <, so [^<]* takes the whole body.
		Matcher m = Pattern.compile("<message[^>]*>.*?<body>([^<]*)</body>", Pattern.DOTALL).matcher(received);
		while (m.find()) {
			String json = new String(Base64.getUrlDecoder().decode(m.group(1)), StandardCharsets.UTF_8);
			out.add(URLDecoder.decode(json, "UTF-8"));
		}
		return out;
	}

	/** Whether the stand-in ended this session (a stream error such as a login conflict). */
	boolean endedWith(String condition) {
		return received.toString().contains("<" + condition);
	}

	private static String enc(String text) throws Exception {
		return URLEncoder.encode(text, "UTF-8");
	}

	private void write(String xml) throws Exception {
		out.write(xml.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	private void await(String mark, int count) throws InterruptedException {
		long end = Host.now() + 20000;
		// With limit -1, split keeps trailing empty pieces, so pieces minus one is the number of
		// marks.
		while (received.toString().split(Pattern.quote(mark), -1).length - 1 < count) {
			if (Host.now() > end) {
				throw new IllegalStateException("no " + mark + " in " + received);
			}
			// A real sleep, not host.run: the app is not run while the peer connects.
			Thread.sleep(20);
		}
	}

	@Override
	public void close() throws Exception {
		socket.close();
	}
}
