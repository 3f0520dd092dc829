// Stand-in for the app's XMPP message server (plain TCP, no TLS, as ConnectManager configures it): stream
// set-up, SASL PLAIN against the campus users' encoded passwords, resource binding (a second login on the same
// resource ends the first session with a "conflict" stream error), session, ping, presence, and chat messages
// routed to the addressee's open sessions with the <study><stamp> element that the app requires on every
// delivered message; messages to "*<group>" or "#<id>" go to the group's members (see recipients), a post to a
// subscription account in the form its followers get it (see forms). Every routed message, and every group message
// the campus server sends (keep: a plan's chat), is archived and the app's history query (urn:xmpp:mam:0) is
// answered from the archive as chat messages carrying <result xmlns='urn:xmpp:mam:0'> (<history>, <msg_id>), then a
// <fin xmlns='urn:xmpp:mam:0'> message; a group's history holds what its members sent to it.
// A small one-class server on 127.0.0.1; what a served XMPP server would do beyond this the app does not use.
package stubserver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;

public class XmppServer {

	private final String domain;
	/** user code -> the encoded password (upper-case MD5 hex) it logs in with. */
	private final Function<String, String> passwords;
	private final Map<String, List<Session>> sessions = new ConcurrentHashMap<>();
	/** Each routed chat message: from and to (user codes, or the "*"/"#" address as sent), id, body, time. */
	private final List<String[]> archive = new CopyOnWriteArrayList<>();
	/** The user codes a "*<group>" or "#<id>" address stands for. */
	private Function<String, Set<String>> recipients = id -> Set.of(id.substring(1));
	/** The body a message to the address is delivered and kept with (address, body as sent). */
	private BiFunction<String, String, String> forms = (to, body) -> body;
	private ServerSocket server;

	public XmppServer(String domain, Function<String, String> passwords) {
		this.domain = domain;
		this.passwords = passwords;
	}

