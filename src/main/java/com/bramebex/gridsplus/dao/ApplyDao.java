/*
 * Maps Apply entities to rows of the APPLY table for greenDAO. The Properties ordinals, the CREATE
 * TABLE column list, the parameter indices in bindValues and the cursor offsets in readEntity all
 * follow one order: id, resId, applyName, isAdd, position. Adding or moving a column means
 * changing all four together. Inserts take their key from SQLite and write it back into the
 * entity.
 */
package com.bramebex.gridsplus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bramebex.gridsplus.bean.Apply;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "APPLY".
*/
public class ApplyDao extends AbstractDao<Apply, Long> {

    public static final String TABLENAME = "APPLY";

    /**
     * Properties of entity Apply.
    */
    public static class Properties {
        /**
         * Each ordinal equals the column's position in the table and the cursor offset used when
         * reading; idProperty is the only primary key and maps to _id.
         */
        public final static Property idProperty= new Property(0, Long.class, "id", true, "_id");
        public final static Property resIdProperty= new Property(1, int.class, "resId", false, "RES_ID");
        public final static Property applyNameProperty= new Property(2, String.class, "applyName", false, "APPLY_NAME");
        public final static Property isAddProperty= new Property(3, boolean.class, "isAdd", false, "IS_ADD");
        public final static Property positionProperty= new Property(4, int.class, "position", false, "POSITION");
    }


    public ApplyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the call succeeds on a database that already has the table, instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"APPLY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"RES_ID\" INTEGER NOT NULL ," + // 1: resId
                "\"APPLY_NAME\" TEXT," + // 2: applyName
                "\"IS_ADD\" INTEGER NOT NULL ," + // 3: isAdd
                "\"POSITION\" INTEGER NOT NULL );"); // 4: position
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APPLY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Apply entity) {
        // Clearing is needed because null id or applyName leave their parameter unbound, and
        // without it the previous entity's value would stay bound; an unbound parameter is written
        // as NULL, so a null id lets AUTOINCREMENT assign one.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getResId());
 
        String applyName = entity.getApplyName();
        if (applyName != null) {
            stmt.bindString(3, applyName);
        }
        // The boolean is stored as 1 or 0 in an INTEGER NOT NULL column; readEntity turns any
        // nonzero value back into true.
        stmt.bindLong(4, entity.getIsAdd() ? 1L: 0L);
        stmt.bindLong(5, entity.getPosition());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Apply entity) {
        // Binds the same values in the same order as the SQLiteStatement overload, so both must
        // change together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getResId());
 
        String applyName = entity.getApplyName();
        if (applyName != null) {
            stmt.bindString(3, applyName);
        }
        stmt.bindLong(4, entity.getIsAdd() ? 1L: 0L);
        stmt.bindLong(5, entity.getPosition());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first Apply column at offset; a NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Apply readEntity(Cursor cursor, int offset) {
        // The columns at offset through offset+4 must follow the Properties order; only id and
        // applyName may be null, and the other columns are read as primitives.
        Apply entity = new Apply(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // resId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // applyName
            cursor.getShort(offset + 3) != 0, // isAdd
            cursor.getInt(offset + 4) // position
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Apply entity, int offset) {
        // Refreshes an existing instance in place, using the same column order and null handling
        // as the constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setResId(cursor.getInt(offset + 1));
        entity.setApplyName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsAdd(cursor.getShort(offset + 3) != 0);
        entity.setPosition(cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Apply entity, long rowId) {
        // The row id SQLite assigned is copied into the entity, so an Apply inserted with a null
        // id and stored as row 7 afterwards reports id 7 from getKey and true from hasKey.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Apply entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Apply entity) {
        // Unlike getKey, this expects a non-null entity; a null id means the row has not been
        // inserted yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
