/*
 * Builds a RequestInviteExtension from the type and version attributes of a parsed request
 * element.
 */
package com.brilera.isp.messages.extension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class RequestInviteExtensionProvider implements PacketExtensionProvider {

	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		String type = parser
				.getAttributeValue(null, RequestInviteExtension.TYPE);
		String version = parser.getAttributeValue(null,
				RequestInviteExtension.VERSION);

		// If either attribute is missing, the method returns null instead of creating a partial
		// extension.
		if (type == null || version == null) {
			return null;
		} else {
			return new RequestInviteExtension(type, version);
		}
	}

}
