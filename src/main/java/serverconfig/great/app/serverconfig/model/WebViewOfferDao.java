/*
 * Maps OfferModel objects to the WEB_VIEW_OFFER table, which holds a nullable URL and a NOT NULL
 * integer column named times. bindValues writes the two fields at indexes 1 and 2, and readEntity
 * reads them at offset + 0 and offset + 1. There is no primary key, so the unique index on URL is
 * what keeps rows apart.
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
 * DAO for table "WEB_VIEW_OFFER".
*/
public class WebViewOfferDao extends AbstractDao<OfferModel, Void> {

    public static final String TABLENAME = "WEB_VIEW_OFFER";

    /**
     * Properties of entity OfferModel, used for referencing column names.
     */
    public static class Properties {
        public final static Property Url = new Property(0, String.class, "url", false, "URL");
        public final static Property Times = new Property(1, int.class, "times", false, "TIMES");
    }


    public WebViewOfferDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The index created below rejects a second row with the same URL. SQLite treats NULLs as
        // distinct, so rows whose URL is null are not limited. With ifNotExists false, running
        // this again fails on the existing table.
        db.execSQL("CREATE TABLE " + constraint + "\"WEB_VIEW_OFFER\" (" + //
                "\"URL\" TEXT," + // 0: url
                "\"TIMES\" INTEGER NOT NULL );"); // 1: times
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_WEB_VIEW_OFFER_URL" +
                " ON WEB_VIEW_OFFER" +
                " (\"URL\" ASC);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OfferModel entity) {
        // Clearing keeps a null URL from inheriting the previous entity's bound value when the
        // statement is reused.
        stmt.clearBindings();
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(1, url);
        }
        // times is always bound, since the int field cannot be null.
        stmt.bindLong(2, entity.getTimes());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, OfferModel entity) {
        stmt.clearBindings();
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(1, url);
        }
        stmt.bindLong(2, entity.getTimes());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public OfferModel readEntity(Cursor cursor, int offset) {
        // With offset 2, url comes from column 2 and times from column 3; a NULL URL becomes null.
        OfferModel entity = new OfferModel( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // url
            cursor.getInt(offset + 1) // times
        );
        return entity;
    }
    
    @Override
    public void readEntity(Cursor cursor, OfferModel entity, int offset) {
        entity.setUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTimes(cursor.getInt(offset + 1));
    }
    
    /**
     * The assigned rowid is discarded because OfferModel has no field for it.
     */
    @Override
    protected final Void updateKeyAfterInsert(OfferModel entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(OfferModel entity) {
        return null;
    }

    /**
     * Because hasKey is false, save() always inserts, so saving an OfferModel whose URL already
     * exists hits the unique index.
     */
    @Override
    public boolean hasKey(OfferModel entity) {
        // No primary key, so no entity has one.
        return false;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
