/*
 * Builds a FileExtension from the attributes of the element the parser is on, reading sfileid only
 * when the type is exactly "pic".
 */
package com.brilera.isp.im.extention;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

@Deprecated
public class FileExtensionProvider implements PacketExtensionProvider{

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		String filename=parser.getAttributeValue(null, FileExtension.FILENAME);
		String type=parser.getAttributeValue(null, FileExtension.TYPE);
		String fileid=parser.getAttributeValue(null, FileExtension.FILEID);
		String filesize=parser.getAttributeValue(null, FileExtension.FILESIZE);	
		String smallid=null;
		// Any type other than exactly "pic" leaves smallid null.
		if(FileExtension.TYPE_PIC.equals(type)){
			smallid=parser.getAttributeValue(null, FileExtension.SFILEID);	
		}
		// Long.parseLong throws NumberFormatException when filesize is missing or not a number,
		// and it propagates out of parseExtension.
		final FileExtension fileExtension=new FileExtension(type, filename, Long.parseLong(filesize), fileid);
		fileExtension.setSmallid(smallid);
		return fileExtension;
	}

}
