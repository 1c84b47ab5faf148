/*
 * Runs in the background, polls for the app on top every 500 ms and hands it to
 * ActivityStartingHandler, which decides whether to show the lock screen. onCreate rebuilds
 * Constants.WHITE_LIST from WHITE_LIST_ORIGINAL, which always gets START_APP_PACKAGE_NAME added,
 * then registers the screen receiver, creates the handler and starts the timer. Turning the screen
 * off resets WHITE_LIST to WHITE_LIST_ORIGINAL, dropping any entries added since, and stops
 * polling; turning it on starts polling again.
 */
package com.cymevel.appslock.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;

import com.cymevel.appslock.utils.CommonFunctions;
import com.cymevel.appslock.utils.CommonUtils;
import com.cymevel.appslock.utils.Constants;
import com.cymevel.appslock.utils.SharedPreferencesUtility;
import com.cymevel.entities.ApplicationEntity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppLockService extends Service{
	private Context context;
	private ActivityStartingListener mListener;
	private ActivityManager activityManager;
	private Timer timer;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context=getApplicationContext();
        
        Constants.WHITE_LIST.clear();
        // When no value is saved the default is START_APP_PACKAGE_NAME alone.
        String whiteList=SharedPreferencesUtility.getStringPreferences(CommonUtils.KEY_WHITE_LIST,CommonUtils.START_APP_PACKAGE_NAME,getApplicationContext());
        CommonFunctions.ConvertStringToArrayList(";", whiteList);
        if (! Constants.WHITE_LIST_ORIGINAL.contains(CommonUtils.START_APP_PACKAGE_NAME))
		{
			 Constants.WHITE_LIST_ORIGINAL.add(CommonUtils.START_APP_PACKAGE_NAME);
		}
		Constants.WHITE_LIST.addAll(Constants.WHITE_LIST_ORIGINAL);
		registBroadcastReceiver();
		activityManager=(ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		mListener = new ActivityStartingHandler(this);
        startTimer();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after killing it, which reruns
		// onCreate and restarts polling.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregistBroadcastReceives();
		cancelTimer();
	}
	
	private void startTimer(){
		timer=new Timer();
		// Starts at once and repeats on the Timer's own thread, so the listener is called off the
		// main thread.
		timer.scheduleAtFixedRate(new TimerTask() {
			  @Override
			  public void run() {
				  // Above KitKat the lookup goes through CommonFunctions.getPackageCurrentRunning;
				  // older versions read the top task directly.
				  if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
					  ApplicationEntity entity = CommonFunctions.getPackageCurrentRunning(context);
					  // Skips ticks where nothing is found or the lock screen itself is on top, so
					  // the lock never triggers on itself.
					  if (entity != null && !entity.getActivityName().contains(Constants.lockScreenActivityName))
	                  	mListener.onActivityStarting(entity.getPackageName(), entity.getActivityName());
				  } else {
					  List<ActivityManager.RunningTaskInfo> topTask = activityManager.getRunningTasks(10); 
	                  
	                  // Only the first of up to ten tasks, the foreground one, is used.
	                  String topRunningPkg = topTask.get(0).topActivity.getPackageName();
	                  String activityName = topTask.get(0).topActivity.getClassName();
	                  // The home launcher, this app and the login activity are never passed to the
	                  // listener.
	                  if (!activityName.contains(Constants.lockScreenActivityName) && mListener != null && !topRunningPkg.equals(GetPackageHomeLauncher()) && !topRunningPkg.equals(getApplicationContext().getPackageName())){
	                      if(!activityName.contains(CommonUtils.loginActivity))
	                    	  mListener.onActivityStarting(topRunningPkg, activityName);  
	                  } 
				  }
			  }
			}, 0, 500);
	}
	
	private void cancelTimer(){
		if (timer!=null){
			timer.cancel();
			timer=null;
		}
	}

    /**
     * Returns the package of the first home-screen activity not belonging to this app, or "" when
     * none exists; queried on every tick of the older-version path.
     */
    private String GetPackageHomeLauncher(){
        String PACKAGE_HOME_LAUNCHER="";
            PackageManager packageManager=getPackageManager();
            Intent intent=new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            List<ResolveInfo> resolvedInfos=packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for(ResolveInfo resolveInfo: resolvedInfos){
                if(!this.getPackageName().equals(resolveInfo.activityInfo.packageName)){
                    PACKAGE_HOME_LAUNCHER=resolveInfo.activityInfo.packageName;
                    break;
                }
            }
        return PACKAGE_HOME_LAUNCHER;
    }

	 private BroadcastReceiver mPowerKeyReceiver = new BroadcastReceiver() {   
	        @Override  
	        public void onReceive(Context context, Intent intent) {  
	        	 String strAction = intent.getAction();    
	             if( strAction.equals(Intent.ACTION_SCREEN_OFF) ){
	            	 Constants.WHITE_LIST.clear();
	            	 Constants.WHITE_LIST.addAll(Constants.WHITE_LIST_ORIGINAL);
	            	 // Polling stops while the screen is off; the SCREEN_ON branch creates a new
	            	 // Timer.
	            	 cancelTimer();
	             }  
	             if( strAction.equals(Intent.ACTION_SCREEN_ON ) )
	            	 startTimer();
	        }  
	    };
	    
	    private void registBroadcastReceiver(){
	    	IntentFilter theFilter = new IntentFilter();  
	        theFilter.addAction(Intent.ACTION_SCREEN_ON);  
	        theFilter.addAction(Intent.ACTION_SCREEN_OFF);  
	        registerReceiver(mPowerKeyReceiver, theFilter); 
	    }
	     
	    private void unregistBroadcastReceives(){
	    	unregisterReceiver(mPowerKeyReceiver);  
	    }
}
