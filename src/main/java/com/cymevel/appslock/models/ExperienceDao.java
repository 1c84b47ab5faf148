/*
 * Maps Experience objects to the three-column EXPERIENCE table. Columns keep one order, _id then
 * USER_ID then PATTERN_ID, across createTable, the Properties ordinals, the bind indexes 1 to 3
 * and the cursor offsets 0 to 2. greenDAO calls bindValues on insert and update, readEntity on
 * load, and updateKeyAfterInsert to store the new row key on the entity.
 */
package com.cymevel.appslock.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table EXPERIENCE.
 */
public class ExperienceDao extends AbstractDao<Experience, Long> {

    public static final String TABLENAME = "EXPERIENCE";

    /**
     * Properties of entity Experience.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_id = new Property(1, Long.class, "user_id", false, "USER_ID");
        public final static Property Pattern_id = new Property(2, Long.class, "pattern_id", false, "PATTERN_ID");
    }

    public ExperienceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // SQLite rejects a row whose user or pattern column is NULL, but only _id is the key and
        // no foreign key is declared.
        db.execSQL("CREATE TABLE " + constraint + "'EXPERIENCE' (" +
                "'_id' INTEGER PRIMARY KEY ," +
                "'USER_ID' INTEGER NOT NULL ," +
                "'PATTERN_ID' INTEGER NOT NULL);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Experience entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id stays unbound after clearBindings, so SQLite assigns a new rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Unboxing a null user_id or pattern_id throws NullPointerException here, before any SQL
        // runs.
        stmt.bindLong(2, entity.getUser_id());
        stmt.bindLong(3, entity.getPattern_id());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Experience readEntity(Cursor cursor, int offset) {
        // With offset 0 the row is read as column 0 for the key and columns 1 and 2 for the user
        // and pattern ids. cursor.getLong returns 0 for NULL, but the NOT NULL columns never hold
        // one.
        return new Experience(readKey(cursor, offset), cursor.getLong(offset + 1), cursor.getLong(offset + 2));
    }

    @Override
    public void readEntity(Cursor cursor, Experience entity, int offset) {
        entity.setId(readKey(cursor, offset));
        entity.setUser_id(cursor.getLong(offset + 1));
        entity.setPattern_id(cursor.getLong(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(Experience entity, long rowId) {
        // Without this copy, a newly inserted entity would keep a null id and could not be updated
        // or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Experience entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
