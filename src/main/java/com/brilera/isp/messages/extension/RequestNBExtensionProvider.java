/*
 * Builds a RequestNBExtension from the type and version attributes of a parsed request element.
 */
package com.brilera.isp.messages.extension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class RequestNBExtensionProvider implements PacketExtensionProvider {

	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		String type = parser.getAttributeValue(null, RequestNBExtension.TYPE);
		String version = parser.getAttributeValue(null,
				RequestNBExtension.VERSION);

		// If either attribute is absent, the method returns null instead of building an extension.
		if (type == null || version == null) {
			return null;
		} else {
			return new RequestNBExtension(type, version);
		}
	}

}
