/*
 * One piece of a message body: its kind and its string value, both public and mutable.
 */
package com.brilera.isp.messages.messagebody;

import com.brilera.isp.messages.messagebody.ISPMessageBody.MessageType;

public class MessageBodyItem {
	public MessageType type;
	public String value;
	
	public MessageBodyItem(MessageType type,String value){
		this.type=type;
		this.value=value;
	}
}
