/*
 * Maps Tile entities to the TILE table for greenDAO, keyed by the text tile column rather than a
 * numeric rowid. Column 0 is tile and column 1 is name; they match bind parameters 1 and 2 and
 * cursor offsets offset+0 and offset+1. Because the key lives in the entity itself, an insert
 * never changes it.
 */
package com.lorrarex.doraemon.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "TILE".
*/
public class TileDao extends AbstractDao<Tile, String> {

    public static final String TABLENAME = "TILE";

    /**
     * Properties of entity Tile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The true flag makes tile the primary key, which is why the DAO's key type is String.
         */
        public final static Property tile = new Property(0, String.class, "tile", true, "TILE");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
    };


    public TileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Tile entity) {
        // Clearing first keeps a null tile or name as NULL instead of a value left from an earlier
        // bind on a reused statement.
        stmt.clearBindings();
 
        String tile = entity.getTile();
        if (tile != null) {
            stmt.bindString(1, tile);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Tile readEntity(Cursor cursor, int offset) {
        Tile entity = new Tile(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // tile
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // name
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    protected void readEntity(Cursor cursor, Tile entity, int offset) {
        entity.setTile(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Tile entity, long rowId) {
        // The SQLite rowId is ignored: the key is the tile string already on the entity, so it is
        // returned unchanged.
        return entity.getTile();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Tile entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getTile();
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
