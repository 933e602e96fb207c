/*
 * Looks up a drawable resource by id for use as a mask.
 */
package com.brilera.isp.common.glidetransformation.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class Utils {

    private Utils() {
    }

    public static Drawable getMaskDrawable(Context context, int maskId) {
        Drawable drawable = context.getResources().getDrawable(maskId);

        // A null lookup is turned into an IllegalArgumentException, so callers never receive null.
        if (drawable == null) {
            throw new IllegalArgumentException("maskId is invalid");
        }
        return drawable;
    }
}
