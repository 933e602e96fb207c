/*
 * Stand-in for org.jivesoftware.smackx.ping.PingManager (XEP-0199 XMPP Ping), which Smack 3.3 has and
 * the served Smack/Smackx 3.2.1 lacks; written over Smack 3.2.1.
 * One manager per connection. Every ping interval (seconds, setDefaultPingInterval, taken when the
 * manager is made) it sends <ping xmlns="urn:xmpp:ping"/> as an IQ get to the server of the connection,
 * while the connection is logged in; when no reply comes within SmackConfiguration's packet reply
 * timeout, every registered PingFailedListener is told. Pings from the server are answered with a
 * result IQ (they arrive as Ping when PingProvider is registered).
 */
package org.jivesoftware.smackx.ping;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.IQTypeFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.ping.packet.Ping;

/**
 * Smack 3.3's PingManager can also ping on demand and change a manager's interval later. This one
 * can do neither, so a manager keeps the interval that was the default when it was made.
 */
public class PingManager {

    private static final Map<Connection, PingManager> INSTANCES = new WeakHashMap<Connection, PingManager>();

    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "Smack Ping");
                    t.setDaemon(true);
                    return t;
                }
            });

    /** Seconds between pings for managers made after the call; 0 or less: no pings. */
    private static int defaultPingInterval = 30 * 60;

    private final WeakReference<Connection> connection;
    private final Set<PingFailedListener> pingFailedListeners = new CopyOnWriteArraySet<PingFailedListener>();
    private ScheduledFuture<?> task;

    public static void setDefaultPingInterval(int seconds) {
        defaultPingInterval = seconds;
    }

    public static synchronized PingManager getInstanceFor(Connection connection) {
        PingManager manager = INSTANCES.get(connection);
        if (manager == null) {
            manager = new PingManager(connection);
            INSTANCES.put(connection, manager);
        }
        return manager;
    }

    private PingManager(Connection connection) {
        this.connection = new WeakReference<Connection>(connection);
        connection.addPacketListener(new PacketListener() {
            public void processPacket(Packet packet) {
                Connection c = PingManager.this.connection.get();
                if (c != null) {
                    c.sendPacket(IQ.createResultIQ((IQ) packet));
                }
            }
        }, new AndFilter(new PacketTypeFilter(Ping.class), new IQTypeFilter(IQ.Type.GET)));
        int interval = defaultPingInterval;
        if (interval > 0) {
            task = SCHEDULER.scheduleWithFixedDelay(new Runnable() {
                public void run() {
                    pingServer();
                }
            }, interval, interval, TimeUnit.SECONDS);
        }
    }

    public void registerPingFailedListener(PingFailedListener listener) {
        pingFailedListeners.add(listener);
    }

    public void unregisterPingFailedListener(PingFailedListener listener) {
        pingFailedListeners.remove(listener);
    }

    private void pingServer() {
        Connection c = connection.get();
        if (c == null) {
            task.cancel(false);
            return;
        }
        if (!c.isAuthenticated()) {
            return;
        }
        Packet reply = null;
        try {
            Ping ping = new Ping();
            ping.setTo(c.getServiceName());
            PacketCollector collector = c.createPacketCollector(new PacketIDFilter(ping.getPacketID()));
            c.sendPacket(ping);
            reply = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            collector.cancel();
        } catch (RuntimeException e) {
            // the connection went away while pinging: counts as no reply
        }
        if (reply == null) {
            for (PingFailedListener listener : pingFailedListeners) {
                listener.pingFailed();
            }
        }
    }
}
