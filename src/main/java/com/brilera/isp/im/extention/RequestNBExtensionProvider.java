/*
 * Reads type and version from the parser's current start tag and wraps them in a
 * RequestNBExtension.
 */
package com.brilera.isp.im.extention;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class RequestNBExtensionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser)
            throws Exception {
        String type = parser.getAttributeValue(null, "type");
        String version = parser.getAttributeValue(null, "version");
        // Both values must be present. Otherwise the method returns null and no extension object
        // is created.
        if (type != null && version != null) {
            return new RequestNBExtension(type, version);
        }
        return null;
    }


}
