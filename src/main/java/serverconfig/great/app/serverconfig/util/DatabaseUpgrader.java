/*
 * Upgrades the app's greenDAO database in place by replaying schema steps, instead of leaving the
 * upgrade to the parent helper. onUpgrade builds the step list sorted by target version and runs,
 * in ascending order, each step whose version is above the stored oldVersion, so a database at
 * version 6 gets steps 7 through 11. Each step either creates a new table with its DAO's
 * createTable(db, true) or adds columns with ALTER TABLE. Column names come from the DAO
 * Properties, so they match what the DAOs read and write. Fresh installs skip the steps and get
 * the current schema from the parent's onCreate.
 */
package serverconfig.great.app.serverconfig.util;

import android.content.Context;

import org.greenrobot.greendao.database.Database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import serverconfig.great.app.serverconfig.model.AdRuleDao;
import serverconfig.great.app.serverconfig.model.CustomAdDao;
import serverconfig.great.app.serverconfig.model.DaoMaster;
import serverconfig.great.app.serverconfig.model.LocationDao;
import serverconfig.great.app.serverconfig.model.OfferDao;
import serverconfig.great.app.serverconfig.model.ServerConfigDao;
import serverconfig.great.app.serverconfig.model.WebViewOfferDao;

/**
 * Extends the generated development helper but replaces its onUpgrade, so existing tables are
 * altered rather than handled by the parent's upgrade.
 */
