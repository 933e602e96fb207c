package com.ralsarex.uam.jslt.protocol;

import org.w3c.dom.Element;

/**
 * UAP03001 断言查询的响应：&lt;Body&gt;&lt;AppUid/&gt;&lt;IspId/&gt;&lt;Others/&gt;&lt;/Body&gt;，
 * Others形如"k1=v1,k2=v2"
 */
public class UAP03001Resp extends UAPResp {

	private String appUid;
	private String ispId;
	private String others;

	public String getAppUid() {
		return appUid;
	}

	public String getIspId() {
		return ispId;
	}

	public String getOthers() {
		return others;
	}

	@Override
	protected void parseBody(Element body) {
		appUid = text(body, "AppUid");
		ispId = text(body, "IspId");
		others = text(body, "Others");
	}
}
