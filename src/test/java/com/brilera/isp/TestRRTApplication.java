package com.brilera.isp;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;

/**
 * The application the tests run (robolectric.properties). Robolectric makes a new application for each test but
 * keeps the classes loaded, so the app's singletons (the http managers with their request queue, the chat and data
 * managers, the XMPP connection manager) would still hold the previous test's application, whose queue it stopped
 * at onTerminate. They are cleared first, as a new process would start without them.
 */
public class TestRRTApplication extends RRTApplication {

    @Override
    public void onCreate() {
        for (String pkg : new String[] {"com/brilera/isp/manager", "com/brilera/isp/db", "com/brilera/isp/im"}) {
            clear(pkg);
        }
        super.onCreate();
    }

    private static void clear(String pkg) {
        try {
            URL url = TestRRTApplication.class.getClassLoader().getResource(pkg);
            clear(new File(url.toURI()), pkg.replace('/', '.'));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(File dir, String pkg) throws Exception {
        for (File f : dir.listFiles()) {
            String name = f.getName();
            if (f.isDirectory()) {
                clear(f, pkg + "." + name);
            } else if (name.endsWith(".class") && !name.contains("$")) {
                Class<?> type = Class.forName(pkg + "." + name.substring(0, name.length() - 6), false,
                        TestRRTApplication.class.getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
    }
}
