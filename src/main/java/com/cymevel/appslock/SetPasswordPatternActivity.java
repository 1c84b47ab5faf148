/*
 * Lets the user set the unlock pattern by drawing it twice. The pattern view reports each finished
 * drawing through the listener to doCreatePattern. That method keeps the first valid drawing in
 * firstPattern and compares the next one with it. On a match it replaces all stored patterns with
 * the new one, saves the logged-in flag and opens MainActivity. On a mismatch it clears
 * firstPattern, so the user must draw twice again.
 */
package com.cymevel.appslock;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.d.appslock.R;
import com.cymevel.appslock.models.Pattern;
import com.cymevel.appslock.utils.CommonUtils;
import com.cymevel.appslock.utils.SharedPreferencesUtility;
import com.cymevel.appslock.widget.LockPatternUtils;
import com.cymevel.appslock.widget.LockPatternView;

import java.util.List;

public class SetPasswordPatternActivity extends LockPatternActivity {

	/** The first drawing of the new pattern, until it is confirmed. */
	private String firstPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password_pattern);
		setLockTextInfo(R.id.lock_text_info);
		setLockPatternView(R.id.lock_pattern_view);

		// This is the first prompt; doCreatePattern changes it after each drawing.
		lockTextInfo.setText(R.string.draw_pattern_and_press_continue);
		lockPatternView.setOnPatternListener(mPatternViewListener);
	}

	/**
	 * Only the start and detected callbacks act. The cell-added and cleared callbacks are left
	 * empty.
	 */
	private final LockPatternView.OnPatternListener mPatternViewListener = new LockPatternView.OnPatternListener() {

		@Override
		public void onPatternStart() {
			// Sets the colour back to Correct each time a finger goes down, so red from an earlier
			// Wrong drawing does not stay on the new path.
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
			lockTextInfo.setText(R.string.release_finger_when_done_message);
		}

		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern, MotionEvent last_event) {
		}

		@Override
		public void onPatternCleared() {
		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			doCreatePattern(pattern);
		}

	};

	/**
	 * Takes a pattern of at least 4 dots, then the same pattern again, and saves it as the only one.
	 * @param pattern
	 */
	private void doCreatePattern(List<LockPatternView.Cell> pattern) {
		// A drawing that is too short returns before firstPattern is touched. A short second try
		// therefore keeps the first drawing, and the user can try the confirmation again.
		if (pattern.size() < 4) {
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			lockTextInfo.setText(R.string.connect_4dots_message);
			return;
		}

		// The two drawings are compared by their digit strings. For example, cells
		// (0,0),(0,1),(0,2),(1,1) give "0124".
		String pattern_string = LockPatternUtils.patternToString(pattern);

		if (firstPattern == null) {
			firstPattern = pattern_string;
			lockTextInfo.setText(R.string.draw_pattern_again_to_confirm);
		} else if (firstPattern.equals(pattern_string)) {
			// Calling deleteAll before insert keeps at most one row in PATTERN. The null id lets
			// SQLite pick the row key.
			ilp.patternDao.deleteAll();
			ilp.patternDao.insert(new Pattern(null, LockPatternUtils.patternToSha1(pattern), pattern_string));
			// The flag is written with a synchronous commit before MainActivity starts.
			SharedPreferencesUtility.savePreferences(CommonUtils.IS_LOGIN, true, getApplicationContext());

			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(intent);
			// finish removes this screen, so pressing Back in MainActivity does not return to
			// setup.
			finish();
		} else {
			// After a mismatch the next drawing is taken as a new first drawing, not as another
			// confirmation.
			firstPattern = null;
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			lockTextInfo.setText(R.string.patterns_do_not_match);
		}
	}
}
