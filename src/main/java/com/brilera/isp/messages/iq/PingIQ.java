/*
 * Smack IQ packet whose only child element is an XMPP ping in the urn:xmpp:ping namespace.
 */
package com.brilera.isp.messages.iq;

import org.jivesoftware.smack.packet.IQ;

/**
 * <ping  xmlns="urn:xmpp:ping" />
 *
 */
public class PingIQ extends IQ {
	@Override
	public String getChildElementXML() {
		return "<ping  xmlns=\"urn:xmpp:ping\" />";
	}
	
}
