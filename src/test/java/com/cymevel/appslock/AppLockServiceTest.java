/*
 * Robolectric tests of the lock. The first test runs AppLockService against a fake process list
 * and screen broadcasts, and checks when CheckLoginAppLockActivity is started. The second calls
 * ActivityStartingHandler directly with package and activity names. setUp resets static state and
 * installs the same three launcher apps before each test, so results do not depend on test order.
 */
package com.cymevel.appslock;

import static com.cymevel.appslock.TestSupport.app;
import static com.cymevel.appslock.TestSupport.componentOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cymevel.appslock.service.ActivityStartingHandler;
import com.cymevel.appslock.service.AppLockService;
import com.cymevel.appslock.utils.CommonUtils;
import com.cymevel.appslock.utils.Constants;
import com.cymevel.appslock.utils.SharedPreferencesUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppLockServiceTest {

    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        // Constants.WHITE_LIST and the CommonUtils fields are static and would otherwise carry
        // over from the previous test.
        TestSupport.resetStatics();
        TestSupport.installLauncherApp("com.zeta", "Zeta");
        TestSupport.installLauncherApp("com.alpha", "alpha");
        TestSupport.installLauncherApp("com.android.systemui", "System UI");
        shadowApp = shadowOf(app());
    }

    private static void inForeground(String processName) {
        ActivityManager activityManager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        // This makes processName the only running process; the test uses it to set which app is in
        // the foreground.
        shadowOf(activityManager).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(processName, 1, null)));
    }

    private static void screen(String action) {
        app().sendBroadcast(new Intent(action));
        // idle runs the receivers the broadcast queued on the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the service look at the foreground app twice. */
    private static void twoLooks() throws InterruptedException {
        // This sleeps in real time, then idle runs main-looper work posted in the meantime, so any
        // started activity is recorded before the asserts.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void locksTheForegroundAppThatIsNotWhiteListedUntilTheScreenGoesOffOrTheServiceIsDestroyed() throws Exception {
        SharedPreferencesUtility.savePreferences("whitelist", "com.alpha;", app());
        inForeground("com.alpha");
        ServiceController<AppLockService> service = Robolectric.buildService(AppLockService.class).create();
        assertTrue(Constants.WHITE_LIST.contains("com.alpha"));
        twoLooks();
        // A whitelisted app in the foreground must not cause the lock screen to start.
        assertNull(shadowApp.getNextStartedActivity());

        inForeground("com.zeta");
        // waitFor polls until the service has seen the new foreground package, then the test
        // expects the lock screen and the recorded activity name.
        TestSupport.waitFor(() -> "com.zeta".equals(CommonUtils.lastRunningPackage));
        assertEquals(CheckLoginAppLockActivity.class.getName(), componentOf(shadowApp.getNextStartedActivity()));
        assertEquals("com.zeta.Main", CommonUtils.lastRunningActivity);

        // The entry is added at run time, and screen-off must reset WHITE_LIST to
        // WHITE_LIST_ORIGINAL, dropping it.
        Constants.WHITE_LIST.add("com.zeta");
        screen(Intent.ACTION_SCREEN_OFF);
        assertEquals(Constants.WHITE_LIST_ORIGINAL, Constants.WHITE_LIST);
        assertFalse(Constants.WHITE_LIST.contains("com.zeta"));
        // The list of started activities is cleared first, so only starts after screen-off are
        // counted. While the screen is off, nothing may start, even though com.zeta is in the
        // foreground and no longer whitelisted.
        shadowApp.clearNextStartedActivities();
        twoLooks();
        assertNull(shadowApp.getNextStartedActivity());

        screen(Intent.ACTION_SCREEN_ON);
        // After screen-on the checks resume, and com.zeta is locked again.
        TestSupport.waitFor(() -> shadowApp.peekNextStartedActivity() != null);

        service.destroy();
        // The pause lets work already running at destroy finish before the list is cleared; after
        // that no further lock screen may start.
        Thread.sleep(600);
        shadowApp.clearNextStartedActivities();
        twoLooks();
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void leavesWhiteListedNonLauncherSystemUiAndOwnAppsAloneAndAllWhenAllAreOn() {
        // The handler is built on its own, without the service, so these cases test only its
        // decisions.
        ActivityStartingHandler handler = new ActivityStartingHandler(app());
        Constants.WHITE_LIST.add("com.alpha");

        // These calls cover a whitelisted app, a package not installed as a launcher app, System
        // UI and this app's own splash screen; none of them may start the lock screen.
        handler.onActivityStarting("com.alpha", "com.alpha.Main");
        handler.onActivityStarting("com.example.background", "com.example.background.Main");
        handler.onActivityStarting("com.android.systemui", "com.android.systemui.Main");
        handler.onActivityStarting("com.d.appslock", SplashScreenActivity.class.getName());
        assertNull(shadowApp.getNextStartedActivity());

        // The allPackage entry in the whitelist turns locking off for every package.
        Constants.WHITE_LIST.add(CommonUtils.allPackage);
        handler.onActivityStarting("com.zeta", "com.zeta.Main");
        assertNull(shadowApp.getNextStartedActivity());

        Constants.WHITE_LIST.remove(CommonUtils.allPackage);
        // Once allPackage is removed, an app that is not whitelisted is locked again.
        handler.onActivityStarting("com.zeta", "com.zeta.Main");
        assertEquals(CheckLoginAppLockActivity.class.getName(), componentOf(shadowApp.getNextStartedActivity()));
    }
}
