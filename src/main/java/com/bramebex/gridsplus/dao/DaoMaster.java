package com.bramebex.gridsplus.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.a.b.f;
import org.greenrobot.a.b_2;
import org.greenrobot.a.c.d_2;

public class DaoMaster extends b_2 {
    /**
     * Passed to the open helper as the database version; DevOpenHelper.onUpgrade drops every table
     * and recreates them empty, losing all stored rows.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(org.greenrobot.a.b.a_2 db, boolean ifNotExists) {
        // Each DAO registered in the constructor needs its createTable here and its dropTable in
        // dropAllTables.
        ApplyDao.createTable(db, ifNotExists);
        ConversationWrapperDao.createTable(db, ifNotExists);
        EmployeeDao.createTable(db, ifNotExists);
        PushMessageDao.createTable(db, ifNotExists);
        UserNameDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(org.greenrobot.a.b.a_2 db, boolean ifExists) {
        ApplyDao.dropTable(db, ifExists);
        ConversationWrapperDao.dropTable(db, ifExists);
        EmployeeDao.dropTable(db, ifExists);
        PushMessageDao.dropTable(db, ifExists);
        UserNameDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends org.greenrobot.a.b.b_2 {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(org.greenrobot.a.b.a_2 db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Creates without IF NOT EXISTS, so an existing table of the same name makes this
            // fail.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(org.greenrobot.a.b.a_2 db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS lets the drop succeed even when a table is missing; onCreate then rebuilds
            // the whole schema empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public static DaoSession newDevSession(Context context, String name) {
        // Opens with DevOpenHelper, so a schema version change wipes all data.
        org.greenrobot.a.b.a_2 db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new f(db));
    }

    public DaoMaster(org.greenrobot.a.b.a_2 db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ApplyDao.class);
        registerDaoClass(ConversationWrapperDao.class);
        registerDaoClass(EmployeeDao.class);
        registerDaoClass(PushMessageDao.class);
        registerDaoClass(UserNameDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, d_2.Session, daoConfigMap);
    }

    public DaoSession newSession(d_2 type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
