/*
 * Stand-in for org.jivesoftware.smackx.ping.PingFailedListener (XEP-0199 XMPP Ping), which Smack 3.3 has
 * and the served Smack/Smackx 3.2.1 lacks.
 */
package org.jivesoftware.smackx.ping;

public interface PingFailedListener {

    /**
     * Called when a ping of the server got no reply in time.
     */
    void pingFailed();
}
