/*
 * Builds the database schema and the sessions that give out DAOs. OpenHelper creates all five
 * tables in a new database file. The constructor registers the same five DAO classes, so each
 * DaoSession gets a configuration for every table. A new entity needs both a createTable call and
 * a registerDaoClass call here.
 */
package com.cymevel.appslock.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        UserDao.createTable(db, ifNotExists);
        PatternDao.createTable(db, ifNotExists);
        ExperienceDao.createTable(db, ifNotExists);
        AttemptDao.createTable(db, ifNotExists);
        SampleDao.createTable(db, ifNotExists);
    }

    /** Opens the database, creating all tables on its first use. */
    public static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, null, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // false is used because the file was just created and no table can exist yet, so a
            // plain CREATE TABLE is enough.
            createAllTables(db, false);
        }

        /**
         * This method is empty, so raising SCHEMA_VERSION leaves existing tables and rows as they
         * are.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(UserDao.class);
        registerDaoClass(PatternDao.class);
        registerDaoClass(ExperienceDao.class);
        registerDaoClass(AttemptDao.class);
        registerDaoClass(SampleDao.class);
    }

    public DaoSession newSession() {
        // With the Session identity scope, loading the same row twice in one session returns the
        // same Java object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
