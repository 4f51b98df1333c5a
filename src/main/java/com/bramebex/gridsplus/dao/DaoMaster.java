/*
 * Sets up the greenDAO schema at version 1 for five entity DAOs. It creates or drops all their
 * tables, registers each DAO class so that sessions can obtain it, and opens sessions over one
 * database. OpenHelper creates every table when the database file is new. On a version change,
 * DevOpenHelper drops and recreates the tables and loses the stored rows, while UpgradeOpenHelper
 * only adds missing tables. newDevSession shows the usual path: an open helper yields a writable
 * Database, a DaoMaster is built on it, and newSession returns a session.
 */
package com.bramebex.gridsplus.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helpers and to AbstractDaoMaster. Raising it makes Android call onUpgrade
     * on databases that were created with a lower value.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each DAO creates only its own table and none of the statements refers to another table,
        // so the order of these calls does not matter.
        ApplyDao.createTable(db, ifNotExists);
        ConversationWrapperDao.createTable(db, ifNotExists);
        EmployeeDao.createTable(db, ifNotExists);
        PushMessageDao.createTable(db, ifNotExists);
        UserNameDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        ApplyDao.dropTable(db, ifExists);
        ConversationWrapperDao.dropTable(db, ifExists);
        EmployeeDao.dropTable(db, ifExists);
        PushMessageDao.dropTable(db, ifExists);
        UserNameDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is enough here because Android calls onCreate only for a newly created
            // database, which has no tables yet.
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
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists true lets the drop succeed even when a table is missing; onCreate then
            // rebuilds all five tables empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /** Keeps all stored rows on upgrade: only tables that are missing get created. */
    public static class UpgradeOpenHelper extends OpenHelper {
        public UpgradeOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " keeping all tables");
            // ifNotExists true skips every table that already exists, so an existing table keeps
            // its rows and its current columns; only tables absent from the file are created.
            createAllTables(db, true);
        }
    }

    /**
     * Opens the named database through DevOpenHelper, so a schema version change wipes its data,
     * and returns a session with Session identity scope.
     */
    public static DaoSession newDevSession(Context context, String name) {
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds a DaoConfig for that DAO to daoConfigMap, and every session
        // created below shares that map.
        registerDaoClass(ApplyDao.class);
        registerDaoClass(ConversationWrapperDao.class);
        registerDaoClass(EmployeeDao.class);
        registerDaoClass(PushMessageDao.class);
        registerDaoClass(UserNameDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches loaded entities by key, so loading the same id twice within one
        // session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
