/*
 * Shows the confirm-password dialog layout as a plain activity, with no logic of its own.
 */
package com.cymevel.appslock;

import android.app.Activity;
import android.os.Bundle;

import com.d.appslock.R;

public class LockTouchActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_password_dialog);
		
	}
}
