/*
 * Models a receipt request as a request element in the urn:xmpp:receipts namespace. It always
 * carries type and version, and may also carry seg and online. RequestExtensionProvider uses the
 * four-argument constructor, so optional values read from incoming XML survive a round trip.
 */
package com.brilera.isp.messages.extension;

import org.jivesoftware.smack.packet.PacketExtension;

public class RequestExtension implements PacketExtension {

	public static final String ELEMENTNAME = "request";

	public static final String NAMESPACE = "urn:xmpp:receipts";

	static final String TYPE = "type";

	static final String VERSION = "version";

	static final String SEG = "seg";

	static final String ONLINE = "online";

	private String version;

	private String type;

	private String seg;

	private String online;

	/**
	 * Leaves seg and online null, which keeps both attributes out of toXML.
	 */
	public RequestExtension(String type, String version) {
		super();
		this.version = version;
		this.type = type;
		this.seg = null;
		this.online = null;
	}

	public RequestExtension(String type, String version, String seg,
			String online) {
		this.version = version;
		this.type = type;
		this.seg = seg;
		this.online = online;
	}

	public String getOnline() {
		return online;
	}

	public String getType() {
		return type;
	}

	public String getVersion() {
		return version;
	}

	public String getSeg() {
		return seg;
	}

	@Override
	public String getElementName() {
		return ELEMENTNAME;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	/**
	 * Writes type and then version, followed by seg and online only when they are non-null. No
	 * value is escaped, and a null type or version appears as the text null.
	 */
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENTNAME).append(" xmlns=\"")
				.append(NAMESPACE).append("\" " + RequestExtension.TYPE + "=\"")
				.append(type);
		buf.append("\" ").append(RequestExtension.VERSION).append("=\"")
				.append(version);
		// Each added attribute leaves its quote open until the next attribute or the final
		// closing. For example, type t, version v, seg 2 and no online give <request
		// xmlns="urn:xmpp:receipts" type="t" version="v" seg="2" />.
		if (null != seg) {
			buf.append("\" ").append(RequestExtension.SEG).append("=\"")
					.append(seg);
		}
		if (null != online) {
			buf.append("\" ").append(RequestExtension.ONLINE).append("=\"")
					.append(online);
		}
		buf.append("\" />");
		return buf.toString();
	}

}
