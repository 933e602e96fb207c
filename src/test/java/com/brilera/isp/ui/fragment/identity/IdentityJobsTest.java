/*
 * Tests the identity authentication screens against a stub HTTP server, with Robolectric playing
 * the user. setUp points the app's preferences at the stub and sets the logged-in user, with no
 * login request made. The helpers type text straight into views, tap views and pick items from
 * list dialogs. They also run any picker activity a screen starts and hand its result back, as the
 * system would. Each tap is followed by settle, which turns the main looper while background calls
 * come back. The tests walk the student and teacher flows, and then read the submitted identity
 * back through QueryIdentityController to check what the server holds.
 */
package com.brilera.isp.ui.fragment.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.controller.control.QueryIdentityController;
import com.brilera.isp.controller.dao.identity.ClassInfo;
import com.brilera.isp.ui.activity.ContainerActivity;
import com.brilera.isp.ui.activity.IdentityAuthStuActivity;
import com.brilera.isp.ui.activity.IdentityAuthTeacherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import stubs.server.HttpStub;
import stubs.server.StubSettings;

/**
 * The identity authentication steps against the HTTP server replacement. Account 10001 has useridentity 0,
 * the older family's code for a student (or parent); 10002 has 1, a teacher.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityJobsTest {

    private HttpStub http;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh stub server with the stub settings applied, and account 10001 in
        // the student role.
        http = HttpStub.start();
        StubSettings.apply(http);
        login(http.url(), "10001", 0);
    }

    @After
    public void tearDown() {
        http.stop();
    }

    /**
     * Writes only the preferences the screens read, with no login request made: the server base
     * URL, the user id under both "collectionid" and "publicid", and the role.
     */
    static void login(String url, String id, int role) {
        Context c = RuntimeEnvironment.getApplication();
        c.getSharedPreferences("servershare", 0).edit().putString("APPINTERFACE", url).commit();
        c.getSharedPreferences("application", 0).edit().putString("collectionid", id).putString("publicid", id)
                .putInt("role", role).commit();
    }

    /** Runs the main looper while the background calls come back. */
    static void settle() throws Exception {
        // Always runs the full 60 rounds, each with 50 ms of looper time and 25 ms of real sleep,
        // which is about 4.5 s of wall time; it does not stop early when the calls are done.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * Sets the text directly, with no key events.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) root(a).findViewById(id)).setText(text);
    }

    static void tap(Activity a, int id) throws Exception {
        root(a).findViewById(id).performClick();
        // Every tap settles afterwards, so the next step sees the screen after any request has
        // answered.
        settle();
    }

    static String text(Activity a, int id) {
        return ((TextView) root(a).findViewById(id)).getText().toString();
    }

    /** Picks the item of the list dialog now shown that reads label. */
    static void pick(String label) throws Exception {
        // Expects the latest dialog to be an AlertDialog; a date picker or no dialog fails the
        // cast or the lookup.
        ShadowAlertDialog d = shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog());
        CharSequence[] items = d.getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(label)) {
                // Clicks the first item whose text matches exactly.
                d.clickOnItem(i);
                settle();
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** Taps the row of the screen's list that reads label, or the check box in it that does. */
    static void tapRow(Activity a, String label) throws Exception {
        // The picker screens are expected to hold their list under android.R.id.list.
        ListView list = (ListView) root(a).findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, so this checks what the adapter would
            // show, not views already on screen.
            View row = list.getAdapter().getView(i, null, list);
            View hit = withText(row, label);
            // A matching check box is clicked itself to toggle it, while any other match clicks
            // the whole row through the list, as a tap on it would.
            if (hit instanceof CompoundButton) {
                hit.performClick();
            } else if (hit != null) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
            }
            if (hit != null) {
                settle();
                return;
            }
        }
        // No row matched; a label found only in a header or footer is not searched.
        throw new AssertionError("no row " + label);
    }

    /**
     * Searches depth first from the view itself and returns the first TextView with exactly this
     * text; check boxes are TextViews, so their labels match too.
     */
    private static View withText(View v, String label) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(label)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = withText(((ViewGroup) v).getChildAt(i), label);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** Runs the picker the screen started and hands its result back to the screen. */
    @SuppressWarnings("unchecked")
    static void runPicker(Activity screen, PickerSteps steps) throws Exception {
        // Takes the activity the screen started last, so this must follow the tap that opened the
        // picker.
        Intent started = shadowOf(screen).getNextStartedActivity();
        Class<? extends Activity> host = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
        // The picker is built separately from its intent, since Robolectric does not start it by
        // itself.
        Activity picker = Robolectric.buildActivity(host, started).setup().get();
        settle();
        steps.run(picker);
        // Hands the picker's result code and data to the screen as if the picker had finished.
        shadowOf(screen).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
    }

    /**
     * run may throw, so picker steps, lambdas included, can call tap and pick directly.
     */
    interface PickerSteps {
        void run(Activity picker) throws Exception;
    }

    /** City, area and school type, as the school and the organisation pickers ask them. */
    static void pickAreaAndType(Activity p) throws Exception {
        tap(p, R.id.textcity);
        pick("River City");
        tap(p, R.id.texttown);
        pick("East County");
        tap(p, R.id.edittype);
        pick("小学");
    }

    /** The school picker: city, area, school type, school. */
    static final PickerSteps PICK_SCHOOL = new PickerSteps() {
        public void run(Activity p) throws Exception {
            pickAreaAndType(p);
            tap(p, R.id.textschool);
            pick("River City First School");
            // On the picker, btn_cancel confirms the choice and returns it.
            tap(p, R.id.btn_cancel);
        }
    };

    /** A list picker whose row opens a class picker: ticks the class there, then confirms. */
    static PickerSteps rowThenClass(final String row, final String cls) {
        return new PickerSteps() {
            public void run(Activity p) throws Exception {
                // Tapping the row starts the class picker, which is run right away before the
                // outer picker is confirmed.
                tapRow(p, row);
                runPicker(p, new PickerSteps() {
                    public void run(Activity c) throws Exception {
                        tapRow(c, cls);
                        // btn_back leaves the class picker with the ticked class as its result.
                        tap(c, R.id.btn_back);
                    }
                });
                tap(p, R.id.btn_cancel);
            }
        };
    }

    /**
     * The next button leaves the notice step for the user step.
     */
    private IdentityAuthStuActivity toUserStep() throws Exception {
        IdentityAuthStuActivity a = Robolectric.buildActivity(IdentityAuthStuActivity.class).setup().get();
        settle();
        tap(a, R.id.next_button);
        return a;
    }

    private void fillUser(Activity a, String name, String idno) {
        type(a, R.id.editusername, name);
        type(a, R.id.editsex, "男");
        // The date is typed into the field directly, so the date picker is bypassed.
        type(a, R.id.editbith, "2008年01月01日");
        type(a, R.id.editphone, "13800000002");
        // Email is left empty; the user step is expected to accept it.
        type(a, R.id.editemail, "");
        type(a, R.id.editCardName, "身份证");
        type(a, R.id.editcardid, idno);
    }

    @Test
    public void studentFillsStepsPicksSchoolAndSubmits() throws Exception {
        IdentityAuthStuActivity a = toUserStep();
        fillUser(a, "张小明", "110101200801010027");
        // Submits the user step.
        tap(a, R.id.btn_cancel);

        tap(a, R.id.textschool);
        runPicker(a, PICK_SCHOOL);
        // The field shows the school name the picker returned.
        assertEquals("River City First School", text(a, R.id.textschool));
        tap(a, R.id.editgrade);
        pick("Grade One");
        tap(a, R.id.editclass);
        pick("Class Two");
        tap(a, R.id.editdate);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date dialog's positive button takes the date shown, and settle lets the screen take
        // it.
        settle();
        tap(a, R.id.btn_cancel);

        // guardian
        type(a, R.id.editfather, "张大明");
        // The relation is picked from a list dialog.
        tap(a, R.id.editcalled);
        pick("爸爸");
        type(a, R.id.editphone, "13800000003");
        // the card is set on its own step, which leads back here
        tap(a, R.id.editcardid);
        // The card type has to be set before the number is checked.
        tap(a, R.id.editCertificatesType);
        pick("身份证");
        // a wrong number is refused and not kept
        type(a, R.id.editCertificates, "110101197801010031");
        tap(a, R.id.btn_cancel);
        assertEquals("请输入正确的身份证号码！", ShadowToast.getTextOfLatestToast());
        // The refused number must not be stored on the guardian held by the controller.
        assertFalse("110101197801010031".equals(
                QueryIdentityController.getInstance().getIdentityAuthInfo().getGuarderinfo().getIdno()));
        // A valid number is entered, and confirming it returns to the guardian step.
        type(a, R.id.editCertificates, "110101197801010030");
        tap(a, R.id.btn_cancel);
        tap(a, R.id.textaddress);
        // the screen pauses while the address picker is in front, and shows the picked address
        // when it resumes
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
        runPicker(a, new PickerSteps() {
            public void run(Activity p) throws Exception {
                tap(p, R.id.textcity);
                pick("River City");
                tap(p, R.id.texttown);
                pick("East County");
                type(p, R.id.editaddress, "River Road 1");
                tap(p, R.id.btn_cancel);
            }
        });
        // Resuming the screen is what fills in the address it just received.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
        settle();
        // The shown address is the city, area and street joined with no separator.
        assertEquals("River CityEast CountyRiver Road 1", text(a, R.id.textaddress));
        tap(a, R.id.btn_cancel);

        // the server holds the submitted identity, and the result page is shown
        Intent next = shadowOf(a).getNextStartedActivity();
        // Submitting starts the result page in the container.
        assertEquals(AuthResultFragment.class.getName(), next.getStringExtra("fragmentname"));
        // Reads back what the stub now holds for user 10001 in role "0", so the checks below cover
        // what reached the server.
        com.brilera.isp.controller.dao.IdentityAuthInfo held =
                QueryIdentityController.getInstance().doQuery("10001", "0");
        assertEquals("张小明", held.getUserInfo().getUsername());
        assertEquals("Class Two", held.getStudentregInfo().getClassname());
        assertEquals("张大明", held.getGuarderinfo().getGuardername());
        // The submitted identity is expected to hold an audit status of 10.
        assertEquals(10, held.getAuditstatus());
        ContainerActivity result = Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
        settle();
        // The result page shows a non-empty name.
        assertTrue(text(result, R.id.name).length() > 0);
    }

    @Test
    public void teacherPicksClassesAndSubjectsAndSubmits() throws Exception {
        // account 10002: useridentity 1, a teacher; the own step comes filled from the server
        login(http.url(), "10002", 1);
        IdentityAuthTeacherActivity a = Robolectric.buildActivity(IdentityAuthTeacherActivity.class).setup().get();
        settle();
        tap(a, R.id.next_button);
        // The name field comes filled from the server for this account.
        assertEquals("Zhang Wei", text(a, R.id.editusername));
        tap(a, R.id.btn_cancel);

        tap(a, R.id.textschool);
        runPicker(a, PICK_SCHOOL);
        tap(a, R.id.textclass);
        // the class picked stays ticked when its grade is opened again before confirming
        runPicker(a, new PickerSteps() {
            public void run(Activity p) throws Exception {
                tapRow(p, "Grade One");
                // Ticks Class Two in Grade One and goes back, returning it to the grade list.
                runPicker(p, c -> { tapRow(c, "Class Two"); tap(c, R.id.btn_back); });
                tapRow(p, "Grade One");
                // Opening Grade One again and going back without a change must keep Class Two
                // ticked.
                runPicker(p, c -> tap(c, R.id.btn_back));
                tap(p, R.id.btn_cancel);
            }
        });
        tap(a, R.id.textsubject);
        // A subject is picked by its row and then tied to a class in that subject's class picker.
        runPicker(a, rowThenClass("Maths", "Class Two"));
        tap(a, R.id.editdate);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        tap(a, R.id.btn_cancel);

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AuthResultFragment.class.getName(), next.getStringExtra("fragmentname"));
        // Takes the first class of the first grade taught, as held on the server after the submit.
        ClassInfo taught = QueryIdentityController.getInstance().doQuery("10002", "1").getTeachinginfo()
                .getGradeinfo().getGrades().get(0).getClasses().get(0);
        assertEquals("Class Two", taught.getClassname());
        assertEquals("Maths", taught.getSubjects().get(0).getSubjectname());
    }

    @Test
    public void firstStepShowsTheNoticeAndTheOrganisationPickerListsTheOrgsOfTheType() throws Exception {
        IdentityAuthTeacherActivity a = Robolectric.buildActivity(IdentityAuthTeacherActivity.class).setup().get();
        settle();
        // The first step shows a fixed notice before any input is made.
        assertEquals("身份认证通过后即可使用教育卡与电子档案，请如实填写。", text(a, R.id.textnotice));

        // the picker OfficeFragment opens for the work organisation
        ContainerActivity p = Robolectric.buildActivity(ContainerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ContainerActivity.class).putExtra("fragmentname", SelectOrganizeFragment.class.getName())).setup().get();
        // The organisation picker is built directly with the fragment that OfficeFragment opens.
        settle();
        pickAreaAndType(p);
        tap(p, R.id.textorg);
        pick("East County Education Bureau");
        tap(p, R.id.btn_cancel);
        // Confirming with an organisation picked sets RESULT_OK as the picker's result.
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
    }

    @Test
    public void userStepRules() throws Exception {
        IdentityAuthStuActivity a = toUserStep();
        // a required field left empty stops the step
        fillUser(a, "", "110101200801010027");
        tap(a, R.id.btn_cancel);
        assertEquals("请填写必填项！", ShadowToast.getTextOfLatestToast());
        // The name field is still on screen, so the step did not go on.
        assertTrue(root(a).findViewById(R.id.editusername) != null);

        // an invalid ID number is refused (the ID card type)
        fillUser(a, "张小明", "110101200801010023");
        // The number differs only in its last digit from a number that is accepted above, and it
        // is refused.
        tap(a, R.id.btn_cancel);
        assertEquals("请输入正确的身份证号码！", ShadowToast.getTextOfLatestToast());
        assertTrue(root(a).findViewById(R.id.editusername) != null);

        // a birthday after today cannot be picked
        tap(a, R.id.editbith);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar later = Calendar.getInstance();
        later.add(Calendar.YEAR, 1);
        // Sets the picker one year ahead of today.
        d.getDatePicker().updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The first four characters are the year, in the same form as the date that fillUser
        // types.
        String year = text(a, R.id.editbith).substring(0, 4);
        // The shown year must not be after the current one, so a future date cannot be kept.
        assertFalse(Integer.parseInt(year) > Calendar.getInstance().get(Calendar.YEAR));
    }
}
