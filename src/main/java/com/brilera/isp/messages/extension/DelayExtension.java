/*
 * Models a Smack packet extension that carries a single stamp string. It serializes as a
 * self-closing delay element in the urn:xmpp:delay namespace, and DelayExtensionProvider creates
 * it when parsing.
 */
package com.brilera.isp.messages.extension;

import org.jivesoftware.smack.packet.PacketExtension;

public class DelayExtension implements PacketExtension {

	public static final String ELEMENTNAME = "delay";

	public static final String NAMESPACE = "urn:xmpp:delay";

	static final String STAMP = "stamp";

	private String stamp;

	public DelayExtension(String stamp) {
		super();
		this.stamp = stamp;
	}

	public String getStamp() {
		return stamp;
	}

	@Override
	public String getElementName() {
		return ELEMENTNAME;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		// The stamp is written without XML escaping, and a null stamp appears as the text null.
		// For a stamp s the output is <delay xmlns="urn:xmpp:delay" stamp="s" />.
		buf.append("<").append(ELEMENTNAME).append(" xmlns=\"")
				.append(NAMESPACE).append("\" stamp=\"").append(stamp)
				.append("\" />");
		return buf.toString();
	}

}
