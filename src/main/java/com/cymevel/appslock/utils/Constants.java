/*
 * Fixed feature switches plus shared static lists; WHITE_LIST_ORIGINAL is filled by
 * CommonFunctions.ConvertStringToArrayList and listResolverInfoApp by PackagereplaceReciver.
 */
package com.cymevel.appslock.utils;

import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class Constants {
    public final static boolean CONFIG_LOCK_INCOMING_CALL = true;

    public final static boolean CONFIG_LOCK_OUTGOING_CALL = true;

    public final static boolean CONFIG_LOCK_WIFI = true;

    public final static boolean CONFIG_LOCK_AIRPLANE_ON = true;

    public final static boolean CONFIG_START_LOCK_WHEN_BOOT = true;
    
    public static final String PHONE_PACKAGE_NAME = "com.android.phone";
    public static final String lockScreenActivityName = ".CheckLoginAppLockActivity";
    public static ArrayList<String> WHITE_LIST = new ArrayList<String>();
    public static ArrayList<String> WHITE_LIST_ORIGINAL = new ArrayList<String>();
    /**
     * Stays null until a package-added or package-removed broadcast fills it with label-sorted
     * launcher activities.
     */
    public static List<ResolveInfo> listResolverInfoApp = null;
    public static List<String> listAllApp = new ArrayList<String>();
    public static boolean isBackMain = false;
}
