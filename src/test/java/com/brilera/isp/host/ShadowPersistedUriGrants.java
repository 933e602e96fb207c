/*
 * Stands in for the system's URI-grants service, which Robolectric does not run: there
 * ContentResolver.getOutgoingPersistedUriPermissions() throws a NullPointerException, and the
 * Baidu stats SDK calls it from a background thread while it reads the device id, so that thread
 * dies and the app's crash handlers take the process down mid-test. On a device with no
 * persisted grants the call returns an empty list; so does this shadow.
 * Registered for every test in src/test/resources/robolectric.properties.
 */
package com.brilera.isp.host;

import android.content.ContentResolver;
import android.content.UriPermission;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

@Implements(ContentResolver.class)
public class ShadowPersistedUriGrants extends ShadowContentResolver {

    @Implementation
    protected List<UriPermission> getOutgoingPersistedUriPermissions() {
        // A new list on each call, like a device with no persisted grants. What a caller adds to
        // it never shows up in a later call.
        return new ArrayList<UriPermission>();
    }
}
