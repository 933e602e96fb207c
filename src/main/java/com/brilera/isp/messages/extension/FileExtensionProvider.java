/*
 * Reads the attributes of a file element into a FileExtension, taking the small id only for
 * picture types.
 */
package com.brilera.isp.messages.extension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

@Deprecated
public class FileExtensionProvider implements PacketExtensionProvider {

	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		String filename = parser.getAttributeValue(null,
				FileExtension.FILENAME);
		String type = parser.getAttributeValue(null, FileExtension.TYPE);
		String fileid = parser.getAttributeValue(null, FileExtension.FILEID);
		String filesize = parser.getAttributeValue(null, FileExtension.FILESIZE);
		String sfileid = null;
		// This is an exact match, unlike the suffix test in toXML, so a type such as xpic is
		// written with sfileid but parsed without it.
		if (FileExtension.TYPE_PIC.equals(type)) {
			sfileid = parser.getAttributeValue(null, FileExtension.SFILEID);
		}
		// If filesize is missing or not a whole number, Long.parseLong throws a
		// NumberFormatException, which leaves the method. Missing name, type or id values are kept
		// as null.
		FileExtension fileExtension = new FileExtension(type, filename,
				Long.parseLong(filesize), fileid);
		fileExtension.setSmallid(sfileid);
		return fileExtension;
	}

}
