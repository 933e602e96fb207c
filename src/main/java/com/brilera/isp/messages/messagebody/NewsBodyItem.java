/*
 * Holds the parsed fields of one news part next to the type and raw value kept by MessageBodyItem.
 * The constructor passes on only those two. Title, time, abstract, image address and detail stay
 * null until their setters are called.
 */
package com.brilera.isp.messages.messagebody;

import com.brilera.isp.messages.messagebody.ISPMessageBody.MessageType;

/**
 * A NEWS part of a message body: title, publish time, abstract, cover image and detail link.
 */
public class NewsBodyItem extends MessageBodyItem {
	private String title;
	private String datetime;
	private String adsString;
	private String imageurl;
	private String detail;

	public NewsBodyItem(MessageType type, String value) {
		super(type, value);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getAdsString() {
		return adsString;
	}

	public void setAdsString(String adsString) {
		this.adsString = adsString;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
