/*
 * Base activity for the lock screens: onCreate keeps the application object, whose DAOs subclasses
 * use, and the two setters look up the info text and the pattern view by id. Subclasses must call
 * setContentView before the setters, or findViewById finds nothing and the fields stay null.
 */
package com.cymevel.appslock;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.cymevel.appslock.widget.LockPatternView;

/**
 * Base of the screens that show a LockPatternView.
 */
public class LockPatternActivity extends Activity {

	public final static String _ClassName = LockPatternActivity.class.getName();

	protected LockPatternApplication ilp;
	protected TextView lockTextInfo;
	protected LockPatternView lockPatternView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException unless the running Application is a
		// LockPatternApplication.
		ilp = (LockPatternApplication) getApplication();
	}

	protected void setLockTextInfo(int id) {
		lockTextInfo = (TextView) findViewById(id);
	}

	protected void setLockPatternView(int id) {
		lockPatternView = (LockPatternView) findViewById(id);
	}
}
