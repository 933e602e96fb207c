/*
 * Converts chat messages between the MSG/MSGBODY XML format, ISPMessageBody objects, edit-box text
 * carrying face image spans, and flat display or notification strings. createMessageBody walks the
 * XML with a pull parser, adding one MessageBodyItem per content tag and reading header fields
 * from MSG and TITLE; messageBodyToXml goes the other way through addTag. The display methods
 * flatten the item list and pad face indexes into f-prefixed codes, while faceMessageToMessageBody
 * reverses that by stripping the prefix from span tags. One lazily created instance is shared,
 * holding face names read from resources.
 */
package com.brilera.isp.messages.messagebody;

import android.text.Editable;
import android.util.Xml;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.messages.messagebody.ISPMessageBody.MessageType;
import com.brilera.isp.ui.widget.MyImageSpan;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ISPMessageFormatManager implements ISPMessageBodyFormat {
	private static ISPMessageFormatManager instance;
	/**
	 * Face names indexed by face number, read once from the text_face string array when the single
	 * instance is built; the notification text and getFaceString index into it.
	 */
	private final String[] FACE_TEXTS = ISPApplication.getInstance().getResources().getStringArray(R.array.text_face);

	private ISPMessageFormatManager() {

	}

	/**
	 * Creates the instance on the first call and returns that same one afterwards; there is no
	 * locking around the null check.
	 */
	public static ISPMessageFormatManager getInstance() {
		if (instance == null) {
			instance = new ISPMessageFormatManager();
		}
		return instance;

	}

	@Override
	public ISPMessageBody createMessageBody(String message) {
		// Quick reject: null, or text with no "MSG" anywhere, returns null without parsing, and
		// xmlToStringMessage then shows the text as it is.
		if (null == message || message.indexOf("MSG") == -1) {
			return null;
		}

		ISPMessageBody bodymsg = null;

		// Any parse or runtime failure is printed and the method returns null, even if some items
		// were read before the failure.
		try {
			ArrayList<MessageBodyItem> itemlist = null;
			XmlPullParser xmlPullParser = Xml.newPullParser();
			boolean hasfile = false;
			ISPMessageBody.MessageType extraType=null;
			String type = null;
			String from = null;
			String title = null;
			String filename = null;
			String filesize = null;
			String opertype=null;
			boolean hasface=false;
			xmlPullParser.setInput(new StringReader(message));
			int eventType = xmlPullParser.getEventType();
			// Iterate over all of the elements
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Read before the switch; for text events the name is null, so no tag branch
				// matches.
				String curtag = xmlPullParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// MSGBODY creates the item list that the content tags below add to.
					if ("MSGBODY".equals(curtag)) {
						itemlist = new ArrayList<MessageBodyItem>();
						break;
					}

					if ("TEXT".equals(curtag)) {
						// nextText leaves the parser on the TEXT end tag, so the next() at the
						// bottom of the loop continues after it.
						String textString = xmlPullParser.nextText();
						itemlist.add(new MessageBodyItem(ISPMessageBody.MessageType.TEXT, textString));
						break;
					}

					if ("NEWS".equals(curtag)) {
						// The helper consumes the whole NEWS subtree, so its TITLE child is not
						// taken for the message TITLE handled below.
						NewsBodyItem item = this.createNewsBodyItem(xmlPullParser);
						itemlist.add(item);
						break;
					}

					if ("FACE".equals(curtag)) {
						// The face index is the first attribute, which addTag writes as INDEX.
						String faceString = xmlPullParser.getAttributeValue(0);
						
						itemlist.add(new MessageBodyItem(ISPMessageBody.MessageType.FACE, faceString));
						hasface=true;
						break;
					}
					
					if ("VOICE".equals(curtag)) {
						String vaiceString = xmlPullParser.getAttributeValue(0);
						itemlist.add(new MessageBodyItem(ISPMessageBody.MessageType.AUDIO, vaiceString));
						// extraType and hasfile reflect the last VOICE, FILE or IMG seen; for
						// example, an IMG after a VOICE leaves extraType at PIC.
						extraType=ISPMessageBody.MessageType.AUDIO;
						hasfile = true;
						break;
					}
					
					if ("FILE".equals(curtag)) {
						// addTag writes only URL back; filename and filesize keep the values from
						// the last FILE tag.
						String fileString = xmlPullParser.getAttributeValue(null,"URL");
						filename = xmlPullParser.getAttributeValue(null,"FILENAME");
						filesize = xmlPullParser.getAttributeValue(null,"SIZE");
						itemlist.add(new MessageBodyItem(ISPMessageBody.MessageType.FILE, fileString));
						hasfile = true;
						extraType=ISPMessageBody.MessageType.FILE;
						break;
					}
					if ("MSG".equals(curtag)) {
						// Header attributes come from the root element; any that are missing stay
						// null.
						type = xmlPullParser.getAttributeValue(null,"TYPE");
						from = xmlPullParser.getAttributeValue(null,"NAME");
						opertype=xmlPullParser.getAttributeValue(null, "OPERTYPE");
						break;
					}
					if ("TITLE".equals(curtag)) {
						title = xmlPullParser.nextText();
						break;
					}
					
					if("URL".equals(curtag)){
						itemlist.add(new MessageBodyItem(ISPMessageBody.MessageType.URL, xmlPullParser.nextText()));
						break;
					}
					
					if("IMG".equals(curtag)){
						// The image address is the first attribute, which addTag writes as URL.
						String url = xmlPullParser.getAttributeValue(0);
						
						itemlist.add(new MessageBodyItem(ISPMessageBody.MessageType.PIC, url));
						hasfile = true;
						extraType = ISPMessageBody.MessageType.PIC;
					}
					
					
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}

			// Without a MSGBODY element the result stays null even when MSG was present.
			if (itemlist != null) {
				bodymsg = new ISPMessageBody(hasfile, itemlist);
				bodymsg.setFrom(from);
				bodymsg.setMsgtype(type);
				bodymsg.setTitle(title);
				bodymsg.setHasFace(hasface);
				bodymsg.setFilename(filename);
				bodymsg.setFilesize(filesize);
				bodymsg.setExtraType(extraType);
				bodymsg.setOpertype(opertype);
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bodymsg;
	}

	/**
	 * Called with the parser on the NEWS start tag; it loops until the END_TAG at that same depth
	 * (for example depth 3 under MSG/MSGBODY), so child end tags at depth 4 don't stop it. Unknown
	 * children are skipped, the item's value stays null, and the parser is left on NEWS's end tag,
	 * which the caller's next() steps past.
	 */
	private NewsBodyItem createNewsBodyItem(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
		int eventType = xmlPullParser.getEventType();
		final int initialDepth = xmlPullParser.getDepth();
		NewsBodyItem item = new NewsBodyItem(ISPMessageBody.MessageType.NEWS, null);
		while (eventType != XmlPullParser.END_TAG || xmlPullParser.getDepth() != initialDepth) {
			String curtag = xmlPullParser.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("TITLE".equals(curtag)) {
					String title = xmlPullParser.nextText();
					item.setTitle(title);
					break;
				}
				if ("PUB_DATETIME".equals(curtag)) {
					String datetime = xmlPullParser.nextText();
					item.setDatetime(datetime);
					break;
				}
				if ("ABSTRACT".equals(curtag)) {
					String absString = xmlPullParser.nextText();
					item.setAdsString(absString);
					break;
				}
				if ("COVER_URL".equals(curtag)) {
					String imageurl = xmlPullParser.nextText();
					item.setImageurl(imageurl);
					break;
				}
				if ("DETAIL_URL".equals(curtag)) {
					String detail = xmlPullParser.nextText();
					item.setDetail(detail);
					break;
				}

				break;
			}
			eventType = xmlPullParser.next();
		}

		return item;
	}

	@Override
	public String messageBodyToXml(ISPMessageBody messageBody) {
		// Writes MSG with MESSAGEID and TYPE attributes around MSGBODY; sender, title, opertype
		// and file name are not written. getMessageID assigns a UUID if the body has none, so the
		// id is fixed at the first serialization. Returns null if the serializer throws.
		String type=messageBody.getMsgtype();
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter sWriter = new StringWriter();
		try {
			xmlSerializer.setOutput(sWriter);
			xmlSerializer.startTag(null, "MSG").attribute(null, "MESSAGEID", messageBody.getMessageID()).attribute(null,
					"TYPE", type);
			xmlSerializer.startTag(null, "MSGBODY");
			ArrayList<MessageBodyItem> items = messageBody.getBodyItem();
			// Items are written in list order, one element each.
			for (MessageBodyItem messageBodyItem : items) {
				this.addTag(messageBodyItem, xmlSerializer);
			}
			xmlSerializer.endTag(null, "MSGBODY");
			xmlSerializer.endTag(null, "MSG");
			// endDocument flushes the serializer so that sWriter holds the complete text.
			xmlSerializer.endDocument();
			return sWriter.toString();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Maps one item to one element: FACE gets an INDEX attribute; PIC, AUDIO and FILE become IMG,
	 * VOICE and FILE elements with a URL attribute; errors are printed, not thrown.
	 */
	private void addTag(MessageBodyItem messageBodyItem, XmlSerializer xmlSerializer) {
		MessageType type = messageBodyItem.type;
		String value = messageBodyItem.value;
		try {
			String tag = "TEXT";
			if (type == MessageType.FACE) {
				tag = "FACE";
				xmlSerializer.startTag(null, tag);
				xmlSerializer.attribute(null, "INDEX", value);
				xmlSerializer.endTag(null, tag);
			} else if (type == MessageType.PIC) {
				tag = "IMG";
				xmlSerializer.startTag(null, tag);
				xmlSerializer.attribute(null, "URL", value);
				xmlSerializer.endTag(null, tag);
			} else if (type == MessageType.AUDIO) {
				tag = "VOICE";
				xmlSerializer.startTag(null, tag);
				xmlSerializer.attribute(null, "URL", value);
				xmlSerializer.endTag(null, tag);
			} else if (type == MessageType.FILE) {
				tag = "FILE";
				xmlSerializer.startTag(null, tag);
				xmlSerializer.attribute(null, "URL", value);
				xmlSerializer.endTag(null, tag);
			} else {
				xmlSerializer.startTag(null, tag);
				xmlSerializer.text(value);
				xmlSerializer.endTag(null, tag);
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String stringMessageToXml(String message) {
		// Wraps plain text as a single TEXT item with msgtype normal; for example, "hi" gives a
		// MSG with TYPE="normal", a fresh MESSAGEID and a MSGBODY holding TEXT hi.
		ArrayList<MessageBodyItem> itemlist = new ArrayList<MessageBodyItem>();
		itemlist.add(new MessageBodyItem(MessageType.TEXT, message));
		ISPMessageBody messageBody = new ISPMessageBody(false, itemlist);
		return messageBodyToXml(messageBody);
	}

	@Override
	public String messageBodyTostringMessage(ISPMessageBody messageBody) {
		// Concatenates items in order: text as it is, faces as "f" plus a three-digit index,
		// images and files as bracketed labels; AUDIO, URL and NEWS items add nothing.
		ArrayList<MessageBodyItem> itemlist = messageBody.getBodyItem();
		String messageString = "";
		for (MessageBodyItem messageBodyItem : itemlist) {
			if (messageBodyItem.type == MessageType.TEXT) {
				messageString = messageString.concat(messageBodyItem.value);
			} else if (messageBodyItem.type == MessageType.FACE) {
				String face = messageBodyItem.value;
				int len = face.length();
				// Pads to three digits: 7 becomes f007, 12 becomes f012, and 123 or longer only
				// gets the f; an empty value adds nothing.
				if (len >= 1) {
					if (len == 1) {
						face = "f00".concat(face);
					} else if (len == 2) {
						face = "f0".concat(face);
					} else {
						face = "f".concat(face);
					}
					messageString = messageString.concat(face);
				}
			} else if (messageBodyItem.type == MessageType.PIC) {
				messageString = messageString.concat("[图片]");
			} else if (messageBodyItem.type == MessageType.FILE) {
				messageString = messageString.concat("[文件]");
			}
		}
		return messageString;
	}

	@Override
	public String xmlToStringMessage(String message) {
		// A null result from createMessageBody returns the message text as it was given.
		ISPMessageBody messageBody = this.createMessageBody(message);
		if (messageBody == null) {
			// A null input becomes the empty string.
			return message == null ? "" : message;
		}
		ArrayList<MessageBodyItem> itemlist = messageBody.getBodyItem();
		String messageString = "";
		// Same flattening as messageBodyTostringMessage, applied to the parsed body.
		for (MessageBodyItem messageBodyItem : itemlist) {
			if (messageBodyItem.type == MessageType.TEXT) {
				messageString = messageString.concat(messageBodyItem.value);
			} else if (messageBodyItem.type == MessageType.FACE) {
				String face = messageBodyItem.value;
				int len = face.length();
				if (len >= 1) {
					if (len == 1) {
						face = "f00".concat(face);
					} else if (len == 2) {
						face = "f0".concat(face);
					} else {
						face = "f".concat(face);
					}
					messageString = messageString.concat(face);
				}
			} else if (messageBodyItem.type == MessageType.PIC) {
				messageString = messageString.concat("[图片]");
			} else if (messageBodyItem.type == MessageType.FILE) {
				messageString = messageString.concat("[文件]");
			}
		}
		return messageString;
	}

	@Override
	public ISPMessageBody stringMessageToMessageBody(Editable message) {
		// Face spans choose the path: with any MyImageSpan the text is split around them,
		// otherwise the whole text becomes one TEXT item.
		MyImageSpan[] imagespans = message.getSpans(0, message.length(), MyImageSpan.class);
		if (imagespans != null && imagespans.length > 0) {
			return faceMessageToMessageBody(imagespans, message);
		} else {
			return stringMessageToMessageBody(message.toString());
		}
	}

	private ISPMessageBody stringMessageToMessageBody(String message) {
		ArrayList<MessageBodyItem> itemlist = new ArrayList<MessageBodyItem>();
		itemlist.add(new MessageBodyItem(MessageType.TEXT, message));
		return new ISPMessageBody(false, itemlist);
	}

	/**
	 * Bubble sort of the spans by start offset, done in place, stopping after a pass with no
	 * swaps, so that faceMessageToMessageBody can cut the text left to right; the array passed in
	 * is reordered and returned.
	 */
	private MyImageSpan[] getUserMyImageSpans(MyImageSpan[] imagespans, Editable message) {
		for (int i = 0; i < imagespans.length - 1; i++) {
			boolean isdone = true;
			for (int j = 0; j < imagespans.length - i - 1; j++) {
				if (message.getSpanStart(imagespans[j]) > message.getSpanStart(imagespans[j + 1])) {
					MyImageSpan temp = imagespans[j];
					imagespans[j] = imagespans[j + 1];
					imagespans[j + 1] = temp;
					isdone = false;
				}
			}
			if (isdone) {
				return imagespans;
			}
		}
		return imagespans;
	}

	/**
	 * Undoes the f00/f0 padding: f007 gives 7 and f012 gives 12, while a tag with neither prefix,
	 * such as f123, comes back unchanged.
	 */
	private String toFaceValue(String value) {
		if (value.startsWith("f00")) {
			value = value.replace("f00", "");
		} else if (value.startsWith("f0")) {
			value = value.replace("f0", "");
		}
		return value;
	}

	/**
	 * index marks where the last span ended. Each span adds the text before it, if any, then a
	 * FACE item, and text after the last span is added at the end. For example, "ab" plus a span
	 * tagged f005 over offsets 2 to 6 plus "c" gives TEXT ab, FACE 5, TEXT c.
	 */
	private ISPMessageBody faceMessageToMessageBody(MyImageSpan[] imagespans, Editable message) {
		String temp = message.toString();
		int index = 0;
		ArrayList<MessageBodyItem> itemlist = new ArrayList<MessageBodyItem>();
		imagespans = this.getUserMyImageSpans(imagespans, message);
		for (MyImageSpan imageSpan : imagespans) {
			int start = message.getSpanStart(imageSpan);
			// Adjacent or overlapping spans leave no gap, so no empty TEXT item is added between
			// them.
			if (start > index) {
				String text = temp.substring(index, start);
				itemlist.add(new MessageBodyItem(MessageType.TEXT, text));
			}
			String face = imageSpan.getTag();
			itemlist.add(new MessageBodyItem(MessageType.FACE, toFaceValue(face)));
			index = message.getSpanEnd(imageSpan);
		}
		if (index < temp.length()) {
			String text = temp.substring(index);
			itemlist.add(new MessageBodyItem(MessageType.TEXT, text));
		}
		// The result always has hasFile false and msgtype normal.
		return new ISPMessageBody(false, itemlist);
	}

	@Override
	public String messageBodyToNotifystringMessage(ISPMessageBody messageBody) {
		// Same flattening as the display methods, but faces become their bracketed names for
		// notifications.
		ArrayList<MessageBodyItem> itemlist = messageBody.getBodyItem();
		String messageString = "";
		for (MessageBodyItem messageBodyItem : itemlist) {
			if (messageBodyItem.type == MessageType.TEXT) {
				messageString = messageString.concat(messageBodyItem.value);
			} else if (messageBodyItem.type == MessageType.FACE) {
				String face = "表情";
				int index=-1;
				// The face value is parsed as an index; a non-numeric value leaves -1, and any
				// index outside FACE_TEXTS keeps the generic 表情 label. For example, value 3 gives
				// "[" + FACE_TEXTS[3] + "]" when that entry exists.
				try {
					index=Integer.valueOf(messageBodyItem.value);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(index>-1 && index<FACE_TEXTS.length){
					face=FACE_TEXTS[index];
				}
				messageString=messageString.concat("[").concat(face).concat("]");
			} else if (messageBodyItem.type == MessageType.PIC) {
				messageString = messageString.concat("[图片]");
			} else if (messageBodyItem.type == MessageType.FILE) {
				messageString = messageString.concat("[文件]");
			}
		}
		return messageString;
	}

	@Override
	public String getFaceString(int index) {
		// An index outside FACE_TEXTS throws inside the try; the exception is printed and null is
		// returned.
		String face=null;
		try{
			face="[".concat(FACE_TEXTS[index]).concat("]");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return face;
	}

	@Override
	public int getTypeByName(String typename) {
		// Linear, case-sensitive search of TYPES: "vote" gives 3, matching TYPE_VOTE, while
		// "information" gives -1 because the entry is uppercase; null and unknown names also give
		// -1.
		int i=-1;
		int len=TYPES.length;
		for(i=0;i<len;i++){
			String name=TYPES[i];
			if(name.equals(typename)){
				return i;
			}
		}
		
		return -1;
	}

}
