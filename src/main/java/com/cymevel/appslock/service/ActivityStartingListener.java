/*
 * Receives each package and activity the foreground poller sees on top.
 */
package com.cymevel.appslock.service;

public interface ActivityStartingListener {
	void onActivityStarting(String packageName, String activityName);
}
