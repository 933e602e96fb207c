/*
 * Models a request element in the urn:xmpp:receiptshide namespace that carries only type and
 * version, both set in the constructor. It shares the element name request with RequestExtension
 * and RequestNBExtension, so only the namespace tells these apart in XML.
 */
package com.brilera.isp.im.extention;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * <request
	  xmlns='urn:xmpp:receiptshide'
	  type='...'
	  version='...' />
 */
public class RequestInviteExtension implements PacketExtension {
    public static final String ELEMENTNAME = "request";
    public static final String NAMESPACE = "urn:xmpp:receiptshide";
    static final String TYPE = "type";
    static final String VERSION = "version";

    private String type;
    private String version;

    public RequestInviteExtension(String type, String version) {
        this.version = version;
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public String getVersion() {
        return this.version;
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
        buf.append("<").append(ELEMENTNAME);
        // Attributes come out in the fixed order type then version, for example <request
        // xmlns="urn:xmpp:receiptshide" type="T" version="1" />. A null field appears as the text
        // null.
        buf.append(" xmlns=\"").append(NAMESPACE)
                .append("\" "+TYPE+"=\"").append(this.type)
                .append("\" "+VERSION+"=\"").append(this.version);
        buf.append("\" />");
        return buf.toString();
    }
}
