/*
 * Maps Sample objects to the SAMPLE table, which has only an _id key column. DaoMaster calls
 * createTable when it builds the database. greenDAO calls bindValues for writes, readKey and
 * readEntity when it loads rows, and updateKeyAfterInsert to store the key SQLite chose.
 */
package com.cymevel.appslock.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table SAMPLE.
 */
public class SampleDao extends AbstractDao<Sample, Long> {

    public static final String TABLENAME = "SAMPLE";

    /**
     * Properties of entity Sample.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public SampleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With a bare INTEGER PRIMARY KEY, an insert with no id still produces a row whose key
        // SQLite picks.
        db.execSQL("CREATE TABLE " + constraint + "'SAMPLE' ('_id' INTEGER PRIMARY KEY);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Sample entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        // Parameter 1 is bound only when an id is set; otherwise it stays NULL from clearBindings
        // and SQLite assigns the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Sample readEntity(Cursor cursor, int offset) {
        // For SAMPLE the whole entity is its key, so this returns a Sample with the id, or null
        // for a NULL column.
        return new Sample(readKey(cursor, offset));
    }

    @Override
    public void readEntity(Cursor cursor, Sample entity, int offset) {
        entity.setId(readKey(cursor, offset));
    }

    @Override
    protected Long updateKeyAfterInsert(Sample entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Sample entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
