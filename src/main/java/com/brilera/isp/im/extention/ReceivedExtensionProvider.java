/*
 * Builds a ReceivedExtension from the id, type and version attributes of the parser's current
 * start tag.
 */
package com.brilera.isp.im.extention;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class ReceivedExtensionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser)
            throws Exception {
        String id = parser.getAttributeValue(null, "id");
        String type = parser.getAttributeValue(null, "type");
        String version = parser.getAttributeValue(null, "version");
        // All three attributes are required, otherwise the method returns null. seg and online are
        // not read, so a parsed result always has them null.
        if (type != null && version != null && id != null) {
            return new ReceivedExtension(id, type, version);
        }
        return null;
    }


}
