package com.brilera.isp.messages.iminterface;

/**
 * 群成员状态监听器
 */
public interface IMGroupMemStatusListener {

    /***
     * 成员加入群
     */
    void onUserjoined(String user);

    /***
     * 成员离开群
     */
    void onUserlived(String user);
}
