/*
 * Maps ConversationWrapper entities, the stored state of a conversation list entry, to the
 * CONVERSATION_WRAPPER table for greenDAO. The twelve columns keep one order across the Properties
 * ordinals, the CREATE TABLE statement, the 1-based bind indices and the 0-based cursor offsets:
 * bind index n matches cursor offset n-1. Any column change must touch all of them at once.
 * Booleans are stored as 0/1 integers. The four string columns and the id are the only values
 * allowed to be NULL.
 */
package com.bramebex.gridsplus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bramebex.gridsplus.bean.ConversationWrapper;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "CONVERSATION_WRAPPER".
*/
public class ConversationWrapperDao extends AbstractDao<ConversationWrapper, Long> {

    public static final String TABLENAME = "CONVERSATION_WRAPPER";

    /**
     * Properties of entity ConversationWrapper.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 11 match the column order in createTable and the cursor offsets in
         * readEntity; idProperty is the primary key on _id.
         */
        public final static Property idProperty= new Property(0, Long.class, "id", true, "_id");
        public final static Property loginAccountNameProperty= new Property(1, String.class, "loginAccountName", false, "LOGIN_ACCOUNT_NAME");
        public final static Property updateTimeProperty= new Property(2, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property targetIdProperty= new Property(3, String.class, "targetId", false, "TARGET_ID");
        public final static Property setTopTimeProperty= new Property(4, long.class, "setTopTime", false, "SET_TOP_TIME");
        public final static Property isSetTopProperty= new Property(5, boolean.class, "isSetTop", false, "IS_SET_TOP");
        public final static Property isPushTypeProperty= new Property(6, boolean.class, "isPushType", false, "IS_PUSH_TYPE");
        public final static Property pushTypeProperty= new Property(7, int.class, "pushType", false, "PUSH_TYPE");
        public final static Property pushTitleProperty= new Property(8, String.class, "pushTitle", false, "PUSH_TITLE");
        public final static Property pushContentProperty= new Property(9, String.class, "pushContent", false, "PUSH_CONTENT");
        public final static Property unreadCountProperty= new Property(10, int.class, "unreadCount", false, "UNREAD_COUNT");
        public final static Property picFilePathProperty= new Property(11, String.class, "picFilePath", false, "PIC_FILE_PATH");
    }


