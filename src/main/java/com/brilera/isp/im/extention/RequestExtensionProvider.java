/*
 * Builds a RequestExtension from the type, version, seg and online attributes of the parser's
 * current start tag.
 */
package com.brilera.isp.im.extention;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class RequestExtensionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser)
            throws Exception {
        String type = parser.getAttributeValue(null, "type");
        String version = parser.getAttributeValue(null, "version");
        String seg = parser.getAttributeValue(null, "seg");
        String online = parser.getAttributeValue(null, "online");
        // Only type and version are required. A missing seg or online is passed on as null and
        // then left out when the extension is serialized.
        if (type != null && version != null) {
            return new RequestExtension(type, version, seg, online);
        }
        return null;
    }


}
