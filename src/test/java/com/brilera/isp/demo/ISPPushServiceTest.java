/*
 * Runs the push service under Robolectric against an in-process MQTT broker. setUp starts the
 * broker and writes its port, device id 10001 and database name into shared preferences, so the
 * service reads them when it starts. Each test calls actionStart, takes the intent it queued, and
 * drives the service's create and startCommand itself. It then waits on what the service publishes
 * back to the broker. tearDown destroys the service the test built and stops the broker.
 */
package com.brilera.isp.demo;

import static com.brilera.isp.messages.IspChatTest.network;
import static com.brilera.isp.ui.activity.my.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.brilera.isp.database.IspDatabaseProvider;
import com.brilera.isp.ui.activity.login.FreshProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.StandardCharsets;

import stubs.server.MqttBroker;

/** The older family's MQTT push service against the broker replacement (device 10001, no IM session). */
@RunWith(RobolectricTestRunner.class)
public class ISPPushServiceTest {

    private MqttBroker broker;
    private ServiceController<ISPPushService> service;

    @Before
    public void setUp() throws Exception {
        FreshProcess.dropHttpManagers();
        broker = new MqttBroker();
        int port = broker.start();
        Context c = RuntimeEnvironment.getApplication();
        c.getSharedPreferences("servershare", 0).edit().putString("ANDROIDPUSH", "tcp://127.0.0.1@" + port).commit();
        c.getSharedPreferences("ISPPushService", 0).edit().putString("deviceID", "10001").commit();
        c.getSharedPreferences("loginshare", 0).edit().putString("databasename", "10001").commit();
    }

    @After
    public void tearDown() throws Exception {
        // The service is torn down before the broker it is connected to is stopped.
        service.destroy();
        broker.stop();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void push(String payload) {
        // The topic ends in 10001, the same deviceID stored in setUp, so only the service under
        // test receives these pushes.
        broker.publish("AILK/10001", payload.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void pushBecomesNotificationUnlessItsMessageIsAlreadyStored() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        ContentValues seen = new ContentValues();
        seen.put("message_id", "m-seen");
        seen.put("body", "seen already");
        seen.put("datetime", System.currentTimeMillis());
        // A message row with id m-seen is stored before the service starts, so later pushes naming
        // m-seen match an existing message.
        c.getContentResolver().insert(IspDatabaseProvider.Messages.CONTENT_URI, seen);

        ISPPushService.actionStart(c);
        // Under Robolectric, actionStart only records a start intent; the test takes that intent
        // and builds the service from it.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(ISPPushService.class, start).create().startCommand(0, 1);
        // Pushing waits until the service has published on AILK/sys/connect, which is taken as the
        // sign that its connection is up.
        waitFor(() -> !broker.published("AILK/sys/connect").isEmpty());

        // The payload has three fields split by '|': the first is echoed on AILK/PUSHRELAY, the
        // second is compared with stored message ids, and the third becomes the notification text.
        push("8|m-new|运动会通知");
        waitFor(() -> shadowOf(notifications()).size() == 1);
        Notification n = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("运动会通知", shadowOf(n).getContentText().toString());
        // The service answers a handled push by publishing its first field on the relay topic.
        waitFor(() -> broker.published("AILK/PUSHRELAY").contains("8"));

        // pushes are handled one after another: once the second is acknowledged, the first is done
        notifications().cancelAll();
        push("7|m-seen|seen already");
        push("9|m-seen|seen already");
        // Waiting on the acknowledgement of 9 rather than 7 shows both m-seen pushes were handled,
        // and cancelAll had emptied the list, so the count of 0 covers both.
        waitFor(() -> broker.published("AILK/PUSHRELAY").contains("9"));
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void pushConnectsAgainWhenTheNetworkComesBack() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        ISPPushService.actionStart(c);
        service = Robolectric.buildService(ISPPushService.class, shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService()).create().startCommand(0, 1);
        // One connect publish before the drop and a second after the network returns show that the
        // service opened a new connection.
        waitFor(() -> broker.published("AILK/sys/connect").size() == 1);
        // network sets the shadow connectivity state and sends the connectivity broadcast, so the
        // service sees the drop and then the return.
        network(NetworkInfo.State.DISCONNECTED);
        network(NetworkInfo.State.CONNECTED);
        waitFor(() -> broker.published("AILK/sys/connect").size() == 2);
    }
}