	public XmppServer start(int port) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Session s = new Session(server.accept());
					Thread t = new Thread(s::run, "xmpp-session");
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "xmpp-accept");
		accept.setDaemon(true);
		accept.start();
		return this;
	}

	public void stop() throws IOException {
		server.close();
		for (List<Session> list : sessions.values()) {
			for (Session s : list) {
				s.close();
			}
		}
	}

	/** Whether the user has a logged-in, bound session now. */
	public boolean isOnline(String user) {
		List<Session> list = sessions.get(user);
		return list != null && !list.isEmpty();
	}

	/** Who gets messages sent to "*<group>" / "#<id>" (the campus server's groups and books). */
	public XmppServer recipients(Function<String, Set<String>> recipients) {
		this.recipients = recipients;
		return this;
	}

	/** How a message to an address reaches its recipients (a subscription account's post, see ChatActions.post). */
	public XmppServer forms(BiFunction<String, String, String> forms) {
		this.forms = forms;
		return this;
	}

	/** Adds a message that was delivered before (the seed's archive); date "yyyy-MM-dd HH:mm:ss", local time. */
	public void archive(String from, String to, String id, String body, String date) {
		archive.add(new String[] {from, to, id, body, String.valueOf(parseStamp(date))});
	}

	/** Keeps a message the campus server sent to a group address ("*<id>", e.g. a plan's chat) now, for the history. */
	public void keep(String from, String to, String id, String body) {
		archive.add(new String[] {from, to, id, body, String.valueOf(System.currentTimeMillis())});
	}

	/** A "yyyy-MM-dd HH:mm:ss" (or ...T...Z, as the app writes its query times) local time, in milliseconds. */
	static long parseStamp(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date.replace("T", " ").replace("Z", "")).getTime();
		} catch (java.text.ParseException e) {
			return System.currentTimeMillis();
		}
	}

	/** Delivers a message stanza to every open session of the user, adding the stamp the app requires. */
	public void deliver(String user, String from, String id, String subject, String body) {
		// Every delivery is rebuilt here as type 'chat' carrying only the subject, body and stamp,
		// with a bare sender address. An XMPP server instead forwards the stanza as the sender
		// wrote it, keeping its type, other child elements and the sender's full JID.
		String xml = "<message type='chat' to='" + user + "@" + domain + "' from='" + from + "@" + domain + "' id='"
				+ esc(id) + "'>" + (subject == null ? "" : "<subject>" + esc(subject) + "</subject>") + "<body>"
				+ esc(body) + "</body>" + stamp() + "</message>";
		for (Session s : sessions.getOrDefault(user, List.of())) {
			s.send(xml);
		}
	}

	private static String stamp() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return "<study xmlns=''><stamp>" + f.format(new Date()) + "</stamp></study>";
	}

	/**
	 * The history query: the archived messages between the user and the "with" jid (or, for a group address, sent
	 * to the group the user is in) from "start" and before "end", the last "max" of them oldest first, each as a
	 * chat message the app reads, then the closing <fin> message.
	 */
	private void history(Session s, String id, String xml) {
		String with = field(xml, "with");
		// the local part: a plan's group ("*ya001@group.<host>") holds an "@" of its own
		with = with.endsWith("@" + domain) ? with.substring(0, with.length() - domain.length() - 1)
				: with.contains("@") ? with.substring(0, with.indexOf('@')) : with;
		boolean group = with.startsWith("*") || with.startsWith("#");
		boolean member = group && recipients.apply(with).contains(s.user);
		String start = field(xml, "start");
		long after = start.isEmpty() ? 0 : parseStamp(start);
		String end = field(xml, "end");
		long before = end.isEmpty() ? Long.MAX_VALUE : parseStamp(end);
		java.util.regex.Matcher max = java.util.regex.Pattern.compile("<max>(\\d+)</max>").matcher(xml);
		int limit = max.find() ? Integer.parseInt(max.group(1)) : 50;
		List<String[]> hits = new ArrayList<>();
		for (String[] m : archive) {
			boolean between = m[0].equals(s.user) && m[1].equals(with) || m[0].equals(with) && m[1].equals(s.user)
					|| member && m[1].equals(with);
			if (between && Long.parseLong(m[4]) >= after && Long.parseLong(m[4]) < before) {
				hits.add(m);
			}
		}
		hits.sort((a, b) -> Long.compare(Long.parseLong(a[4]), Long.parseLong(b[4])));
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		for (String[] m : hits.subList(Math.max(0, hits.size() - limit), hits.size())) {
			s.send("<message type='chat' to='" + (group ? s.user : m[1]) + "@" + domain + "' from='" + m[0] + "@" + domain + "' id='"
					+ UUID.randomUUID().toString().replace("-", "") + "'><body>" + esc(m[3]) + "</body>"
					+ "<result xmlns='urn:xmpp:mam:0'><history>" + f.format(new Date(Long.parseLong(m[4])))
					+ "</history><msg_id>" + esc(m[2]) + "</msg_id></result>" + stamp() + "</message>");
		}
		s.send("<message type='chat' to='" + s.user + "@" + domain + "' from='" + with + "@" + domain + "' id='"
				+ UUID.randomUUID().toString().replace("-", "") + "'><body>fin</body><fin xmlns='urn:xmpp:mam:0'>"
				+ "<count>" + Math.min(limit, hits.size()) + "</count></fin>" + stamp() + "</message>");
		s.send("<iq type='result' id='" + esc(id) + "' to='" + s.user + "@" + domain + "/" + s.resource + "'/>");
	}

	/** The value of a data-form field of the query (the app's own form: <field var='x'><value>..</value>). */
	private static String field(String xml, String var) {
		java.util.regex.Matcher m = java.util.regex.Pattern
				.compile("<field var=['\"]" + var + "['\"]>\\s*<value\\s*>([^<]*)</value>").matcher(xml);
		return m.find() ? m.group(1).trim() : "";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;")
				.replace("\"", "&quot;");
	}

	private class Session {
		private final Socket socket;
		private OutputStream out;
		private String user;
		private String resource = "xmpp";
		private boolean bound;

		Session(Socket socket) {
			this.socket = socket;
		}

		void run() {
			try (Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)) {
				out = socket.getOutputStream();
				StringBuilder stanza = new StringBuilder();
				int depth = 0;
				int c;
				while ((c = in.read()) >= 0) {
					if (c != '<') {
						if (depth > 0) {
							stanza.append((char) c);
						}
						continue;
					}
					StringBuilder tag = new StringBuilder("<");
					char quote = 0;
					while ((c = in.read()) >= 0) {
						tag.append((char) c);
						if (quote != 0) {
							quote = c == quote ? 0 : quote;
						} else if (c == '\'' || c == '"') {
							quote = (char) c;
						} else if (c == '>') {
							break;
						}
					}
					String t = tag.toString();
					if (t.startsWith("<?")) {
						continue;
					}
					if (t.startsWith("<stream:stream")) {
						openStream();
						continue;
					}
					if (t.startsWith("</stream:stream")) {
						send("</stream:stream>");
						break;
					}
					stanza.append(t);
					if (t.startsWith("</")) {
						depth--;
					} else if (!t.endsWith("/>")) {
						depth++;
					}
					if (depth == 0) {
						handle(stanza.toString());
						stanza.setLength(0);
					}
				}
			} catch (Exception e) {
				// the client went away
			} finally {
				close();
			}
		}

		void openStream() {
			send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client' "
					+ "xmlns:stream='http://etherx.jabber.org/streams' id='" + UUID.randomUUID() + "' from='" + domain
					+ "' version='1.0' xml:lang='en'>");
			if (user == null) {
				send("<stream:features><mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism>"
						+ "</mechanisms></stream:features>");
			} else {
				send("<stream:features><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>"
						+ "<session xmlns='urn:ietf:params:xml:ns:xmpp-session'/></stream:features>");
			}
		}

		void handle(String xml) throws Exception {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
			Element e = doc.getDocumentElement();
			switch (e.getTagName()) {
			case "auth":
				auth(e.getTextContent().trim());
				break;
			case "iq":
				iq(e, xml);
				break;
			case "message":
				message(e, xml);
				break;
			// Presence is also never routed: an XMPP server passes a user's presence on to the
			// contacts subscribed to it, but here no one sees anyone come online or go offline.
			default:
				// presence and stream-management acks need no answer here
				break;
			}
		}

		void auth(String payload) {
			String[] parts = new String(Base64.getDecoder().decode(payload), StandardCharsets.UTF_8).split("\0", -1);
			String name = parts.length == 3 ? parts[1] : "";
			String password = parts.length == 3 ? parts[2] : "";
			String expected = passwords.apply(name);
			if (expected != null && expected.equalsIgnoreCase(password)) {
				user = name;
				send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
			} else {
				send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
			}
		}

		void iq(Element e, String xml) {
			String id = e.getAttribute("id");
			if (user == null) {
				send("<iq type='error' id='" + esc(id) + "'><error type='auth'><not-authorized "
						+ "xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
			} else if (xml.contains("urn:ietf:params:xml:ns:xmpp-bind")) {
				String asked = text(e, "resource");
				resource = asked == null || asked.trim().isEmpty() ? UUID.randomUUID().toString() : asked.trim();
				List<Session> mine = sessions.computeIfAbsent(user, k -> new CopyOnWriteArrayList<>());
				for (Session other : mine) {
					if (other.resource.equals(resource)) {
						// the same account logs in again on the same resource: the older session is replaced
						other.send("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error>"
								+ "</stream:stream>");
						other.close();
					}
				}
				bound = true;
				mine.add(this);
				send("<iq type='result' id='" + esc(id) + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + user
						+ "@" + domain + "/" + esc(resource) + "</jid></bind></iq>");
			} else if (xml.contains("urn:xmpp:mam:0")) {
				history(this, id, xml);
			} else if (xml.contains("jabber:iq:roster")) {
				// no XMPP roster here (contacts come from the campus server): an empty one
				send("<iq type='result' id='" + esc(id) + "' to='" + user + "@" + domain + "/" + esc(resource) + "'>"
						+ "<query xmlns='jabber:iq:roster'/></iq>");
			} else if (xml.contains("urn:xmpp:ping") || xml.contains("urn:ietf:params:xml:ns:xmpp-session")) {
				send("<iq type='result' id='" + esc(id) + "' to='" + user + "@" + domain + "/xmpp'/>");
			} else if ("get".equals(e.getAttribute("type")) || "set".equals(e.getAttribute("type"))) {
				send("<iq type='error' id='" + esc(id) + "'><error type='cancel'><service-unavailable "
						+ "xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
			}
		}

		void message(Element e, String xml) {
			String to = e.getAttribute("to");
			String local = to.contains("@") ? to.substring(0, to.indexOf('@')) : to;
			String body = text(e, "body");
			if (user == null || body == null) {
				return;
			}
			body = forms.apply(local, body);
			archive.add(new String[] {user, local, e.getAttribute("id"), body, String.valueOf(System.currentTimeMillis())});
			if (local.startsWith("*") || local.startsWith("#")) {
				for (String member : recipients.apply(local)) {
					if (!member.equals(user)) {
						deliver(member, user, e.getAttribute("id"), text(e, "subject"), body);
					}
				}
				return;
			}
			deliver(local, user, e.getAttribute("id"), text(e, "subject"), body);
		}

		String text(Element e, String tag) {
			org.w3c.dom.NodeList list = e.getElementsByTagName(tag);
			return list.getLength() == 0 ? null : list.item(0).getTextContent();
		}

		synchronized void send(String xml) {
			try {
				out.write(xml.getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			if (user != null && bound) {
				List<Session> list = sessions.get(user);
				if (list != null) {
					list.remove(this);
				}
			}
			try {
				socket.close();
			} catch (IOException e) {
				// closed already
			}
		}
	}
}
