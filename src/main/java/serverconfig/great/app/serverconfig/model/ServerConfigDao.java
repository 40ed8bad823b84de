/*
 * Maps ServerConfig objects to the SERVER_CONFIG table, a 22-column row of timings, counters,
 * flags, text settings and two id columns, keyed by a Long stored in _id. bindValues writes the
 * fields at indexes 1 to 22, and readEntity reads them back from offset + 0 to offset + 21. A
 * column change must therefore touch the property ordinals, the CREATE TABLE text, both bindValues
 * methods and both readEntity methods together. Unlike the keyless DAOs, inserts get a row id back
 * through updateKeyAfterInsert, and every attached entity receives the DaoSession this DAO was
 * built with.
 */
package serverconfig.great.app.serverconfig.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SERVER_CONFIG".
*/
public class ServerConfigDao extends AbstractDao<ServerConfig, Long> {

    public static final String TABLENAME = "SERVER_CONFIG";

    /**
     * Properties of entity ServerConfig, used for referencing column names.
     */
    public static class Properties {
        /**
         * This is the only property flagged as primary key. Its column is named _id rather than
         * ID, and its boxed Long type lets an unsaved entity carry null.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CustomAdVer = new Property(1, int.class, "customAdVer", false, "CUSTOM_AD_VER");
        /**
         * Primitive long and int properties map to NOT NULL INTEGER columns; apart from the key,
         * the String properties are the only nullable columns.
         */
        public final static Property LastTimeCustomAdUpdate = new Property(2, long.class, "lastTimeCustomAdUpdate", false, "LAST_TIME_CUSTOM_AD_UPDATE");
        public final static Property LastTimeConfigUpdated = new Property(3, long.class, "lastTimeConfigUpdated", false, "LAST_TIME_CONFIG_UPDATED");
        public final static Property CustomPropery = new Property(4, String.class, "customPropery", false, "CUSTOM_PROPERY");
        public final static Property LatestVersionOnGP = new Property(5, String.class, "latestVersionOnGP", false, "LATEST_VERSION_ON_GP");
        public final static Property NewServerUrl = new Property(6, String.class, "newServerUrl", false, "NEW_SERVER_URL");
        /**
         * Stored as INTEGER 1 or 0 and decoded with getShort(...) != 0.
         */
        public final static Property ShowInterstitialAds = new Property(7, boolean.class, "showInterstitialAds", false, "SHOW_INTERSTITIAL_ADS");
        public final static Property TimeNoAdsInterstitials = new Property(8, long.class, "timeNoAdsInterstitials", false, "TIME_NO_ADS_INTERSTITIALS");
        public final static Property TimeNoOffers = new Property(9, long.class, "timeNoOffers", false, "TIME_NO_OFFERS");
        public final static Property SheduleAdTimeHaveInternet = new Property(10, long.class, "sheduleAdTimeHaveInternet", false, "SHEDULE_AD_TIME_HAVE_INTERNET");
        public final static Property SheduleAdTimeNoInternet = new Property(11, long.class, "sheduleAdTimeNoInternet", false, "SHEDULE_AD_TIME_NO_INTERNET");
        public final static Property SheduleAdTimeAfterPhoneCall = new Property(12, long.class, "sheduleAdTimeAfterPhoneCall", false, "SHEDULE_AD_TIME_AFTER_PHONE_CALL");
        public final static Property SheduleNotification = new Property(13, long.class, "sheduleNotification", false, "SHEDULE_NOTIFICATION");
        public final static Property UpdateConfigTime = new Property(14, long.class, "updateConfigTime", false, "UPDATE_CONFIG_TIME");
        public final static Property NoInAppAdTime = new Property(15, long.class, "noInAppAdTime", false, "NO_IN_APP_AD_TIME");
        public final static Property SessionAmountForRate = new Property(16, int.class, "sessionAmountForRate", false, "SESSION_AMOUNT_FOR_RATE");
        public final static Property DaysPastForRate = new Property(17, int.class, "daysPastForRate", false, "DAYS_PAST_FOR_RATE");
        /**
         * The Java property name keeps its underscore, matching the getFb_ad_space and
         * setFb_ad_space accessors used below.
         */
        public final static Property FbAdSpace = new Property(18, String.class, "fb_ad_space", false, "FB_AD_SPACE");
        public final static Property CurrentFbAdSpace = new Property(19, String.class, "currentFbAdSpace", false, "CURRENT_FB_AD_SPACE");
        /**
         * FbAdSpaceId and AdRuleId are plain NOT NULL numbers. The table declares no FOREIGN KEY,
         * so SQLite does not check that they match rows in other tables.
         */
        public final static Property FbAdSpaceId = new Property(20, long.class, "fbAdSpaceId", false, "FB_AD_SPACE_ID");
        public final static Property AdRuleId = new Property(21, long.class, "adRuleId", false, "AD_RULE_ID");
    }


