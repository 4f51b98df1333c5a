/*
 * Maps ConversationWrapper objects to the CONVERSATION_WRAPPER table for greenDAO, following the
 * same pattern as ApplyDao. Properties names each of the twelve columns with its ordinal, and
 * createTable and dropTable manage the table. greenDAO calls bindValues before an insert or
 * update, updateKeyAfterInsert after an insert to store the new row id, and readEntity when
 * loading. Ordinals 0 to 11 must match across Properties, the CREATE statement, the one-based bind
 * positions and the cursor offsets.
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

public class ConversationWrapperDao extends AbstractDao<ConversationWrapper, Long> {

    public static final String TABLENAME = "CONVERSATION_WRAPPER";

    public static class Properties {
        /**
         * Ordinal 0 and the true flag make id the primary key in _id. Every other property's
         * ordinal is its cursor offset from the entity's first column; for example, UnreadCount is
         * at offset 10.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LoginAccountName = new Property(1, String.class, "loginAccountName", false, "LOGIN_ACCOUNT_NAME");
        public final static Property UpdateTime = new Property(2, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property TargetId = new Property(3, String.class, "targetId", false, "TARGET_ID");
        public final static Property SetTopTime = new Property(4, long.class, "setTopTime", false, "SET_TOP_TIME");
        public final static Property IsSetTop = new Property(5, boolean.class, "isSetTop", false, "IS_SET_TOP");
        public final static Property IsPushType = new Property(6, boolean.class, "isPushType", false, "IS_PUSH_TYPE");
        public final static Property PushType = new Property(7, int.class, "pushType", false, "PUSH_TYPE");
        public final static Property PushTitle = new Property(8, String.class, "pushTitle", false, "PUSH_TITLE");
        public final static Property PushContent = new Property(9, String.class, "pushContent", false, "PUSH_CONTENT");
        public final static Property UnreadCount = new Property(10, int.class, "unreadCount", false, "UNREAD_COUNT");
        public final static Property PicFilePath = new Property(11, String.class, "picFilePath", false, "PIC_FILE_PATH");
    }


    public ConversationWrapperDao(DaoConfig config) {
        super(config);
    }
    
    public ConversationWrapperDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when asked for, which lets DaoMaster.UpgradeOpenHelper call
        // this on a database that already has the table without an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so unlike in APPLY, SQLite may reuse
        // the id of a deleted highest row. Primitive fields get NOT NULL columns, while String
        // fields are nullable TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"CONVERSATION_WRAPPER\" (" + //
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
        // With ifExists false, dropping a table that does not exist raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONVERSATION_WRAPPER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ConversationWrapper entity) {
        // Cleared because the statement is reused. Each null String field is skipped below, and
        // without clearing it would keep the previous entity's bound value instead of becoming
        // NULL.
        stmt.clearBindings();
 
        // A null id stays unbound, so NULL goes into _id and SQLite assigns a new row id; a set id
        // is written as is.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Bind positions are one-based, so column ordinal 1 binds at position 2, and each nullable
        // String is bound only when it is non-null.
        String loginAccountName = entity.getLoginAccountName();
        if (loginAccountName != null) {
            stmt.bindString(2, loginAccountName);
        }
        // Primitive fields are always bound because their columns are NOT NULL.
        stmt.bindLong(3, entity.getUpdateTime());
 
        String targetId = entity.getTargetId();
        if (targetId != null) {
            stmt.bindString(4, targetId);
        }
        stmt.bindLong(5, entity.getSetTopTime());
        // Booleans are stored as 1 or 0 and read back as getShort != 0.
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
    protected final void bindValues(SQLiteStatement stmt, ConversationWrapper entity) {
        // Same steps as the DatabaseStatement overload, for a plain Android SQLiteStatement; the
        // two must stay identical.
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
        // The key is the first column of this entity's block of columns, at offset + 0, and it is
        // null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ConversationWrapper readEntity(Cursor cursor, int offset) {
        // Values are passed in constructor order, each read at offset plus its ordinal. If this
        // entity's columns start at 5, for example, pushTitle is read from column 13 and
        // picFilePath from column 16.
        ConversationWrapper entity = new ConversationWrapper( //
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
        // Overwrites every persisted field of an existing instance and leaves its conversation
        // reference untouched.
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
        // rowId is the value SQLite assigned on insert. Copying it into the entity lets later
        // updates and deletes address the row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ConversationWrapper entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ConversationWrapper entity) {
        // Dereferences entity directly, so a null argument throws NullPointerException.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
