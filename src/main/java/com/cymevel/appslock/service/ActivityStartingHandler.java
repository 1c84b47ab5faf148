/*
 * Decides, for each foreground app reported to it, whether to cover it with the lock screen. On
 * construction it records the current top package and listens for ACTION_APPLICATION_PASSED
 * broadcasts that overwrite CommonUtils.lastRunningPackage. onActivityStarting checks the shared
 * white list and lock rules and, when they call for it, starts CheckLoginAppLockActivity.
 */
package com.cymevel.appslock.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.cymevel.appslock.CheckLoginAppLockActivity;
import com.cymevel.appslock.utils.CommonFunctions;
import com.cymevel.appslock.utils.CommonUtils;
import com.cymevel.appslock.utils.Constants;

import java.util.List;

public class ActivityStartingHandler implements ActivityStartingListener {

	private Context mContext;
	private ActivityManager mAm;

	protected Handler handler;

	public ActivityStartingHandler(Context context) {
		this.mContext = context;
		this.handler = new Handler();
		this.mAm = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		CommonUtils.lastRunningPackage = getRunningPackage();
		context.registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// A broadcast without this extra stores null.
				String packagename = intent.getStringExtra(CommonUtils.EXTRA_PACKAGE_NAME);
				CommonUtils.lastRunningPackage = packagename;
			}
		}, new IntentFilter(CommonUtils.ACTION_APPLICATION_PASSED));

	}

	/**
	 * Returns the top package of the most recent task, or null when no task is returned.
	 */
	private String getRunningPackage() {
		List<ActivityManager.RunningTaskInfo> infos = mAm.getRunningTasks(1);

		if (infos.size() < 1) {
			return null;
		}

		ActivityManager.RunningTaskInfo info = infos.get(0);
		return info.topActivity.getPackageName();
	}

	@Override
	public void onActivityStarting(final String packageName,final String activityName) {
		// Calls come from the service's timer thread; the lock keeps each check together with its
		// lastRunning updates.
		synchronized (this) {
			// The last group needs the package absent from WHITE_LIST, so the middle group can
			// only pass through checkAppUncontain returning false; blocking happens when
			// allPackage is not listed, checkAppUncontain is false, and the package is neither
			// appslock, appRecent nor white-listed.
			if (!Constants.WHITE_LIST.contains(CommonUtils.allPackage) 
					&&(Constants.WHITE_LIST.contains((packageName))||
							!CommonFunctions.checkAppUncontain(packageName, mContext))
							&& (!packageName.equals(CommonUtils.appslock)&&!packageName.equals(CommonUtils.appRecent)&&!Constants.WHITE_LIST.contains(packageName))) {	
				blockActivity(packageName,activityName);
				CommonUtils.lastRunningPackage = packageName;
				CommonUtils.lastRunningActivity = activityName; 
			}
		}
	}

	private void blockActivity(String packageName,final String name) {
		Log.i("mapp","Blocking: "+ packageName);
		Intent intent = new Intent(mContext,CheckLoginAppLockActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// NEW_TASK is required to start an activity from a service context; CLEAR_TOP with
		// SINGLE_TOP reuses a lock screen already on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
