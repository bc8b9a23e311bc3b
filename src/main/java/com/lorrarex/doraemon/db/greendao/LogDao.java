/*
 * Maps Log entities to rows of the LOG table. createTable and dropTable manage the table, and
 * bindValues writes an entity's fields into a statement. The two readEntity methods and readKey
 * read a row back from a cursor starting at a given column offset. Property ordinals 0-2, the SQL
 * column order, the bind indexes 1-3 and the cursor offsets +0 to +2 must all stay in step.
 */
package com.lorrarex.doraemon.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "LOG".
*/
public class LogDao extends AbstractDao<Log, Long> {

    public static final String TABLENAME = "LOG";

    /**
     * Properties of entity Log.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The only primary-key property; its column _id is the one that readKey reads and
         * updateKeyAfterInsert fills.
         */
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property detail = new Property(1, String.class, "detail", false, "DETAIL");
        public final static Property retryTimes = new Property(2, int.class, "retryTimes", false, "RETRY_TIMES");
    };


    public LogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id autoincrements and DETAIL may be NULL. RETRY_TIMES is NOT NULL because it maps to a
        // primitive int.
        db.execSQL("CREATE TABLE " + constraint + "'LOG' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'DETAIL' TEXT," + // 1: detail
                "'RETRY_TIMES' INTEGER NOT NULL );"); // 2: retryTimes
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LOG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Log entity) {
        stmt.clearBindings();

        // clearBindings above means a null id or detail leaves that parameter unbound, so it is
        // written as NULL. A null id lets SQLite choose the row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String detail = entity.getDetail();
        if (detail != null) {
            stmt.bindString(2, detail);
        }
        // retryTimes is a primitive, so it is bound on every call, with no null check.
        stmt.bindLong(3, entity.getRetryTimes());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Log readEntity(Cursor cursor, int offset) {
        // A NULL id or detail comes back as null. retryTimes has no null check because its column
        // is NOT NULL.
        Log entity = new Log(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // detail
            cursor.getInt(offset + 2) // retryTimes
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Log entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDetail(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRetryTimes(cursor.getInt(offset + 2));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Log entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so getId is no longer null after an
        // insert.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Log entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
