/*
 * Maps UserName entities to the two-column USER_NAME table through greenDAO's AbstractDao. id is
 * at ordinal 0 and bind position 1, and phoneNumber is at ordinal 1 and bind position 2.
 * createTable and dropTable manage the schema, and bindValues writes an entity into a statement.
 * readEntity and readKey read a cursor row starting at a given offset, and updateKeyAfterInsert
 * stores the rowid SQLite assigned.
 */
package com.bramebex.gridsplus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bramebex.gridsplus.bean.UserName;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class UserNameDao extends AbstractDao<UserName, Long> {

    public static final String TABLENAME = "USER_NAME";

    /**
     * Properties of entity UserName.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property phoneNumberProperty = new Property(1, String.class, "phoneNumber", false, "PHONE_NUMBER");
    }


    public UserNameDao(DaoConfig config) {
        super(config);
    }

    public UserNameDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id as INTEGER PRIMARY KEY aliases the SQLite rowid. PHONE_NUMBER is nullable TEXT with
        // no uniqueness constraint, so the same number can be stored in several rows.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_NAME\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PHONE_NUMBER\" TEXT);"); // 1: phoneNumber
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_NAME\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, UserName entity) {
        // Resets every position to NULL, so a null phoneNumber is stored as NULL rather than as a
        // value left from an earlier bind.
        stmt.clearBindings();

        Long id = entity.getId();
        // Leaving id unbound lets SQLite assign the rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String phoneNumber = entity.getPhoneNumber();
        if (phoneNumber != null) {
            stmt.bindString(2, phoneNumber);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserName entity) {
        // Mirrors the DatabaseStatement overload, so both must change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String phoneNumber = entity.getPhoneNumber();
        if (phoneNumber != null) {
            stmt.bindString(2, phoneNumber);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public UserName readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order, id then phoneNumber, and the isNull checks
        // turn NULL columns into null.
        UserName entity = new UserName(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // phoneNumber
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, UserName entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPhoneNumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(UserName entity, long rowId) {
        // Writes the assigned rowid back into the entity so that later updates or deletes by key
        // reach this row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(UserName entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(UserName entity) {
        // Unlike getKey, this requires a non-null entity.
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
