package com.brilera.isp.network;

import java.io.InputStream;

/**
 * Interface for listeners of network like a callback.
 * 
 *
 */
public interface NetworkListener {

    /**
     * This function will be called every time when process of receiving data
     * from network has failed due any reason.
     * 
     * @param responseCode
     *            Response that describes the failure.
     * @param message
     *            A string that describes failure.
     */
    void dataReceiveFailed(int responseCode, String message);

    /**
     * This function will be called when the response data has been
     * received from network.
     * 
     * @param in
     *            This is stream received from network
     */
    void dataReceived(InputStream in);
}
