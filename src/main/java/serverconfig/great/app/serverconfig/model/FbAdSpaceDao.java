/*
 * Maps FbAdSpace entities to the FB_AD_SPACE table, whose _id primary key is a primitive long
 * supplied by the entity rather than left to SQLite. bindValues writes fields at index ordinal +
 * 1, and readKey and readEntity read them at cursor offset + ordinal. updateKeyAfterInsert copies
 * the resulting row id back into the entity. Only SPACE may be NULL; the key, AD_SPACE_ID and
 * PERCENTAGE are always present.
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
 * DAO for table "FB_AD_SPACE".
*/
public class FbAdSpaceDao extends AbstractDao<FbAdSpace, Long> {

    public static final String TABLENAME = "FB_AD_SPACE";

    /**
     * Properties of entity FbAdSpace.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * id is primitive, so an entity never lacks a key; a field that was never set is simply 0.
         */
        public final static Property id = new Property(0, long.class, "id", true, "_id");
        public final static Property adSpaceId = new Property(1, long.class, "adSpaceId", false, "AD_SPACE_ID");
        public final static Property space = new Property(2, String.class, "space", false, "SPACE");
        public final static Property percentage = new Property(3, float.class, "percentage", false, "PERCENTAGE");
    }


    public FbAdSpaceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix also guards the unique index on _id created after the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FB_AD_SPACE\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"AD_SPACE_ID\" INTEGER NOT NULL ," + // 1: adSpaceId
                "\"SPACE\" TEXT," + // 2: space
                "\"PERCENTAGE\" REAL NOT NULL );"); // 3: percentage
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_FB_AD_SPACE__id ON FB_AD_SPACE" +
                " (\"_id\" ASC);");
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, FbAdSpace entity) {
        // Clearing resets the optional space slot, so NULL is stored when space is null.
        stmt.clearBindings();
        // Always bound, so the entity's id value, including 0, becomes the row key.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getAdSpaceId());
 
        String space = entity.getSpace();
        if (space != null) {
            stmt.bindString(3, space);
        }
        // The float percentage widens to double for the REAL column and narrows back to float when
        // read.
        stmt.bindDouble(4, entity.getPercentage());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FbAdSpace entity) {
        // Same binding as the other overload; both must change together.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getAdSpaceId());
 
        String space = entity.getSpace();
        if (space != null) {
            stmt.bindString(3, space);
        }
        stmt.bindDouble(4, entity.getPercentage());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No null check here because _id is declared NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FbAdSpace readEntity(Cursor cursor, int offset) {
        FbAdSpace entity = new FbAdSpace( //
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // adSpaceId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // space
            cursor.getFloat(offset + 3) // percentage
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FbAdSpace entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setAdSpaceId(cursor.getLong(offset + 1));
        entity.setSpace(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPercentage(cursor.getFloat(offset + 3));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(FbAdSpace entity, long rowId) {
        // For an INTEGER PRIMARY KEY the row id equals _id, so this stores back the same id that
        // was bound.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(FbAdSpace entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FbAdSpace entity) {
        // Every call throws, so code handling FbAdSpace must use getKey rather than ask whether a
        // key exists.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
