/*
 * Describes a file attachment by type, name, size, id and an optional small id used for pictures.
 * FileExtensionProvider builds it from parsed attributes and sets the small id separately. toXML
 * writes everything back as one self-closing file element.
 */
package com.brilera.isp.messages.extension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

@Deprecated
public class FileExtension implements PacketExtension {

	public static final String ELEMENTNAME = "file";

	public static final String NAMESPACE = "urn:xmpp:file";

	public static final String TYPE_PIC = "pic";

	/**
	 * Unlike TYPE_PIC, this value does not end in pic, so toXML writes no sfileid for it.
	 */
	public static final String TYPE_FILE = "file/call";

	static final String TYPE = "type";

	static final String FILENAME = "filename";

	static final String FILEID = "fileid";

	static final String SFILEID = "sfileid";

	static final String FILESIZE = "filesize";

	private String type;

	private String filename;

	private String fileid;

	/**
	 * The constructor does not take this value, so it stays null until setSmallid is called.
	 */
	private String smallid;

	private long filesize;

	public FileExtension(String type, String filename, long filesize,
			String fileid) {
		super();
		this.type = type;
		this.filename = filename;
		this.fileid = fileid;
		this.filesize = filesize;
	}

	public void setSmallid(String smallid) {
		this.smallid = smallid;
	}

	public String getFilename() {
		return filename;
	}

	public String getType() {
		return type;
	}

	public long getFilesize() {
		return filesize;
	}

	public String getSmallid() {
		return smallid;
	}

	public String getFileid() {
		return fileid;
	}

	@Override
	public String getElementName() {
		return ELEMENTNAME;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	/**
	 * Type must be non-null, because endsWith is called on it. Only the filename is XML-escaped,
	 * and the other values are inserted as they are.
	 */
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENTNAME).append(" xmlns=\"")
				.append(NAMESPACE).append("\" ").append(TYPE).append("=\"")
				.append(type);
		buf.append("\" ").append(FILEID).append("=\"").append(fileid)
				.append("\" ");
		buf.append(FILESIZE).append("=\"").append(filesize).append("\" ");
		buf.append(FILENAME).append("=\"").append(StringUtils.escapeForXML(filename));
		if (type.endsWith(FileExtension.TYPE_PIC)) {
			buf.append("\" ").append(SFILEID).append("=\"").append(smallid)
					.append("\" />");
		} else {
			buf.append("\" />");
		}
		return buf.toString();
	}

}
