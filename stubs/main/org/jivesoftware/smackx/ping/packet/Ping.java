/*
 * Stand-in for org.jivesoftware.smackx.ping.packet.Ping (XEP-0199 XMPP Ping), which Smack 3.3 has and
 * the served Smack/Smackx 3.2.1 lacks: the IQ <ping xmlns="urn:xmpp:ping"/>.
 */
package org.jivesoftware.smackx.ping.packet;

import org.jivesoftware.smack.packet.IQ;

public class Ping extends IQ {

    public static final String ELEMENT = "ping";
    public static final String NAMESPACE = "urn:xmpp:ping";

    @Override
    public String getChildElementXML() {
        return "<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\"/>";
    }
}
