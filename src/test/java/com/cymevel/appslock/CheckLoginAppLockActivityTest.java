/*
 * Drives the lock screen that covers another app by drawing patterns with TestSupport.draw and
 * then reading the activity's lockTextInfo and lockPatternView fields. Each test starts with
 * cleared statics, the saved pattern 0-4-8-7 and a recorded last running package and activity,
 * which the lock screen relaunches on success. The lock-out counts down in the static
 * CommonUtils.timerSecondsLeft and saves its start time under the "CheckLockApp" preference, which
 * reads back as "100" when no lock-out runs. waitFor idles the main looper so that updates posted
 * by the timer become visible.
 */
package com.cymevel.appslock;

import static com.cymevel.appslock.TestSupport.app;
import static com.cymevel.appslock.TestSupport.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.cymevel.appslock.utils.CommonUtils;
import com.cymevel.appslock.utils.Constants;
import com.cymevel.appslock.utils.SharedPreferencesUtility;
import com.d.appslock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CheckLoginAppLockActivityTest {

    private CheckLoginAppLockActivity lock;

    @Before
    public void setUp() {
        // The fail count, the timer and the white list are statics that survive an earlier test,
        // so they must be reset before the activity is built.
        TestSupport.resetStatics();
        TestSupport.savePattern(0, 4, 8, 7);
        // A right pattern relaunches this package and activity, and this package is the one added
        // to the white list.
        CommonUtils.lastRunningPackage = "com.zeta";
        CommonUtils.lastRunningActivity = "com.zeta.Main";
        lock = Robolectric.setupActivity(CheckLoginAppLockActivity.class);
    }

    private String text() {
        return lock.lockTextInfo.getText().toString();
    }

    private String remaining(int seconds) {
        return lock.getString(R.string.time_remaining) + seconds;
    }

    /**
     * Returns "100" while nothing is stored. Any other value is taken to be the start time of a
     * running lock-out.
     */
    private static String lockStart() {
        return SharedPreferencesUtility.getStringPreferences("CheckLockApp", "100", app());
    }

    /**
     * Four drawings of the wrong pattern 0-1-2-5 are enough on their own to start the lock-out,
     * and the resume test relies on that.
     */
    private void fourWrongPatterns() {
        for (int i = 0; i < 4; i++) {
            draw(lock, 0, 1, 2, 5);
        }
    }

    @Test
    public void theRightPatternWhiteListsTheLockedAppAndStartsItAgain() {
        draw(lock, 0, 4, 8, 7);

        // The next started activity is the relaunch of the app recorded in setUp.
        Intent relaunch = shadowOf(lock).getNextStartedActivity();
        assertEquals(new ComponentName("com.zeta", "com.zeta.Main"), relaunch.getComponent());
        assertTrue(Constants.WHITE_LIST.contains("com.zeta"));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void theFourthWrongPatternLocksFor30SecondsThenThePatternViewComesBack() throws Exception {
        draw(lock, 0, 1, 2, 5);
        // A single wrong drawing only shows the fail text, and no lock-out starts.
        assertEquals(lock.getString(R.string.login_fail), text());

        fourWrongPatterns();
        assertEquals(lock.getString(R.string.time_lock), ShadowToast.getTextOfLatestToast());
        // A value other than "100" means a start time was saved.
        assertNotEquals("100", lockStart());
        // The pattern view is hidden only once the timer posts to the main looper, so a direct
        // check right after the drawings could still see it shown.
        TestSupport.waitFor(() -> lock.lockPatternView.getVisibility() == View.GONE);
        assertEquals(remaining(30), text());

        // Setting the static count to 1 lets the next tick end the lock-out instead of waiting 30
        // s. Ending it shows the pattern view again and puts "100" back.
        CommonUtils.timerSecondsLeft = 1;
        TestSupport.waitFor(() -> lock.lockPatternView.getVisibility() == View.VISIBLE);
        assertEquals("100", lockStart());
    }

    @Test
    public void reopenedDuringTheCountdownItResumesWithTheSecondsLeft() throws Exception {
        fourWrongPatterns();
        TestSupport.waitFor(() -> lock.lockPatternView.getVisibility() == View.GONE);
        lock.onBackPressed();
        // ten seconds into the lock-out
        String tenSecondsAgo = new SimpleDateFormat(CommonUtils.formatDateTime).format(new Date(System.currentTimeMillis() - 10000));
        // A start time ten seconds in the past, saved in CommonUtils.formatDateTime, makes the
        // rebuilt activity resume at 30 - 10 = 20 seconds.
        SharedPreferencesUtility.savePreferences("CheckLockApp", tenSecondsAgo, app());

        lock = Robolectric.setupActivity(CheckLoginAppLockActivity.class);

        assertEquals(View.GONE, lock.lockPatternView.getVisibility());
        // The seconds follow the time_remaining prefix. 19 is accepted too, because a tick or a
        // second boundary can pass between saving and reading.
        int left = Integer.parseInt(text().substring(lock.getString(R.string.time_remaining).length()));
        assertTrue("seconds left: " + left, left == 20 || left == 19);
        // The countdown goes on from the resumed value, so the next text shows one second less.
        TestSupport.waitFor(() -> text().equals(remaining(left - 1)));
    }

    @Test
    public void backGoesToTheHomeScreen() {
        lock.onBackPressed();

        assertTrue(shadowOf(lock).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void theAdLoadsOnlyWhenANetworkIsUp() {
        // Robolectric's default connectivity counts as a network, so the ad view is shown.
        assertEquals(View.VISIBLE, lock.findViewById(R.id.ad_view).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing both the mobile network and the active network leaves the rebuilt activity with
        // no connection, so it keeps the ad view invisible.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        lock = Robolectric.setupActivity(CheckLoginAppLockActivity.class);

        assertEquals(View.INVISIBLE, lock.findViewById(R.id.ad_view).getVisibility());
    }
}
