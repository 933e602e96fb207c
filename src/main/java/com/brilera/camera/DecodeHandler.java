package com.brilera.camera;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.brilera.isp.util.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Runs on the looper that receives raw preview frames, so decode work stays off the UI thread; the
 * activity is reached only through its handler.
 */
final class DecodeHandler extends Handler {

    private static final String TAG = DecodeHandler.class.getSimpleName();

    private final CaptureActivity activity;

    /**
     * Set by message 3 and cleared by message 4; only a frame arriving while set is saved, so one
     * request yields at most one picture.
     */
    private boolean take;

    DecodeHandler(CaptureActivity activity) {
        this.activity = activity;
        take = false;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case 2:
                // Ends this handler's looper; frames posted after this are never handled.
                Looper.myLooper().quit();
                break;
            case 3:
                take = true;
                break;
            case 4:
                take = false;
                break;
        }
    }

    /**
     * When a capture was requested, renders the preview frame, saves it as a JPEG and sends the
     * bitmap with its path and name to the activity. Otherwise reports a failed decode.
     * 
     * @param data The YUV preview frame.
     * @param width The width of the preview frame.
     * @param height The height of the preview frame.
     */
    private void decode(byte[] data, int width, int height) {
    	try {
			if (take) {
				// Cleared before rendering so the next frame does not save a second picture, even
				// if this one fails below.
				take = false;
				Bitmap b = CameraManager.get().renderCroppedscaleBitmap(data, width,height);
				Message msg = Message.obtain(activity.getHandler(), 2, "ok");
				Bundle bundle = new Bundle();
				bundle.putParcelable("barcode_bitmap", b);
				// A random UUID name keeps repeated captures in the same folder from overwriting
				// each other.
				String picName = UUID.randomUUID().toString() + ".jpg";
				File folder = new File(Constants.ISP_IMAGE_PATH);
				if (!folder.exists()) {
					folder.mkdirs();
				}
				String jepgPicPathName = Constants.ISP_IMAGE_PATH + picName;
				File jpegPicture = new File(jepgPicPathName);
				// Stream is not closed if compress throws; on an IO failure the decode failed
				// message is sent back.
				FileOutputStream out = new FileOutputStream(jpegPicture, false);
				// Quality 90 of 0..100.
				b.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				bundle.putString("path", jepgPicPathName);
				bundle.putString("name", picName);
				msg.setData(bundle);
				msg.sendToTarget();
			} else {
				// Frames arriving with no capture pending answer with message 3 so the activity
				// can request the next frame.
				Message message = Message.obtain(activity.getHandler(),
						3);
				Log.e(TAG, "Sending decode failed message...");
				message.sendToTarget();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Message.obtain(activity.getHandler(), 3).sendToTarget();
		} catch (IOException e) {
			e.printStackTrace();
			Message.obtain(activity.getHandler(), 3).sendToTarget();
		}
    }
}
