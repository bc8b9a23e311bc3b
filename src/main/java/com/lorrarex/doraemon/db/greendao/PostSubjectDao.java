/*
 * Maps PostSubject entities to the POST_SUBJECT SQLite table through greenDAO's AbstractDao, which
 * calls these hooks to write, read and key rows. The column order is shared by four places.
 * Properties fixes each column's ordinal, and createTable lays the columns out in that order.
 * bindValues writes ordinal n at statement parameter n+1, and both readEntity methods read ordinal
 * n at cursor offset+n, so a change to one must be made in all four. The numeric key is the SQLite
 * rowid: an entity saved with a null id gets one assigned on insert, and updateKeyAfterInsert
 * writes it back.
 */
package com.lorrarex.doraemon.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "POST_SUBJECT".
*/
public class PostSubjectDao extends AbstractDao<PostSubject, Long> {

    public static final String TABLENAME = "POST_SUBJECT";

    /**
     * Properties of entity PostSubject.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 11 must match the column order in createTable and the offsets used in both
         * readEntity methods; the true flag marks id as the primary key, stored in column _id.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property longitude = new Property(1, double.class, "longitude", false, "LONGITUDE");
        public final static Property latitude = new Property(2, double.class, "latitude", false, "LATITUDE");
        public final static Property tile = new Property(3, String.class, "tile", false, "TILE");
        public final static Property text = new Property(4, String.class, "text", false, "TEXT");
        public final static Property createTime = new Property(5, long.class, "createTime", false, "CREATE_TIME");
        public final static Property title = new Property(6, String.class, "title", false, "TITLE");
        public final static Property mediaUri = new Property(7, String.class, "mediaUri", false, "MEDIA_URI");
        public final static Property regionId = new Property(8, long.class, "regionId", false, "REGION_ID");
        public final static Property tagId = new Property(9, long.class, "tagId", false, "TAG_ID");
        public final static Property tagTitle = new Property(10, String.class, "tagTitle", false, "TAG_TITLE");
        public final static Property mediaType = new Property(11, String.class, "mediaType", false, "MEDIA_TYPE");
    };


    public PostSubjectDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // when the table already exists does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields (longitude, latitude, createTime, regionId, tagId) get NOT NULL
        // columns, while the String fields and the Long id may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "'POST_SUBJECT' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'LONGITUDE' REAL NOT NULL ," + // 1: longitude
                "'LATITUDE' REAL NOT NULL ," + // 2: latitude
                "'TILE' TEXT," + // 3: tile
                "'TEXT' TEXT," + // 4: text
                "'CREATE_TIME' INTEGER NOT NULL ," + // 5: createTime
                "'TITLE' TEXT," + // 6: title
                "'MEDIA_URI' TEXT," + // 7: mediaUri
                "'REGION_ID' INTEGER NOT NULL ," + // 8: regionId
                "'TAG_ID' INTEGER NOT NULL ," + // 9: tagId
                "'TAG_TITLE' TEXT," + // 10: tagTitle
                "'MEDIA_TYPE' TEXT);"); // 11: mediaType
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'POST_SUBJECT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PostSubject entity) {
        // The statement may be reused across entities, so clearing first makes every null field
        // skipped below stay NULL rather than keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so on insert SQLite picks a new _id under
        // AUTOINCREMENT.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Parameters are 1-based: longitude, ordinal 1, binds at index 2, and later tagTitle,
        // ordinal 10, binds at index 11.
        stmt.bindDouble(2, entity.getLongitude());
        stmt.bindDouble(3, entity.getLatitude());
 
        String tile = entity.getTile();
        if (tile != null) {
            stmt.bindString(4, tile);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(5, text);
        }
        // createTime, regionId and tagId are primitives, so they are always bound and need no null
        // check.
        stmt.bindLong(6, entity.getCreateTime());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }
 
        String mediaUri = entity.getMediaUri();
        if (mediaUri != null) {
            stmt.bindString(8, mediaUri);
        }
        stmt.bindLong(9, entity.getRegionId());
        stmt.bindLong(10, entity.getTagId());
 
        String tagTitle = entity.getTagTitle();
        if (tagTitle != null) {
            stmt.bindString(11, tagTitle);
        }
 
        String mediaType = entity.getMediaType();
        if (mediaType != null) {
            stmt.bindString(12, mediaType);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; the key is the first of
        // them, and a NULL _id comes back as a null Long.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PostSubject readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull and mapped to null; primitive columns are read
        // directly, relying on their NOT NULL constraint.
        PostSubject entity = new PostSubject(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getDouble(offset + 1), // longitude
            cursor.getDouble(offset + 2), // latitude
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // tile
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // text
            cursor.getLong(offset + 5), // createTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // title
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // mediaUri
            cursor.getLong(offset + 8), // regionId
            cursor.getLong(offset + 9), // tagId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // tagTitle
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // mediaType
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    protected void readEntity(Cursor cursor, PostSubject entity, int offset) {
        // Same column mapping as the constructor-based readEntity, but fills an existing entity in
        // place, so any change to column order must be mirrored in both.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLongitude(cursor.getDouble(offset + 1));
        entity.setLatitude(cursor.getDouble(offset + 2));
        entity.setTile(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreateTime(cursor.getLong(offset + 5));
        entity.setTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMediaUri(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRegionId(cursor.getLong(offset + 8));
        entity.setTagId(cursor.getLong(offset + 9));
        entity.setTagTitle(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMediaType(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PostSubject entity, long rowId) {
        // For an INTEGER PRIMARY KEY column the rowid is the _id value itself, so the entity
        // learns its generated id here and the same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PostSubject entity) {
        // A null entity yields a null key instead of throwing.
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
