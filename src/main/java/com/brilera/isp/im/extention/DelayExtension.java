/*
 * Models a delay element in the urn:xmpp:delay namespace that carries a single stamp attribute,
 * kept as an opaque string, and writes it back as a self-closing XML element;
 * DelayExtensionProvider builds it from incoming XML.
 */
package com.brilera.isp.im.extention;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * <delay
 * xmlns='urn:xmpp:delay'
 * stamp='...'/>
 */
public class DelayExtension implements PacketExtension {
    public static final String ELEMENTNAME = "delay";
    public static final String NAMESPACE = "urn:xmpp:delay";
    static final String STAMP = "stamp";
    private String stamp;

    public DelayExtension(String stamp) {
        this.stamp = stamp;
    }

    public String getStamp() {
        return this.stamp;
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
        // The stamp is written exactly as given, so a stamp of S produces <delay
        // xmlns="urn:xmpp:delay" stamp="S" />.
        buf.append(" xmlns=\"").append(NAMESPACE)
                .append("\" "+STAMP+"=\"").append(this.stamp)
                .append("\" />");
        return buf.toString();
    }
}