public class DatabaseUpgrader extends DaoMaster.DevOpenHelper {
    public DatabaseUpgrader(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onCreate(Database db) {
        super.onCreate(db);
    }

    @Override
    public void onUpgrade(Database db,
                          int oldVersion,
                          int newVersion) {

        // newVersion is not consulted: every known step above oldVersion runs, whatever the target
        // version is.
        List<Migration> migrations = getMigrations();

        for (Migration migration : migrations) {
            // A step tagged v brings the schema to version v, so it is needed only when the stored
            // version is lower; e.g. oldVersion 10 runs only the version 11 step.
            if (oldVersion < migration.getVersion()) {
                migration.migrate(db);
            }
        }
    }


    /**
     * Obtain all migrations, sorted by version.
     *
     * @return sorted list of migrations
     */
    private List<Migration> getMigrations() {
        // Each version from 2 to 11 has exactly one entry here; a new schema step needs both an
        // entry in this list and a distinct version.
        List<Migration> migrations = new ArrayList<>();
        migrations.add(new ServerConfigV2Migration());
        migrations.add(new CustomAdV3Migration());
        migrations.add(new ServerConfigV4Migration());
        migrations.add(new OfferMigration());
        migrations.add(new CustomAdV6Migration());
        migrations.add(new ServerConfigV7Migration());
        migrations.add(new ServerConfigV8Migration());
        migrations.add(new WebViewOfferMigration());
        migrations.add(new LocationMigration());
        migrations.add(new AdRuleMigration());

        // Sorting makes the steps apply in version order no matter what order they were added in
        // above.
        Collections.sort(migrations, new Comparator<Migration>() {
            public int compare(Migration migration1, Migration migration2) {
                // To compare integers we use compareTo
                return migration1.getVersion().compareTo(migration2.getVersion());
            }
        });

        return migrations;
    }


    // Migration(s)
    private interface Migration {
        /**
         * Target schema version of the step, boxed so the comparator can call compareTo.
         */
        Integer getVersion();

        /**
         * Applies the step's DDL to the open database; onUpgrade runs it at most once per upgrade.
         */
        void migrate(Database db);
    }

    private static class ServerConfigV2Migration implements Migration {
        @Override
        public Integer getVersion() {
            return 2;
        }

        @Override
        public void migrate(Database db) {
            // SQLite's ALTER TABLE adds one column per statement, hence three statements; existing
            // rows take the DEFAULT values 0, 0 and -1.
            db.execSQL("ALTER TABLE SERVER_CONFIG ADD COLUMN " + ServerConfigDao.Properties.LastTimeCustomAdUpdate.columnName + " LONG DEFAULT 0");
            db.execSQL("ALTER TABLE SERVER_CONFIG ADD COLUMN " + ServerConfigDao.Properties.LastTimeConfigUpdated.columnName + " LONG DEFAULT 0");
            db.execSQL("ALTER TABLE SERVER_CONFIG ADD COLUMN " + ServerConfigDao.Properties.CustomAdVer.columnName + " INT DEFAULT -1");
        }
    }


    private static class CustomAdV3Migration implements Migration {
        @Override
        public Integer getVersion() {
            return 3;
        }

        @Override
        public void migrate(Database db) {
            // SQLite accepts NOT NULL on an added column only when a default is given, and
            // existing rows take that default.
            db.execSQL("ALTER TABLE CUSTOM_AD ADD COLUMN " + CustomAdDao.Properties.category.columnName + " TEXT NOT NULL DEFAULT''");
        }
    }

    private static class ServerConfigV4Migration implements Migration {
        @Override
        public Integer getVersion() {
            return 4;
        }

        @Override
        public void migrate(Database db) {
            // Adds a single column, and rows already present get the column default.
            db.execSQL("ALTER TABLE SERVER_CONFIG ADD COLUMN " + ServerConfigDao.Properties.TimeNoAdsInterstitials.columnName + " LONG DEFAULT 10000000");
        }
    }

    private static class OfferMigration implements Migration {
        @Override
        public Integer getVersion() {
            return 5;
        }

        @Override
        public void migrate(Database db) {
            // Creates the offer table with IF NOT EXISTS, so this step does not fail when the
            // table is already there, and then extends SERVER_CONFIG.
            OfferDao.createTable(db, true);

            db.execSQL("ALTER TABLE SERVER_CONFIG ADD COLUMN " + ServerConfigDao.Properties.TimeNoOffers.columnName + " LONG DEFAULT 10000000");
        }
    }

    private static class CustomAdV6Migration implements Migration {
        @Override
        public Integer getVersion() {
            return 6;
        }

        @Override
        public void migrate(Database db) {
            // Two separate ALTER statements, because SQLite adds one column per statement.
            db.execSQL("ALTER TABLE CUSTOM_AD ADD COLUMN " + CustomAdDao.Properties.titleRu.columnName + " TEXT NOT NULL DEFAULT''");
            db.execSQL("ALTER TABLE CUSTOM_AD ADD COLUMN " + CustomAdDao.Properties.descrRu.columnName + " TEXT NOT NULL DEFAULT''");

        }
    }

    private static class ServerConfigV7Migration implements Migration {
        @Override
        public Integer getVersion() {
            return 7;
        }

        @Override
        public void migrate(Database db) {
            db.execSQL("ALTER TABLE SERVER_CONFIG ADD COLUMN " + ServerConfigDao.Properties.LatestVersionOnGP.columnName + " TEXT NOT NULL DEFAULT'1.0'");
        }
    }

    private static class ServerConfigV8Migration implements Migration {
        @Override
        public Integer getVersion() {
            return 8;
        }

        @Override
        public void migrate(Database db) {
            db.execSQL("ALTER TABLE SERVER_CONFIG ADD COLUMN " + ServerConfigDao.Properties.CustomPropery.columnName + " TEXT NOT NULL DEFAULT''");
        }
    }

    private static class WebViewOfferMigration implements Migration {
        @Override
        public Integer getVersion() {
            return 9;
        }

        @Override
        public void migrate(Database db) {
            // Creates the table only; the true argument makes it do nothing when the table already
            // exists.
            WebViewOfferDao.createTable(db, true);
        }
    }

    private static class LocationMigration implements Migration {
        @Override
        public Integer getVersion() {
            return 10;
        }

        @Override
        public void migrate(Database db) {
            // Like the previous step, this only creates a table, and it tolerates one that already
            // exists.
            LocationDao.createTable(db, true);
        }
    }

    private static class AdRuleMigration implements Migration {
        @Override
        public Integer getVersion() {
            return 11;
        }

        @Override
        public void migrate(Database db) {
            // Six AD_RULE flag columns are added with DEFAULT 1, so rows that predate this step
            // read back as true through AdRuleDao's nonzero check.
            db.execSQL("ALTER TABLE AD_RULE ADD COLUMN " + AdRuleDao.Properties.applovin.columnName + " BOOLEAN DEFAULT 1");
            db.execSQL("ALTER TABLE AD_RULE ADD COLUMN " + AdRuleDao.Properties.adColony.columnName + " BOOLEAN DEFAULT 1");
            db.execSQL("ALTER TABLE AD_RULE ADD COLUMN " + AdRuleDao.Properties.offers.columnName + " BOOLEAN DEFAULT 1");
            db.execSQL("ALTER TABLE AD_RULE ADD COLUMN " + AdRuleDao.Properties.pollFish.columnName + " BOOLEAN DEFAULT 1");
            db.execSQL("ALTER TABLE AD_RULE ADD COLUMN " + AdRuleDao.Properties.startapp.columnName + " BOOLEAN DEFAULT 1");
            db.execSQL("ALTER TABLE AD_RULE ADD COLUMN " + AdRuleDao.Properties.webviewOffers.columnName + " BOOLEAN DEFAULT 1");
        }
    }
}
