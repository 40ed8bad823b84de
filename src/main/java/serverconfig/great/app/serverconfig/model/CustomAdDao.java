/*
 * Maps CustomAd entities to the CUSTOM_AD table, which has no primary key, so the DAO's key type
 * is Void and every key method returns null or false. createTable builds the table plus a unique
 * index on the integer ID column, and that index is what stops two rows from sharing an ID. The
 * bindValues overloads write fields at statement index ordinal + 1, and the readEntity overloads
 * read them back at cursor offset + ordinal. The text columns are nullable, and a null passes
 * through as NULL in both directions.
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
 * DAO for table "CUSTOM_AD".
*/
public class CustomAdDao extends AbstractDao<CustomAd, Void> {

    /**
     * Must match the quoted table name in createTable and the name used by the index statement.
     */
    public static final String TABLENAME = "CUSTOM_AD";

    /**
     * Properties of entity CustomAd.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * id is a plain column here, not a key (false flag), and its column name is ID rather than
         * _id.
         */
        public final static Property id = new Property(0, int.class, "id", false, "ID");
        public final static Property title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property descr = new Property(2, String.class, "descr", false, "DESCR");
        public final static Property titleRu = new Property(3, String.class, "titleRu", false, "TITLE_RU");
        public final static Property descrRu = new Property(4, String.class, "descrRu", false, "DESCR_RU");
        public final static Property icon = new Property(5, String.class, "icon", false, "ICON");
        public final static Property packageName = new Property(6, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property category = new Property(7, String.class, "category", false, "CATEGORY");
    }


    public CustomAdDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The table and the unique index on ID share the same IF NOT EXISTS prefix, so with
        // ifNotExists true both statements can run again on an existing database without failing.
        db.execSQL("CREATE TABLE " + constraint + "\"CUSTOM_AD\" (" +
                "\"ID\" INTEGER NOT NULL ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"DESCR\" TEXT," + // 2: descr
                "\"TITLE_RU\" TEXT," + // 3: titleRu
                "\"DESCR_RU\" TEXT," + // 4: descrRu
                "\"ICON\" TEXT," + // 5: icon
                "\"PACKAGE_NAME\" TEXT," + // 6: packageName
                "\"CATEGORY\" TEXT);"); // 7: category
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CUSTOM_AD_ID ON CUSTOM_AD" +
                " (\"ID\" ASC);");
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CustomAd entity) {
        // Clearing first means each null string below, which is skipped rather than bound, reaches
        // SQLite as NULL instead of as a value left over from the previous entity.
        stmt.clearBindings();
        // id is a primitive int, so it is always bound; a plain insert of an ID already present
        // fails on the unique index.
        stmt.bindLong(1, entity.getId());
 
        // For example a null title leaves index 2 unbound, storing NULL in TITLE, while a non-null
        // title is bound as text.
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String descr = entity.getDescr();
        if (descr != null) {
            stmt.bindString(3, descr);
        }
 
        String titleRu = entity.getTitleRu();
        if (titleRu != null) {
            stmt.bindString(4, titleRu);
        }
 
        String descrRu = entity.getDescrRu();
        if (descrRu != null) {
            stmt.bindString(5, descrRu);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(6, icon);
        }
 
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(7, packageName);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(8, category);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CustomAd entity) {
        // Same mapping as the DatabaseStatement overload, for the platform statement type; a
        // change must be made in both.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String descr = entity.getDescr();
        if (descr != null) {
            stmt.bindString(3, descr);
        }
 
        String titleRu = entity.getTitleRu();
        if (titleRu != null) {
            stmt.bindString(4, titleRu);
        }
 
        String descrRu = entity.getDescrRu();
        if (descrRu != null) {
            stmt.bindString(5, descrRu);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(6, icon);
        }
 
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(7, packageName);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(8, category);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column to read, so the key is always null.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public CustomAd readEntity(Cursor cursor, int offset) {
        // Reads ID as an int and each text column as null when its cell is NULL, in
        // constructor-parameter order matching the Properties ordinals.
        CustomAd entity = new CustomAd( //
            cursor.getInt(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // descr
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // titleRu
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // descrRu
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // icon
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // packageName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // category
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CustomAd entity, int offset) {
        // Overwrites every field of the existing instance, setting strings to null for NULL cells
        // rather than keeping their old values.
        entity.setId(cursor.getInt(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescr(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitleRu(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescrRu(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIcon(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPackageName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCategory(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(CustomAd entity, long rowId) {
        // The SQLite row id is discarded because the entity has no key field to hold it, and
        // callers get null.
        return null;
    }

    /** @inheritdoc */
    @Override
    public Void getKey(CustomAd entity) {
        // Always null whatever the entity holds, since ID is not declared as the key; operations
        // that need a key cannot find a CustomAd row through this method.
        return null;
    }

    @Override
    public boolean hasKey(CustomAd entity) {
        // No primary key, so no entity has one.
        return false;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Marks CustomAd as updateable for the DAO base class, even though updateKeyAfterInsert
        // has nothing to set.
        return true;
    }
    
}
