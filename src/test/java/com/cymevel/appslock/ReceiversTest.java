/*
 * Sends broadcasts through the app and checks the manifest's receivers: BootReceiver,
 * PackagereplaceReciver and a phone-state receiver, whose log lines under the tag "mapp" are read
 * back from ShadowLog. broadcast idles the main looper because Robolectric delivers broadcasts
 * there, so their effects appear only after idling. Package broadcasts rebuild the static
 * Constants.listResolverInfoApp, which MainActivity then uses for its list.
 */
package com.cymevel.appslock;

import static com.cymevel.appslock.TestSupport.app;
import static com.cymevel.appslock.TestSupport.componentOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.cymevel.appslock.service.AppLockService;
import com.cymevel.appslock.utils.BootReceiver;
import com.cymevel.appslock.utils.Constants;
import com.cymevel.appslock.utils.PackagereplaceReciver;
import com.d.appslock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @Before
    public void setUp() {
        TestSupport.resetStatics();
    }

    private static void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        // Without idling, the receivers would not yet have run when the assertions are checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> launcherLabels() {
        List<String> labels = new ArrayList<String>();
        for (ResolveInfo info : Constants.listResolverInfoApp) {
            labels.add(info.loadLabel(app().getPackageManager()).toString());
        }
        return labels;
    }

    private static List<String> logged() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("mapp")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void bootCompletedStartsTheLockServiceAndNoOtherActionDoes() {
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(AppLockService.class.getName(), componentOf(shadowOf(app()).getNextStartedService()));

        // Calling onReceive directly skips the manifest filter, which shows that the receiver
        // itself ignores any action other than boot completed.
        new BootReceiver().onReceive(app(), new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void anAppAddedOrRemovedReloadsTheSortedLauncherAppsThatMainShows() {
        TestSupport.installLauncherApp("com.zeta", "Zeta");
        TestSupport.installLauncherApp("com.alpha", "alpha");
        // PACKAGE_CHANGED passed directly leaves the list null, so only added and removed rebuild
        // it.
        new PackagereplaceReciver().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_CHANGED));
        assertNull(Constants.listResolverInfoApp);

        // Robolectric registers the manifest's filter without its data scheme, so these carry no package: data
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED));
        // The reload lists launcher apps, including this app, sorted without regard to case.
        assertEquals(Arrays.asList("alpha", "Apps Lock", "Zeta"), launcherLabels());

        TestSupport.installLauncherApp("com.beta", "Beta");
        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED));
        // Beta, installed before a REMOVED broadcast, still appears. The reload reads the current
        // package manager whichever of the two actions arrived.
        assertEquals(Arrays.asList("alpha", "Apps Lock", "Beta", "Zeta"), launcherLabels());

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // MainActivity uses the reloaded static list, so it shows four rows.
        assertEquals(4, ((ListView) main.findViewById(R.id.resolve_info_listview)).getAdapter().getCount());
    }

    @Test
    public void phoneStateLogsTheStateAndTheRingingNumberAndIgnoresNoExtras() {
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234"));
        // The receiver logs a header, then the state and then the incoming number, in that order.
        assertEquals(Arrays.asList(">>> ScreenOnOffListener", "RINGING", "5551234"), logged());

        ShadowLog.clear();
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // Without extras only the header is logged.
        assertEquals(Arrays.asList(">>> ScreenOnOffListener"), logged());
    }
}
