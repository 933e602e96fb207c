/*
 * Holds one element of an XMPP stream as a name, ordered attributes, optional text and child
 * elements, and writes it back as escaped XML. Parser reads a client's character stream one
 * top-level item at a time. Parser.next skips white space and declarations, returns null at a
 * closing tag, and returns a stream opening without reading its content. Any other element is read
 * whole and recursively, with one peeked character handed from the read loop to readStartTag.
 */
package stubs.server;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's XMPP server (see XmppServer): one XML element of the stream
 * (a stanza and its children) and the small reader that cuts the client's stream into stanzas.
 */
class XmppElement {

	final String name;
	final Map<String, String> attrs = new LinkedHashMap<String, String>();
	final List<XmppElement> children = new ArrayList<XmppElement>();
	String text;
	/** true for the opening tag of a stream: it has no end inside the stanza */
	boolean streamOpen;

	XmppElement(String name) {
		this.name = name;
	}

	XmppElement(String name, String xmlns) {
		this.name = name;
		if (xmlns != null) {
			attrs.put("xmlns", xmlns);
		}
	}

	String attr(String key) {
		return attrs.get(key);
	}

	XmppElement set(String key, String value) {
		if (value == null) {
			attrs.remove(key);
		} else {
			attrs.put(key, value);
		}
		return this;
	}

	XmppElement add(XmppElement child) {
		children.add(child);
		return this;
	}

	XmppElement child(String childName) {
		return child(childName, null);
	}

	/** the first child of that name (and namespace, when given) */
	XmppElement child(String childName, String xmlns) {
		for (XmppElement c : children) {
			if (c.name.equals(childName) && (xmlns == null || xmlns.equals(c.attr("xmlns")))) {
				return c;
			}
		}
		return null;
	}

	/** the first child in that namespace */
	XmppElement childNs(String xmlns) {
		for (XmppElement c : children) {
			if (xmlns.equals(c.attr("xmlns"))) {
				return c;
			}
		}
		return null;
	}

	void remove(String childName, String xmlns) {
		XmppElement c = child(childName, xmlns);
		while (c != null) {
			children.remove(c);
			c = child(childName, xmlns);
		}
	}

	XmppElement copy() {
		XmppElement e = new XmppElement(name);
		e.attrs.putAll(attrs);
		e.text = text;
		for (XmppElement c : children) {
			e.children.add(c.copy());
		}
		return e;
	}

	String toXML() {
		StringBuilder sb = new StringBuilder();
		write(sb);
		return sb.toString();
	}

	private void write(StringBuilder sb) {
		sb.append('<').append(name);
		for (Map.Entry<String, String> a : attrs.entrySet()) {
			sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
		}
		if (children.isEmpty() && (text == null || text.length() == 0)) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		if (text != null) {
			sb.append(escape(text));
		}
		for (XmppElement c : children) {
			c.write(sb);
		}
		sb.append("</").append(name).append('>');
	}

	static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	static String unescape(String s) {
		if (s.indexOf('&') < 0) {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int end = c == '&' ? s.indexOf(';', i) : -1;
			if (end < 0) {
				sb.append(c);
				i++;
				continue;
			}
			String ent = s.substring(i + 1, end);
			// Only the five predefined entities and numeric references are decoded; any other
			// entity is copied through literally, where a conforming XML parser would reject the
			// document.
			if (ent.equals("lt")) sb.append('<');
			else if (ent.equals("gt")) sb.append('>');
			else if (ent.equals("amp")) sb.append('&');
			else if (ent.equals("quot")) sb.append('"');
			else if (ent.equals("apos")) sb.append('\'');
			else if (ent.startsWith("#x")) sb.appendCodePoint(Integer.parseInt(ent.substring(2), 16));
			else if (ent.startsWith("#")) sb.appendCodePoint(Integer.parseInt(ent.substring(1)));
			else sb.append('&').append(ent).append(';');
			i = end + 1;
		}
		return sb.toString();
	}

	/** Cuts a client's stream into stream openings and whole stanzas. */
	static class Parser {
		private final Reader in;
		private int peeked = -1;

		Parser(Reader in) {
			this.in = in;
		}

		private int read() throws IOException {
			if (peeked >= 0) {
				int c = peeked;
				peeked = -1;
				return c;
			}
			int c = in.read();
			if (c < 0) {
				throw new EOFException();
			}
			return c;
		}

		private void skipPast(String end) throws IOException {
			int matched = 0;
			while (matched < end.length()) {
				int c = read();
				matched = c == end.charAt(matched) ? matched + 1 : (c == end.charAt(0) ? 1 : 0);
			}
		}

		/** the next stream opening or stanza; null when the client closes its stream */
		XmppElement next() throws IOException {
			while (true) {
				int c = read();
				if (c != '<') {
					continue; // white space between stanzas (keep-alives)
				}
				c = read();
				if (c == '?') {
					skipPast("?>");
				} else if (c == '!') {
					skipPast(">");
				} else if (c == '/') {
					skipPast(">");
					return null;
				} else {
					peeked = c;
					boolean[] empty = new boolean[1];
					XmppElement e = readStartTag(empty);
					// Namespace prefixes are taken as written, not resolved as XML namespaces
					// would be, so any element named stream or ending in :stream counts as a
					// stream opening.
					if (e.name.equals("stream") || e.name.endsWith(":stream")) {
						e.streamOpen = true;
					} else if (!empty[0]) {
						readContent(e);
					}
					return e;
				}
			}
		}

		private XmppElement readStartTag(boolean[] empty) throws IOException {
			StringBuilder name = new StringBuilder();
			int c = read();
			while (c != '>' && c != '/' && !Character.isWhitespace(c)) {
				name.append((char) c);
				c = read();
			}
			XmppElement e = new XmppElement(name.toString());
			while (true) {
				while (Character.isWhitespace(c)) {
					c = read();
				}
				if (c == '>') {
					return e;
				}
				if (c == '/') {
					read(); // '>'
					empty[0] = true;
					return e;
				}
				StringBuilder key = new StringBuilder();
				while (c != '=' && !Character.isWhitespace(c)) {
					key.append((char) c);
					c = read();
				}
				while (c != '"' && c != '\'') {
					c = read();
				}
				int quote = c;
				StringBuilder value = new StringBuilder();
				c = read();
				while (c != quote) {
					value.append((char) c);
					c = read();
				}
				e.attrs.put(key.toString(), unescape(value.toString()));
				c = read();
			}
		}

		private void readContent(XmppElement e) throws IOException {
			StringBuilder text = new StringBuilder();
			while (true) {
				int c = read();
				if (c != '<') {
					text.append((char) c);
					continue;
				}
				c = read();
				if (c == '/') {
					skipPast(">");
					e.text = unescape(text.toString());
					return;
				} else if (c == '!') {
					StringBuilder head = new StringBuilder();
					while (head.length() < 7 && !head.toString().equals("--")) {
						head.append((char) read());
					}
					if (head.toString().equals("[CDATA[")) {
						StringBuilder cdata = new StringBuilder();
						while (!cdata.toString().endsWith("]]>")) {
							cdata.append((char) read());
						}
						text.append(escape(cdata.substring(0, cdata.length() - 3)));
					} else {
						skipPast("-->");
					}
				} else if (c == '?') {
					skipPast("?>");
				} else {
					peeked = c;
					boolean[] empty = new boolean[1];
					XmppElement child = readStartTag(empty);
					if (!empty[0]) {
						readContent(child);
					}
					e.children.add(child);
				}
			}
		}
	}
}
