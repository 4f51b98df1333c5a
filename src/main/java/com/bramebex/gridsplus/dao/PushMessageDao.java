/*
 * Maps PushMessage entities to the PUSH_MESSAGE SQLite table through greenDAO's AbstractDao, keyed
 * by a Long that doubles as the table's rowid. Properties sets each column's ordinal and name, and
 * createTable writes the matching schema. bindValues copies an entity's fields into a statement by
 * position, and readEntity and readKey rebuild fields from a cursor row by offset. All of these
 * must agree on one column order: ordinal n is cursor offset n and bind position n + 1. When an
 * entity is inserted without an id, updateKeyAfterInsert copies the assigned row id back into it.
 */
package com.bramebex.gridsplus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bramebex.gridsplus.bean.PushMessage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class PushMessageDao extends AbstractDao<PushMessage, Long> {

    /**
     * The same name is written literally in createTable and dropTable, so changing it here alone
     * would leave that SQL pointing at the old table.
     */
    public static final String TABLENAME = "PUSH_MESSAGE";

    /**
     * Properties of entity PushMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The leading number is the column ordinal. It equals the cursor offset and is one less
         * than the bind position. For example, typeProperty has ordinal 10, is read at offset + 10 and is
         * bound at position 11.
         */
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property accountNameProperty = new Property(1, String.class, "accountName", false, "ACCOUNT_NAME");
        public final static Property modelProperty = new Property(2, String.class, "model", false, "MODEL");
        public final static Property noticeIdProperty = new Property(3, String.class, "noticeId", false, "NOTICE_ID");
        public final static Property workFlowTypeProperty = new Property(4, String.class, "workFlowType", false, "WORK_FLOW_TYPE");
        public final static Property instanceIdProperty = new Property(5, String.class, "instanceId", false, "INSTANCE_ID");
        public final static Property contentTimeProperty = new Property(6, Long.class, "contentTime", false, "CONTENT_TIME");
        public final static Property conversationIdProperty = new Property(7, Long.class, "conversationId", false, "CONVERSATION_ID");
        public final static Property titleProperty = new Property(8, String.class, "title", false, "TITLE");
        public final static Property alertProperty = new Property(9, String.class, "alert", false, "ALERT");
        public final static Property typeProperty = new Property(10, Integer.class, "type", false, "TYPE");
    }


    public PushMessageDao(DaoConfig config) {
        super(config);
    }

    public PushMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // In SQLite, _id declared as INTEGER PRIMARY KEY is an alias of the rowid, so an insert
        // with a NULL id gets the next rowid assigned. Every other column is nullable and has no
        // default.
        db.execSQL("CREATE TABLE " + constraint + "\"PUSH_MESSAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ACCOUNT_NAME\" TEXT," + // 1: accountName
                "\"MODEL\" TEXT," + // 2: model
                "\"NOTICE_ID\" TEXT," + // 3: noticeId
                "\"WORK_FLOW_TYPE\" TEXT," + // 4: workFlowType
                "\"INSTANCE_ID\" TEXT," + // 5: instanceId
                "\"CONTENT_TIME\" INTEGER," + // 6: contentTime
                "\"CONVERSATION_ID\" INTEGER," + // 7: conversationId
                "\"TITLE\" TEXT," + // 8: title
                "\"ALERT\" TEXT," + // 9: alert
                "\"TYPE\" INTEGER);"); // 10: type
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUSH_MESSAGE\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, PushMessage entity) {
        // Clearing first resets every position to NULL. When the statement is reused, a field that
        // is null in this entity then stays NULL instead of keeping the value bound for a previous
        // entity.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves position 1 as NULL so SQLite picks the rowid; updateKeyAfterInsert then
        // writes it back.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String accountName = entity.getAccountName();
        if (accountName != null) {
            stmt.bindString(2, accountName);
        }

        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(3, model);
        }

        String noticeId = entity.getNoticeId();
        if (noticeId != null) {
            stmt.bindString(4, noticeId);
        }

        String workFlowType = entity.getWorkFlowType();
        if (workFlowType != null) {
            stmt.bindString(5, workFlowType);
        }

        String instanceId = entity.getInstanceId();
        if (instanceId != null) {
            stmt.bindString(6, instanceId);
        }

        Long contentTime = entity.getContentTime();
        if (contentTime != null) {
            stmt.bindLong(7, contentTime);
        }

        Long conversationId = entity.getConversationId();
        if (conversationId != null) {
            stmt.bindLong(8, conversationId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(9, title);
        }

        String alert = entity.getAlert();
        if (alert != null) {
            stmt.bindString(10, alert);
        }

        // The Integer is widened to long by bindLong. For example, type 3 is bound at position 11
        // and read back with getInt at offset + 10.
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(11, type);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PushMessage entity) {
        // Same bindings as the DatabaseStatement overload, for the Android SQLiteStatement path;
        // any column change must be made in both.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String accountName = entity.getAccountName();
        if (accountName != null) {
            stmt.bindString(2, accountName);
        }

        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(3, model);
        }

        String noticeId = entity.getNoticeId();
        if (noticeId != null) {
            stmt.bindString(4, noticeId);
        }

        String workFlowType = entity.getWorkFlowType();
        if (workFlowType != null) {
            stmt.bindString(5, workFlowType);
        }

        String instanceId = entity.getInstanceId();
        if (instanceId != null) {
            stmt.bindString(6, instanceId);
        }

        Long contentTime = entity.getContentTime();
        if (contentTime != null) {
            stmt.bindLong(7, contentTime);
        }

        Long conversationId = entity.getConversationId();
        if (conversationId != null) {
            stmt.bindLong(8, conversationId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(9, title);
        }

        String alert = entity.getAlert();
        if (alert != null) {
            stmt.bindString(10, alert);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(11, type);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row; it is non-zero when the cursor
        // holds other columns ahead of them. The key is at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public PushMessage readEntity(Cursor cursor, int offset) {
        // Arguments reach the constructor in column order, so the PushMessage constructor's
        // parameters must follow ordinals 0 to 10. isNull is checked before each getter because
        // getLong and getInt cannot return null, so without the check a NULL column would not come
        // back as null.
        PushMessage entity = new PushMessage(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // accountName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // model
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // noticeId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // workFlowType
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // instanceId
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // contentTime
                cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // conversationId
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // title
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // alert
                cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10) // type
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, PushMessage entity, int offset) {
        // Overwrites every field of an existing entity from the row, setting a field to null
        // wherever its column is NULL, rather than merging values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setModel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNoticeId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setWorkFlowType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setInstanceId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setContentTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setConversationId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setTitle(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAlert(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setType(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(PushMessage entity, long rowId) {
        // rowId is the value SQLite assigned on insert. Storing it on the entity lets later
        // updates and deletes find the same row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(PushMessage entity) {
        // Returns null for a null entity instead of throwing, whereas hasKey below needs a
        // non-null entity.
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
    public boolean hasKey(PushMessage entity) {
        // False means the entity has no id yet. A null entity throws NullPointerException here.
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets this DAO run UPDATE statements for PushMessage entities.
        return true;
    }

}
