/*
 * Covers the main screen, which lists launcher apps with a lock switch each and adds an all-on-off
 * switch, a search box and a back key that starts AppLockService and asks for device admin. setUp
 * installs two launcher apps, so together with the app's own launcher entry the list has three
 * rows. A switch state is read from the drawable resource id that Robolectric records. "on" goes
 * together with the package being in the static Constants.WHITE_LIST and in the saved "whitelist"
 * string. Rows exist as child views only after the ListView shadow populates them.
 */
package com.cymevel.appslock;

import static com.cymevel.appslock.TestSupport.app;
import static com.cymevel.appslock.TestSupport.componentOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cymevel.appslock.service.AppLockService;
import com.cymevel.appslock.service.DeviceAdminSimpleReceiver;
import com.cymevel.appslock.utils.Constants;
import com.cymevel.appslock.utils.SharedPreferencesUtility;
import com.d.appslock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;
    private ListView list;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        TestSupport.installLauncherApp("com.zeta", "Zeta");
        TestSupport.installLauncherApp("com.alpha", "alpha");
        main = Robolectric.setupActivity(MainActivity.class);
        list = main.findViewById(R.id.resolve_info_listview);
    }

    /**
     * Reads labels in adapter order. The expected order alpha, Apps Lock, Zeta shows that sorting
     * ignores case, because a case-sensitive order would put "alpha" last, since 'a' sorts after
     * 'Z'.
     */
    private List<String> labels() {
        ListAdapter adapter = list.getAdapter();
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            labels.add(((ResolveInfo) adapter.getItem(i)).loadLabel(main.getPackageManager()).toString());
        }
        return labels;
    }

    /**
     * Populates again on every call so the row reflects the adapter after a click. Row 2 is Zeta
     * in the sorted order.
     */
    private ImageView zetaSwitch() {
        shadowOf(list).populateItems();
        return list.getChildAt(2).findViewById(R.id.image_switch);
    }

    /**
     * The resource id a drawable was created from, which tells R.drawable.on from R.drawable.off.
     */
    private static int resourceOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static String savedWhiteList() {
        return SharedPreferencesUtility.getStringPreferences("whitelist", "", app());
    }

    @Test
    public void listsLauncherAppsByLabelAndASwitchTurnsOverAndIsSaved() {
        assertEquals(Arrays.asList("alpha", "Apps Lock", "Zeta"), labels());
        shadowOf(list).populateItems();
        assertNotNull(((ImageView) list.getChildAt(2).findViewById(R.id.list_image)).getDrawable());
        // on the first run every launcher app is in the white list
        assertEquals(R.drawable.on, resourceOf(zetaSwitch().getDrawable()));

        // Turning Zeta off removes it from the static white list and from the saved string, while
        // alpha stays in both.
        zetaSwitch().performClick();
        assertEquals(R.drawable.off, resourceOf(zetaSwitch().getDrawable()));
        assertFalse(Constants.WHITE_LIST.contains("com.zeta"));
        assertFalse(savedWhiteList().contains("com.zeta"));
        assertTrue(savedWhiteList().contains("com.alpha"));

        zetaSwitch().performClick();
        assertEquals(R.drawable.on, resourceOf(zetaSwitch().getDrawable()));
        assertTrue(savedWhiteList().contains("com.zeta"));
    }

    @Test
    public void allOnOffTurnsEverySwitchOnOrOffAndIsSaved() {
        View all = main.findViewById(R.id.all_on_off_button);
        zetaSwitch().performClick();
        // Turning one app off also shows the all switch as off.
        assertEquals(R.drawable.off, resourceOf(all.getBackground()));

        // Turning all on marks every row on and saves the marker "com.android.all" in the
        // white-list string. Turning all off clears both.
        all.performClick();
        assertEquals(R.drawable.on, resourceOf(all.getBackground()));
        assertEquals(R.drawable.on, resourceOf(zetaSwitch().getDrawable()));
        assertTrue(savedWhiteList().contains("com.android.all"));

        all.performClick();
        assertEquals(R.drawable.off, resourceOf(all.getBackground()));
        assertEquals(R.drawable.off, resourceOf(zetaSwitch().getDrawable()));
        assertFalse(savedWhiteList().contains("com.android.all"));
    }

    @Test
    public void searchShowsTheBoxFiltersByLabelAndHidesAndClearsAgain() {
        View search = main.findViewById(R.id.search_img);
        EditText edit = main.findViewById(R.id.search_edit);
        assertEquals(View.GONE, edit.getVisibility());

        search.performClick();
        assertEquals(View.VISIBLE, edit.getVisibility());
        // "ZE" still matches "Zeta", so the filter compares labels without regard to case.
        edit.setText("ZE");
        assertEquals(Collections.singletonList("Zeta"), labels());

        // A second click hides the box, clears its text and brings back all three rows.
        search.performClick();
        assertEquals(View.GONE, edit.getVisibility());
        assertEquals("", edit.getText().toString());
        assertEquals(3, labels().size());
    }

    @Test
    public void backHidesTheSearchBoxFirstThenStartsTheServiceAndAsksForDeviceAdmin() {
        main.findViewById(R.id.search_img).performClick();
        // The first back only closes the open search box and starts nothing.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.search_edit).getVisibility());
        assertNull(shadowOf(app()).getNextStartedService());

        // With no running AppLockService listed, back starts the service, opens the device-admin
        // request for DeviceAdminSimpleReceiver with the explaining text, and finishes.
        main.onBackPressed();

        assertEquals(AppLockService.class.getName(), componentOf(shadowOf(app()).getNextStartedService()));
        Intent admin = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        assertEquals(main.getString(R.string.explaining), admin.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
        assertEquals(new ComponentName(app(), DeviceAdminSimpleReceiver.class),
                admin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertTrue(main.isFinishing());
    }

    @Test
    public void backDoesNotStartTheServiceWhenItIsRunning() {
        // The activity's running check sees AppLockService listed in the shadow ActivityManager,
        // so back then starts no second copy.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), AppLockService.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        main.onBackPressed();

        assertNull(shadowOf(app()).getNextStartedService());
    }
}
