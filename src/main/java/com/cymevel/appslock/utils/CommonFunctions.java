/*
 * Static helpers shared by the app-lock code. They read the clock, parse and format timestamps,
 * and join or split whitelist strings into Constants.WHITE_LIST_ORIGINAL. They also query
 * ActivityManager and PackageManager to fill shared static lists.
 * GlobalVariables.listAllApplication is built lazily by getAllApplication the first time a lookup
 * finds it null. CommonUtils.listProcess only ever grows through getTaskRunning and
 * getActivePackagesRunning.
 */
package com.cymevel.appslock.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.format.Time;

import com.cymevel.entities.ApplicationEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommonFunctions {
    /**
     * The separator is appended after every element, including the last, so ["a","b"] with ","
     * gives "a,b,"; an empty list gives "".
     */
    public static String ConvertArrayListToString(String character, ArrayList<String> arrayList) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String str : arrayList) {
            stringBuilder.append(str).append(character);
        }
        return stringBuilder.toString();
    }

    /**
     * String.split treats the separator as a regular expression and drops trailing empty strings,
     * so "a,b," with "," yields a and b. Each value is added to Constants.WHITE_LIST_ORIGINAL only
     * if absent, and nothing is returned or cleared.
     */
    public static void ConvertStringToArrayList(String character, String strConvert) {
        String[] array = strConvert.split(character);
        for (String string : array) {
            if (!Constants.WHITE_LIST_ORIGINAL.contains(string)) {
                Constants.WHITE_LIST_ORIGINAL.add(string);
            }
        }
    }

    /**
     * Each clock getter takes a fresh Time set to now in the device's default time zone; hour is
     * 0-23.
     */
    public static int getHour() {
        Time time = new Time();
        time.setToNow();
        return time.hour;
    }

    public static int getMinute() {
        Time time = new Time();
        time.setToNow();
        return time.minute;
    }

    public static int getSecond() {
        Time time = new Time();
        time.setToNow();
        return time.second;
    }

    /**
     * Returns the day of the month, 1-31, not the day of the week.
     */
    public static int getDay() {
        Time time = new Time();
        time.setToNow();
        return time.monthDay;
    }

    /*
     * Get date current
     * @return string
     */
    public static String getCurrentDateTime() {
        // The pattern yyyyMMddHHmmss yields a 14-digit string: four-digit year, then month, day,
        // 24-hour hour, minute and second run together.
        SimpleDateFormat sdf = new SimpleDateFormat(CommonUtils.formatDateTime);
        return sdf.format(new Date());
    }

    /**
     * Parses the same 14-digit pattern that getCurrentDateTime writes; on a parse failure the
     * stack trace is printed and null is returned.
     */
    public static Date convertToDateTime(String dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat(CommonUtils.formatDateTime);
        Date date = null;
        try {
            date = sdf.parse(dateTime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return date;
    }

    /**
     * Adds the process name of every running process to CommonUtils.listProcess, skipping
     * duplicates; entries are never removed, so the list accumulates across calls.
     */
    public static void getTaskRunning(final Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();

        try {
            for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
                if (!CommonUtils.listProcess.contains(info.processName)) {
                    CommonUtils.listProcess.add(info.processName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as getTaskRunning, but only processes whose importance is IMPORTANCE_FOREGROUND are
     * added, and there is no try/catch around the loop.
     */
    public static void getActivePackagesRunning(final Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (!CommonUtils.listProcess.contains(processInfo.processName)) {
                    CommonUtils.listProcess.add(processInfo.processName);
                }
            }
        }
    }

    /**
     * Treats the first entry of getRunningAppProcesses as the current app. The result is null when
     * that process name matches no launcher package, and an empty list throws
     * IndexOutOfBoundsException.
     */
    public static ApplicationEntity getPackageCurrentRunning(final Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningTaskInfo = mActivityManager.getRunningAppProcesses();
        String packageName = runningTaskInfo.get(0).processName;
        return CommonFunctions.getApplicationByPackageName(packageName, context);
    }

    public static void getAllApplication(final Context context) {
        // The list is replaced with an empty one before the loop. checkAppUncontain therefore sees
        // a non-null list and does not rebuild it recursively.
        GlobalVariables.listAllApplication = new ArrayList<ApplicationEntity>();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> listResolveInfo = context.getPackageManager().queryIntentActivities(mainIntent, 0);
        for (ResolveInfo resolveInfo : listResolveInfo) {
            // checkAppUncontain returns true only for packages not yet in the list. A package with
            // several launcher activities is stored once, with the first activity returned by the
            // query.
            if (CommonFunctions.checkAppUncontain(resolveInfo.activityInfo.packageName, context)) {
                ApplicationEntity entity = new ApplicationEntity();
                entity.setPackageName(resolveInfo.activityInfo.packageName);
                entity.setActivityName(resolveInfo.activityInfo.name);
                GlobalVariables.listAllApplication.add(entity);
            }
        }
    }

    /**
     * Builds the launcher list on first use, then does a linear search; returns null when no entry
     * has this package name.
     */
    public static ApplicationEntity getApplicationByPackageName(String packageName, final Context context) {
        ApplicationEntity applicationEntity = null;
        if (GlobalVariables.listAllApplication == null) {
            CommonFunctions.getAllApplication(context);
        }

        for (ApplicationEntity entity : GlobalVariables.listAllApplication) {
            if (entity.getPackageName().equals(packageName)) {
                applicationEntity = entity;
                break;
            }
        }
        return applicationEntity;
    }

    /**
     * Returns true when the package is absent from the launcher list, despite reading like a
     * containment check.
     */
    public static boolean checkAppUncontain(String packageName, final Context context) {
        boolean isExist = true;
        if (GlobalVariables.listAllApplication == null) {
            CommonFunctions.getAllApplication(context);
        }

        for (ApplicationEntity entity : GlobalVariables.listAllApplication) {
            if (entity.getPackageName().equals(packageName)) {
                isExist = false;
                break;
            }
        }
        return isExist;
    }

    public static List<String> getHomePackageName(Context context) {
        List<String> listHomePackageName = new ArrayList<String>();
        // Collects the package of every activity that answers the home intent, one entry per
        // activity, so a package can appear more than once.
        List<ResolveInfo> rList = context.getPackageManager().queryIntentActivities(getHomeIntent(), 0);
        for (ResolveInfo r : rList) {
            listHomePackageName.add(r.activityInfo.packageName);
        }
        return listHomePackageName;
    }

    public static Intent getHomeIntent() {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.addCategory(Intent.CATEGORY_DEFAULT);
        return homeIntent;
    }
}
