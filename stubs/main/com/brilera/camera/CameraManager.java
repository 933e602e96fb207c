/*
 * Plain stand-in for the device camera's manager: it drives no camera. renderCroppedscaleBitmap does
 * the real image work on the bytes it is given.
 */
package com.brilera.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class CameraManager {

    private static CameraManager cameraManager;

    public static CameraManager get() {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
        return cameraManager;
    }

    /**
     * Decodes the picture bytes, crops the middle to the width:height ratio and scales it to
     * width x height.
     */
    public Bitmap renderCroppedscaleBitmap(byte[] data, int width, int height) {
        Bitmap source = BitmapFactory.decodeByteArray(data, 0, data.length);
        int w = source.getWidth();
        int h = source.getHeight();
        if (w * height > h * width) {
            w = h * width / height;
        } else {
            h = w * height / width;
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }
}
