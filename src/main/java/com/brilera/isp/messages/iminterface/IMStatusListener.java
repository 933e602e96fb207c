package com.brilera.isp.messages.iminterface;

/**
 * imstatus listener
 */
public interface IMStatusListener {
    /**
     * Reason codes given to Iamoffline: 1 is login failure, 2 is connection failure, 3 is a room
     * join failure.
     */
    int LOGINERROR = 1;
    int CONNECTIONERROR = 2;
    int GROUPERROR = 3;

    /***
     * when i online
     */
    void Iamonline();

    /***
     * when i offline
     */
    void Iamoffline(int why);

    /***
     * when i force offline
     */
    void onForcereferral();
}
