/*
 * Gives the tests one place to reach the LockPatternApplication, reset its statics, turn grid
 * indexes into pattern cells and touches, seed a saved pattern, install launcher apps and poll the
 * main looper. draw and savePattern both build their cells through cells, so a seeded pattern
 * matches the same indexes drawn later by touch. waitFor is how tests see work that timer threads
 * post, because that work runs only when the main looper is idled.
 */
package com.cymevel.appslock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cymevel.appslock.models.Pattern;
import com.cymevel.appslock.utils.CommonUtils;
import com.cymevel.appslock.utils.Constants;
import com.cymevel.appslock.utils.GlobalVariables;
import com.cymevel.appslock.utils.SharedPreferencesUtility;
import com.cymevel.appslock.widget.LockPatternUtils;
import com.cymevel.appslock.widget.LockPatternView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: the app's static state reset, patterns drawn by touch, launcher apps installed. */
final class TestSupport {

    static LockPatternApplication app() {
        // The cast fails if the running Application is not LockPatternApplication.
        return (LockPatternApplication) RuntimeEnvironment.getApplication();
    }

    /** The app keeps its state in statics, which outlive one test's Application. */
    static void resetStatics() {
        Constants.WHITE_LIST.clear();
        Constants.WHITE_LIST_ORIGINAL.clear();
        Constants.listResolverInfoApp = null;
        Constants.listAllApp.clear();
        GlobalVariables.listAllApplication = null;
        CommonUtils.lastRunningPackage = "";
        CommonUtils.lastRunningActivity = "";
        CommonUtils.PASSWORD = "";
        CommonUtils.countFailed = 0;
        // 30 is the full lock-out length that the lock screen test expects to see.
        CommonUtils.timerSecondsLeft = 30;
        // Cancelling stops a timer from an earlier test from posting into this one.
        if (CommonUtils.timer != null) {
            CommonUtils.timer.cancel();
            CommonUtils.timer = null;
        }
    }

    /** Cells by grid index (row * 3 + column). */
    static List<LockPatternView.Cell> cells(int... indexes) {
        List<LockPatternView.Cell> cells = new ArrayList<LockPatternView.Cell>();
        for (int index : indexes) {
            // Index 5 gives row 5 / 3 = 1 and column 5 % 3 = 2.
            cells.add(new LockPatternView.Cell(index / 3, index % 3));
        }
        return cells;
    }

    /** Draws the pattern with the finger: down on the first dot, over the others, up on the last. */
    static void draw(LockPatternActivity activity, int... indexes) {
        LockPatternView view = activity.lockPatternView;
        float cellWidth = view.getWidth() / 3f;
        float cellHeight = view.getHeight() / 3f;
        long time = SystemClock.uptimeMillis();
        float x = 0;
        float y = 0;
        for (int i = 0; i < indexes.length; i++) {
            // Aims at the centre of the cell. In a 300 by 300 view, index 5 gives x = (2 + 0.5) *
            // 100 = 250 and y = (1 + 0.5) * 100 = 150.
            x = (indexes[i] % 3 + 0.5f) * cellWidth;
            y = (indexes[i] / 3 + 0.5f) * cellHeight;
            // The first dot gets ACTION_DOWN and every later dot an ACTION_MOVE, all sharing one
            // timestamp.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // ACTION_UP at the last point ends the gesture, and that is when the drawing is handed to
        // the activity.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A pattern already set: the row that SetPasswordPatternActivity saves, and islogin. */
    static Pattern savePattern(int... indexes) {
        // Builds the same two stored forms from the same cells, so a later drawing of these
        // indexes compares equal.
        Pattern pattern = new Pattern(null, LockPatternUtils.patternToSha1(cells(indexes)), LockPatternUtils.patternToString(cells(indexes)));
        app().patternDao.insert(pattern);
        SharedPreferencesUtility.savePreferences(CommonUtils.IS_LOGIN, true, app());
        return pattern;
    }

    static void installLauncherApp(String packageName, String label) {
        ShadowPackageManager packageManager = shadowOf(app().getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        // nonLocalizedLabel is the label that loadLabel returns for this activity.
        packageManager.addActivityIfNotPresent(component).nonLocalizedLabel = label;
        // The MAIN and LAUNCHER filter is what makes the activity appear in queries for launcher
        // apps.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(component, filter);
    }

    /** Runs the main looper until the condition holds, for work that timer threads post to it. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Idling runs everything posted so far, and the sleep below gives timer threads time
            // to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                break;
            }
            Thread.sleep(20);
        }
        // Checks once more after the loop so that reaching the 5 s deadline fails with this
        // message.
        assertTrue("condition not reached in 5 s", condition.getAsBoolean());
    }

    static String componentOf(Intent intent) {
        // Returns null when no intent was started. A started intent is expected to name its
        // component.
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
