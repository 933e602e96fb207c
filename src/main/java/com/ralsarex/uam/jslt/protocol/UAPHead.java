package com.ralsarex.uam.jslt.protocol;

/**
 * 响应报文头：&lt;Head&gt;&lt;RespCode/&gt;&lt;RespDesc/&gt;&lt;/Head&gt;，RespCode为"0000"表示成功
 */
public class UAPHead {

	private String respCode;
	private String respDesc;

	public String getRespCode() {
		return respCode;
	}

	public String getRespDesc() {
		return respDesc;
	}

	void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}
}
