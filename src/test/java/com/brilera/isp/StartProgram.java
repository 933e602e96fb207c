package com.brilera.isp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.HttpStub;
import stubs.server.MqttBroker;
import stubs.server.StubSettings;
import stubs.server.XmppServer;

/**
 * The start command (README): runs the program in its host, Robolectric, against the server replacements.
 * It starts the servers, points the settings at them, launches the manifest's launcher activity, drives the main
 * looper, prints each screen reached, and writes a PNG of the last one to target/last-screen.png. Where a person
 * would act (the guide's start button, the login form), it acts as the seeded user teacher1 would.
 * Not a test of its own (the name keeps surefire from picking it up): run it with -Dtest=StartProgram.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    /** The seeded teacher1's phone. */
    private static final String TEACHER_PHONE = "13800000001";

    @Test
    public void start() throws Exception {
        HttpStub http = HttpStub.start();
        XmppServer xmpp = new XmppServer(http.data().imDomain());
        xmpp.start();
        MqttBroker mqtt = new MqttBroker();
        mqtt.start();
        http.connect(xmpp, mqtt);
        StubSettings.apply(http);
        System.out.println("servers: http " + http.url() + ", xmpp 127.0.0.1:" + xmpp.getPort()
                + ", mqtt 127.0.0.1:" + mqtt.getPort());
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(app, launcher.activityInfo.name);
            Activity screen = null;
            long end = System.currentTimeMillis() + 60000;
            while (intent != null && System.currentTimeMillis() < end) {
                screen = launch(intent);
                intent = null;
                for (int i = 0; i < 200 && intent == null; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    intent = shadowOf(app).getNextStartedActivity();
                    if (intent == null && i == 5) {
                        actAsPerson(screen, http);
                    }
                    Thread.sleep(10);
                }
            }
            writePng(screen, new File(System.getProperty("user.dir"), "target/last-screen.png"));
        } finally {
            http.stop();
            xmpp.stop();
            mqtt.stop();
        }
    }

    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("screen: " + type.getName());
        return screen;
    }

    /** What a person does on the screens that wait for one: start past the guide, log in as teacher1. */
    private static void actAsPerson(Activity screen, HttpStub http) throws Exception {
        View root = screen.getWindow().getDecorView();
        View phoneLogin = root.findViewById(R.id.phone_loginok);
        if (phoneLogin != null) {
            ((TextView) root.findViewById(R.id.phone_num_edit)).setText(TEACHER_PHONE);
            root.findViewById(R.id.get_ver_code).performClick();
            for (int i = 0; i < 50 && http.lastSmsCode(TEACHER_PHONE) == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
            ((TextView) root.findViewById(R.id.phone_ver_code)).setText(http.lastSmsCode(TEACHER_PHONE));
            phoneLogin.performClick();
        }
        View start = root.findViewById(R.id.guide_start);
        if (start != null) {
            start.performClick();
        }
        View ok = root.findViewById(R.id.Loginok);
        if (ok != null) {
            ((TextView) root.findViewById(R.id.user)).setText("teacher1");
            ((TextView) root.findViewById(R.id.password)).setText("teach123");
            ok.performClick();
        }
    }

    private static void writePng(Activity screen, File file) throws Exception {
        View root = screen.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("last screen: " + file);
    }
}
