/*
 * Models a receipt acknowledgement as a received element in the urn:xmpp:receipts namespace. It
 * always carries id, type and version, and may also carry seg and online. The three-argument
 * constructor leaves both optional values null, which is the only form ReceivedExtensionProvider
 * creates.
 */
package com.brilera.isp.messages.extension;

import org.jivesoftware.smack.packet.PacketExtension;

public class ReceivedExtension implements PacketExtension {

	public static final String ELEMENTNAME = "received";

	public static final String NAMESPACE = "urn:xmpp:receipts";

	static final String TYPE = "type";

	static final String ID = "id";

	static final String VERSION = "version";

	static final String SEG = "seg";

	static final String ONLINE = "online";

	private String id;

	private String type;

	private String version;

	private String seg;

	private String online;

	/**
	 * Sets seg and online to null, so toXML leaves both attributes out.
	 */
	public ReceivedExtension(String id, String type, String version) {
		super();

		this.id = id;
		this.type = type;
		this.version = version;
		this.seg = null;
		this.online = null;
	}

	public ReceivedExtension(String id, String type, String version,
			String seg, String online) {
		super();
		this.id = id;
		this.type = type;
		this.version = version;
		this.seg = seg;
		this.online = online;
	}

	public String getOnline() {
		return online;
	}

	public String getVersion() {
		return version;
	}

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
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
	 * Attributes are written in the fixed order id, type, version, seg, online, without escaping.
	 * A required value that is null is written as the text null.
	 */
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENTNAME).append(" xmlns=\"")
				.append(NAMESPACE)
				.append("\" " + ReceivedExtension.ID + "=\"").append(id);
		buf.append("\" ").append(ReceivedExtension.TYPE).append("=\"")
				.append(type);
		buf.append("\" ").append(ReceivedExtension.VERSION).append("=\"")
				.append(version);

		// Each optional attribute leaves its own value quote open. The closing quote at the end
		// finishes whichever attribute came last.
		if (null != seg) {
			buf.append("\" ").append(ReceivedExtension.SEG).append("=\"")
					.append(seg);
		}
		if (null != online) {
			buf.append("\" ").append(ReceivedExtension.ONLINE).append("=\"")
					.append(online);
		}
		// For example, id 1, type t, version v, no seg and online y give <received
		// xmlns="urn:xmpp:receipts" id="1" type="t" version="v" online="y" />.
		buf.append("\" />");

		return buf.toString();
	}

}
