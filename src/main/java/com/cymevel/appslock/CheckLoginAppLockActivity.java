/*
 * Gates a locked app behind the stored unlock pattern: a drawn pattern is compared with the first
 * stored pattern, and a match adds the last running package to the whitelist and relaunches its
 * activity. Each wrong attempt raises the shared failure counter in CommonUtils, and from the
 * fourth one a Timer drives CheckLoginFailed, which hides the pattern view and counts down
 * CommonUtils.timerSecondsLeft on the UI thread. The lockout start time is saved under
 * KEY_CHECK_LOCK_APP so that onCreate can resume a countdown begun less than 30 seconds ago, and
 * the value "100" marks that no lockout is running. The timer, the counters and the whitelist are
 * static, so they outlive any single instance of this activity.
 */
package com.cymevel.appslock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.d.appslock.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cymevel.appslock.models.Experience;
import com.cymevel.appslock.models.ExperienceDao;
import com.cymevel.appslock.models.Pattern;
import com.cymevel.appslock.models.PatternDao;
import com.cymevel.appslock.models.User;
import com.cymevel.appslock.utils.CommonFunctions;
import com.cymevel.appslock.utils.CommonUtils;
import com.cymevel.appslock.utils.Constants;
import com.cymevel.appslock.utils.SharedPreferencesUtility;
import com.cymevel.appslock.widget.LockPatternUtils;
import com.cymevel.appslock.widget.LockPatternView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CheckLoginAppLockActivity extends LockPatternActivity {

	/**
	 * Intent extra keys built from _ClassName; of these, this activity reads only user_id.
	 */
	public final static String user_id = CheckLoginAppLockActivity._ClassName	+ ".user_id";
	public final static String activity_flux = CheckLoginAppLockActivity._ClassName	+ ".activity_flux";
	public final static String TEST_AUTH_FLUX = CheckLoginAppLockActivity._ClassName	+ ".test_auth_flux";
	public final static String COLLECT_SAMPLES_FLUX = CheckLoginAppLockActivity._ClassName + ".collect_samples_flux";

	/**
	 * Set in getIntentExtras only when a nonzero user_id extra is present; while it is non-null,
	 * getPatterns leaves out the patterns already recorded in that user's Experience rows.
	 */
	private User user;
	
	private CheckLoginFailed checkLoginFailed;
	
	/**
	 * Application context used for preference reads and writes and for toasts, including from the
	 * timer task's UI callback.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getApplicationContext();
		// Execution continues after a finish() inside havePatterns, so the rest of onCreate still
		// runs even when no pattern is stored.
		havePatterns();
		getIntentExtras();
		setContentView(R.layout.activity_check_login_app_lock);
		setLockTextInfo(R.id.lock_text_info);
		setLockPatternView(R.id.lock_pattern_view);
		lockTextInfo.setText(R.string.draw_pattern_and_press_continue);
		lockPatternView.setOnPatternListener(mPatternViewListener);
		
		// AdMob banner
		if(this.networkEnabled()){
			mAdView = (AdView) findViewById(R.id.ad_view);
		    AdRequest adRequest = new AdRequest.Builder()
		            .addTestDevice("C632923127B720102E51A9C92CCB525E")
		            .build();
		    mAdView.loadAd(adRequest);
		}
		
		// Resume a lockout countdown that is still running
		String CheckTime = SharedPreferencesUtility.getStringPreferences(CommonUtils.KEY_CHECK_LOCK_APP, "100",context);
		if (!CheckTime.equals("100")) {
			String CurrentTime = CommonFunctions.getCurrentDateTime();
			
			Date DOld = CommonFunctions.convertToDateTime(CheckTime);
			Date DCur = CommonFunctions.convertToDateTime(CurrentTime);
			
			if( DOld!= null && DCur !=null)
			{
				// Both times are cut to whole seconds, so elapsed is in seconds; for example, a
				// lockout saved at second 1000 with the current time at second 1012 gives an
				// elapsed value of 12.
				long SecCurrent = DCur.getTime() / 1000;
				long SecOld = DOld.getTime() / 1000;
				
				long elapsed = SecCurrent - SecOld;
				
				// A negative elapsed value or one of 30 or more skips the resume, and the pattern
				// view stays visible.
				if (elapsed < 30 && elapsed >= 0) {
					lockPatternView.setVisibility(View.GONE);
					// With elapsed at 12, this leaves 30 - 12 = 18 seconds on the countdown.
					CommonUtils.timerSecondsLeft = 30 - (int) elapsed;
					lockTextInfo.setText(getResources().getString(R.string.time_remaining) + String.valueOf(CommonUtils.timerSecondsLeft));
					checkLoginFailed = new CheckLoginFailed();
					// Any timer still left from an earlier instance is stopped first, so that only
					// one task decrements the shared timerSecondsLeft.
					if (CommonUtils.timer!= null) {
						Log.i("mapp", "---> timeShared");
					    CommonUtils.timer.cancel();
						CommonUtils.timer.purge();
						CommonUtils.timer = null;
					} 
					if(CommonUtils.timer == null) {
						Log.i("mapp", "---> timeShared Start");
						CommonUtils.timer = new Timer();
						// The first tick comes after 10 ms and the next ones every
						// CommonUtils.timerPeriod ms; each tick lowers timerSecondsLeft by one.
						CommonUtils.timer.schedule(checkLoginFailed, 10, CommonUtils.timerPeriod);
					}						
				}
			}
		}
	}

	/**
	 * Only the start and detected callbacks do work: the first resets the view to the Correct
	 * mode, and the second checks the finished pattern.
	 */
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
	 * Compares the drawn pattern with the stored one; after 4 failures starts the lockout timer.
	 * @param pattern
	 */
	private void checkPattern(List<LockPatternView.Cell> pattern) {
		
		String pattern_sha1 = LockPatternUtils.patternToSha1(pattern);
		String pattern_string = LockPatternUtils.patternToString(pattern);

		// The drawn pattern is compared with the first pattern that getPatterns returns; when a
		// user is set, that list excludes patterns already used in that user's experiences.
		Pattern patternOld = getPatterns().get(0);

		// A match needs both the SHA-1 form and the string form of the pattern to be equal.
		if (pattern_sha1.equals(patternOld.getPattern_sha1()) && pattern_string.equals(patternOld.getPattern_string())) {
			checkLogin();
		}else{
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		    lockTextInfo.setText(R.string.login_fail);
		    
		    // countFailed is static, so failures add up across instances until a successful login
		    // or a finished countdown sets it back to 0.
		    CommonUtils.countFailed ++;
		    // The fourth failure, where countFailed goes from 3 to 4, starts a lockout; the
		    // countdown begins from the current timerSecondsLeft, which the end of each countdown
		    // resets to 30.
		    if (CommonUtils.countFailed >= 4){
		    	if (CommonUtils.timer!=null)
		    	{
		    	    CommonUtils.timer.cancel();
		    	    Log.i("mapp", "---> checkPattern");
		    	    CommonUtils.timer.purge();
		    	}
		    	
		    	// A cancelled java.util.Timer cannot schedule new tasks, so a new Timer and a new
		    	// task are created each time.
		    	checkLoginFailed = new CheckLoginFailed();
		    	Log.i("mapp", "---> doCreatePatternTimer Start");
		    	CommonUtils.timer = new Timer();
		    	CommonUtils.timer.schedule(checkLoginFailed, 10, CommonUtils.timerPeriod);
		    	
		    	// The start time is saved so that a new instance of this activity can resume the
		    	// countdown in onCreate.
		    	SharedPreferencesUtility.savePreferences(CommonUtils.KEY_CHECK_LOCK_APP, CommonFunctions.getCurrentDateTime(),context);
		    	
		    	Toast.makeText(context, getString(R.string.time_lock), Toast.LENGTH_LONG).show();
		    }
		}
		
	}
	
	/**
	 * The TimerTask runs on the Timer's background thread, so all view and counter changes are
	 * posted to the UI thread.
	 */
	class CheckLoginFailed extends TimerTask {
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.i("mapp", "---> Timer Run");
					// The text shows the value before it is decremented, so a countdown from 30
					// shows 30 down to 1 and ends when the counter reaches 0.
					lockTextInfo.setText(getResources().getString(R.string.time_remaining) + String.valueOf(CommonUtils.timerSecondsLeft));
					lockPatternView.setVisibility(View.GONE);
					CommonUtils.timerSecondsLeft -= 1;
					// At zero the timer is stopped and the state is reset: 30 seconds, no
					// failures, a visible pattern view and the "100" marker, so that onCreate does
					// not resume the countdown.
					if (CommonUtils.timerSecondsLeft <= 0 ) {
						if (CommonUtils.timer!=null)
				    	{
				    		CommonUtils.timer.cancel();
				    		Log.i("mapp", "---> TimerTask");
				    	    CommonUtils.timer.purge();
				    	}
						CommonUtils.timerSecondsLeft = 30;
						CommonUtils.countFailed = 0;
						lockTextInfo.setText("");
						lockPatternView.setVisibility(View.VISIBLE);
						SharedPreferencesUtility.savePreferences(CommonUtils.KEY_CHECK_LOCK_APP, "100",context);
					}
				}
				
			});
			
		}
	}

	
	/**
	 * Whitelists the locked app and relaunches it.
	 */
	private void checkLogin(){
		if (CommonUtils.PASSWORD.equals("")) {
			CommonUtils.PASSWORD = SharedPreferencesUtility.getStringPreferences(CommonUtils.KEY_PASSWORD, "", this.getApplicationContext());
		} 
		
		try {
		    Log.d("mapp","into StartActivity");
			
			// finish() is called first, but the method goes on, so the relaunch below is still
			// started from this finishing activity.
			finish();

			// Adds the last running package and the phone package to the shared WHITE_LIST, and
			// the contains checks keep duplicates out.
			if(!Constants.WHITE_LIST.contains(CommonUtils.lastRunningPackage))
				Constants.WHITE_LIST.add(CommonUtils.lastRunningPackage);
			if(!Constants.WHITE_LIST.contains(Constants.PHONE_PACKAGE_NAME))
				Constants.WHITE_LIST.add(Constants.PHONE_PACKAGE_NAME);

			Intent Newintent = new Intent();
			// Rebuilds the exact component recorded in lastRunningPackage and lastRunningActivity,
			// and starts it in a new task with CLEAR_TOP and SINGLE_TOP.
			Newintent.setComponent(new ComponentName( CommonUtils.lastRunningPackage,CommonUtils.lastRunningActivity));
			Newintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			Newintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Newintent);
			
			CommonUtils.countFailed = 0;
			
		} catch (Exception e) {
			// If starting the component throws, for example ActivityNotFoundException, the screen
			// is still closed and only the message is logged.
			finish();
		    Log.i("mapp", String.valueOf(e.getMessage()));
		 
		}
	}

	/**
	 * Sends the user to the home screen instead of back into the locked app, then closes this
	 * screen.
	 */
	private void forceFinishToHome() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}


	/**
	 * Shows a toast and finishes the activity when no pattern is stored at all.
	 */
	private void havePatterns() {
		List<Pattern> lockPatterns = ilp.patternDao.loadAll();
		
		if (lockPatterns.size() == 0) {
			Toast.makeText(this, R.string.no_patterns_found, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void getIntentExtras() {
		// 0 is the default value, so only a nonzero id loads a user.
		if (getIntent().getLongExtra(user_id, 0) != 0) {
			user = ilp.userDao.load(getIntent().getLongExtra(user_id, 0));
		}
	}

	/**
	 * With a user, returns the stored patterns whose ids are not among that user's Experience
	 * pattern ids, and finishes the activity when none remain; without a user, returns all stored
	 * patterns.
	 */
	private List<Pattern> getPatterns() {
		List<Pattern> patterns;
		if (user != null) {
			List<Experience> experiences = ilp.experienceDao.queryBuilder()
					.where(ExperienceDao.Properties.User_id.eq(user.getId()))
					.list();
			
			Collection<Long> patterns_used = extractPatterns(experiences);

			patterns = ilp.patternDao.queryBuilder().where(
					PatternDao.Properties.Id.notIn(patterns_used)).list();
			
			if(patterns.size()<=0) {
				Toast.makeText(this, R.string.no_more_patterns_to_experiment, Toast.LENGTH_SHORT).show();
				finish();
			}
		} else {
			patterns = ilp.patternDao.loadAll();
		}

		return patterns;
	}


	/**
	 * Collects the pattern id of each experience in list order, and keeps duplicates.
	 */
	private Collection<Long> extractPatterns(List<Experience> experiences) {
		Collection<Long> patterns = new ArrayList<Long>();
		for (int i = 0; i < experiences.size(); i++) {
			patterns.add(experiences.get(i).getPattern_id());
		}
		return patterns;
	}
	
	
	/**
	 * Stays null when no network was connected in onCreate, which is why onResume, onPause and
	 * onDestroy check it first.
	 */
	private AdView mAdView;
	
	@Override
	protected void onResume() {
	    super.onResume();
	    if (mAdView != null) {
	      mAdView.resume();
	    }
	}

	@Override
	protected void onPause() {
	    if (mAdView != null) {
	      mAdView.pause();
	    }
	    super.onPause();
	}  

	@Override
	protected void onDestroy() {
	    if (mAdView != null) {
	      mAdView.destroy();
	    }
	    super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		forceFinishToHome();
		super.onBackPressed();
	}
	
	public boolean networkEnabled() { // true when any network is connected
	    // Checks Wi-Fi, then mobile data, then the active network, and returns true at the first
	    // one that is connected.
	    ConnectivityManager connect = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

	    // Wifi
	    NetworkInfo wifiInfo = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    if (wifiInfo!=null && wifiInfo.isConnected()) {
	        return true;
	    }

	    // Mobile data
	    NetworkInfo mobileInfo = connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    if (mobileInfo!= null && mobileInfo.isConnected()) {
	        return true;
	    }

	    // Any other active network
	    NetworkInfo activeInfo = connect.getActiveNetworkInfo();
	    if (activeInfo!=null && activeInfo.isConnected()) {
	        return true;
	    }
	    return false;
	}
	
}
