/*
 * Rebuilds Constants.listResolverInfoApp whenever a package is added or removed. It queries every
 * launcher activity, then sorts the activities by display label, ignoring case. Any other action
 * is ignored.
 */
package com.cymevel.appslock.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.Collections;
import java.util.Comparator;

public class PackagereplaceReciver extends BroadcastReceiver {
    public Context context;

    @Override
    public void onReceive(final Context context, Intent intent) {
        String strAction = intent.getAction();
        // The context is kept in a field here, but the comparator below uses the final parameter.
        this.context = context;
        if (strAction.equals(Intent.ACTION_PACKAGE_ADDED) || strAction.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            Intent intentMain = new Intent(Intent.ACTION_MAIN, null);
            intentMain.addCategory(Intent.CATEGORY_LAUNCHER);
            Constants.listResolverInfoApp = context.getPackageManager().queryIntentActivities(intentMain, 0);
            // The comparator loads both labels through PackageManager on every comparison, so sort
            // cost grows with label lookups rather than being cached.
            Collections.sort(Constants.listResolverInfoApp, new Comparator<ResolveInfo>() {
                @Override
                public int compare(ResolveInfo p1, ResolveInfo p2) {
                    String s1 = p1.loadLabel(context.getPackageManager()).toString();
                    String s2 = p2.loadLabel(context.getPackageManager()).toString();
                    return s1.compareToIgnoreCase(s2);
                }
            });
        }
    }

}
