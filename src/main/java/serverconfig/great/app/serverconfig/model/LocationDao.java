/*
 * Maps Location objects to the LOCATION table, which has three columns: a numeric id, a URL and a
 * code. Writes go through bindValues, which fills statements by 1-based position, and reads go
 * through readEntity, which takes columns from a cursor starting at a given offset. The table has
 * no primary key, so the key methods report no key, and only the unique index on ID keeps ids from
 * repeating.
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
 * DAO for table "LOCATION".
*/
public class LocationDao extends AbstractDao<Location, Void> {

    public static final String TABLENAME = "LOCATION";

    /**
     * Properties of entity Location, used for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is both the cursor offset used by readEntity and one less than the bind index
         * 1; for example Code has ordinal 2, is bound at index 3 and is read from offset + 2.
         */
        public final static Property Id = new Property(0, long.class, "id", false, "ID");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property Code = new Property(2, String.class, "code", false, "CODE");
    }


    public LocationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is NOT NULL because the entity field is a primitive long, which is never absent. The
        // unique index then rejects a second row with an equal ID, and INSERT OR REPLACE would
        // replace the older row instead; with ifNotExists false, running this again fails on the
        // existing table.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCATION\" (" + //
                "\"ID\" INTEGER NOT NULL ," + // 0: id
                "\"URL\" TEXT," + // 1: url
                "\"CODE\" TEXT);"); // 2: code
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_LOCATION_ID" +
                " ON LOCATION" +
                " (\"ID\" ASC);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Location entity) {
        // Statements are reused across entities, so clearing first makes each skipped null field
        // bind as NULL rather than keep the previous entity's value.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getId());
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(3, code);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Location entity) {
        // Same binding as the DatabaseStatement version, for the platform statement type; both
        // must use the same index for each field.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getId());
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(3, code);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public Location readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor; with offset 4, url is
        // read from column 5 and code from column 6, and a NULL text column becomes null.
        Location entity = new Location( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // code
        );
        return entity;
    }
    
    @Override
    public void readEntity(Cursor cursor, Location entity, int offset) {
        // Refills an existing instance in place, in the same column order as the constructor
        // version; a column added to one must be added to the other.
        entity.setId(cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }
    
    @Override
    protected final Void updateKeyAfterInsert(Location entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(Location entity) {
        return null;
    }

    @Override
    public boolean hasKey(Location entity) {
        // No primary key, so no entity has one.
        return false;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
