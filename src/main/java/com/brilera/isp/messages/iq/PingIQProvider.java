/*
 * Smack IQ provider that answers every parse with a new, empty PingIQ and reads nothing from the
 * parser; the constants give the ping element name and namespace.
 */
package com.brilera.isp.messages.iq;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class PingIQProvider implements IQProvider {
	public static final String NAMESPACE = "urn:xmpp:ping";
	public static final String ELEMENTNAME = "ping";
    
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		return new PingIQ();
	}
	
}
