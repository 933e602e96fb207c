/*
 * Runs account recovery against a local HTTP server, started and stopped around each test. The
 * test goes from the login screen into RetakeActivity and steps through its pages with next().
 * Area and school are picked through dialogs that confirmDialog accepts, and the new phone is
 * bound with the SMS code the server recorded. phoneOf then asks the server, through the app's own
 * HTTP manager, which phone the account now holds.
 */
package com.brilera.isp.ui.activity.retake;

import static com.brilera.isp.ui.activity.ScreenDriver.next;
import static com.brilera.isp.ui.activity.ScreenDriver.settle;
import static com.brilera.isp.ui.activity.ScreenDriver.started;
import static com.brilera.isp.ui.activity.ScreenDriver.tap;
import static com.brilera.isp.ui.activity.ScreenDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brilera.isp.R;
import com.brilera.isp.entity.UserListInfoResponseEntity;
import com.brilera.isp.manager.http.BaseNetworkLoadedListener;
import com.brilera.isp.manager.http.UserHttpManager;
import com.brilera.isp.ui.activity.ScreenDriver;
import com.brilera.isp.ui.activity.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import stubs.server.HttpStub;

/** Account recovery from the login screen: name and ID, school, new phone with SMS code, result. */
@RunWith(RobolectricTestRunner.class)
public class RetakeTest {

    /**
     * Used both to request the code and to read it back from the server, and then expected in the
     * result text and in the server's record.
     */
    private static final String NEW_PHONE = "13900000077";

    private HttpStub http;

    @Before
    public void setUp() throws Exception {
        http = ScreenDriver.startServer();
    }

    @After
    public void tearDown() {
        http.stop();
    }

    /** Confirms the dialog the last tap opened. */
    private static void confirmDialog(RetakeActivity activity) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_confirm).performClick();
        settle(activity);
    }

    @Test
    public void recoverAccountAndRebindItsPhone() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.retake).performClick();
        Intent intent = started(login);
        assertEquals(RetakeActivity.class.getName(), intent.getComponent().getClassName());
        RetakeActivity activity = Robolectric.buildActivity(RetakeActivity.class, intent).setup().get();
        settle(activity);
        View root = activity.getWindow().getDecorView();

        // This name and ID number identify the account that the final check reads as student1.
        type(root, R.id.editusername, "Zhang Wei");
        type(root, R.id.edituserid, "110101200801010035");
        next(activity);

        tap(activity, root, R.id.edit_area);
        confirmDialog(activity);
        // The area field joins the province, city and county names with no separator.
        assertEquals("North ProvinceRiver CityEast County",
                ((TextView) root.findViewById(R.id.edit_area)).getText().toString());
        tap(activity, root, R.id.edit_shcool);
        confirmDialog(activity);
        assertEquals("River City First School", ((TextView) root.findViewById(R.id.edit_shcool)).getText().toString());
        next(activity);

        type(root, R.id.editphone, NEW_PHONE);
        tap(activity, root, R.id.getcode);
        // The code comes from the server's record for the new phone, not from the screen.
        String code = http.lastSmsCode(NEW_PHONE);
        assertNotNull(code);
        type(root, R.id.editcodeid, code);
        next(activity);

        // The result page mentions the newly bound phone.
        assertTrue(((TextView) root.findViewById(R.id.result_content)).getText().toString().contains(NEW_PHONE));
        tap(activity, root, R.id.login_button);
        // The login button starts LoginActivity and finishes the recovery screen.
        assertEquals(LoginActivity.class.getName(), started(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(NEW_PHONE, phoneOf(activity, "student1"));
    }

    /** The phone the server now holds for the account. */
    private static String phoneOf(RetakeActivity activity, String account) throws Exception {
        // Holds the response handed back by the success callback; it stays null until success
        // arrives.
        final AtomicReference<UserListInfoResponseEntity> result = new AtomicReference<UserListInfoResponseEntity>();
        UserHttpManager.getInstance(activity).getUserListWithAccout(account,
                new BaseNetworkLoadedListener<UserListInfoResponseEntity>() {
                    @Override
                    public void onSuccess(UserListInfoResponseEntity entity) {
                        result.set(entity);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                    }

                    @Override
                    public void onException(VolleyError e) {
                    }
                });
        // Polls for at most 10 seconds, running the main looper each round so the HTTP response
        // can be handed to the listener, with 10 ms sleeps between rounds.
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The first user entry of the response gives the contact phone.
        return result.get().getModel().get(0).getContactPhone();
    }
}
