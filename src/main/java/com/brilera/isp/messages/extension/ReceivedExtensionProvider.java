/*
 * Builds a ReceivedExtension from the id, type and version attributes of a parsed received
 * element.
 */
package com.brilera.isp.messages.extension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class ReceivedExtensionProvider implements PacketExtensionProvider {

	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		String id = parser.getAttributeValue(null, ReceivedExtension.ID);
		String type = parser.getAttributeValue(null, ReceivedExtension.TYPE);
		String version = parser.getAttributeValue(null,
				ReceivedExtension.VERSION);

		// If any of the three attributes is missing, no extension is built. Seg and online are
		// never read here, so a parsed instance has both as null.
		if (type == null || version == null || id ==null) {
			return null;
		} else {
			return new ReceivedExtension(id, type, version);
		}
	}

}
