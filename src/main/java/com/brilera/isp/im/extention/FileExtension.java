/*
 * Holds file metadata as a Smack packet extension: type, name, id, size and, for picture types, a
 * second id. It writes itself out as one self-closing element in its namespace, and
 * FileExtensionProvider builds it back from that element's attributes.
 */
package com.brilera.isp.im.extention;

import org.jivesoftware.smack.packet.PacketExtension;

@Deprecated
public class FileExtension implements PacketExtension{
	public static final String NAMESPACE = "urn:xmpp:file";
	public static final String ELEMENTNAME = "file";
	public static final String TYPE_FILE="file/call";
	public static final String TYPE_PIC="pic";
	
	/**
	 * Attribute names shared with FileExtensionProvider, so the keys toXML writes are the ones the
	 * provider reads.
	 */
	static final String TYPE = "type";
	static final String FILENAME="filename";
	static final String FILEID="fileid";
	static final String FILESIZE="filesize";
	static final String SFILEID="sfileid";
	
	private String type;
	private String filename;
	private String fileid;
	private long filesize;
	/**
	 * Set only through setSmallid and written by toXML only when type ends with "pic".
	 */
	private String smallid;

	public FileExtension(final String type,final String filename,final long filesize,final String fileid) {
		super();
		this.type =type;
		this.filename=filename;
		this.fileid=fileid;
		this.filesize=filesize;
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

	@Override
	public String toXML() {
		// Attribute values other than filename are appended as-is with no XML escaping, and null
		// fields are written as the text "null".
		StringBuilder stringBuilder = new StringBuilder("<");
		stringBuilder.append(ELEMENTNAME).append(" xmlns=\"").append(NAMESPACE);
		stringBuilder.append("\" type=\"").append(this.type).append("\" fileid=\"").append(this.fileid).append("\" filesize=\"").append(this.filesize).append("\" filename=\"").append(escapeAttr(this.filename));
		// For example, type "pic" adds an sfileid attribute, while "file/call" closes the element
		// straight after filename.
		if(type.endsWith("pic")){
			stringBuilder.append("\" sfileid=\"").append(this.smallid).append("\" />");
		}else{
			stringBuilder.append("\" />");
		}
		return stringBuilder.toString();
	}

	private static String escapeAttr(String value) {
		if (value == null) {
			return "null";
		}
		// "&" is replaced first so the entities added by the later replacements are not escaped
		// again; "a<b" becomes "a&lt;b".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

}
