/*
 * Builds a RequestExtension from a parsed request element, keeping all four attributes.
 */
package com.brilera.isp.messages.extension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class RequestExtensionProvider implements PacketExtensionProvider {

	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		String type = parser.getAttributeValue(null, RequestExtension.TYPE);
		String version = parser
				.getAttributeValue(null, RequestExtension.VERSION);
		String seg = parser.getAttributeValue(null, RequestExtension.SEG);
		String online = parser.getAttributeValue(null, RequestExtension.ONLINE);

		// Only type and version are required. A missing seg or online is passed on as null, so
		// toXML leaves it out again.
		if (type == null || version == null) {
			return null;
		} else {
			return new RequestExtension(type, version, seg, online);
		}
	}

}
