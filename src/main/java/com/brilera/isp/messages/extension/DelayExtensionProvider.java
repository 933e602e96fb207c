/*
 * Turns a parsed delay element into a DelayExtension by reading its stamp attribute with no
 * namespace.
 */
package com.brilera.isp.messages.extension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class DelayExtensionProvider implements PacketExtensionProvider {

	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		String stamp = parser.getAttributeValue(null, "stamp");
		// Only a present attribute yields an extension; an empty string still counts as present,
		// while a missing one makes the method return null.
		if (stamp != null) {
			return new DelayExtension(stamp);
		}
		return null;
	}

}
