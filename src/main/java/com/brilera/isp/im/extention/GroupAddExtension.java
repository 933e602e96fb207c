/*
 * Models a group element in the urn:xmpp:addgroupm namespace with four string attributes, minfo,
 * action, version and btype, which are set once through the constructor and read through getters.
 * toXML writes them in that fixed order as a self-closing element, and GroupAddExtensionProvider
 * rebuilds the object from the same attribute names.
 */
package com.brilera.isp.im.extention;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * <group
	  xmlns='urn:xmpp:addgroupm'
	  minfo='...'
	  action='...'
	  version='...'
	  btype='...'/>

 */
public class GroupAddExtension implements PacketExtension {
    public static final String ELEMENTNAME = "group";
    public static final String NAMESPACE = "urn:xmpp:addgroupm";
    /**
     * These are the attribute names toXML writes. The provider repeats the same literals, so
     * renaming one means changing it in both places.
     */
    static final String MINFO = "minfo";
    static final String ACTION = "action";
    static final String VERSION = "version";
    static final String BTYPE = "btype";

    private String minfo;
    private String action;
    private String version;
    private String btype;

    public GroupAddExtension(String minfo, String action, String version, String btype) {
        this.minfo = minfo;
        this.action = action;
        this.version = version;
        this.btype = btype;
    }

    public String getMinfo() {
        return this.minfo;
    }

    public String getAction() {
        return this.action;
    }

    public String getVersion() {
        return this.version;
    }
    
    public String getBtype() {
        return this.btype;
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
        // All four attributes are always emitted. A null field is written as the text null,
        // because StringBuilder.append turns a null string into that text.
        buf.append(" xmlns=\"").append(NAMESPACE)
                .append("\" "+MINFO+"=\"").append(this.minfo)
                .append("\" "+ACTION+"=\"").append(this.action)
                .append("\" "+VERSION+"=\"").append(this.version)
                .append("\" "+BTYPE+"=\"").append(this.btype);
        buf.append("\" />");
        return buf.toString();
    }
}
