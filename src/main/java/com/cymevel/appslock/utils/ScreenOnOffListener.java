/*
 * Despite its name, it only reads the phone state from the broadcast extras and logs it, plus the
 * incoming number when the phone is ringing; nothing else is changed.
 */
package com.cymevel.appslock.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

public class ScreenOnOffListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("mapp", ">>> ScreenOnOffListener");
        Bundle b = intent.getExtras();

        // Without extras nothing is logged beyond the entry line; if extras exist but carry no
        // state, calling equals on the null state throws.
        if (b != null) {
            String mState = b.getString(TelephonyManager.EXTRA_STATE);
            Log.w("mapp", mState);
            if (mState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                String phoneNumber = b.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                Log.w("mapp", String.valueOf(phoneNumber));
            }

        }
    }

}
