package com.ralsarex.uam.jslt.protocol;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 响应报文（已解密的XML）：
 * &lt;UAPRoot&gt;&lt;Head&gt;&lt;RespCode&gt;0000&lt;/RespCode&gt;&lt;RespDesc&gt;...&lt;/RespDesc&gt;&lt;/Head&gt;&lt;Body&gt;...&lt;/Body&gt;&lt;/UAPRoot&gt;
 */
public abstract class UAPResp {

	private UAPHead head;

	public UAPHead getHead() {
		return head;
	}

	public void parse(String xml) throws UAPException {
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
		} catch (Exception e) {
			throw new UAPException("parse xml error:" + e.getMessage(), e);
		}
		Element h = child(root, "Head");
		if (h == null) {
			throw new UAPException("no Head in response");
		}
		head = new UAPHead();
		head.setRespCode(text(h, "RespCode"));
		head.setRespDesc(text(h, "RespDesc"));
		Element body = child(root, "Body");
		if (body != null) {
			parseBody(body);
		}
	}

	/**
	 * 解析报文体
	 */
	protected abstract void parseBody(Element body) throws UAPException;

	static Element child(Element parent, String tag) {
		NodeList list = parent.getElementsByTagName(tag);
		return list.getLength() > 0 ? (Element) list.item(0) : null;
	}

	static String text(Element parent, String tag) {
		Element e = child(parent, tag);
		return e == null ? null : e.getTextContent().trim();
	}
}
