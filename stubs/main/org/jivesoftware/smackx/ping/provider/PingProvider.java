/*
 * Stand-in for org.jivesoftware.smackx.ping.provider.PingProvider (XEP-0199 XMPP Ping), which Smack 3.3
 * has and the served Smack/Smackx 3.2.1 lacks. Registered for <ping xmlns="urn:xmpp:ping"/>; turns an
 * incoming ping into a Ping IQ (the ping element has no content).
 */
package org.jivesoftware.smackx.ping.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.xmlpull.v1.XmlPullParser;

public class PingProvider implements IQProvider {

    public IQ parseIQ(XmlPullParser parser) throws Exception {
        return new Ping();
    }
}
