/*
 * Models a received element in the urn:xmpp:receipts namespace with id, type and version, plus
 * optional seg and online values. The three-argument constructor leaves seg and online null, while
 * the five-argument one sets all five. toXML always writes id, type and version and adds seg and
 * online only when they are non-null. ReceivedExtensionProvider builds instances through the
 * three-argument constructor.
 */
package com.brilera.isp.im.extention;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * <received
	  xmlns='urn:xmpp:receipts'
	  id='...'
	  type='...'
	  version='...' />
 */
public class ReceivedExtension implements PacketExtension {
    public static final String ELEMENTNAME = "received";
    public static final String NAMESPACE = "urn:xmpp:receipts";
    static final String ID = "id";
    static final String TYPE = "type";
    static final String VERSION = "version";
    static final String SEG = "seg";
    static final String ONLINE = "online";

    private String id;
    private String type;
    private String version;
    private String seg;
    private String online;

    /**
     * The provider uses this form, so toXML output built from it carries only id, type and
     * version.
     */
    public ReceivedExtension(String id, String type, String version) {
        this.id = id;
        this.type = type;
        this.version = version;
        this.seg = null;
        this.online = null;
    }
    
    public ReceivedExtension(String id, String type, String version, String seg, String online) {
        this.id = id;
        this.type = type;
        this.version = version;
        this.seg = seg;
        this.online = online;
    }
    
    public String getOnline() {
        return this.online;
    }

    public String getVersion() {
        return this.version;
    }

    public String getType() {
        return this.type;
    }
    
    public String getId() {
        return this.id;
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
                .append("\" "+ID+"=\"").append(this.id)
                .append("\" "+TYPE+"=\"").append(this.type)
                .append("\" "+VERSION+"=\"").append(this.version);
        // Each optional attribute begins by closing the previous value's quote. With seg set to 2
        // and online null, the output ends version="V" seg="2" />.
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
