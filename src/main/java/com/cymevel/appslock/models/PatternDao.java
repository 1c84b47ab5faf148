/*
 * Maps Pattern objects to the PATTERN table: a rowid key and two required text columns. Column
 * order is the same in createTable, Properties, the bind indexes 1 to 3 and the cursor offsets.
 * greenDAO drives the overrides: bindValues on write, readKey and readEntity on load, and
 * updateKeyAfterInsert after insert.
 */
package com.cymevel.appslock.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table PATTERN.
 */
public class PatternDao extends AbstractDao<Pattern, Long> {

    public static final String TABLENAME = "PATTERN";

    /**
     * Properties of entity Pattern.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Pattern_sha1 = new Property(1, String.class, "pattern_sha1", false, "PATTERN_SHA1");
        public final static Property Pattern_string = new Property(2, String.class, "pattern_string", false, "PATTERN_STRING");
    }

    public PatternDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Both text columns are NOT NULL, so every stored pattern has both its digit string and
        // its hash.
        db.execSQL("CREATE TABLE " + constraint + "'PATTERN' (" +
                "'_id' INTEGER PRIMARY KEY ," +
                "'PATTERN_SHA1' TEXT NOT NULL ," +
                "'PATTERN_STRING' TEXT NOT NULL);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Pattern entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // SQLiteStatement.bindString throws IllegalArgumentException on null, so a Pattern with a
        // null hash or null string fails here, before the NOT NULL constraint is reached.
        stmt.bindString(2, entity.getPattern_sha1());
        stmt.bindString(3, entity.getPattern_string());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Pattern readEntity(Cursor cursor, int offset) {
        // The hash is read from offset + 1 and the digit string from offset + 2, the same order
        // the constructor takes its arguments.
        return new Pattern(readKey(cursor, offset), cursor.getString(offset + 1), cursor.getString(offset + 2));
    }

    @Override
    public void readEntity(Cursor cursor, Pattern entity, int offset) {
        entity.setId(readKey(cursor, offset));
        entity.setPattern_sha1(cursor.getString(offset + 1));
        entity.setPattern_string(cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(Pattern entity, long rowId) {
        // The generated key is written back, so after insert the caller's Pattern has the id of
        // its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Pattern entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
