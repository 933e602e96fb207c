/*
 * Turns a parsed delay element into a DelayExtension by reading the stamp attribute from the
 * parser's current start tag.
 */
package com.brilera.isp.im.extention;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class DelayExtensionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser)
            throws Exception {
        String stampStr = parser.getAttributeValue(null, "stamp");
        // A missing stamp attribute yields null, never an extension holding a null stamp.
        if(stampStr != null) {
            return new DelayExtension(stampStr);
        }
        return null;
    }


}
