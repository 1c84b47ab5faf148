/*
 * Pairs a package name with an activity class name. Both start null and change only through the
 * setters.
 */
package com.cymevel.entities;

/**
 * A launcher app: its package and the activity that starts it.
 */
public class ApplicationEntity {
	private String packageName;
	private String activityName;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
}
