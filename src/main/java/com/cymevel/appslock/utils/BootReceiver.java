/*
 * Starts AppLockService when the device reports boot completed; both a null context and a null
 * intent are ignored, and any other action is only logged.
 */
package com.cymevel.appslock.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cymevel.appslock.service.AppLockService;

/**
 * Boot broadcast receiver
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null && intent != null) {
            Log.i("mapp", ">>>Boot complete!!!");
            // The log line above runs for every delivered action, but only ACTION_BOOT_COMPLETED
            // starts the service.
            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                Intent intentStartService = new Intent(context, AppLockService.class);
                context.startService(intentStartService);
            }
        }
    }
}
