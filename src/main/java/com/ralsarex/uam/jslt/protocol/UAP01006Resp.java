package com.ralsarex.uam.jslt.protocol;

import org.w3c.dom.Element;

/**
 * UAP01006 通过令牌获取身份凭证的响应：&lt;Body&gt;&lt;TicketID/&gt;&lt;/Body&gt;
 */
public class UAP01006Resp extends UAPResp {

	private String ticketID;

	public String getTicketID() {
		return ticketID;
	}

	@Override
	protected void parseBody(Element body) {
		ticketID = text(body, "TicketID");
	}
}
