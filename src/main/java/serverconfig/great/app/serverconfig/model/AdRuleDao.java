/*
 * Maps AdRule entities to the AD_RULE table for greenDAO. createTable builds the table, the two
 * bindValues overloads write an entity's fields into an insert or update statement, and readKey
 * and the readEntity overloads rebuild fields from a cursor row. Each Properties ordinal is the
 * column's position, so a field sits at bind index ordinal + 1 and at cursor column offset +
 * ordinal. The id is a nullable Long: when it is null SQLite picks the row id on insert, and
 * updateKeyAfterInsert copies it back into the entity.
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
 * DAO for table "AD_RULE".
*/
public class AdRuleDao extends AbstractDao<AdRule, Long> {

    /**
     * Must match the quoted table name used in createTable.
     */
    public static final String TABLENAME = "AD_RULE";

    /**
     * Properties of entity AdRule.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * Only id is the primary key (the true flag) and it maps to the _id column; the nine flags
         * after it are stored as INTEGER 0 or 1.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property admob = new Property(1, boolean.class, "admob", false, "ADMOB");
        public final static Property facebook = new Property(2, boolean.class, "facebook", false, "FACEBOOK");
        public final static Property appodeal = new Property(3, boolean.class, "appodeal", false, "APPODEAL");
        public final static Property applovin = new Property(4, boolean.class, "applovin", false, "APPLOVIN");
        public final static Property startapp = new Property(5, boolean.class, "startapp", false, "STARTAPP");
        public final static Property webviewOffers = new Property(6, boolean.class, "webviewOffers", false, "WEBVIEW_OFFERS");
        public final static Property offers = new Property(7, boolean.class, "offers", false, "OFFERS");
        public final static Property adColony = new Property(8, boolean.class, "adColony", false, "AD_COLONY");
        public final static Property pollFish = new Property(9, boolean.class, "pollFish", false, "POLL_FISH");
    }


    public AdRuleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"AD_RULE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ADMOB\" INTEGER NOT NULL ," + // 1: admob
                "\"FACEBOOK\" INTEGER NOT NULL ," + // 2: facebook
                "\"APPODEAL\" INTEGER NOT NULL ," + // 3: appodeal
                "\"APPLOVIN\" INTEGER NOT NULL ," + // 4: applovin
                "\"STARTAPP\" INTEGER NOT NULL ," + // 5: startapp
                "\"WEBVIEW_OFFERS\" INTEGER NOT NULL ," + // 6: webviewOffers
                "\"OFFERS\" INTEGER NOT NULL ," + // 7: offers
                "\"AD_COLONY\" INTEGER NOT NULL ," + // 8: adColony
                "\"POLL_FISH\" INTEGER NOT NULL );"); // 9: pollFish
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, AdRule entity) {
        // Clearing first matters because id is bound only when non-null: a cleared slot reaches
        // SQLite as NULL, letting it assign the key, instead of reusing a value bound for an
        // earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Each boolean becomes 1 or 0 to fit the INTEGER NOT NULL columns; for example admob true
        // binds 1 at index 2.
        stmt.bindLong(2, entity.isAdmob() ? 1L: 0L);
        stmt.bindLong(3, entity.isFacebook() ? 1L: 0L);
        stmt.bindLong(4, entity.isAppodeal() ? 1L: 0L);
        stmt.bindLong(5, entity.isApplovin() ? 1L: 0L);
        stmt.bindLong(6, entity.isStartapp() ? 1L: 0L);
        stmt.bindLong(7, entity.isWebviewOffers() ? 1L: 0L);
        stmt.bindLong(8, entity.isOffers() ? 1L: 0L);
        stmt.bindLong(9, entity.isAdColony() ? 1L: 0L);
        stmt.bindLong(10, entity.isPollFish() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AdRule entity) {
        // Same binding as the DatabaseStatement overload, for the platform SQLiteStatement; the
        // two must stay identical so both paths write the same row.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.isAdmob() ? 1L: 0L);
        stmt.bindLong(3, entity.isFacebook() ? 1L: 0L);
        stmt.bindLong(4, entity.isAppodeal() ? 1L: 0L);
        stmt.bindLong(5, entity.isApplovin() ? 1L: 0L);
        stmt.bindLong(6, entity.isStartapp() ? 1L: 0L);
        stmt.bindLong(7, entity.isWebviewOffers() ? 1L: 0L);
        stmt.bindLong(8, entity.isOffers() ? 1L: 0L);
        stmt.bindLong(9, entity.isAdColony() ? 1L: 0L);
        stmt.bindLong(10, entity.isPollFish() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset + 0 holds _id; a NULL there yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AdRule readEntity(Cursor cursor, int offset) {
        // Arguments follow column order, so the constructor's parameter order must match the
        // Properties ordinals; any nonzero stored value reads as true, e.g. 1 gives true and 0
        // gives false.
        AdRule entity = new AdRule( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getShort(offset + 1) != 0, // admob
            cursor.getShort(offset + 2) != 0, // facebook
            cursor.getShort(offset + 3) != 0, // appodeal
            cursor.getShort(offset + 4) != 0, // applovin
            cursor.getShort(offset + 5) != 0, // startapp
            cursor.getShort(offset + 6) != 0, // webviewOffers
            cursor.getShort(offset + 7) != 0, // offers
            cursor.getShort(offset + 8) != 0, // adColony
            cursor.getShort(offset + 9) != 0 // pollFish
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AdRule entity, int offset) {
        // Refills an existing instance in place with the same column mapping as the constructor
        // path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAdmob(cursor.getShort(offset + 1) != 0);
        entity.setFacebook(cursor.getShort(offset + 2) != 0);
        entity.setAppodeal(cursor.getShort(offset + 3) != 0);
        entity.setApplovin(cursor.getShort(offset + 4) != 0);
        entity.setStartapp(cursor.getShort(offset + 5) != 0);
        entity.setWebviewOffers(cursor.getShort(offset + 6) != 0);
        entity.setOffers(cursor.getShort(offset + 7) != 0);
        entity.setAdColony(cursor.getShort(offset + 8) != 0);
        entity.setPollFish(cursor.getShort(offset + 9) != 0);
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(AdRule entity, long rowId) {
        // Writes the SQLite row id back so the entity carries its new key; for an INTEGER PRIMARY
        // KEY column the row id equals _id, so an explicitly bound id comes back unchanged.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(AdRule entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AdRule entity) {
        // True only once an id was set or assigned by an insert; unlike getKey this dereferences
        // the entity, so a null argument throws.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Lets the DAO modify entity instances, such as setting the id after insert through
        // updateKeyAfterInsert.
        return true;
    }
    
}
