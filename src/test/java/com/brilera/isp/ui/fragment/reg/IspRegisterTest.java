/*
 * Drives the phone-number and ID-number registration wizards, and the path that uploads a
 * guardian's ID photo, against an HTTP stub that also listens on the fixed entry port. Each wizard
 * is an activity whose current step is the fragment in R.id.frame; step and root read it. tapUntil
 * clicks a view in that step and waits until the expected fragment is shown or a new toast
 * appears. smsCode asks the stub for a code and types either that code or a different one, and
 * nameStep and idStep fill in the first step. IspResetPassTest uses root, tapUntil and
 * listenOnFixedPort too.
 */
package com.brilera.isp.ui.fragment.reg;

import static com.brilera.isp.ui.activity.my.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brilera.camera.CaptureActivity;
import com.brilera.isp.R;
import com.brilera.isp.ui.activity.RegActivity;
import com.brilera.isp.ui.activity.RegIdcardActivity;
import com.brilera.isp.ui.activity.RegisterActivity;
import com.brilera.isp.ui.activity.ResetPassActivity;
import com.brilera.isp.ui.activity.ScreenDriver;
import com.brilera.isp.ui.fragment.resetpass.ResetPass2Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.URL;
import java.nio.file.Files;

import stubs.server.HttpStub;

/** The older family's registration wizards against the HTTP server replacement (fixed entry port). */
@RunWith(RobolectricTestRunner.class)
public class IspRegisterTest {

    private HttpStub http;

    @Before
    public void setUp() throws Exception {
        http = ScreenDriver.startServer();
        listenOnFixedPort(http);
    }

