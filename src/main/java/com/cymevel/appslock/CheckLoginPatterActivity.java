/*
 * Login screen that opens MainActivity when a drawn pattern of at least 4 cells matches the first
 * stored pattern. Wrong patterns are counted in the instance field count, and from the third
 * failure a button leading to LoginActivity appears as a password alternative. A rate button opens
 * the app's store page through a market: URI. Optional intent extras pick a user, whose
 * already-used patterns getPatterns leaves out, and a flux value.
 */
package com.cymevel.appslock;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.d.appslock.R;
import com.cymevel.appslock.models.Experience;
import com.cymevel.appslock.models.ExperienceDao;
import com.cymevel.appslock.models.Pattern;
import com.cymevel.appslock.models.PatternDao;
import com.cymevel.appslock.models.User;
import com.cymevel.appslock.widget.LockPatternUtils;
import com.cymevel.appslock.widget.LockPatternView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CheckLoginPatterActivity extends LockPatternActivity {

	public final static String user_id = CheckLoginPatterActivity._ClassName	+ ".user_id";
	public final static String activity_flux = CheckLoginPatterActivity._ClassName	+ ".activity_flux";
	public final static String TEST_AUTH_FLUX = CheckLoginPatterActivity._ClassName	+ ".test_auth_flux";
	public final static String COLLECT_SAMPLES_FLUX = CheckLoginPatterActivity._ClassName + ".collect_samples_flux";

	/**
	 * Loaded only from a nonzero user_id extra; while it is non-null, getPatterns leaves out that
	 * user's used patterns.
	 */
	User user;

	/**
	 * Defaults to COLLECT_SAMPLES_FLUX and is replaced by a non-empty activity_flux extra; nothing
	 * else in this class reads it.
	 */
	String flux = COLLECT_SAMPLES_FLUX;
	private Button btnPreventivePassword;
	private ImageButton btnRate;
	
	/**
	 * Failure count for this instance only; nothing in this class ever resets it.
	 */
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		havePatterns();
		getIntentExtras();
		setContentView(R.layout.activity_check_login_pattern);
		setLockTextInfo(R.id.lock_text_info);
		setLockPatternView(R.id.lock_pattern_view);

		btnPreventivePassword = (Button) findViewById(R.id.preventive_password);
		btnRate = (ImageButton) findViewById(R.id.btnRate);

		lockTextInfo.setText(R.string.draw_pattern_and_press_continue);
		lockPatternView.setOnPatternListener(mPatternViewListener);
		
		// Hidden until the third failed attempt.
		btnPreventivePassword.setVisibility(View.GONE);
		btnPreventivePassword.setOnClickListener(btnPreventiveOnClick);
		btnRate.setOnClickListener(btnRateOnClick);
	}

	private View.OnClickListener btnRateOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			launchMarket();
		}
	};

	private View.OnClickListener btnPreventiveOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent appInfo = new Intent(getApplicationContext(), LoginActivity.class);
			startActivity(appInfo);
		}
	};
	
	/**
	 * On a device with no app that handles market: URIs, startActivity throws
	 * ActivityNotFoundException, which is shown as a toast instead.
	 */
	private void launchMarket() {
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(myAppLinkToMarket);
		} 
		catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.couldnt_launch_market, Toast.LENGTH_LONG).show();
		}
	}
	
	private final LockPatternView.OnPatternListener mPatternViewListener = new LockPatternView.OnPatternListener() {

		@Override
		public void onPatternStart() {
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
			lockTextInfo.setText(R.string.release_finger_when_done_message);
		}

		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern,
				MotionEvent last_event) {
		}

		@Override
		public void onPatternCleared() {
		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			checkPattern(pattern);
		}

	};

	/**
	 * Opens the main screen when the drawn pattern matches the stored one;
	 * shows the password option after 3 failures.
	 * @param pattern
	 */
	private void checkPattern(List<LockPatternView.Cell> pattern) {

		// Patterns shorter than 4 cells are rejected before count is raised, so they never bring
		// up the password button.
		if (pattern.size() < 4) {
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			lockTextInfo.setText(R.string.connect_4dots_message);
			return;
		}

		String pattern_sha1 = LockPatternUtils.patternToSha1(pattern);
		String pattern_string = LockPatternUtils.patternToString(pattern);

		List<Pattern> patterns = getPatterns();
		// When the list is empty, getPatterns may already have called finish(), and the check ends
		// here.
		if (patterns.size() <= 0) {
			return;
		}
		Pattern patternOld = patterns.get(0);

		// Both the hash form and the string form must match; on success MainActivity is started
		// without finishing this screen.
		if (pattern_sha1.equals(patternOld.getPattern_sha1()) && pattern_string.equals(patternOld.getPattern_string())) {
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(intent);
		}else{
			count++;
			// The third wrong pattern sets count to 3 and shows the password button, which stays
			// visible after that.
			if(count >=3){
				btnPreventivePassword.setVisibility(View.VISIBLE);
			}
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			lockTextInfo.setText(R.string.login_fail);
		}
	}

	private void havePatterns() {
		List<Pattern> lockPatterns = ilp.patternDao.loadAll();

		if (lockPatterns.size() == 0) {
			Toast.makeText(this, R.string.no_patterns_found,Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void getIntentExtras() {
		if (getIntent().getLongExtra(user_id, 0) != 0) {
			user = ilp.userDao.load(getIntent().getLongExtra(user_id, 0));
		}

		String _flux = getIntent().getStringExtra(activity_flux);

		// Only a non-null, non-empty extra replaces the default flux.
		if (_flux != null && !_flux.equals("")) {
			flux = _flux;
		}
	}

	private List<Pattern> getPatterns() {
		List<Pattern> patterns;
		if (user != null) {
			List<Experience> experiences = ilp.experienceDao.queryBuilder().where(ExperienceDao.Properties.User_id.eq(user.getId())).list();

			Collection<Long> patterns_used = extractPatterns(experiences);

			patterns = ilp.patternDao.queryBuilder().where(PatternDao.Properties.Id.notIn(patterns_used)).list();

			if (patterns.size() <= 0) {
				Toast.makeText(this,R.string.no_more_patterns_to_experiment, Toast.LENGTH_SHORT).show();
				finish();
			}
		} else {
			patterns = ilp.patternDao.loadAll();
		}

		return patterns;
	}

	private Collection<Long> extractPatterns(List<Experience> experiences) {
		Collection<Long> patterns = new ArrayList<Long>();
		for (int i = 0; i < experiences.size(); i++) {
			patterns.add(experiences.get(i).getPattern_id());
		}
		return patterns;
	}

	/**
	 * Public with a View parameter so that it can serve as a click handler; it only closes the
	 * screen.
	 */
	public void backButtonAction(View v) {
		finish();
	}
}
