/*
 * Opens the "appslock-db" SQLite database once, when the process starts, and keeps the pattern,
 * user and experience DAOs from one DaoSession in public fields. Every activity therefore shares
 * one database connection and one session cache.
 */
package com.cymevel.appslock;

import android.app.Application;

import com.cymevel.appslock.models.DaoMaster;
import com.cymevel.appslock.models.DaoSession;
import com.cymevel.appslock.models.ExperienceDao;
import com.cymevel.appslock.models.PatternDao;
import com.cymevel.appslock.models.UserDao;

/**
 * Opens the app's database and holds the DAOs that the lock screens use.
 */
public class LockPatternApplication extends Application {

	public PatternDao patternDao;
	public UserDao userDao;
	public ExperienceDao experienceDao;

	@Override
	public void onCreate() {
		super.onCreate();
		// On the first run getWritableDatabase creates the file, and OpenHelper.onCreate builds
		// every table before any DAO is used.
		DaoMaster daoMaster = new DaoMaster(new DaoMaster.OpenHelper(this, "appslock-db").getWritableDatabase());
		DaoSession daoSession = daoMaster.newSession();
		patternDao = daoSession.getPatternDao();
		userDao = daoSession.getUserDao();
		experienceDao = daoSession.getExperienceDao();
	}
}
