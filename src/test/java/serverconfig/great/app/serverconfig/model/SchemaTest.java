/*
 * Checks the configuration database kept by ConfigPreferences and upgraded by DatabaseUpgrader.
 * One test checks the schema version and the single SERVER_CONFIG row across a second init, two
 * build older schemas by hand and check the upgrade, and one stores an instance of each entity and
 * reads it back. The first test reads the session before calling init, so it expects
 * ServerConfigTestBase to have opened one already.
 */
package serverconfig.great.app.serverconfig.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;

import serverconfig.great.app.serverconfig.ConfigPreferences;
import serverconfig.great.app.serverconfig.ServerConfigTestBase;
import serverconfig.great.app.serverconfig.util.DatabaseUpgrader;

public class SchemaTest extends ServerConfigTestBase {

    @Test
    public void initOpensSchema11AndKeepsOneServerConfigRow() {
        Database db = ConfigPreferences.getDaoSession().getDatabase();
        assertEquals(11, ((SQLiteDatabase) db.getRawDatabase()).getVersion());
        Long id = ConfigPreferences.getServerConfig().getId();

        // A second init must reuse the stored row: the id stays the same and the table still
        // counts one row, not two.
        ConfigPreferences.init(context);
        assertEquals(id, ConfigPreferences.getServerConfig().getId());
        assertEquals(1, ConfigPreferences.getDaoSession().getServerConfigDao().count());
    }

    @Test
    public void upgradeFrom10KeepsAdRuleRowsWithTheSixNewFlagsTrue() {
        // A separate file, so the app's own serverconfig.db is left alone.
        SQLiteDatabase v10 = context.openOrCreateDatabase("v10.db", Context.MODE_PRIVATE, null);
        // Version 10 had every table of version 11, but AD_RULE without the six flags.
        DaoMaster.createAllTables(new StandardDatabase(v10), false);
        v10.execSQL("DROP TABLE AD_RULE");
        v10.execSQL("CREATE TABLE AD_RULE (_id INTEGER PRIMARY KEY, ADMOB INTEGER NOT NULL,"
                + " FACEBOOK INTEGER NOT NULL, APPODEAL INTEGER NOT NULL)");
        // Row id 7 stores ADMOB=1, FACEBOOK=0, APPODEAL=1, which must read back as true, false,
        // true.
        v10.execSQL("INSERT INTO AD_RULE VALUES (?, ?, ?, ?)", new Object[] {7, 1, 0, 1});
        // The stored version 10 is what the upgrader compares with 11 to choose its steps.
        v10.setVersion(10);
        // Closed so the upgrader opens the file itself.
        v10.close();

        DaoSession session = new DaoMaster(new DatabaseUpgrader(context, "v10.db").getWritableDb()).newSession();
        AdRule rule = session.load(AdRule.class, 7L);
        assertTrue(rule.isAdmob() && rule.isAppodeal());
        assertFalse(rule.isFacebook());
        // None of these six columns exist in the version-10 table, so reading them as true shows
        // the upgrade gave the added columns true for existing rows.
        assertTrue(rule.isApplovin() && rule.isStartapp() && rule.isWebviewOffers() && rule.isOffers()
                && rule.isAdColony() && rule.isPollFish());
    }

    @Test
    public void upgradeFrom1StoresANewServerConfigRowAndAConfigWithoutTheAddedAdFields() {
        // The app's session is closed before its file is deleted and rebuilt under the same name,
        // so the next init finds this version-1 file.
        ConfigPreferences.getDaoSession().getDatabase().close();
        context.deleteDatabase("serverconfig.db");
        SQLiteDatabase v1 = context.openOrCreateDatabase("serverconfig.db", Context.MODE_PRIVATE, null);
        DaoMaster.createAllTables(new StandardDatabase(v1), false);
        // Version 1 lacked the columns that DatabaseUpgrader adds.
        for (String column : new String[] {"SERVER_CONFIG.CUSTOM_AD_VER", "SERVER_CONFIG.LAST_TIME_CUSTOM_AD_UPDATE",
                "SERVER_CONFIG.LAST_TIME_CONFIG_UPDATED", "SERVER_CONFIG.TIME_NO_ADS_INTERSTITIALS",
                "SERVER_CONFIG.TIME_NO_OFFERS", "SERVER_CONFIG.LATEST_VERSION_ON_GP", "SERVER_CONFIG.CUSTOM_PROPERY",
                "CUSTOM_AD.CATEGORY", "CUSTOM_AD.TITLE_RU", "CUSTOM_AD.DESCR_RU", "AD_RULE.APPLOVIN", "AD_RULE.AD_COLONY",
                "AD_RULE.OFFERS", "AD_RULE.POLL_FISH", "AD_RULE.STARTAPP", "AD_RULE.WEBVIEW_OFFERS"}) {
            String[] tableAndColumn = column.split("\\.");
            // Each entry is "TABLE.COLUMN"; the dot is escaped because split takes a regex. DROP
            // COLUMN needs SQLite 3.35 or later.
            v1.execSQL("ALTER TABLE " + tableAndColumn[0] + " DROP COLUMN " + tableAndColumn[1]);
        }
        v1.setVersion(1);
        v1.close();

        ConfigPreferences.init(context);
        // The JSON sets custom ad version 5 and one custom ad; apply stores them through the
        // upgraded columns.
        RemoteConfig.fromJson("{\"version\":5,\"customAds\":[{\"id\":1,\"title\":\"Notes\","
                + "\"packageName\":\"com.example.notes\"}]}").apply();
        ConfigPreferences.init(context); // reads everything back from the database
        assertEquals("Notes", ConfigPreferences.getDaoSession().getCustomAdDao().loadAll().get(0).getTitle());
        // Version 5 reading back shows SERVER_CONFIG.CUSTOM_AD_VER exists again after the upgrade.
        assertEquals(5, ConfigPreferences.getServerConfig().getCustomAdVer());
    }

    @Test
    public void eachDaoStoresAndLoadsItsEntityWithNullsAndBooleans() {
        DaoSession session = ConfigPreferences.getDaoSession();
        // A second session has its own identity scope, so it reads the rows back from the database.
        DaoSession reader = new DaoMaster(session.getDatabase()).newSession();
        // One instance of each of the seven entity types, each with some null fields and both true
        // and false booleans.
        List<Object> entities = Arrays.asList(
                new AdRule(null, true, false, true, false, true, false, true, false, true),
                new CustomAd(1, "title", null, "titleRu", null, "icon", "pkg", null),
                new FbAdSpace(5, 9, null, 0.25f),
                new Location(3, null, "UA"),
                new Offer("url", null, "descr", null, "icon", null, "UA", null, 30, 2, true),
                new OfferModel(null, 4),
                new ServerConfig(null, 3, 100, 200, null, "1.0", null, true, 1, 2, 3, 4, 5, 6, 7, 8,
                        9, 10, "fb", null, 11, 12));
        Gson gson = new Gson();
        for (Object entity : entities) {
            session.insert(entity);
            // Compares the JSON of a one-element list holding the inserted entity with the JSON of
            // what the reader loads for that class, so every field, including any id insert gives
            // the entity, must survive the round trip.
            assertEquals(gson.toJson(List.of(entity)), gson.toJson(reader.loadAll(entity.getClass())));
        }
    }
}
