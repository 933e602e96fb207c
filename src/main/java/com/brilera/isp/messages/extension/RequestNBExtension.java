/*
 * Models a request element with only type and version, in the urn:xmpp:clientreceipts namespace,
 * which separates it from the other request extensions.
 */
package com.brilera.isp.messages.extension;

import org.jivesoftware.smack.packet.PacketExtension;

public class RequestNBExtension implements PacketExtension {

	public static final String ELEMENTNAME = "request";

	public static final String NAMESPACE = "urn:xmpp:clientreceipts";

	static final String TYPE = "type";

	static final String VERSION = "version";

	private String version;

	private String type;

	public RequestNBExtension(String type, String version) {
		super();
		this.version = version;
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public String getVersion() {
		return version;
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
	 * Both attributes are always written, without escaping. For example, type t and version v give
	 * <request xmlns="urn:xmpp:clientreceipts" type="t" version="v" />.
	 */
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENTNAME).append(" xmlns=\"")
				.append(NAMESPACE)
				.append("\" " + RequestNBExtension.TYPE + "=\"").append(type);
		buf.append("\" ").append(RequestNBExtension.VERSION).append("=\"")
				.append(version).append("\" />");
		return buf.toString();
	}

}
