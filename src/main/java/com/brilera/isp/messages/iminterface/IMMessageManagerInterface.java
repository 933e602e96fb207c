/*
 * Declares sending one-to-one and group text and file messages, and returning delivery receipts.
 * Each send returns whether the message was handed to the connection.
 */
package com.brilera.isp.messages.iminterface;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * XMPP 消息发送
 */
public interface IMMessageManagerInterface {

    /***
     * 发送单聊文本消息
     */
    boolean sendTextMessage(String ispmessageid, String ispid, String jsonstring);

    /***
     * 重新发送文本消息
     */
    boolean resendTextMessage(String ispid, String jsonstring, String ispmessageid);

    /***
     * 重新发送群聊文本消息
     */
    boolean resendGroupTextMessage(String ispmessageid, String ispid, String jsonstring);

    /***
     * 发送群聊文本消息
     */
    boolean sendGroupTextMessage(String ispmessageid, String ispid, String jsonstring);

    /***
     * 重新发送文件消息
     */
    boolean resendFileMessage(String ispid, String jsonstring, String ispmessageid);

    /***
     * 重新发送群聊文件消息
     */
    boolean resendGroupFileMessage(String ispmessageid, String ispid, String jsonstring);

    /***
     * 发送单聊文件消息
     */
    boolean sendFileMessage(String ispmessageid, String ispid, String jsonstring);

    /***
     * 发送群聊文件消息
     */
    boolean sendGroupFileMessage(String ispmessageid, String ispid, String jsonstring);

    /**
     * In the implementation the second argument becomes the receipt's recipient, the third its
     * sender and the fourth the acknowledged message id.
     */
    void sendBack(PacketExtension request, String fromisqID, String toid, String requestID);

    /**
     * Group receipt, taking the same arguments; any resource part is stripped from the recipient
     * address before sending.
     */
    void sendGroupBack(PacketExtension request, String fromisqID, String toid, String requestID);

}
