/*
 * Reads minfo, action, version and btype from the parser's current start tag and wraps them in a
 * GroupKickExtension.
 */
package com.brilera.isp.im.extention;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class GroupKickExtensionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser)
            throws Exception {
        String minfo = parser.getAttributeValue(null, "minfo");
        String action = parser.getAttributeValue(null, "action");
        String version = parser.getAttributeValue(null, "version");
        String btype = parser.getAttributeValue(null, "btype");
        
        // Only btype may be absent. A missing minfo, action or version makes the method return
        // null instead of building an extension.
        if (minfo != null && action != null && version != null) {
            return new GroupKickExtension(minfo, action, version, btype);
        }
        return null;
    }


}
