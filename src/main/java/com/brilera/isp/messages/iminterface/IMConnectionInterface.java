package com.brilera.isp.messages.iminterface;

import com.brilera.isp.messages.GroupInfo;

import java.util.ArrayList;

/**
 * XMPP 连接  消息传递
 */
public interface IMConnectionInterface {
    /**
     * 是否登陆
     */
    boolean isLogin();

    /***
     * 是否已经加入群聊
     *
     * @param ispid 群聊ID
     * @return true 为群聊中，false，为未加入/退出
     */
    boolean isJoin(String ispid);

    /****
     * 登陆协议
     */
    void login(ArrayList<GroupInfo> groupInfos);

    /**
     * 注销协议
     */
    void logout(boolean full);

    /***
     * 错误回调
     */
    void onError(String error);

    /***
     * 重连入口
     */
    void reconnect(ArrayList<GroupInfo> groupInfos);

    /**
     * 建立连接
     */
    void init(boolean isdebug);

}