    /** The fixed entry port, once another test process running at the same time lets it go. */
    public static void listenOnFixedPort(HttpStub http) throws Exception {
        // Retries the bind every 500 ms; after 600 failed retries, about five minutes of waiting,
        // the last BindException is rethrown, while any other exception passes straight out.
        for (int i = 0; ; i++) {
            try {
                http.listen(HttpStub.FIXED_PORT);
                return;
            } catch (BindException e) {
                if (i == 600) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    @After
    public void tearDown() {
        http.stop();
    }

    public static Fragment step(FragmentActivity a) {
        // This is null until a step fragment is in the frame, and root then throws.
        return a.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    public static View root(FragmentActivity a) {
        return step(a).getView();
    }

    /** Taps and waits until the wizard shows the given step or a new toast says why not. */
    public static void tapUntil(final FragmentActivity a, int id, final Class<?> next) throws Exception {
        // Toasts are counted before the click, so only a message shown after this tap ends the
        // wait, not one left over from an earlier step.
        final int toasts = ShadowToast.shownToastCount();
        root(a).findViewById(id).performClick();
        // With Void.class as next, the step check can never be true, so the wait ends only on a
        // new toast.
        waitFor(() -> next.isInstance(step(a)) || ShadowToast.shownToastCount() > toasts);
    }

    /** Asks for an SMS code and types it, or a wrong one. */
    private void smsCode(FragmentActivity a, String phone, boolean right) throws Exception {
        ScreenDriver.type(root(a), R.id.editphone, phone);
        // Waits only for the toast that answers the code request; the stub then holds the code for
        // this phone.
        tapUntil(a, R.id.getcode, Void.class);
        assertEquals("获取验证码成功", ShadowToast.getTextOfLatestToast());
        String code = http.lastSmsCode(phone);
        // A wrong code is 000000, or 111111 if the real code happens to be 000000, so it always
        // differs from the real one.
        ScreenDriver.type(root(a), R.id.editcodeid, right ? code : code.equals("000000") ? "111111" : "000000");
    }

    /** Step 1 of the phone wizard: name and password. */
    private static RegisterActivity nameStep(String name) throws Exception {
        return nameStep(name, new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
    }

    private static RegisterActivity nameStep(String name, Intent intent) throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        ScreenDriver.type(root(a), R.id.editusername, name);
        ScreenDriver.type(root(a), R.id.edituserpass, "secret12");
        ScreenDriver.type(root(a), R.id.editpassagain, "secret12");
        // Tapping btn_cancel moves these steps forward; the wait ends on Register2Fragment or on a
        // refusal toast, for example for a name that is taken.
        tapUntil(a, R.id.btn_cancel, Register2Fragment.class);
        return a;
    }

    @Test
    public void registersByPhoneWithSmsCodeAndRefusesWrongCodeAndTakenName() throws Exception {
        RegisterActivity a = nameStep("newuser01");
        smsCode(a, "13900000021", false);
        tapUntil(a, R.id.btn_cancel, Register3Fragment.class);
        assertEquals("验证码校验失败！", ShadowToast.getTextOfLatestToast());
        // A refused code keeps the wizard on the code step.
        assertTrue(step(a) instanceof Register2Fragment);

        smsCode(a, "13900000021", true);
        tapUntil(a, R.id.btn_cancel, Register3Fragment.class);
        ((CheckBox) root(a).findViewById(R.id.check)).setChecked(true);
        // The last tap ends on the success toast, and the wizard closes itself.
        tapUntil(a, R.id.btn_cancel, Void.class);
        assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        // The name now exists in the stub, so step 1 stops with a toast and stays on
        // RegisterFragment.
        RegisterActivity again = nameStep("newuser01");
        assertEquals("该用户已被使用,请重新输入", ShadowToast.getTextOfLatestToast());
        assertTrue(step(again) instanceof RegisterFragment);
    }

    /** Step 1 of the ID-number wizard. */
    private static RegActivity idStep(String idno) throws Exception {
        RegActivity a = Robolectric.buildActivity(RegActivity.class).setup().get();
        ScreenDriver.type(root(a), R.id.editcardid, idno);
        tapUntil(a, R.id.next_button, Reg2Fragment.class);
        return a;
    }

    @Test
    public void registersByIdNumberAndRefusesTakenIdNumber() throws Exception {
        RegActivity a = idStep("110101201001010023");
        EditText user = (EditText) root(a).findViewById(R.id.editusername);
        user.setText("pupil0101");
        // setText does not fire the name check, so the focus listener is called directly as if the
        // field had lost focus.
        user.getOnFocusChangeListener().onFocusChange(user, false);
        // The userok tag holds the drawable id of the shown result, and prompt_success means the
        // name was accepted.
        waitFor(() -> Integer.valueOf(R.drawable.prompt_success).equals(root(a).findViewById(R.id.userok).getTag()));
        ScreenDriver.type(root(a), R.id.edituserpass, "secret12");
        ScreenDriver.type(root(a), R.id.editpassagain, "secret12");
        tapUntil(a, R.id.next_button, Reg3Fragment.class);

        smsCode(a, "13900000022", true);
        ((CheckBox) root(a).findViewById(R.id.check)).setChecked(true);
        tapUntil(a, R.id.next_button, Reg4Fragment.class);
        assertTrue(step(a) instanceof Reg4Fragment);
        // the account has the phone the code went to: the reset screen names it
        ResetPassActivity reset = Robolectric.buildActivity(ResetPassActivity.class).setup().get();
        ScreenDriver.type(root(reset), R.id.edituserid, "pupil0101");
        tapUntil(reset, R.id.btn_cancel, ResetPass2Fragment.class);
        // The phone is shown masked, keeping its first three and last four digits: 13900000022
        // becomes 139****0022.
        assertEquals("139****0022", ((TextView) root(reset).findViewById(R.id.cid)).getText().toString());

        // The same ID number a second time: step 1 refuses it.
        RegActivity again = idStep("110101201001010023");
        assertEquals("身份证号码已注册！", ShadowToast.getTextOfLatestToast());
        assertTrue(step(again) instanceof RegFragment);
    }

    @Test
    public void idWizardKeepsItsStepWhenTurned() throws Exception {
        ActivityController<RegActivity> c = Robolectric.buildActivity(RegActivity.class).setup();
        ScreenDriver.type(root(c.get()), R.id.editcardid, "110101201001010031");
        tapUntil(c.get(), R.id.next_button, Reg2Fragment.class);
        // recreate destroys the activity and rebuilds it from saved state; the wizard must come
        // back on step 2, and back must then go one step back rather than close the activity.
        c.recreate();
        final RegActivity a = c.get();
        assertTrue(step(a) instanceof Reg2Fragment);
        a.findViewById(R.id.btn_back).performClick();
        waitFor(() -> step(a) instanceof RegFragment);
        assertTrue(!a.isFinishing());
    }

    @Test
    public void registersPupilWithGuardianIdCardPhoto() throws Exception {
        // A real JPEG is written, so the upload can be compared byte for byte with what the stub
        // stores.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "idcard.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        byte[] sent = Files.readAllBytes(photo.toPath());

        RegIdcardActivity card = Robolectric.buildActivity(RegIdcardActivity.class).setup().get();
        card.findViewById(R.id.takephoto).performClick();
        Intent camera = shadowOf(card).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), camera.getComponent().getClassName());
        // Answers the camera request the way CaptureActivity would, with the photo's path and file
        // name in the result intent.
        shadowOf(card).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("path", photo.getPath()).putExtra("name", "idcard.jpg"));
        waitFor(() -> card.findViewById(R.id.text2).getVisibility() == View.GONE);
        ScreenDriver.type(card.getWindow().getDecorView(), R.id.editcardid, "110101198502020030");
        card.findViewById(R.id.next_button).performClick();
        waitFor(() -> card.isFinishing());
        Intent next = shadowOf(card).getNextStartedActivity();
        // The intent for the next wizard carries isg as y and the stub's id for the uploaded file
        // in fid.
        assertEquals("y", next.getStringExtra("isg"));
        String fileid = next.getStringExtra("fid");
        // Downloads the file back from the stub by that id and compares it with the bytes that
        // were sent.
        InputStream stored = new URL(http.url() + "/download/" + fileid).openStream();
        assertArrayEquals(sent, readAll(stored));

        // nameStep is given that intent, so the registration carries the photo fields.
        RegisterActivity a = nameStep("pupil0202", next);
        smsCode(a, "13900000023", true);
        tapUntil(a, R.id.btn_cancel, Register3Fragment.class);
        ((CheckBox) root(a).findViewById(R.id.check)).setChecked(true);
        tapUntil(a, R.id.btn_cancel, Void.class);
        assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
        // the ID number went with the registration
        idStep("110101198502020030");
        // The stub now knows the ID number typed on the photo screen, so the ID wizard refuses it.
        assertEquals("身份证号码已注册！", ShadowToast.getTextOfLatestToast());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies in 4096-byte chunks until read returns -1 at the end of the stream, then closes
        // the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
