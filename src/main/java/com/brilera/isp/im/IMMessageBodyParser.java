/*
 * Turns the XML body of a Smack chat Message back into an IMMessageBody and classifies its text as
 * image or plain. parse walks the body with Android's pull parser in relaxed mode, builds a
 * header, font, sender and group part and the text from matching start tags, and attaches them
 * only if a msg tag was seen. getContentType, isImage and toImageUrl all rely on IMAGE_PATTERN.
 */
package com.brilera.isp.im;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.packet.Message;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IMMessageBodyParser {
	/**
	 * Group 1 is greedy and captures everything between the first opening quote and the last
	 * closing quote, e.g. /c["pic1.jpg"] yields pic1.jpg.
	 */
	public static final Pattern IMAGE_PATTERN = Pattern.compile("/c\\[\\\"(.*)\\\"\\]");

	public static IMMessageBody parse(Message message){
        String body = message.getBody();

		IMMessageBody msgBody = null;
        IMMessageBody.MsgNode msgNode = null;
        IMMessageBody.FontElem fontElem = null;
        IMMessageBody.SenderElem senderElem = null;
        IMMessageBody.GroupElem groupElem = null;
        String text = null;
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            xmlPullParser.setFeature(Xml.FEATURE_RELAXED, true);
            xmlPullParser.setInput(new StringReader(body));
            for (
                int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser
                        .next()) {
                // getName is null for text and document events, but it is only dereferenced under
                // START_TAG, where a tag name is present.
                String nodename = xmlPullParser.getName();
                switch(eventType) {
                    case XmlPullParser.START_TAG:
                        // A msg tag creates both the body and its header; a later msg tag replaces
                        // them, so the last one wins.
                        if(nodename.equals("msg")) {
                            msgBody = new IMMessageBody();
                            // With a null namespace the attribute is looked up by name alone, and
                            // a missing attribute yields null.
                            String msgType = xmlPullParser.getAttributeValue(null, "TYPE");
                            String multiType = xmlPullParser
                                    .getAttributeValue(null, "multiType");
                            String msgId = xmlPullParser.getAttributeValue(null, "MESSAGEID");

                            msgNode = new IMMessageBody.MsgNode();
                            msgNode.setType(msgType);
                            msgNode.setMultiType(multiType);
                            msgNode.setMessageid(msgId);
                        }
                        else if(nodename.equals("FONT")){
                            // A repeated FONT, SENDER or GROUP tag overwrites the earlier one of
                            // its kind.
                            String fontFamily = xmlPullParser.getAttributeValue(null, "FONT_FAMILY");
                            String fontSize = xmlPullParser.getAttributeValue(null, "FONT_SIZE");
                            String fontBold = xmlPullParser.getAttributeValue(null, "BOLD");
                            String fontItalic = xmlPullParser.getAttributeValue(null, "ITALIC");
                            String fontUnderline = xmlPullParser.getAttributeValue(null, "UNDERLINE");
                            String fontColor = xmlPullParser.getAttributeValue(null, "COLOR");
                            fontElem = new IMMessageBody.FontElem();
                            fontElem.setFontFamily(fontFamily);
                            fontElem.setFontSize(fontSize);
                            fontElem.setBold(fontBold);
                            fontElem.setItalic(fontItalic);
                            fontElem.setUnderline(fontUnderline);
                            fontElem.setColor(fontColor);
                        }
                        else if(nodename.equals("SENDER")){
                            String senderId = xmlPullParser.getAttributeValue(null, "ID");
                            String senderName = xmlPullParser.getAttributeValue(null, "NAME");
                            String senderMobile = xmlPullParser.getAttributeValue(null, "MOBILE");
                            String senderHeadimg = xmlPullParser.getAttributeValue(null, "HEADIMG");
                            senderElem = new IMMessageBody.SenderElem();
                            senderElem.setId(senderId);
                            senderElem.setName(senderName);
                            senderElem.setMobile(senderMobile);
                            senderElem.setHeadimg(senderHeadimg);
                        }
                        else if(nodename.equals("GROUP")){
                            String groupId = xmlPullParser.getAttributeValue(null, "ID");
                            String groupName = xmlPullParser.getAttributeValue(null, "NAME");
                            String groupDesc = xmlPullParser.getAttributeValue(null, "DESCRIPTION");
                            String groupType = xmlPullParser.getAttributeValue(null, "TYPE");
                            groupElem = new IMMessageBody.GroupElem();
                            groupElem.setId(groupId);
                            groupElem.setName(groupName);
                            groupElem.setDescription(groupDesc);
                            groupElem.setType(groupType);
                        }
                        else if(nodename.equals("TEXT")){
                            // nextText reads the element's text and moves to its END_TAG, so the
                            // loop's next() carries on after the TEXT element.
                            text = xmlPullParser.nextText();
                        }

                        break;
                }

            }
        } catch (XmlPullParserException e) {
            // Parse and read errors are only printed; whatever was built before the failure still
            // goes through the check below.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Parts are attached only when a msg tag was found; FONT, SENDER, GROUP or TEXT seen
        // without one are dropped and null is returned.
        if(msgBody!=null&&msgNode!=null){
            msgBody.setMsgNode(msgNode);
            msgBody.setFontElem(fontElem);
            msgBody.setSenderElem(senderElem);
            msgBody.setGroupElem(groupElem);
            msgBody.setText(text);
        }

        return msgBody;
	}

    // 41: image content, 40: text content
    public static int getContentType(IMMessageBody msgBody){
        // Example: text /c["pic1.jpg"] gives 41, while hello gives 40.
        boolean isImage = isImage((msgBody.getText()));
        return isImage ? 41 : 40;
     }
    /**
     * matches() requires the whole string to fit the pattern, so any leading or trailing text
     * makes it count as plain text.
     */
    public static boolean isImage(String url){
        Matcher m = IMAGE_PATTERN.matcher(url);
        return m.matches();

    }

    /**
     * Uses find(), which accepts the pattern anywhere in the string, unlike isImage; call it only
     * after isImage is true, since group(1) throws IllegalStateException when nothing was found.
     */
    public static String toImageUrl(String url){
        Matcher m = IMAGE_PATTERN.matcher(url);
        m.find();
        return m.group(1);
    }


}
