/*
 * Handles incoming group chat messages. Error-type messages are only logged. Every other message
 * is logged and passed to processGroupMessage, which sends a receipt and fires and drops any
 * callback stored under its packet id. It then parses the body and, by the body's node type,
 * builds MessageInfo records for IMUtil.notifyApp. The worker is created by initWorker and
 * released by freeListener.
 */
package com.brilera.isp.im;

import com.brilera.isp.db.entity.MessageInfo;
import com.brilera.isp.im.extention.DelayExtension;
import com.brilera.isp.im.extention.RequestExtension;
import com.brilera.isp.util.Logger;
import com.brilera.isp.util.concurrent.WorkerThread;

import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.XMPPError;

/**
 * 暂不使用！！！
 * Muc消息监听
 */
@Deprecated
public class IMMucMessageListenerManager {
	private static String TAG=IMMucMessageListenerManager.class.getSimpleName();
	private WorkerThread worker;
	
	/**
	 * Can be called more than once, or before initWorker: the null check skips free, and the field
	 * is reset to null either way.
	 */
	public void freeListener(){
		if(worker!=null){
			worker.free();
		}
		worker = null;
	}
	
	public void initWorker(int size) {
		worker=new WorkerThread(size);
	}

	public void processMessage(Message message){
		// Error messages stop here and never reach processGroupMessage, so no receipt is sent and
		// no callback fires for them.
		if (message.getType() == Message.Type.error) {
            XMPPError error=message.getError();
            String str= error.toString();
            Logger.i(TAG, str.toString());
        }else {
        	Logger.i(TAG, message.toXML());
    		processGroupMessage(message);
        }
	}
	
	
	/**
     * 处理groupMessage
     * @param message
     */
    public void processGroupMessage(Message message) {
    	// Either extension may be absent, and a null requestExtension is still passed on to
    	// sendGroupBack.
    	RequestExtension requestExtension = (RequestExtension) message.getExtension("request","urn:xmpp:receipts");//接收回执
		DelayExtension delayExtension = (DelayExtension) message.getExtension("urn:xmpp:delay");
		String time=null;
		// time stays null without a delay extension, and that null goes to every IMUtil conversion
		// below.
		if(delayExtension != null){//带有delay扩展时取其时间戳
			time = delayExtension.getStamp();
		}
		String packetid = message.getPacketID();
		// 没有packetID的消息不处理
		if ((packetid != null)) {
			// 发送回执
			IMService.sendGroupBack(requestExtension,
					message.getFrom(), message.getTo(), packetid);
			// The callback is looked up and then removed by packet id, so a repeated id finds no
			// callback unless one has been registered again.
			IMCallBack imCallBack = IMService.getMessageCallback(packetid);
			if (imCallBack != null) {
				imCallBack.onSuccess(packetid);
			}
			IMService.removeMessageCallback(packetid);
						
			// A null parse result skips everything below, but the receipt and callback above have
			// already run.
			IMMessageBody body1=IMMessageBodyParser.parse(message);
			if(body1!=null){
				String type=body1.getMsgNode().getType();
				// Type codes passed to notifyApp are schoolNotice 4, homework 5, groupNotice 6 and
				// normal 3. Other types are acknowledged but never notified. singletonList wraps
				// the single record, so this loop runs once.
				if("schoolNotice".equals(type)){
					List<MessageInfo> list=java.util.Collections.singletonList(IMUtil.toSchoolNoticeAppMessage(message, body1,time));
					for(int i=0;i<list.size();i++){
						MessageInfo msg=list.get(i);
						IMUtil.notifyApp(msg, 4, msg.getMGroupName());						
					}
				}else if("homework".equals(type)){
					List<MessageInfo> list=java.util.Collections.singletonList(IMUtil.toHomeWorkAppMessage(message, body1,time));
					for(int i=0;i<list.size();i++){
						MessageInfo msg=list.get(i);
						IMUtil.notifyApp(msg, 5, msg.getMGroupName());						
					}
				}else if("groupNotice".equals(type)){
					// A groupNotice can convert to several records, and each is notified
					// separately under its own group name.
					List<MessageInfo> list=IMUtil.toGroupNoticeAppMessage(message, body1,time);
					for(int i=0;i<list.size();i++){
						MessageInfo msg=list.get(i);
						IMUtil.notifyApp(msg, 6, msg.getMGroupName());						
					}
				}else if("normal".equals(type)){
					MessageInfo msg=IMUtil.toMucAppMessage(message, body1,time);
					IMUtil.notifyApp(msg, 3, msg.getMGroupName());
				}
			}
		}
    }
}
