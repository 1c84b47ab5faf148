/*
 * Routes launch straight on: when the IS_LOGIN flag is set the pattern check screen opens,
 * otherwise pattern setup; the flag reads as false if it was never saved.
 */
package com.cymevel.appslock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cymevel.appslock.utils.CommonUtils;
import com.cymevel.appslock.utils.SharedPreferencesUtility;

public class SplashScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean isLogin = SharedPreferencesUtility.getBooleanPreferences(CommonUtils.IS_LOGIN, false, getApplicationContext());
		Intent intent;
		if (isLogin) {
			intent = new Intent(getApplicationContext(), CheckLoginPatterActivity.class);
		} else {
			intent = new Intent(getApplicationContext(), SetPasswordPatternActivity.class);
		}
		startActivity(intent);
		// finish removes the splash, so back from the next screen does not return here.
		finish();
	}

}
