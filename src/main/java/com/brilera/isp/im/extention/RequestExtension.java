/*
 * Models a request element in the urn:xmpp:receipts namespace, the same namespace
 * ReceivedExtension uses, with required type and version and optional seg and online. The
 * two-argument constructor leaves seg and online null. toXML writes type and version first and
 * appends seg and online only when they are non-null. RequestExtensionProvider fills all four
 * fields from incoming XML.
 */
package com.brilera.isp.im.extention;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * <request
	  xmlns='urn:xmpp:receipts'
	  type='...'
	  version='...' 
	  seg='...'
	  online='...'/>
 */
public class RequestExtension implements PacketExtension {
    public static final String ELEMENTNAME = "request";
    public static final String NAMESPACE = "urn:xmpp:receipts";
    static final String TYPE = "type";
    static final String VERSION = "version";
    static final String SEG = "seg";
    static final String ONLINE = "online";

    private String type;
    private String version;
    private String seg;
    private String online;

    public RequestExtension(String type, String version) {
        this.version = version;
        this.type = type;
        this.seg = null;
        this.online = null;
    }
    
    /**
     * Either seg or online may be null. A null value drops that attribute from the toXML output
     * instead of writing it empty.
     */
    public RequestExtension(String type, String version, String seg, String online) {
        this.version = version;
        this.type = type;
        this.seg = seg;
        this.online = online;
    }
    
    public String getOnline() {
        return this.online;
    }

    public String getType() {
        return this.type;
    }

    public String getVersion() {
        return this.version;
    }
    
    public String getSeg() {
        return this.seg;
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
        buf.append(" xmlns=\"").append(NAMESPACE)
                .append("\" "+TYPE+"=\"").append(this.type)
                .append("\" "+VERSION+"=\"").append(this.version);
        // With type T, version 1, seg null and online yes, the output is <request
        // xmlns="urn:xmpp:receipts" type="T" version="1" online="yes" />.
        if(this.seg != null) {
            buf.append("\" "+SEG+"=\"").append(this.seg);
        }
        if(this.online != null) {
            buf.append("\" "+ONLINE+"=\"").append(this.online);
        }
        buf.append("\" />"); 
        return buf.toString();
    }
}
