/*
 * Models a custom IM message body and writes it out as the XML that IMMessageBodyParser reads
 * back. The outer class holds optional parts: a msg header node, font, sender and group elements,
 * a text and an alert text. toXML appends each non-null part in a fixed order, with the header's
 * opening tag first and its closing tag last. Each nested class builds its own tag from its string
 * fields.
 */
package com.brilera.isp.im;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 自定义消息内容，可生成XML
 */
public class IMMessageBody {

	/**
	 * Each part stays null until set, and a null part is left out of toXML entirely.
	 */
	private FontElem fontElem;
	private SenderElem senderElem;
	private GroupElem groupElem;
	private MsgNode msgNode;
	//普通消息的文本内容
	private String text;
	//写入multiType节点的提示语
	private String shareUpdateAlertText;

	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	/**
	 * 获得xml中multiType节点的内容
	 */
	public String getShareUpdateAlertText() {
		return shareUpdateAlertText;
	}
	public void setShareUpdateAlertText(String shareAlertText) {
		this.shareUpdateAlertText = shareAlertText;
	}
	public MsgNode getMsgNode() {
		return msgNode;
	}

	public void setMsgNode(MsgNode msgNode) {
		this.msgNode = msgNode;
	}

	public FontElem getFontElem() {
		return fontElem;
	}

	public void setFontElem(FontElem fontElem) {
		this.fontElem = fontElem;
	}

	public SenderElem getSenderElem() {
		return senderElem;
	}

	public void setSenderElem(SenderElem senderElem) {
		this.senderElem = senderElem;
	}



	public GroupElem getGroupElem() {
		return groupElem;
	}

	public void setGroupElem(GroupElem groupElem) {
		this.groupElem = groupElem;
	}

	/**
	 * The output has a msg root only when a MsgNode is set; without one it is a bare run of
	 * sibling elements. Example: type normal, multiType t, messageid 7 and text a<b give <msg
	 * TYPE="normal" multiType="t" MESSAGEID="7"><TEXT>a&lt;b</TEXT></msg>.
	 */
	public String toXML(){
		StringBuilder buf = new StringBuilder();
		if(getMsgNode()!=null){
			buf.append(getMsgNode().toXML());
		}
		if(getFontElem()!=null){
			buf.append(getFontElem().toXML());
		}
		if(getSenderElem()!=null){
			buf.append(getSenderElem().toXML());
		}
		if(getGroupElem()!=null){
			buf.append(getGroupElem().toXML());
		}
		if(getText()!=null){
			buf.append("<TEXT>").append(StringUtils.escapeForXML(getText())).append("</TEXT>");
		}
		// Written as a child multiType element, separate from the multiType attribute on the msg
		// header.
		if(getShareUpdateAlertText()!=null){
			buf.append("<multiType>").append(StringUtils.escapeForXML(getShareUpdateAlertText())).append("</multiType>");
		}
		// Closes the tag that MsgNode.toXML leaves open; this check and the first one must stay
		// paired so the tags balance.
		if(getMsgNode()!=null){
			buf.append("</msg>");
		}
		return buf.toString();
	}

	/**
	 * Header of the message; its toXML writes only the opening msg tag, and the outer toXML closes
	 * it after the child elements.
	 */
	public static class MsgNode {

		private String type;
		private String multiType;
		private String messageid;
		public String getMultiType() {
			return multiType;
		}
		public void setMultiType(String multiType) {
			this.multiType = multiType;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getMessageid() {
			return messageid;
		}
		public void setMessageid(String messageid) {
			this.messageid = messageid;
		}

		/**
		 * Values go in unescaped, and StringBuilder writes an unset field as the text null.
		 */
		public String toXML(){
			StringBuilder buf = new StringBuilder();
			buf.append("<msg TYPE=\"").append(getType()).append("\"")
					.append(" multiType=\"").append(getMultiType()).append("\"")
					.append(" MESSAGEID=\"").append(getMessageid()).append("\"").append(">");
			return buf.toString();
		}
	}

	/**
	 * Self-closing SENDER element; only NAME goes through escapeForXML, while ID, MOBILE and
	 * HEADIMG are written as stored.
	 */
	public static class SenderElem {

		private String id;
		private String name;
		private String mobile;
		private String headimg;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getHeadimg() {
			return headimg;
		}

		public void setHeadimg(String headimg) {
			this.headimg = headimg;
		}

		public String toXML(){
			StringBuilder buf = new StringBuilder();

			buf.append("<SENDER ID=\"").append(getId()).append("\"")
					.append(" NAME=\"").append(StringUtils.escapeForXML(getName())).append("\"")
					.append(" MOBILE=\"").append(getMobile()).append("\"")
					.append(" HEADIMG=\"").append(getHeadimg()).append("\"").append("/>");

			return buf.toString();
		}
	}

	/**
	 * Font settings are kept as strings and written verbatim as attributes of a self-closing FONT
	 * element, with no parsing or range checks on size, flags or color.
	 */
	public static class FontElem {

		private String fontFamily;
		private String fontSize;
		private String bold;
		private String italic;
		private String underline;
		private String color;

		public String getFontFamily() {
			return fontFamily;
		}

		public void setFontFamily(String fontFamily) {
			this.fontFamily = fontFamily;
		}

		public String getFontSize() {
			return fontSize;
		}

		public void setFontSize(String fontSize) {
			this.fontSize = fontSize;
		}

		public String getBold() {
			return bold;
		}

		public void setBold(String bold) {
			this.bold = bold;
		}

		public String getItalic() {
			return italic;
		}

		public void setItalic(String italic) {
			this.italic = italic;
		}

		public String getUnderline() {
			return underline;
		}

		public void setUnderline(String underline) {
			this.underline = underline;
		}

		public String getColor() {
			return color;
		}

		public void setColor(String color) {
			this.color = color;
		}

		public String toXML(){
			StringBuilder buf = new StringBuilder();

			buf.append("<FONT FONT_FAMILY=\"").append(getFontFamily()).append("\"")
					.append(" FONT_SIZE=\"").append(getFontSize()).append("\"")
					.append(" BOLD=\"").append(getBold()).append("\"")
					.append(" ITALIC=\"").append(getItalic()).append("\"")
					.append(" UNDERLINE=\"").append(getUnderline()).append("\"")
					.append(" COLOR=\"").append(getColor()).append("\"").append("/>");

			return buf.toString();
		}
	}

	/**
	 * Self-closing GROUP element; NAME and DESCRIPTION are escaped, while ID and TYPE are written
	 * as stored.
	 */
	public static class GroupElem {

		private String id;
		private String name;
		private String description;
		private String type;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String toXML(){
			StringBuilder buf = new StringBuilder();
			buf.append("<GROUP ID=\"").append(getId()).append("\"")
					.append(" NAME=\"").append(StringUtils.escapeForXML(getName())).append("\"")
					.append(" DESCRIPTION=\"").append(StringUtils.escapeForXML(getDescription())).append("\"")
					.append(" TYPE=\"").append(getType()).append("\"").append("/>");

			return buf.toString();
		}


	}
}