    public ConversationWrapperDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite assigns the key when none is
        // bound and may reuse the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"CONVERSATION_WRAPPER\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LOGIN_ACCOUNT_NAME\" TEXT," + // 1: loginAccountName
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 2: updateTime
                "\"TARGET_ID\" TEXT," + // 3: targetId
                "\"SET_TOP_TIME\" INTEGER NOT NULL ," + // 4: setTopTime
                "\"IS_SET_TOP\" INTEGER NOT NULL ," + // 5: isSetTop
                "\"IS_PUSH_TYPE\" INTEGER NOT NULL ," + // 6: isPushType
                "\"PUSH_TYPE\" INTEGER NOT NULL ," + // 7: pushType
                "\"PUSH_TITLE\" TEXT," + // 8: pushTitle
                "\"PUSH_CONTENT\" TEXT," + // 9: pushContent
                "\"UNREAD_COUNT\" INTEGER NOT NULL ," + // 10: unreadCount
                "\"PIC_FILE_PATH\" TEXT);"); // 11: picFilePath
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONVERSATION_WRAPPER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ConversationWrapper entity) {
        // Clearing stops a value from a previous entity surviving where this entity's string or id
        // is null and its parameter is skipped; skipped parameters are written as NULL, which the
        // TEXT columns allow.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String loginAccountName = entity.getLoginAccountName();
        if (loginAccountName != null) {
            stmt.bindString(2, loginAccountName);
        }
        // updateTime and setTopTime are bound as raw longs; ConversationComparator sorts on both
        // of them.
        stmt.bindLong(3, entity.getUpdateTime());
 
        String targetId = entity.getTargetId();
        if (targetId != null) {
            stmt.bindString(4, targetId);
        }
        stmt.bindLong(5, entity.getSetTopTime());
        // isSetTop and isPushType go into INTEGER NOT NULL columns as 1 or 0.
        stmt.bindLong(6, entity.getIsSetTop() ? 1L: 0L);
        stmt.bindLong(7, entity.getIsPushType() ? 1L: 0L);
        stmt.bindLong(8, entity.getPushType());
 
        String pushTitle = entity.getPushTitle();
        if (pushTitle != null) {
            stmt.bindString(9, pushTitle);
        }
 
        String pushContent = entity.getPushContent();
        if (pushContent != null) {
            stmt.bindString(10, pushContent);
        }
        // unreadCount and pushType are primitives, so they are always bound and never NULL,
        // matching their NOT NULL columns.
        stmt.bindLong(11, entity.getUnreadCount());
 
        String picFilePath = entity.getPicFilePath();
        if (picFilePath != null) {
            stmt.bindString(12, picFilePath);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ConversationWrapper entity) {
        // Same bindings in the same order as the SQLiteStatement overload; keep both identical
        // when columns change.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String loginAccountName = entity.getLoginAccountName();
        if (loginAccountName != null) {
            stmt.bindString(2, loginAccountName);
        }
        stmt.bindLong(3, entity.getUpdateTime());
 
        String targetId = entity.getTargetId();
        if (targetId != null) {
            stmt.bindString(4, targetId);
        }
        stmt.bindLong(5, entity.getSetTopTime());
        stmt.bindLong(6, entity.getIsSetTop() ? 1L: 0L);
        stmt.bindLong(7, entity.getIsPushType() ? 1L: 0L);
        stmt.bindLong(8, entity.getPushType());
 
        String pushTitle = entity.getPushTitle();
        if (pushTitle != null) {
            stmt.bindString(9, pushTitle);
        }
 
        String pushContent = entity.getPushContent();
        if (pushContent != null) {
            stmt.bindString(10, pushContent);
        }
        stmt.bindLong(11, entity.getUnreadCount());
 
        String picFilePath = entity.getPicFilePath();
        if (picFilePath != null) {
            stmt.bindString(12, picFilePath);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the _id column at offset; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ConversationWrapper readEntity(Cursor cursor, int offset) {
        // Builds the entity from columns offset through offset+11 in Properties order; nullable
        // text columns become null, and primitive columns are read directly because their NOT NULL
        // constraint guarantees a value.
        ConversationWrapper entity = new ConversationWrapper(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // loginAccountName
            cursor.getLong(offset + 2), // updateTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // targetId
            cursor.getLong(offset + 4), // setTopTime
            cursor.getShort(offset + 5) != 0, // isSetTop
            cursor.getShort(offset + 6) != 0, // isPushType
            cursor.getInt(offset + 7), // pushType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // pushTitle
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // pushContent
            cursor.getInt(offset + 10), // unreadCount
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // picFilePath
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ConversationWrapper entity, int offset) {
        // Overwrites every field of an existing instance from the cursor, with the same offsets
        // and null handling as the constructing overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLoginAccountName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUpdateTime(cursor.getLong(offset + 2));
        entity.setTargetId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSetTopTime(cursor.getLong(offset + 4));
        entity.setIsSetTop(cursor.getShort(offset + 5) != 0);
        entity.setIsPushType(cursor.getShort(offset + 6) != 0);
        entity.setPushType(cursor.getInt(offset + 7));
        entity.setPushTitle(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPushContent(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUnreadCount(cursor.getInt(offset + 10));
        entity.setPicFilePath(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ConversationWrapper entity, long rowId) {
        // The assigned row id is written into the entity, so an entity inserted with a null id and
        // stored as row 12 then has id 12 and counts as persisted.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ConversationWrapper entity) {
        // A null entity gives a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ConversationWrapper entity) {
        // Expects a non-null entity; a null id marks an entity that has not been inserted.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO write changes to existing rows of this entity.
        return true;
    }
    
}
