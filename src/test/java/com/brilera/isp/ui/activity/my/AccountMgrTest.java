/*
 * Tests the account screen end to end: a camera photo becomes a cropped, uploaded avatar, and
 * logging out clears the session. setUp starts the HTTP server replacement, marks external storage
 * mounted, registers the media provider under the MediaStore authority and logs in teacher1
 * without the login screens. The avatar test plays the camera app itself by writing a JPEG to the
 * output URI and delivering the result. It then runs CropImage and hands its result back, waits on
 * the main looper for the upload toast, and reads the image back over HTTP. The logout test
 * confirms the exit dialog and checks the guide intent and the cleared login info.
 */
package com.brilera.isp.ui.activity.my;

import static com.brilera.isp.ui.activity.ScreenDriver.lastToast;
import static com.brilera.isp.ui.activity.ScreenDriver.settle;
import static com.brilera.isp.ui.activity.ScreenDriver.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.android.camera.CropImage;
import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.host.MediaScanProvider;
import com.brilera.isp.ui.activity.ImageShower;
import com.brilera.isp.ui.activity.ScreenDriver;
import com.brilera.isp.ui.activity.splash.GuideActivity;
import com.brilera.isp.utils.BuildConfiguration;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import stubs.server.HttpStub;

/** Account screen: a new avatar taken with the camera, cropped, uploaded and shown full screen; logging out. */
@RunWith(RobolectricTestRunner.class)
public class AccountMgrTest {

    private HttpStub http;

    @Before
    public void setUp() throws Exception {
        http = ScreenDriver.startServer();
        // Storage is reported as mounted so the app has somewhere to put the camera output file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Media queries under the MediaStore authority are answered by MediaScanProvider during
        // the test.
        Robolectric.setupContentProvider(MediaScanProvider.class, MediaStore.AUTHORITY);
        // Logs in through the HTTP call only, so the account screen opens with a session and image
        // sign already set.
        ScreenTestSupport.login(http, "teacher1", "teach123");
    }

    @After
    public void tearDown() {
        http.stop();
    }

    @Test
    public void photoFromCameraIsCroppedToSquareAndBecomesTheAvatar() throws Exception {
        // The image sign held before the change, compared with the one after the upload.
        String before = RRTApplication.getInstance().getLoginInfo().getImgSign();
        AccountMgrActivity activity = Robolectric.buildActivity(AccountMgrActivity.class).setup().get();
        activity.findViewById(R.id.userIconLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();

        // the camera app writes a wide photo where it was asked to
        Intent camera = started(activity);
        // The camera option starts a capture intent rather than a screen of the app.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // An 800 x 600 photo is wider than it is tall, so a square result proves the crop
        // happened.
        Bitmap shot = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(photo.getPath());
        shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The result carries no data intent, since the photo is read from the output URI the app
        // chose.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        Intent cropRequest = started(activity);
        assertEquals(CropImage.class.getName(), cropRequest.getComponent().getClassName());
        // Building CropImage with the app's request runs the crop during setup, after which it has
        // already set its result.
        CropImage crop = Robolectric.buildActivity(CropImage.class, cropRequest).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The crop's own result intent is passed back to the account screen, which then uploads
        // the image.
        shadowOf(activity).receiveResult(cropRequest, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        // Waits until the success toast shows, since the upload answer arrives through the main
        // looper.
        ScreenTestSupport.waitFor(() -> "更新头像成功".equals(lastToast()));
        settle(activity);

        // the new avatar is kept as the path under the image host that the server gave, where it is the 512 x 512 crop
        String after = RRTApplication.getInstance().getLoginInfo().getImgSign();
        assertNotEquals(before, after);
        // Reads the stored path back from the image host; a decoded 800 x 600 source must come
        // back as 512 x 512.
        InputStream in = new URL(BuildConfiguration.HOST_IMG_URL + after).openStream();
        Bitmap served = BitmapFactory.decodeStream(in);
        in.close();
        assertEquals(512, served.getWidth());
        assertEquals(512, served.getHeight());

        // and it opens full screen
        activity.findViewById(R.id.UserIconImage).performClick();
        Intent show = started(activity);
        assertEquals(ImageShower.class.getName(), show.getComponent().getClassName());
        ImageShower shower = Robolectric.buildActivity(ImageShower.class, show).setup().get();
        final ImageView big = (ImageView) shower.findViewById(R.id.iv_photo_big);
        // Glide loads asynchronously, so this waits until the big view holds a Glide bitmap whose
        // width equals its height.
        ScreenTestSupport.waitFor(() -> big.getDrawable() instanceof GlideBitmapDrawable
                && big.getDrawable().getIntrinsicHeight() == big.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void logoutClearsTheAccountAndShowsTheGuide() throws Exception {
        AccountMgrActivity activity = Robolectric.buildActivity(AccountMgrActivity.class).setup().get();
        // The exit row only opens a confirm dialog; logout happens on its OK button.
        activity.findViewById(R.id.exitLoginLayout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.shareOkBtn).performClick();

        Intent guide = started(activity);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // The guide is started with FLAG_ACTIVITY_CLEAR_TASK, so the logged-in screens do not stay
        // behind it.
        assertTrue((guide.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
        // Logging out leaves the application with no login info at all.
        assertNull(RRTApplication.getInstance().getLoginInfo());
    }
}
