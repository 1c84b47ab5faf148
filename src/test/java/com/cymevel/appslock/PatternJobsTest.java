/*
 * Follows the pattern flows that begin at the splash screen. On first run it leads to
 * SetPasswordPatternActivity, which saves a pattern drawn twice the same way. Once a pattern is
 * saved it leads to CheckLoginPatterActivity, which compares each drawing. Patterns are stored in
 * the app's patternDao as the patternToSha1 and patternToString values of their cells, and the
 * "islogin" preference marks that one has been set; savePattern writes both as a shortcut. Users
 * and experiences in userDao and experienceDao record which patterns a user has tried, which
 * changes the pattern the checker compares against.
 */
package com.cymevel.appslock;

import static com.cymevel.appslock.TestSupport.app;
import static com.cymevel.appslock.TestSupport.cells;
import static com.cymevel.appslock.TestSupport.componentOf;
import static com.cymevel.appslock.TestSupport.draw;
import static com.cymevel.appslock.TestSupport.savePattern;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.cymevel.appslock.models.Experience;
import com.cymevel.appslock.models.Pattern;
import com.cymevel.appslock.models.User;
import com.cymevel.appslock.utils.SharedPreferencesUtility;
import com.cymevel.appslock.widget.LockPatternUtils;
import com.d.appslock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatternJobsTest {

    @Before
    public void setUp() {
        TestSupport.resetStatics();
    }

    private static String text(LockPatternActivity activity) {
        return activity.lockTextInfo.getText().toString();
    }

    /**
     * Unset reads as false, so a false value means no pattern was ever confirmed.
     */
    private static boolean isLogin() {
        return SharedPreferencesUtility.getBooleanPreferences("islogin", false, app());
    }

    @Test
    public void firstRunSavesThePatternDrawnTwiceAndOpensMain() {
        // With no pattern and no islogin, the splash starts the pattern-setting screen.
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SetPasswordPatternActivity.class.getName(), componentOf(next));
        // Building from the splash's intent keeps any extras it put in.
        SetPasswordPatternActivity set = Robolectric.buildActivity(SetPasswordPatternActivity.class, next).setup().get();

        // The first drawing is held, and the matching second confirms it. Exactly one row must
        // then be saved, with both stored forms of 0-1-2-5.
        draw(set, 0, 1, 2, 5);
        draw(set, 0, 1, 2, 5);

        List<Pattern> patterns = app().patternDao.loadAll();
        assertEquals(1, patterns.size());
        assertEquals(LockPatternUtils.patternToSha1(cells(0, 1, 2, 5)), patterns.get(0).getPattern_sha1());
        assertEquals(LockPatternUtils.patternToString(cells(0, 1, 2, 5)), patterns.get(0).getPattern_string());
        assertTrue(isLogin());
        assertEquals(MainActivity.class.getName(), componentOf(shadowOf(set).getNextStartedActivity()));
    }

    @Test
    public void setPatternRefusesFewerThanFourDotsAndADifferentConfirmation() {
        SetPasswordPatternActivity set = Robolectric.setupActivity(SetPasswordPatternActivity.class);

        // Three dots are below the four-dot minimum, so only a message shows and nothing is taken
        // as a first drawing.
        draw(set, 0, 1, 2);
        assertEquals(set.getString(R.string.connect_4dots_message), text(set));

        draw(set, 0, 1, 2, 5);
        // A confirmation that differs discards the first drawing as well.
        draw(set, 6, 7, 8, 5);
        assertEquals(set.getString(R.string.patterns_do_not_match), text(set));
        // it starts over: the next pattern is a first drawing again
        draw(set, 6, 7, 8, 5);
        assertEquals(set.getString(R.string.draw_pattern_again_to_confirm), text(set));

        // None of the refused drawings saved a pattern, set islogin or started an activity.
        assertTrue(app().patternDao.loadAll().isEmpty());
        assertFalse(isLogin());
        assertNull(shadowOf(set).getNextStartedActivity());
    }

    @Test
    public void theRightPatternUnlocksToMain() {
        savePattern(0, 4, 8, 7);
        // With a saved pattern the splash goes to the checker instead.
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CheckLoginPatterActivity.class.getName(), componentOf(next));
        CheckLoginPatterActivity check = Robolectric.buildActivity(CheckLoginPatterActivity.class, next).setup().get();

        draw(check, 0, 4, 8, 7);

        assertEquals(MainActivity.class.getName(), componentOf(shadowOf(check).getNextStartedActivity()));
    }

    @Test
    public void wrongPatternsFailAndFromTheThirdOfferThePassword() {
        savePattern(0, 4, 8, 7);
        CheckLoginPatterActivity check = Robolectric.setupActivity(CheckLoginPatterActivity.class);
        View preventive = check.findViewById(R.id.preventive_password);

        draw(check, 0, 1, 2, 5);
        assertEquals(check.getString(R.string.login_fail), text(check));
        draw(check, 0, 1, 2, 5);
        // After two failures the password option stays hidden. The third failure shows it, and
        // failures never start an activity.
        assertEquals(View.GONE, preventive.getVisibility());
        draw(check, 0, 1, 2, 5);
        assertEquals(View.VISIBLE, preventive.getVisibility());
        assertNull(shadowOf(check).getNextStartedActivity());

        // The revealed option starts LoginActivity as the fallback.
        preventive.performClick();
        assertEquals(LoginActivity.class.getName(), componentOf(shadowOf(check).getNextStartedActivity()));
    }

    @Test
    public void rateOpensTheMarketOrSaysItCannotAndBackCloses() {
        savePattern(0, 4, 8, 7);
        CheckLoginPatterActivity check = Robolectric.setupActivity(CheckLoginPatterActivity.class);

        check.findViewById(R.id.btnRate).performClick();
        Intent market = shadowOf(check).getNextStartedActivity();
        // The first click starts an ACTION_VIEW intent for the app's market page.
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.d.appslock", market.getDataString());

        // With checkActivities(true) Robolectric refuses intents that no installed activity
        // resolves. The second click therefore cannot open the market and only shows a toast.
        shadowOf(app()).checkActivities(true);
        check.findViewById(R.id.btnRate).performClick();
        assertEquals(check.getString(R.string.couldnt_launch_market), ShadowToast.getTextOfLatestToast());

        check.findViewById(R.id.back_button).performClick();
        assertTrue(check.isFinishing());
    }

    @Test
    public void withAUserTheFirstPatternNotYetTriedIsCompared() {
        Pattern tried = savePattern(0, 1, 2, 5);
        Pattern fresh = savePattern(6, 7, 8, 5);
        // The user's experience marks 0-1-2-5 as tried, so 6-7-8-5 is the first pattern not yet
        // tried.
        User user = new User(null);
        app().userDao.insert(user);
        app().experienceDao.insert(new Experience(null, user.getId(), tried.getId()));
        Intent intent = new Intent(app(), CheckLoginPatterActivity.class)
                .putExtra(CheckLoginPatterActivity.user_id, user.getId().longValue());
        CheckLoginPatterActivity check = Robolectric.buildActivity(CheckLoginPatterActivity.class, intent).setup().get();

        // The tried pattern fails although it is saved, because only the first untried pattern is
        // compared.
        draw(check, 0, 1, 2, 5);
        assertEquals(check.getString(R.string.login_fail), text(check));
        draw(check, 6, 7, 8, 5);
        assertEquals(MainActivity.class.getName(), componentOf(shadowOf(check).getNextStartedActivity()));

        // Once every pattern has been tried, a drawing gets the no-more-patterns toast and the
        // activity finishes.
        app().experienceDao.insert(new Experience(null, user.getId(), fresh.getId()));
        draw(check, 6, 7, 8, 5);
        assertEquals(check.getString(R.string.no_more_patterns_to_experiment), ShadowToast.getTextOfLatestToast());
        assertTrue(check.isFinishing());
    }

    @Test
    public void changingThePatternReplacesTheOldOne() {
        savePattern(0, 4, 8, 7);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.change_password_btn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SetPasswordPatternActivity.class.getName(), componentOf(next));
        SetPasswordPatternActivity set = Robolectric.buildActivity(SetPasswordPatternActivity.class, next).setup().get();
        // The same new pattern drawn twice on the screen opened from main replaces the stored one.
        draw(set, 2, 4, 6, 3);
        draw(set, 2, 4, 6, 3);

        CheckLoginPatterActivity check = Robolectric.setupActivity(CheckLoginPatterActivity.class);
        // The old pattern now fails and the new one opens main, so only the replacement is kept.
        draw(check, 0, 4, 8, 7);
        assertEquals(check.getString(R.string.login_fail), text(check));
        draw(check, 2, 4, 6, 3);
        assertEquals(MainActivity.class.getName(), componentOf(shadowOf(check).getNextStartedActivity()));
    }
}
