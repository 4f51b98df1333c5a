/*
 * Maps Employee objects to rows of the EMPLOYEE SQLite table for greenDAO. Properties lists the 27
 * columns with their ordinals and names; createTable and dropTable run the table DDL; bindValues
 * copies the entity's getters into statement parameters 1 to 27; and readEntity reads cursor
 * columns offset+0 to offset+26 back into an entity. Those ordinals, parameter indexes and cursor
 * offsets must stay in step, so adding or moving a column means changing Properties, the DDL, both
 * bindValues overloads and both readEntity overloads together. The entity has no key type (Void),
 * so the key methods return null or false.
 */
package com.bramebex.gridsplus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bramebex.gridsplus.bean.Employee;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "EMPLOYEE".
*/
public class EmployeeDao extends AbstractDao<Employee, Void> {

    /**
     * The DDL and DROP statements below spell out the table name literally, so a rename must
     * change them as well as this constant.
     */
    public static final String TABLENAME = "EMPLOYEE";

    /**
     * Properties of entity Employee.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, property name, primary-key flag and column name; the
         * ordinal equals the cursor offset used in readEntity and is one less than the bind index,
         * and the false flag means ID is an ordinary column, not a key.
         */
        public final static Property Id = new Property(0, String.class, "id", false, "ID");
        public final static Property TenantId = new Property(1, String.class, "tenantId", false, "TENANT_ID");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Status = new Property(3, String.class, "status", false, "STATUS");
        public final static Property StatusLabel = new Property(4, String.class, "statusLabel", false, "STATUS_LABEL");
        public final static Property Flag = new Property(5, String.class, "flag", false, "FLAG");
        /**
         * Long.class lets the value be null; it is stored in an INTEGER column and read with
         * getLong.
         */
        public final static Property Create_time = new Property(6, Long.class, "create_time", false, "CREATE_TIME");
        public final static Property Update_time = new Property(7, Long.class, "update_time", false, "UPDATE_TIME");
        public final static Property Create_time_str = new Property(8, String.class, "create_time_str", false, "CREATE_TIME_STR");
        public final static Property Update_time_str = new Property(9, String.class, "update_time_str", false, "UPDATE_TIME_STR");
        public final static Property Creater_id = new Property(10, String.class, "creater_id", false, "CREATER_ID");
        public final static Property Updater_id = new Property(11, String.class, "updater_id", false, "UPDATER_ID");
        public final static Property VtorKey = new Property(12, String.class, "vtorKey", false, "VTOR_KEY");
        public final static Property AccountId = new Property(13, String.class, "accountId", false, "ACCOUNT_ID");
        public final static Property StaffId = new Property(14, String.class, "staffId", false, "STAFF_ID");
        public final static Property ActiveDate = new Property(15, String.class, "activeDate", false, "ACTIVE_DATE");
        public final static Property Gender = new Property(16, String.class, "gender", false, "GENDER");
        public final static Property Avatar_mediaId = new Property(17, String.class, "avatar_mediaId", false, "AVATAR_MEDIA_ID");
        public final static Property Mobile = new Property(18, String.class, "mobile", false, "MOBILE");
        public final static Property Email = new Property(19, String.class, "email", false, "EMAIL");
        public final static Property Birthday = new Property(20, String.class, "birthday", false, "BIRTHDAY");
        public final static Property UserNamePy = new Property(21, String.class, "userNamePy", false, "USER_NAME_PY");
        public final static Property UserName = new Property(22, String.class, "userName", false, "USER_NAME");
        public final static Property SearchText = new Property(23, String.class, "searchText", false, "SEARCH_TEXT");
        public final static Property OrganName = new Property(24, String.class, "organName", false, "ORGAN_NAME");
        public final static Property Position = new Property(25, String.class, "position", false, "POSITION");
        public final static Property HeadImgUrl = new Property(26, String.class, "headImgUrl", false, "HEAD_IMG_URL");
    }


    /**
     * No session is passed here, so this DAO is not tied to a DaoSession.
     */
    public EmployeeDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The constructor DaoSession uses, passing a config that already has its identity scope set
     * up.
     */
    public EmployeeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column is nullable and there is no PRIMARY KEY or UNIQUE constraint, so several
        // rows may share the same ID; column names here must match the names given in Properties.
        db.execSQL("CREATE TABLE " + constraint + "\"EMPLOYEE\" (" + //
                "\"ID\" TEXT," + // 0: id
                "\"TENANT_ID\" TEXT," + // 1: tenantId
                "\"TYPE\" TEXT," + // 2: type
                "\"STATUS\" TEXT," + // 3: status
                "\"STATUS_LABEL\" TEXT," + // 4: statusLabel
                "\"FLAG\" TEXT," + // 5: flag
                "\"CREATE_TIME\" INTEGER," + // 6: create_time
                "\"UPDATE_TIME\" INTEGER," + // 7: update_time
                "\"CREATE_TIME_STR\" TEXT," + // 8: create_time_str
                "\"UPDATE_TIME_STR\" TEXT," + // 9: update_time_str
                "\"CREATER_ID\" TEXT," + // 10: creater_id
                "\"UPDATER_ID\" TEXT," + // 11: updater_id
                "\"VTOR_KEY\" TEXT," + // 12: vtorKey
                "\"ACCOUNT_ID\" TEXT," + // 13: accountId
                "\"STAFF_ID\" TEXT," + // 14: staffId
                "\"ACTIVE_DATE\" TEXT," + // 15: activeDate
                "\"GENDER\" TEXT," + // 16: gender
                "\"AVATAR_MEDIA_ID\" TEXT," + // 17: avatar_mediaId
                "\"MOBILE\" TEXT," + // 18: mobile
                "\"EMAIL\" TEXT," + // 19: email
                "\"BIRTHDAY\" TEXT," + // 20: birthday
                "\"USER_NAME_PY\" TEXT," + // 21: userNamePy
                "\"USER_NAME\" TEXT," + // 22: userName
                "\"SEARCH_TEXT\" TEXT," + // 23: searchText
                "\"ORGAN_NAME\" TEXT," + // 24: organName
                "\"POSITION\" TEXT," + // 25: position
                "\"HEAD_IMG_URL\" TEXT);"); // 26: headImgUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true this gives DROP TABLE IF EXISTS "EMPLOYEE", which succeeds when the
        // table is missing; with false, a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EMPLOYEE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Employee entity) {
        // The statement object is reused for each entity, and fields that are null are simply not
        // bound, so clearing first resets every parameter to NULL; without it, an entity with
        // mobile "x" followed by one with mobile null would write "x" for both.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, so each index is the property ordinal plus one: id at
            // ordinal 0 binds to 1, headImgUrl at ordinal 26 binds to 27.
            stmt.bindString(1, id);
        }
 
        String tenantId = entity.getTenantId();
        if (tenantId != null) {
            stmt.bindString(2, tenantId);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(4, status);
        }
 
        String statusLabel = entity.getStatusLabel();
        if (statusLabel != null) {
            stmt.bindString(5, statusLabel);
        }
 
        String flag = entity.getFlag();
        if (flag != null) {
            stmt.bindString(6, flag);
        }
 
        // The null check matters twice here: bindLong takes a primitive, so unboxing a null Long
        // would throw, and skipping the bind leaves the column NULL after clearBindings.
        Long create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindLong(7, create_time);
        }
 
        Long update_time = entity.getUpdate_time();
        if (update_time != null) {
            stmt.bindLong(8, update_time);
        }
 
        String create_time_str = entity.getCreate_time_str();
        if (create_time_str != null) {
            stmt.bindString(9, create_time_str);
        }
 
        String update_time_str = entity.getUpdate_time_str();
        if (update_time_str != null) {
            stmt.bindString(10, update_time_str);
        }
 
        String creater_id = entity.getCreater_id();
        if (creater_id != null) {
            stmt.bindString(11, creater_id);
        }
 
        String updater_id = entity.getUpdater_id();
        if (updater_id != null) {
            stmt.bindString(12, updater_id);
        }
 
        String vtorKey = entity.getVtorKey();
        if (vtorKey != null) {
            stmt.bindString(13, vtorKey);
        }
 
        String accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindString(14, accountId);
        }
 
        String staffId = entity.getStaffId();
        if (staffId != null) {
            stmt.bindString(15, staffId);
        }
 
        String activeDate = entity.getActiveDate();
        if (activeDate != null) {
            stmt.bindString(16, activeDate);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(17, gender);
        }
 
        String avatar_mediaId = entity.getAvatar_mediaId();
        if (avatar_mediaId != null) {
            stmt.bindString(18, avatar_mediaId);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(19, mobile);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(20, email);
        }
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(21, birthday);
        }
 
        String userNamePy = entity.getUserNamePy();
        if (userNamePy != null) {
            stmt.bindString(22, userNamePy);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(23, userName);
        }
 
        String searchText = entity.getSearchText();
        if (searchText != null) {
            stmt.bindString(24, searchText);
        }
 
        String organName = entity.getOrganName();
        if (organName != null) {
            stmt.bindString(25, organName);
        }
 
        String position = entity.getPosition();
        if (position != null) {
            stmt.bindString(26, position);
        }
 
        String headImgUrl = entity.getHeadImgUrl();
        if (headImgUrl != null) {
            // Index 27 is the last of the 27 columns, matching the column count in createTable.
            stmt.bindString(27, headImgUrl);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Employee entity) {
        // The SQLiteStatement overload must bind exactly the same indexes as the DatabaseStatement
        // one above, since either may be used for the same table.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String tenantId = entity.getTenantId();
        if (tenantId != null) {
            stmt.bindString(2, tenantId);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(4, status);
        }
 
        String statusLabel = entity.getStatusLabel();
        if (statusLabel != null) {
            stmt.bindString(5, statusLabel);
        }
 
        String flag = entity.getFlag();
        if (flag != null) {
            stmt.bindString(6, flag);
        }
 
        // Same unboxing guard as the other overload: a null Long is left unbound and stored as
        // NULL.
        Long create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindLong(7, create_time);
        }
 
        Long update_time = entity.getUpdate_time();
        if (update_time != null) {
            stmt.bindLong(8, update_time);
        }
 
        String create_time_str = entity.getCreate_time_str();
        if (create_time_str != null) {
            stmt.bindString(9, create_time_str);
        }
 
        String update_time_str = entity.getUpdate_time_str();
        if (update_time_str != null) {
            stmt.bindString(10, update_time_str);
        }
 
        String creater_id = entity.getCreater_id();
        if (creater_id != null) {
            stmt.bindString(11, creater_id);
        }
 
        String updater_id = entity.getUpdater_id();
        if (updater_id != null) {
            stmt.bindString(12, updater_id);
        }
 
        String vtorKey = entity.getVtorKey();
        if (vtorKey != null) {
            stmt.bindString(13, vtorKey);
        }
 
        String accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindString(14, accountId);
        }
 
        String staffId = entity.getStaffId();
        if (staffId != null) {
            stmt.bindString(15, staffId);
        }
 
        String activeDate = entity.getActiveDate();
        if (activeDate != null) {
            stmt.bindString(16, activeDate);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(17, gender);
        }
 
        String avatar_mediaId = entity.getAvatar_mediaId();
        if (avatar_mediaId != null) {
            stmt.bindString(18, avatar_mediaId);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(19, mobile);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(20, email);
        }
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(21, birthday);
        }
 
        String userNamePy = entity.getUserNamePy();
        if (userNamePy != null) {
            stmt.bindString(22, userNamePy);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(23, userName);
        }
 
        String searchText = entity.getSearchText();
        if (searchText != null) {
            stmt.bindString(24, searchText);
        }
 
        String organName = entity.getOrganName();
        if (organName != null) {
            stmt.bindString(25, organName);
        }
 
        String position = entity.getPosition();
        if (position != null) {
            stmt.bindString(26, position);
        }
 
        String headImgUrl = entity.getHeadImgUrl();
        if (headImgUrl != null) {
            stmt.bindString(27, headImgUrl);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so no key is read from the cursor.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Employee readEntity(Cursor cursor, int offset) {
        // Offset is the cursor index of this entity's first column, which lets the columns follow
        // others in a wider query; with offset 0, CREATE_TIME is read from index 6. isNull is
        // checked before every read because getLong on a NULL column yields 0 rather than null.
        // The values are passed by position, so their order must match Employee's constructor
        // parameters exactly; swapping two String arguments would still compile but put values in
        // the wrong fields.
        Employee entity = new Employee( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // tenantId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // status
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // statusLabel
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // flag
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // create_time
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // update_time
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // create_time_str
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // update_time_str
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // creater_id
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // updater_id
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // vtorKey
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // accountId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // staffId
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // activeDate
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // gender
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // avatar_mediaId
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // mobile
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // email
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // birthday
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // userNamePy
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // userName
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // searchText
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // organName
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // position
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26) // headImgUrl
        );
        // Returns a new object on each call; the key methods give the identity scope no key to
        // look it up by.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Employee entity, int offset) {
        // Refills an existing Employee in place from the same offsets as the constructor version,
        // so both readEntity overloads must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTenantId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatusLabel(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFlag(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Passes null for a NULL column rather than the 0 that getLong would give.
        entity.setCreate_time(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setUpdate_time(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setCreate_time_str(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUpdate_time_str(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCreater_id(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUpdater_id(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setVtorKey(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setAccountId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setStaffId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setActiveDate(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setGender(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setAvatar_mediaId(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setMobile(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setEmail(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setBirthday(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setUserNamePy(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setUserName(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setSearchText(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setOrganName(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setPosition(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        // headImgUrl at offset 26 is the last column; a cursor with fewer columns past the offset
        // would fail here.
        entity.setHeadImgUrl(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(Employee entity, long rowId) {
        // Nothing is stored from rowId because Employee has no key property to receive the new row
        // id.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(Employee entity) {
        // Always null, since the key type is Void.
        return null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Employee entity) {
        // Always false, so greenDAO never treats an Employee as having a key.
        return false;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Reports that Employee objects may be passed to update operations even though they carry
        // no key.
        return true;
    }
    
}
