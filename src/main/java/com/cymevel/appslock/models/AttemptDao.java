/*
 * Maps Attempt objects to the one-column ATTEMPT table for greenDAO. DaoMaster calls createTable
 * when it builds the database. The framework then calls bindValues to fill insert and update
 * statements, readKey and readEntity to turn cursor rows into objects, and updateKeyAfterInsert to
 * copy the new row id back onto the entity.
 */
package com.cymevel.appslock.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table ATTEMPT.
 */
public class AttemptDao extends AbstractDao<Attempt, Long> {

    public static final String TABLENAME = "ATTEMPT";

    /**
     * Properties of entity Attempt.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public AttemptDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An INTEGER PRIMARY KEY column is SQLite's rowid, so a row inserted without an id gets
        // the next free key.
        db.execSQL("CREATE TABLE " + constraint + "'ATTEMPT' ('_id' INTEGER PRIMARY KEY);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Attempt entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        // clearBindings leaves a null id bound as NULL, so SQLite assigns the key, which
        // updateKeyAfterInsert then stores on the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is the cursor column where this entity's columns start, so the same code also
        // reads rows from joined queries.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Attempt readEntity(Cursor cursor, int offset) {
        return new Attempt(readKey(cursor, offset));
    }

    @Override
    public void readEntity(Cursor cursor, Attempt entity, int offset) {
        entity.setId(readKey(cursor, offset));
    }

    @Override
    protected Long updateKeyAfterInsert(Attempt entity, long rowId) {
        // After this call, later updates and deletes of the same object find its row by this id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Attempt entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