    /**
     * Kept so that attachEntity can hand the same session to each entity this DAO attaches.
     */
    private DaoSession daoSession;


    public ServerConfigDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes _id an alias of the SQLite rowid, so inserting a row with a
        // NULL _id lets SQLite pick the next id. Unlike the other tables in this package, no extra
        // index is created.
        db.execSQL("CREATE TABLE " + constraint + "\"SERVER_CONFIG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CUSTOM_AD_VER\" INTEGER NOT NULL ," + // 1: customAdVer
                "\"LAST_TIME_CUSTOM_AD_UPDATE\" INTEGER NOT NULL ," + // 2: lastTimeCustomAdUpdate
                "\"LAST_TIME_CONFIG_UPDATED\" INTEGER NOT NULL ," + // 3: lastTimeConfigUpdated
                "\"CUSTOM_PROPERY\" TEXT," + // 4: customPropery
                "\"LATEST_VERSION_ON_GP\" TEXT," + // 5: latestVersionOnGP
                "\"NEW_SERVER_URL\" TEXT," + // 6: newServerUrl
                "\"SHOW_INTERSTITIAL_ADS\" INTEGER NOT NULL ," + // 7: showInterstitialAds
                "\"TIME_NO_ADS_INTERSTITIALS\" INTEGER NOT NULL ," + // 8: timeNoAdsInterstitials
                "\"TIME_NO_OFFERS\" INTEGER NOT NULL ," + // 9: timeNoOffers
                "\"SHEDULE_AD_TIME_HAVE_INTERNET\" INTEGER NOT NULL ," + // 10: sheduleAdTimeHaveInternet
                "\"SHEDULE_AD_TIME_NO_INTERNET\" INTEGER NOT NULL ," + // 11: sheduleAdTimeNoInternet
                "\"SHEDULE_AD_TIME_AFTER_PHONE_CALL\" INTEGER NOT NULL ," + // 12: sheduleAdTimeAfterPhoneCall
                "\"SHEDULE_NOTIFICATION\" INTEGER NOT NULL ," + // 13: sheduleNotification
                "\"UPDATE_CONFIG_TIME\" INTEGER NOT NULL ," + // 14: updateConfigTime
                "\"NO_IN_APP_AD_TIME\" INTEGER NOT NULL ," + // 15: noInAppAdTime
                "\"SESSION_AMOUNT_FOR_RATE\" INTEGER NOT NULL ," + // 16: sessionAmountForRate
                "\"DAYS_PAST_FOR_RATE\" INTEGER NOT NULL ," + // 17: daysPastForRate
                "\"FB_AD_SPACE\" TEXT," + // 18: fb_ad_space
                "\"CURRENT_FB_AD_SPACE\" TEXT," + // 19: currentFbAdSpace
                "\"FB_AD_SPACE_ID\" INTEGER NOT NULL ," + // 20: fbAdSpaceId
                "\"AD_RULE_ID\" INTEGER NOT NULL );"); // 21: adRuleId
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ServerConfig entity) {
        // The statement is reused, so clearing ensures that a null id or null string binds as NULL
        // instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound, so the insert takes NULL for _id and SQLite assigns a new
        // rowid; a non-null id writes that exact key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Each field is bound at its property ordinal plus one; for example AdRuleId, ordinal 21,
        // lands at index 22.
        stmt.bindLong(2, entity.getCustomAdVer());
        stmt.bindLong(3, entity.getLastTimeCustomAdUpdate());
        stmt.bindLong(4, entity.getLastTimeConfigUpdated());
 
        String customPropery = entity.getCustomPropery();
        if (customPropery != null) {
            stmt.bindString(5, customPropery);
        }
 
        String latestVersionOnGP = entity.getLatestVersionOnGP();
        if (latestVersionOnGP != null) {
            stmt.bindString(6, latestVersionOnGP);
        }
 
        String newServerUrl = entity.getNewServerUrl();
        if (newServerUrl != null) {
            stmt.bindString(7, newServerUrl);
        }
        // true is stored as 1 and false as 0.
        stmt.bindLong(8, entity.getShowInterstitialAds() ? 1L: 0L);
        stmt.bindLong(9, entity.getTimeNoAdsInterstitials());
        stmt.bindLong(10, entity.getTimeNoOffers());
        stmt.bindLong(11, entity.getSheduleAdTimeHaveInternet());
        stmt.bindLong(12, entity.getSheduleAdTimeNoInternet());
        stmt.bindLong(13, entity.getSheduleAdTimeAfterPhoneCall());
        stmt.bindLong(14, entity.getSheduleNotification());
        stmt.bindLong(15, entity.getUpdateConfigTime());
        stmt.bindLong(16, entity.getNoInAppAdTime());
        stmt.bindLong(17, entity.getSessionAmountForRate());
        stmt.bindLong(18, entity.getDaysPastForRate());
 
        String fbAdSpace = entity.getFb_ad_space();
        if (fbAdSpace != null) {
            stmt.bindString(19, fbAdSpace);
        }
 
        String currentFbAdSpace = entity.getCurrentFbAdSpace();
        if (currentFbAdSpace != null) {
            stmt.bindString(20, currentFbAdSpace);
        }
        stmt.bindLong(21, entity.getFbAdSpaceId());
        stmt.bindLong(22, entity.getAdRuleId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ServerConfig entity) {
        // Same binding for the platform statement type; keep the index of each field identical to
        // the version above.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCustomAdVer());
        stmt.bindLong(3, entity.getLastTimeCustomAdUpdate());
        stmt.bindLong(4, entity.getLastTimeConfigUpdated());
 
        String customPropery = entity.getCustomPropery();
        if (customPropery != null) {
            stmt.bindString(5, customPropery);
        }
 
        String latestVersionOnGP = entity.getLatestVersionOnGP();
        if (latestVersionOnGP != null) {
            stmt.bindString(6, latestVersionOnGP);
        }
 
        String newServerUrl = entity.getNewServerUrl();
        if (newServerUrl != null) {
            stmt.bindString(7, newServerUrl);
        }
        stmt.bindLong(8, entity.getShowInterstitialAds() ? 1L: 0L);
        stmt.bindLong(9, entity.getTimeNoAdsInterstitials());
        stmt.bindLong(10, entity.getTimeNoOffers());
        stmt.bindLong(11, entity.getSheduleAdTimeHaveInternet());
        stmt.bindLong(12, entity.getSheduleAdTimeNoInternet());
        stmt.bindLong(13, entity.getSheduleAdTimeAfterPhoneCall());
        stmt.bindLong(14, entity.getSheduleNotification());
        stmt.bindLong(15, entity.getUpdateConfigTime());
        stmt.bindLong(16, entity.getNoInAppAdTime());
        stmt.bindLong(17, entity.getSessionAmountForRate());
        stmt.bindLong(18, entity.getDaysPastForRate());
 
        String fbAdSpace = entity.getFb_ad_space();
        if (fbAdSpace != null) {
            stmt.bindString(19, fbAdSpace);
        }
 
        String currentFbAdSpace = entity.getCurrentFbAdSpace();
        if (currentFbAdSpace != null) {
            stmt.bindString(20, currentFbAdSpace);
        }
        stmt.bindLong(21, entity.getFbAdSpaceId());
        stmt.bindLong(22, entity.getAdRuleId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id becomes a null key; otherwise the rowid at offset + 0 is returned boxed.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ServerConfig readEntity(Cursor cursor, int offset) {
        // offset is the index of _id in the cursor; with offset 3, customAdVer is read from column
        // 4 and adRuleId from column 24. NULL text columns become null, and any nonzero
        // showInterstitialAds value loads as true.
        ServerConfig entity = new ServerConfig( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // customAdVer
            cursor.getLong(offset + 2), // lastTimeCustomAdUpdate
            cursor.getLong(offset + 3), // lastTimeConfigUpdated
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // customPropery
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // latestVersionOnGP
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // newServerUrl
            cursor.getShort(offset + 7) != 0, // showInterstitialAds
            cursor.getLong(offset + 8), // timeNoAdsInterstitials
            cursor.getLong(offset + 9), // timeNoOffers
            cursor.getLong(offset + 10), // sheduleAdTimeHaveInternet
            cursor.getLong(offset + 11), // sheduleAdTimeNoInternet
            cursor.getLong(offset + 12), // sheduleAdTimeAfterPhoneCall
            cursor.getLong(offset + 13), // sheduleNotification
            cursor.getLong(offset + 14), // updateConfigTime
            cursor.getLong(offset + 15), // noInAppAdTime
            cursor.getInt(offset + 16), // sessionAmountForRate
            cursor.getInt(offset + 17), // daysPastForRate
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // fb_ad_space
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // currentFbAdSpace
            cursor.getLong(offset + 20), // fbAdSpaceId
            cursor.getLong(offset + 21) // adRuleId
        );
        return entity;
    }
    
    @Override
    public void readEntity(Cursor cursor, ServerConfig entity, int offset) {
        // Refills an existing entity in place with the same offsets as the constructor version
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCustomAdVer(cursor.getInt(offset + 1));
        entity.setLastTimeCustomAdUpdate(cursor.getLong(offset + 2));
        entity.setLastTimeConfigUpdated(cursor.getLong(offset + 3));
        entity.setCustomPropery(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLatestVersionOnGP(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNewServerUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setShowInterstitialAds(cursor.getShort(offset + 7) != 0);
        entity.setTimeNoAdsInterstitials(cursor.getLong(offset + 8));
        entity.setTimeNoOffers(cursor.getLong(offset + 9));
        entity.setSheduleAdTimeHaveInternet(cursor.getLong(offset + 10));
        entity.setSheduleAdTimeNoInternet(cursor.getLong(offset + 11));
        entity.setSheduleAdTimeAfterPhoneCall(cursor.getLong(offset + 12));
        entity.setSheduleNotification(cursor.getLong(offset + 13));
        entity.setUpdateConfigTime(cursor.getLong(offset + 14));
        entity.setNoInAppAdTime(cursor.getLong(offset + 15));
        entity.setSessionAmountForRate(cursor.getInt(offset + 16));
        entity.setDaysPastForRate(cursor.getInt(offset + 17));
        entity.setFb_ad_space(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setCurrentFbAdSpace(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setFbAdSpaceId(cursor.getLong(offset + 20));
        entity.setAdRuleId(cursor.getLong(offset + 21));
    }
    
    @Override
    protected final Long updateKeyAfterInsert(ServerConfig entity, long rowId) {
        // Receives the rowid SQLite assigned on insert; writing it into the entity makes a later
        // update or save target that same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ServerConfig entity) {
        // A null entity yields a null key here instead of failing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ServerConfig entity) {
        // An entity with a null id counts as unsaved, so greenDAO's save() inserts it, while a
        // non-null id makes save() update that row. Unlike getKey, a null entity here throws
        // NullPointerException.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    protected final void attachEntity(ServerConfig entity) {
        // The base class attaches the entity first; then the entity is given this DAO's session.
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }
    
}
