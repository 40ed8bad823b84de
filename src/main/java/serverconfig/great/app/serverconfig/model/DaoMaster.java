/*
 * Wires the seven table DAOs of schema version 11 into one greenDAO database. An OpenHelper
 * subclass opens the database and, on first creation, runs createAllTables. A DaoMaster is then
 * built over that database, registers a config for each DAO class, and hands out DaoSessions that
 * share those configs.
 */
package serverconfig.great.app.serverconfig.model;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 11): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Called from onCreate with ifNotExists false, so a table that already exists makes its
        // CREATE statement fail instead of being skipped.
        AdRuleDao.createTable(db, ifNotExists);
        CustomAdDao.createTable(db, ifNotExists);
        FbAdSpaceDao.createTable(db, ifNotExists);
        LocationDao.createTable(db, ifNotExists);
        OfferDao.createTable(db, ifNotExists);
        ServerConfigDao.createTable(db, ifNotExists);
        WebViewOfferDao.createTable(db, ifNotExists);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            // This 11 must match the version passed in the DaoMaster constructor. The platform
            // calls onUpgrade when a stored database has a lower version.
            super(context, name, 11);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 11");
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all tables on upgrade. Use only during development. */
    public static class DevOpenHelper extends OpenHelper {

        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every table created in createAllTables must also be listed here; otherwise that
            // table survives the upgrade and onCreate then fails trying to create it again.
            for (String table : new String[] {AdRuleDao.TABLENAME, CustomAdDao.TABLENAME, FbAdSpaceDao.TABLENAME,
                    LocationDao.TABLENAME, OfferDao.TABLENAME, ServerConfigDao.TABLENAME, WebViewOfferDao.TABLENAME}) {
                db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
            }
            // Recreates empty tables after the drops, so every stored row is lost on upgrade.
            onCreate(db);
        }
    }

    public DaoMaster(Database db) {
        super(db, 11);
        registerDaoClass(AdRuleDao.class);
        registerDaoClass(CustomAdDao.class);
        registerDaoClass(FbAdSpaceDao.class);
        registerDaoClass(LocationDao.class);
        registerDaoClass(OfferDao.class);
        registerDaoClass(ServerConfigDao.class);
        registerDaoClass(WebViewOfferDao.class);
    }
    
    public DaoSession newSession() {
        // Session scope caches loaded entities per session, so loading the same key twice in one
        // session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
