/*
 * Maps Apply objects to and from the APPLY table for greenDAO. Properties ties each field to its
 * column ordinal and name, and createTable and dropTable manage the table. The bindValues pair
 * copy an entity into an insert or update statement, and the readEntity pair build or refill an
 * entity from a cursor row. After an insert, updateKeyAfterInsert gives the entity its new row id.
 * Ordinals 0 to 4 must agree across Properties, the CREATE statement, the one-based bind positions
 * and the cursor offsets.
 */
package com.bramebex.gridsplus.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bramebex.gridsplus.dao.DaoSession;


import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ApplyDao extends AbstractDao<Apply, Long> {

    public static final String TABLENAME = "APPLY";

    public static class Properties {
        /**
         * The first argument is the column ordinal used as the cursor offset in readEntity, and
         * the true flag marks id as the primary key stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ResId = new Property(1, int.class, "resId", false, "RES_ID");
        public final static Property ApplyName = new Property(2, String.class, "applyName", false, "APPLY_NAME");
        public final static Property IsAdd = new Property(3, boolean.class, "isAdd", false, "IS_ADD");
        public final static Property Position = new Property(4, int.class, "position", false, "POSITION");
    }


    public ApplyDao(DaoConfig config) {
        super(config);
    }
    
    public ApplyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // a database that already has APPLY does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids that are never reused, even after the highest
        // row is deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"APPLY\" (" + //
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
    protected final void bindValues(DatabaseStatement stmt, Apply entity) {
        // The statement is reused between entities, so old bindings are cleared first; otherwise a
        // null id or name would keep the previous entity's value instead of binding NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound, so NULL goes into the INTEGER PRIMARY KEY column and SQLite
        // picks the next id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getResId());
 
        String applyName = entity.getApplyName();
        if (applyName != null) {
            stmt.bindString(3, applyName);
        }
        // isAdd is stored as 1 or 0 in the NOT NULL IS_ADD column.
        stmt.bindLong(4, entity.getIsAdd() ? 1L: 0L);
        stmt.bindLong(5, entity.getPosition());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Apply entity) {
        // Same binding as the DatabaseStatement overload, for a plain Android SQLiteStatement;
        // both must change together.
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
        // offset is where this entity's columns start in the cursor, so the key is the first of
        // its five columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Apply readEntity(Cursor cursor, int offset) {
        // Builds a new Apply from five consecutive columns. With offset 0, id is column 0 and
        // position is column 4; with offset 3 they are columns 3 and 7.
        Apply entity = new Apply( //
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
        // Refills an existing instance in the same column order instead of allocating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setResId(cursor.getInt(offset + 1));
        entity.setApplyName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsAdd(cursor.getShort(offset + 3) != 0);
        entity.setPosition(cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Apply entity, long rowId) {
        // rowId is the id SQLite assigned on insert. It is copied into the entity so later updates
        // and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Apply entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Apply entity) {
        // Unlike getKey, this dereferences entity directly, so a null argument throws
        // NullPointerException.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
