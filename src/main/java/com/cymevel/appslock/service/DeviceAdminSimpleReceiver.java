package com.cymevel.appslock.service;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device administrator that MainActivity asks the user to activate.
 */
public class DeviceAdminSimpleReceiver extends DeviceAdminReceiver {
}
