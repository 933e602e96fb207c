/*
 * Stands in for the device's service lookup when binding: Robolectric connects every bindService
 * call, even to a service of an app that is not installed, and hands over a null binder. The
 * Baidu stats SDK binds Huawei's device-id service (package com.huawei.hwid) and dies on that null
 * binder on the main thread. On a device without that app bindService returns false and nothing
 * connects; this shadow does the same for services of other packages, and leaves binds to the
 * app's own services to Robolectric. Registered in src/test/resources/robolectric.properties.
 */
package com.brilera.isp.host;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = "android.app.ContextImpl")
public class ShadowForeignServiceBind extends ShadowContextImpl {

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection conn, int flags) {
        // The package comes from the explicit package first, then the component. An implicit
        // intent has neither, so it gives null and is left to Robolectric.
        String pkg = intent.getPackage() != null ? intent.getPackage()
                : intent.getComponent() != null ? intent.getComponent().getPackageName() : null;
        // Only binds to another package fail, with false as on a device without that app. The
        // app's own services, such as the status service the chat tests register, still connect.
        if (pkg != null && !pkg.equals(RuntimeEnvironment.getApplication().getPackageName())) {
            return false;
        }
        return super.bindService(intent, conn, flags);
    }
}
