/*
 * Process-wide mutable static state and string keys shared by the lock screens, the service and
 * CommonFunctions; nothing here synchronizes access.
 */
package com.cymevel.appslock.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class CommonUtils {
    public static String allPackage = "com.android.all";

    public static String appslock = "com.d.appslock";
    public static String appRecent = "com.android.systemui";
    public static String loginActivity = "CheckLoginPatterActivity";
    public static String START_APP_PACKAGE_NAME = "com.startapp.android.publish";

    // right now running
    public static String lastRunningPackage = "";
    public static String lastRunningActivity = "";

    public static String KEY_WHITE_LIST = "whitelist";
    public static String KEY_LOGIN_FAILED = "LoginFailed";

    public static final String formatDateTime = "yyyyMMddHHmmss";

    public static final String KEY_PASSWORD = "keypassword";
    public static final String KEY_CHECK_LOCK_APP = "CheckLockApp";

    // time to lock after each failed login
    public static int timerFailed = 1000 * 30;
    public static int timerPeriod = 1000;
    /**
     * Countdown start value in seconds, matching timerFailed divided by timerPeriod.
     */
    public static int timerSecondsLeft = 30;
    public static int countFailed = 0;

    public static String PASSWORD = "";
    public static final String IS_LOGIN = "islogin";
    private static String[][] listPackageNameStatus;

    // Check application passed test
    public static final String ACTION_APPLICATION_PASSED = "com.handroid.appslock.applicationpassedtest";

    public static final String EXTRA_PACKAGE_NAME = "com.handroid.appslock.extra.package.name";

    /**
     * Filled, without duplicates and never cleared, by CommonFunctions.getTaskRunning and
     * getActivePackagesRunning.
     */
    public static List<String> listProcess = new ArrayList<String>();

    public static Timer timer;

    public static String[][] getListPackageNameStatus() {
        return listPackageNameStatus;
    }

    /**
     * An instance method that writes the static field, so a CommonUtils object is needed to call
     * it even though every instance shares the value.
     */
    public void setListPackageNameStatus(String[][] listPackageNameStatus) {
        CommonUtils.listPackageNameStatus = listPackageNameStatus;
    }
}
