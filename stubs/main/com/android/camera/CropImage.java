/*
 * Stand-in for the com.android.camera.CropImage activity of android-cropimage (not served).
 * No crop frame to drag: it takes the largest centred area of the source image with the
 * requested aspect, scales it to outputX x outputY, writes a JPEG to the "output" uri and
 * returns RESULT_OK (RESULT_CANCELED if the image cannot be read or written).
 */
package com.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int outX = intent.getIntExtra("outputX", 0);
        int outY = intent.getIntExtra("outputY", 0);
        Uri output = intent.getParcelableExtra("output");
        int result = RESULT_CANCELED;
        try {
            InputStream in = getContentResolver().openInputStream(intent.getData());
            Bitmap source = BitmapFactory.decodeStream(in);
            in.close();
            if (source != null && output != null && outX > 0 && outY > 0) {
                int w = source.getWidth();
                int h = source.getHeight();
                int cw = w;
                int ch = (int) ((long) w * outY / outX);
                if (ch > h) {
                    ch = h;
                    cw = (int) ((long) h * outX / outY);
                }
                Bitmap cropped = Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, cw, ch);
                Bitmap scaled = Bitmap.createScaledBitmap(cropped, outX, outY, true);
                OutputStream out = getContentResolver().openOutputStream(output);
                scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                result = RESULT_OK;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setResult(result, new Intent().setData(output));
        finish();
    }
}
