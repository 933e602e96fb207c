/*
 * Robolectric tests check through ShadowToast that Toaster shows nothing for a null Activity and
 * shows the given text otherwise.
 */
package com.github.kevinsawicki.wishlist;

import android.app.Activity;

import com.xtremelabs.robolectric.RobolectricTestRunner;
import com.xtremelabs.robolectric.shadows.ShadowToast;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Unit test of {@link Toaster}
 */
@RunWith(RobolectricTestRunner.class)
public class ToasterTest {

    /**
     * Setup before each test
     */
    @Before
    public void setup() {
        // Clears recorded toasts so each test starts with none; otherwise a toast left by an
        // earlier test would break the null checks.
        ShadowToast.reset();
        Assert.assertNull(ShadowToast.getLatestToast());
    }

    /**
     * Show toast with null activity
     */
    @Test
    public void noActivity() {
        Toaster.showLong((Activity) null, "toast");
        // A still-null latest toast proves that no toast was created.
        Assert.assertNull(ShadowToast.getLatestToast());

        Toaster.showShort((Activity) null, "toast");
        Assert.assertNull(ShadowToast.getLatestToast());
    }

    /**
     * Show toast and verify text
     */
    @Test
    public void toastText() {
        Toaster.showLong(new Activity(), "toast1");
        Assert.assertEquals("toast1", ShadowToast.getTextOfLatestToast());

        // The second toast must replace the first as the latest one, or the "toast2" check fails.
        Toaster.showShort(new Activity(), "toast2");
        Assert.assertEquals("toast2", ShadowToast.getTextOfLatestToast());
    }

}
