/*
 * Builds XML text from a tree of nodes. Each node holds a name, a text value, an optional child
 * list and its attributes as pre-rendered text in call order. toString serializes recursively: a
 * node with children writes only the children, and a node without children writes its escaped
 * value. clear wipes a subtree depth-first.
 */
package com.brilera.isp.network;

import java.util.ArrayList;
import java.util.Iterator;

public class XmlNode {
    private String name;
    private String value;
    private ArrayList<XmlNode> children;
    /**
     * Stays null until the first addAttrib call.
     */
    private StringBuffer attribs;

    public XmlNode(String name) {
        this.name = name;
        // Starts empty, so a bare leaf renders as <name></name>.
        setValue("");
    }

    public void addAttrib(String key, String value) {
        if (attribs == null) {
            attribs = new StringBuffer();
        }
        // Key and value go in as given. For example, id "x" then type "y" gives ` id="x"
        // type="y"`.
        attribs.append(' ').append(key).append("=\"").append(value).append('"');
    }

    public XmlNode(String name, String value) {
        this.name = name;
        this.setValue(value);
    }

    /**
     * Returns the live list, or null when the node has no children.
     */
    public ArrayList<XmlNode> getChildren() {
        return children;
    }

    public void removeAll() {
        if (children != null) {
            children.clear();
            // Setting the list to null turns this back into a leaf, so toString renders its value
            // again.
            children = null;
        }

    }

    public void addChild(XmlNode child) {
        if (children == null) {
            children = new ArrayList<XmlNode>();
        }

        children.add(child);
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }

    /**
     * build xml node
     */
    public final String toString() {
        StringBuilder domBuffer = new StringBuilder();
        // Once a child exists, value is not written at all.
        if (children != null) {
            domBuffer.append('<').append(name)
                    .append(attribs == null ? "" : attribs.toString())
                    .append('>');
            Iterator<XmlNode> e = children.iterator();
            while (e.hasNext()) {
                XmlNode child = e.next();
                domBuffer.append(child.toString());
            }
            domBuffer.append("</").append(name).append('>');
        } else {
            domBuffer.append('<').append(name)
                    .append(attribs == null ? "" : attribs.toString())
                    .append('>').append(escapeXml(value)).append("</").append(name)
                    .append('>');
        }
        return domBuffer.toString();
    }

    private static String escapeXml(String s) {
        // A null value is returned unchanged and StringBuilder appends it as "null". A value
        // counts as CDATA only if the first "]]>" sits at the very end.
        if (s == null || s.startsWith("<![CDATA[") && s.indexOf("]]>") == s.length() - 3) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public void clear() {
        name = null;
        value = null;
        attribs = null;
        if (children != null) {
            Iterator<XmlNode> e = children.iterator();
            while (e.hasNext()) {
                XmlNode child = e.next();
                // Children are cleared before the list is dropped, so the whole subtree's fields
                // end up null.
                child.clear();
            }
            removeAll();
        }
    }
}
