/*
 * Exercises the password login screen by typing into its fields, clicking its buttons and then
 * reading the next started activity and the latest toast. A refused login is recognised by
 * clickLogin returning null, because no activity was started. The password is kept in
 * "keypassword" in a form other than plain text, and a plain one found under "PasswordKey" in the
 * activity's own preferences is converted when the activity is created. Repeated failures lead to
 * a one-minute lock, stored as a minute value under "LoginFailed". Every test begins from reset
 * statics and a freshly built activity.
 */
package com.cymevel.appslock;

import static com.cymevel.appslock.TestSupport.app;
import static com.cymevel.appslock.TestSupport.componentOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.cymevel.appslock.utils.CommonFunctions;
import com.cymevel.appslock.utils.SharedPreferencesUtility;
import com.d.appslock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        login = Robolectric.setupActivity(LoginActivity.class);
    }

    private void enter(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /**
     * Returns the class name of the activity the click started, or null when it started none.
     */
    private String clickLogin() {
        login.findViewById(R.id.login).performClick();
        return componentOf(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Sets a first password by typing it twice and clicking, then rebuilds the activity so it
     * opens in the mode for an existing password instead of first-run mode.
     */
    private void reopenWithPassword(String password) {
        enter(R.id.input_password, password);
        enter(R.id.input_password_confirm, password);
        clickLogin();
        login = Robolectric.setupActivity(LoginActivity.class);
    }

    private String toast(int id) {
        return login.getString(id);
    }

    @Test
    public void aFirstPasswordAndTheSameConfirmationAreSavedHashedAndOpenMain() {
        enter(R.id.input_password, "1234");
        enter(R.id.input_password_confirm, "1234");

        assertEquals(MainActivity.class.getName(), clickLogin());
        assertSavedOnlyHashed("1234");
    }

    /**
     * Checks both stores. The "keypassword" value must be set and differ from the plain text, and
     * the activity's private preferences must not contain the plain text anywhere.
     */
    private void assertSavedOnlyHashed(String password) {
        String saved = SharedPreferencesUtility.getStringPreferences("keypassword", "", app());
        assertFalse(saved.isEmpty() || saved.equals(password));
        assertFalse(login.getPreferences(Context.MODE_PRIVATE).getAll().containsValue(password));
    }

    @Test
    public void aPasswordSavedInPlainTextStillOpensMainAndIsThenSavedHashed() {
        // The plain password is written where an older form of storage keeps it, and the rebuilt
        // activity converts it during creation. That is why the assertion right after finds only
        // the converted value.
        login.getPreferences(Context.MODE_PRIVATE).edit().putString("PasswordKey", "1234").commit();
        login = Robolectric.setupActivity(LoginActivity.class);
        assertSavedOnlyHashed("1234");

        enter(R.id.input_password, "1234");
        assertEquals(MainActivity.class.getName(), clickLogin());
    }

    @Test
    public void aFirstPasswordMustNotBeEmptyAndMustBeConfirmed() {
        // With no input the first-run check fails on emptiness before any confirmation is
        // compared.
        assertNull(clickLogin());
        assertEquals(toast(R.string.pass_not_space), ShadowToast.getTextOfLatestToast());

        enter(R.id.input_password, "1234");
        enter(R.id.input_password_confirm, "4321");
        assertNull(clickLogin());
        // Two different entries are refused with their own toast, and no activity starts.
        assertEquals(toast(R.string.wrong_pass_confirm), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSavedPasswordOpensMainAndAWrongOneIsRefused() {
        reopenWithPassword("1234");

        enter(R.id.input_password, "0000");
        assertNull(clickLogin());
        assertEquals(toast(R.string.wrong_pass), ShadowToast.getTextOfLatestToast());

        enter(R.id.input_password, "1234");
        assertEquals(MainActivity.class.getName(), clickLogin());
    }

    @Test
    public void theFourthWrongPasswordLocksEveryLoginForTheMinute() throws Exception {
        reopenWithPassword("1234");
        enter(R.id.input_password, "0000");
        // The first three wrong clicks only warn. The fourth click starts the minute lock.
        for (int i = 0; i < 3; i++) {
            clickLogin();
            assertEquals(toast(R.string.wrong_pass), ShadowToast.getTextOfLatestToast());
        }
        clickLogin();
        assertEquals(toast(R.string.lock_one_minute), ShadowToast.getTextOfLatestToast());

        // The lock minute is not written at once, so the main looper is idled until "LoginFailed"
        // leaves its default of 100.
        TestSupport.waitFor(() -> SharedPreferencesUtility.getIntPreferences("LoginFailed", 100, app()) != 100);
        // The stored value is the current minute from CommonFunctions.getMinute(). While it holds,
        // even the right password is refused with the same toast.
        assertEquals(CommonFunctions.getMinute(), SharedPreferencesUtility.getIntPreferences("LoginFailed", 100, app()));
        enter(R.id.input_password, "1234");
        assertNull(clickLogin());
        assertEquals(toast(R.string.lock_one_minute), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordSavesTheNewOne() {
        reopenWithPassword("1234");
        // Change mode shows the new-password and confirmation fields, and the old password still
        // goes into input_password.
        login.findViewById(R.id.change_password).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.input_new_password).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.input_password_confirm).getVisibility());

        enter(R.id.input_password, "1234");
        enter(R.id.input_new_password, "5678");
        enter(R.id.input_password_confirm, "5678");
        assertEquals(MainActivity.class.getName(), clickLogin());

        // A rebuilt activity now accepts the new password, which shows that the change was saved
        // and not only held in memory.
        login = Robolectric.setupActivity(LoginActivity.class);
        enter(R.id.input_password, "5678");
        assertEquals(MainActivity.class.getName(), clickLogin());
    }

    @Test
    public void exitClosesTheScreen() {
        login.findViewById(R.id.exit).performClick();
        assertTrue(login.isFinishing());
    }
}
