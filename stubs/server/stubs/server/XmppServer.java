package stubs.server;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the app's XMPP server: the "im" host of the newer family's login reply
 * (im/XmppConnectionManager, im/LoginThread) and the JABBER server of the older family's server list
 * (messages/iminterface/IMConnectionImpl), both Smack 3.2.1 clients. Own code over plain sockets, no TLS:
 * stream, SASL PLAIN, resource binding, session, an empty roster, presence, one-to-one messages with the
 * receipts of im/extention (a "server" receipt to the sender, the peer's own receipt routed back),
 * offline messages delivered at the next available presence, group chat rooms (MUC join and leave,
 * messages to all occupants, stored for absent members), the group add/kick extensions, and ping.
 * Accounts and rooms are filled through addAccount and addRoom (e.g. by the HTTP replacement).
 */
public class XmppServer {

	static final String NS_RECEIPTS = "urn:xmpp:receipts";
	static final String NS_DELAY = "urn:xmpp:delay";
	static final String NS_MUC_USER = "http://jabber.org/protocol/muc#user";
	static final String VERSION = "1.0.0";

	private final String domain;
	private ServerSocket serverSocket;
	private final Map<String, String> accounts = new HashMap<String, String>();
	private final Map<String, Room> rooms = new HashMap<String, Room>();
	private final Map<String, List<Session>> sessions = new HashMap<String, List<Session>>();
	private final Map<String, List<XmppElement>> offline = new HashMap<String, List<XmppElement>>();
	/** false: the server's own receipt to a sender is held back (a lost acknowledgement) */
	private boolean receipts = true;

	/** a chat room: its members (user names) and who is in it now (nick -> session) */
	static class Room {
		final String jid;
		final Set<String> members = new LinkedHashSet<String>();
		final Map<String, Session> occupants = new LinkedHashMap<String, Session>();
		final Map<String, List<XmppElement>> missed = new HashMap<String, List<XmppElement>>();

		Room(String jid) {
			this.jid = jid;
		}
	}

	public XmppServer(String domain) {
		this.domain = domain;
	}

	/** Listens on 127.0.0.1 on a free port and returns that port. */
	public int start() throws IOException {
		serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						Socket s = serverSocket.accept();
						Thread st = new Thread(new Session(s), "xmpp-session");
						st.setDaemon(true);
						st.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		}, "xmpp-accept");
		t.setDaemon(true);
		t.start();
		return getPort();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public String getDomain() {
		return domain;
	}

	public void stop() throws IOException {
		serverSocket.close();
		List<Session> all = new ArrayList<Session>();
		synchronized (this) {
			for (List<Session> l : sessions.values()) {
				all.addAll(l);
			}
		}
		for (Session s : all) {
			s.close();
		}
	}

	public synchronized void addAccount(String user, String password) {
		accounts.put(user.toLowerCase(), password);
	}

	/** The bare JID of a room: the name itself if it holds '@', else name@conference.DOMAIN. */
	public String roomJid(String name) {
		return name.indexOf('@') >= 0 ? name : name + "@conference." + domain;
	}

	/** Creates (or fills) a room; returns its JID. */
	public synchronized String addRoom(String name, Collection<String> members) {
		String jid = roomJid(name);
		Room r = rooms.get(jid.toLowerCase());
		if (r == null) {
			r = new Room(jid);
			rooms.put(jid.toLowerCase(), r);
		}
		for (String m : members) {
			r.members.add(m.toLowerCase());
		}
		return jid;
	}

	/** Adds a member and tells every member with the urn:xmpp:addgroupm extension. */
	public synchronized void addMember(String room, String user, String btype) {
		Room r = rooms.get(roomJid(room).toLowerCase());
		r.members.add(user.toLowerCase());
		notifyGroup(r, user, "urn:xmpp:addgroupm", "add", btype);
	}

	/** Tells every member (the kicked one too) with urn:xmpp:kickgroupm, then removes the member. */
	public synchronized void kickMember(String room, String user, String btype) {
		Room r = rooms.get(roomJid(room).toLowerCase());
		notifyGroup(r, user, "urn:xmpp:kickgroupm", "kick", btype);
		r.members.remove(user.toLowerCase());
		r.missed.remove(user.toLowerCase());
		for (Map.Entry<String, Session> o : new ArrayList<Map.Entry<String, Session>>(r.occupants.entrySet())) {
			if (o.getValue().user.equals(user.toLowerCase())) {
				leave(r, o.getKey());
			}
		}
	}

	/** A chat message from the server side (e.g. a notice) to a user, with a receipt request. */
	public synchronized void sendMessage(String from, String to, String body) {
		XmppElement m = new XmppElement("message").set("type", "chat").set("id", newId())
				.set("from", from.indexOf('@') >= 0 ? from : from + "@" + domain)
				.set("to", local(to) + "@" + domain);
		XmppElement b = new XmppElement("body");
		b.text = body;
		m.add(b).add(new XmppElement("request", NS_RECEIPTS).set("type", "online").set("version", VERSION));
		routeToUser(local(to), m);
	}

	/** Whether the server sends its "server" receipt for one-to-one messages (on by default). */
	public synchronized void setReceipts(boolean receipts) {
		this.receipts = receipts;
	}

	public synchronized boolean isOnline(String user) {
		return !available(user.toLowerCase()).isEmpty();
	}

	/** Cuts the user's connections, as a lost network would. */
	public void drop(String user) throws IOException {
		List<Session> l;
		synchronized (this) {
			l = new ArrayList<Session>(available(user.toLowerCase()));
		}
		for (Session s : l) {
			s.socket.close();
		}
	}

	private void notifyGroup(Room r, String user, String ns, String action, String btype) {
		for (String m : r.members) {
			XmppElement msg = new XmppElement("message").set("type", "chat").set("id", newId())
					.set("from", domain).set("to", m + "@" + domain);
			msg.add(new XmppElement("group", ns).set("minfo", r.jid + "/" + user).set("action", action)
					.set("version", VERSION).set("btype", btype));
			routeToUser(m, msg);
		}
	}

	static String newId() {
		return UUID.randomUUID().toString().toUpperCase();
	}

	static String bare(String jid) {
		int i = jid.indexOf('/');
		return i < 0 ? jid : jid.substring(0, i);
	}

	static String resource(String jid) {
		int i = jid.indexOf('/');
		return i < 0 ? null : jid.substring(i + 1);
	}

	static String local(String jid) {
		String b = bare(jid);
		int i = b.indexOf('@');
		return (i < 0 ? b : b.substring(0, i)).toLowerCase();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** the server's time in the delay element the clients read */
	static void stamp(XmppElement m) {
		m.remove("delay", NS_DELAY);
		m.add(new XmppElement("delay", NS_DELAY).set("stamp", now()));
	}

	private List<Session> available(String user) {
		List<Session> result = new ArrayList<Session>();
		List<Session> l = sessions.get(user);
		if (l != null) {
			for (Session s : l) {
				if (s.available) {
					result.add(s);
				}
			}
		}
		return result;
	}

	/** Delivers to the user's available sessions, else stores it marked offline. */
	private void routeToUser(String user, XmppElement m) {
		if (m.child("delay", NS_DELAY) == null) {
			stamp(m);
		}
		List<Session> to = available(user);
		String res = resource(m.attr("to"));
		if (!to.isEmpty()) {
			for (Session s : to) {
				if (res != null && res.equals(s.resource)) {
					s.send(m.copy().set("to", s.jid()));
					return;
				}
			}
			for (Session s : to) {
				s.send(m.copy().set("to", s.jid()));
			}
			return;
		}
		XmppElement stored = m.copy().set("to", user + "@" + domain);
		XmppElement req = stored.child("request", NS_RECEIPTS);
		if (req != null) {
			req.set("online", "false");
		}
		List<XmppElement> l = offline.get(user);
		if (l == null) {
			l = new ArrayList<XmppElement>();
			offline.put(user, l);
		}
		l.add(stored);
	}

	private void join(Room r, String nick, Session s) {
		for (Map.Entry<String, Session> o : r.occupants.entrySet()) {
			s.send(mucPresence(r, o.getKey(), null, s.jid(), false));
		}
		r.occupants.put(nick, s);
		for (Map.Entry<String, Session> o : r.occupants.entrySet()) {
			o.getValue().send(mucPresence(r, nick, null, o.getValue().jid(), o.getValue() == s));
		}
		List<XmppElement> missed = r.missed.remove(s.user);
		if (missed != null) {
			for (XmppElement m : missed) {
				s.send(m.set("to", s.jid()));
			}
		}
	}

	private void leave(Room r, String nick) {
		Session s = r.occupants.get(nick);
		for (Map.Entry<String, Session> o : r.occupants.entrySet()) {
			o.getValue().send(mucPresence(r, nick, "unavailable", o.getValue().jid(), o.getValue() == s));
		}
		r.occupants.remove(nick);
	}

	private XmppElement mucPresence(Room r, String nick, String type, String to, boolean self) {
		XmppElement p = new XmppElement("presence").set("from", r.jid + "/" + nick).set("to", to).set("type", type);
		XmppElement x = new XmppElement("x", NS_MUC_USER);
		x.add(new XmppElement("item").set("affiliation", "member").set("role", type == null ? "participant" : "none"));
		if (self) {
			x.add(new XmppElement("status").set("code", "110"));
		}
		return p.add(x);
	}

	private void groupMessage(Room r, Session from, XmppElement m) {
		String nick = null;
		for (Map.Entry<String, Session> o : r.occupants.entrySet()) {
			if (o.getValue() == from) {
				nick = o.getKey();
			}
		}
		if (nick == null) {
			XmppElement err = new XmppElement("message").set("type", "error").set("id", m.attr("id"))
					.set("from", r.jid).set("to", from.jid());
			err.add(new XmppElement("error").set("type", "modify")
					.add(new XmppElement("not-acceptable", "urn:ietf:params:xml:ns:xmpp-stanzas")));
			from.send(err);
			return;
		}
		if (m.child("body") == null) {
			return; // an occupant's receipt for a group message: taken here
		}
		m.set("from", r.jid + "/" + nick);
		stamp(m);
		if (m.child("request", NS_RECEIPTS) == null) {
			m.add(new XmppElement("request", NS_RECEIPTS).set("type", "group").set("version", VERSION)
					.set("online", "true"));
		}
		Set<String> present = new LinkedHashSet<String>();
		for (Session s : r.occupants.values()) {
			s.send(m.copy().set("to", s.jid()));
			present.add(s.user);
		}
		for (String member : r.members) {
			if (!present.contains(member)) {
				XmppElement stored = m.copy();
				stored.child("request", NS_RECEIPTS).set("online", "false");
				List<XmppElement> l = r.missed.get(member);
				if (l == null) {
					l = new ArrayList<XmppElement>();
					r.missed.put(member, l);
				}
				l.add(stored);
			}
		}
	}

	/** One client connection. */
	class Session implements Runnable {
		private final Socket socket;
		private Writer out;
		String user;
		String resource;
		boolean available;
		private boolean closed;

		Session(Socket socket) {
			this.socket = socket;
		}

		String jid() {
			return user + "@" + domain + "/" + resource;
		}

		@Override
		public void run() {
			try {
				out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				XmppElement.Parser parser = new XmppElement.Parser(new InputStreamReader(
						new BufferedInputStream(socket.getInputStream()), StandardCharsets.UTF_8));
				XmppElement e;
				while ((e = parser.next()) != null) {
					if (e.streamOpen) {
						openStream();
					} else if (e.name.equals("auth")) {
						auth(e);
					} else if (user == null || resource == null && !e.name.equals("iq")) {
						send("<stream:error><not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error>");
						break;
					} else {
						synchronized (XmppServer.this) {
							if (e.name.equals("iq")) {
								iq(e);
							} else if (e.name.equals("message")) {
								message(e);
							} else if (e.name.equals("presence")) {
								presence(e);
							}
						}
					}
				}
			} catch (IOException e) {
				// client gone
			}
			close();
		}

		private void openStream() {
			StringBuilder sb = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>"
					+ "<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='")
					.append(newId()).append("' from='").append(domain).append("' version='1.0'><stream:features>");
			if (user == null) {
				sb.append("<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>");
			} else {
				sb.append("<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>"
						+ "<session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>");
			}
			send(sb.append("</stream:features>").toString());
		}

		/** SASL PLAIN: [authzid] NUL authcid NUL password */
		private void auth(XmppElement e) {
			String name = null;
			String password = null;
			if ("PLAIN".equals(e.attr("mechanism")) && e.text != null) {
				String[] parts = new String(Base64.getDecoder().decode(e.text.trim()), StandardCharsets.UTF_8)
						.split("\u0000", -1);
				if (parts.length == 3) {
					name = local(parts[1]);
					password = parts[2];
				}
			}
			String known;
			synchronized (XmppServer.this) {
				known = name == null ? null : accounts.get(name);
			}
			if (known != null && known.equals(password)) {
				user = name;
				send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
			} else {
				send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
			}
		}

		private void iq(XmppElement e) {
			String type = e.attr("type");
			String to = e.attr("to");
			XmppElement q = e.children.isEmpty() ? null : e.children.get(0);
			String ns = q == null ? null : q.attr("xmlns");
			XmppElement result = new XmppElement("iq").set("type", "result").set("id", e.attr("id"));
			if ("urn:ietf:params:xml:ns:xmpp-bind".equals(ns)) {
				XmppElement res = q.child("resource");
				resource = res != null && res.text != null && res.text.length() > 0 ? res.text : newId();
				List<Session> l = sessions.get(user);
				if (l == null) {
					l = new ArrayList<Session>();
					sessions.put(user, l);
				}
				for (Session old : new ArrayList<Session>(l)) {
					if (resource.equals(old.resource)) {
						old.send("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error>");
						old.close();
					}
				}
				l.add(this);
				XmppElement jid = new XmppElement("jid");
				jid.text = jid();
				send(result.add(new XmppElement("bind", ns).add(jid)));
				return;
			}
			if (resource == null && !"urn:ietf:params:xml:ns:xmpp-session".equals(ns)) {
				return;
			}
			if (to != null && !to.equals(domain) && !bare(to).equals(user + "@" + domain)) {
				// to another user: routed as is when online
				List<Session> target = available(local(to));
				String res = resource(to);
				for (Session s : target) {
					if (res == null || res.equals(s.resource)) {
						s.send(e.copy().set("from", jid()));
						return;
					}
				}
				if (!"get".equals(type) && !"set".equals(type)) {
					return;
				}
				send(error(e, "cancel", "service-unavailable"));
				return;
			}
			if (!"get".equals(type) && !"set".equals(type)) {
				return;
			}
			if ("urn:ietf:params:xml:ns:xmpp-session".equals(ns) || "urn:xmpp:ping".equals(ns)) {
				send(result);
			} else if ("jabber:iq:roster".equals(ns) && "get".equals(type)) {
				send(result.add(new XmppElement("query", ns)));
			} else if ("http://jabber.org/protocol/disco#info".equals(ns)) {
				XmppElement query = new XmppElement("query", ns);
				query.add(new XmppElement("identity").set("category", "server").set("type", "im"));
				query.add(new XmppElement("feature").set("var", "urn:xmpp:ping"));
				query.add(new XmppElement("feature").set("var", "http://jabber.org/protocol/muc"));
				send(result.add(query));
			} else {
				send(error(e, "cancel", "service-unavailable"));
			}
		}

		private XmppElement error(XmppElement e, String type, String condition) {
			XmppElement err = e.copy().set("type", "error").set("to", jid()).set("from", e.attr("to"));
			err.add(new XmppElement("error").set("type", type)
					.add(new XmppElement(condition, "urn:ietf:params:xml:ns:xmpp-stanzas")));
			return err;
		}

		private void message(XmppElement m) {
			String to = m.attr("to");
			if (to == null) {
				return;
			}
			Room r = rooms.get(bare(to).toLowerCase());
			if (r != null) {
				if ("groupchat".equals(m.attr("type"))) {
					groupMessage(r, this, m);
				}
				return;
			}
			if (bare(to).equals(domain)) {
				return; // a receipt for a message the server sent
			}
			m.set("from", jid());
			XmppElement req = m.child("request", NS_RECEIPTS);
			String id = m.attr("id");
			stamp(m);
			routeToUser(local(to), m);
			if (receipts && req != null && id != null) {
				XmppElement ack = new XmppElement("message").set("type", "chat").set("id", newId())
						.set("from", domain).set("to", jid());
				ack.add(new XmppElement("received", NS_RECEIPTS).set("id", id).set("type", "server")
						.set("version", VERSION));
				send(ack);
			}
		}

		private void presence(XmppElement p) {
			String to = p.attr("to");
			String type = p.attr("type");
			if (to == null) {
				if (type == null) {
					boolean first = !available;
					available = true;
					List<XmppElement> stored = first ? offline.remove(user) : null;
					if (stored != null) {
						for (XmppElement m : stored) {
							send(m.set("to", jid()));
						}
					}
				} else if ("unavailable".equals(type)) {
					available = false;
					leaveRooms();
				}
				return;
			}
			Room r = rooms.get(bare(to).toLowerCase());
			if (r != null) {
				String nick = resource(to);
				if (nick == null) {
					return;
				}
				if ("unavailable".equals(type)) {
					if (r.occupants.get(nick) == this) {
						leave(r, nick);
					}
				} else if (type == null) {
					join(r, nick, this);
				}
				return;
			}
			for (Session s : available(local(to))) {
				s.send(p.copy().set("from", jid()).set("to", s.jid()));
			}
		}

		private void leaveRooms() {
			for (Room r : rooms.values()) {
				for (Map.Entry<String, Session> o : new ArrayList<Map.Entry<String, Session>>(r.occupants.entrySet())) {
					if (o.getValue() == this) {
						leave(r, o.getKey());
					}
				}
			}
		}

		void send(XmppElement e) {
			send(e.toXML());
		}

		void send(String xml) {
			try {
				synchronized (this) {
					out.write(xml);
					out.flush();
				}
			} catch (IOException e) {
				// the reader thread sees the closed socket and ends the session
			}
		}

		void close() {
			synchronized (XmppServer.this) {
				if (closed) {
					return;
				}
				closed = true;
				if (user != null) {
					leaveRooms();
					List<Session> l = sessions.get(user);
					if (l != null) {
						l.remove(this);
					}
				}
			}
			try {
				synchronized (this) {
					if (out != null) {
						out.write("</stream:stream>");
						out.flush();
					}
				}
			} catch (IOException e) {
				// already closed
			}
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
