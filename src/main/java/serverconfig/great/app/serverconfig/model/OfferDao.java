/*
 * Maps Offer objects to the OFFER table: eight nullable text columns followed by two integer
 * counters and a boolean flag stored as 0 or 1. bindValues writes the fields at 1-based indexes 1
 * to 11, and readEntity reads them back from offset + 0 to offset + 10 in the same order. Because
 * of this, the property ordinals, the CREATE TABLE column order, the bind indexes and the cursor
 * offsets must all change together. There is no primary key, and rows are told apart only by the
 * unique index on URL.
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
 * DAO for table "OFFER".
*/
public class OfferDao extends AbstractDao<Offer, Void> {

    public static final String TABLENAME = "OFFER";

    /**
     * Properties of entity Offer, used for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column position used by readEntity and one less than the bind index;
         * for example Category has ordinal 7, is bound at index 8 and is read from offset + 7.
         */
        public final static Property Url = new Property(0, String.class, "url", false, "URL");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Descr = new Property(2, String.class, "descr", false, "DESCR");
        public final static Property BtnText = new Property(3, String.class, "btnText", false, "BTN_TEXT");
        public final static Property Icon = new Property(4, String.class, "icon", false, "ICON");
        public final static Property BigImage = new Property(5, String.class, "bigImage", false, "BIG_IMAGE");
        public final static Property Location = new Property(6, String.class, "location", false, "LOCATION");
        public final static Property Category = new Property(7, String.class, "category", false, "CATEGORY");
        /**
         * Primitive int and boolean properties become NOT NULL columns, while String properties
         * stay nullable.
         */
        public final static Property SecondsMustBeSpend = new Property(8, int.class, "secondsMustBeSpend", false, "SECONDS_MUST_BE_SPEND");
        public final static Property ShownCount = new Property(9, int.class, "shownCount", false, "SHOWN_COUNT");
        /**
         * boolean maps to an INTEGER column that holds 1 or 0.
         */
        public final static Property IsClicked = new Property(10, boolean.class, "isClicked", false, "IS_CLICKED");
    }


    public OfferDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index created below keeps two offers from sharing a URL. SQLite treats NULLs
        // as distinct, though, so any number of rows with a null URL can coexist. With ifNotExists
        // false, a second call fails on the existing table.
        db.execSQL("CREATE TABLE " + constraint + "\"OFFER\" (" + //
                "\"URL\" TEXT," + // 0: url
                "\"TITLE\" TEXT," + // 1: title
                "\"DESCR\" TEXT," + // 2: descr
                "\"BTN_TEXT\" TEXT," + // 3: btnText
                "\"ICON\" TEXT," + // 4: icon
                "\"BIG_IMAGE\" TEXT," + // 5: bigImage
                "\"LOCATION\" TEXT," + // 6: location
                "\"CATEGORY\" TEXT," + // 7: category
                "\"SECONDS_MUST_BE_SPEND\" INTEGER NOT NULL ," + // 8: secondsMustBeSpend
                "\"SHOWN_COUNT\" INTEGER NOT NULL ," + // 9: shownCount
                "\"IS_CLICKED\" INTEGER NOT NULL );"); // 10: isClicked
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_OFFER_URL" +
                " ON OFFER" +
                " (\"URL\" ASC);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Offer entity) {
        // The statement is reused, and a null field is skipped below, so clearing is needed to
        // keep that field NULL instead of carrying over the previous offer's value.
        stmt.clearBindings();
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(1, url);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String descr = entity.getDescr();
        if (descr != null) {
            stmt.bindString(3, descr);
        }
 
        String btnText = entity.getBtnText();
        if (btnText != null) {
            stmt.bindString(4, btnText);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(5, icon);
        }
 
        String bigImage = entity.getBigImage();
        if (bigImage != null) {
            stmt.bindString(6, bigImage);
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(7, location);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(8, category);
        }
        // The int counters are widened to long because bindLong is the integer binder; no value is
        // lost.
        stmt.bindLong(9, entity.getSecondsMustBeSpend());
        stmt.bindLong(10, entity.getShownCount());
        // Encodes the flag as 1 for true and 0 for false, matching the getShort(...) != 0 decode
        // in readEntity.
        stmt.bindLong(11, entity.getIsClicked() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Offer entity) {
        // Mirror of the DatabaseStatement version for the platform statement type; both must bind
        // the same index for each field.
        stmt.clearBindings();
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(1, url);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String descr = entity.getDescr();
        if (descr != null) {
            stmt.bindString(3, descr);
        }
 
        String btnText = entity.getBtnText();
        if (btnText != null) {
            stmt.bindString(4, btnText);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(5, icon);
        }
 
        String bigImage = entity.getBigImage();
        if (bigImage != null) {
            stmt.bindString(6, bigImage);
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(7, location);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(8, category);
        }
        stmt.bindLong(9, entity.getSecondsMustBeSpend());
        stmt.bindLong(10, entity.getShownCount());
        stmt.bindLong(11, entity.getIsClicked() ? 1L: 0L);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column, no key is read from the cursor.
        return null;
    }    

    @Override
    public Offer readEntity(Cursor cursor, int offset) {
        // Reads one row starting at offset. Text columns are checked with isNull so that a NULL
        // becomes a Java null, while the NOT NULL integer columns are read directly. For
        // isClicked, any nonzero stored value reads as true, so a row holding 2 still loads as
        // clicked.
        Offer entity = new Offer( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // url
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // descr
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // btnText
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // icon
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // bigImage
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // location
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // category
            cursor.getInt(offset + 8), // secondsMustBeSpend
            cursor.getInt(offset + 9), // shownCount
            cursor.getShort(offset + 10) != 0 // isClicked
        );
        return entity;
    }
    
    @Override
    public void readEntity(Cursor cursor, Offer entity, int offset) {
        // Refills an existing Offer in place using the same offsets as the constructor version; a
        // column added to one must be added to the other.
        entity.setUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescr(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBtnText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIcon(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBigImage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLocation(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCategory(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSecondsMustBeSpend(cursor.getInt(offset + 8));
        entity.setShownCount(cursor.getInt(offset + 9));
        entity.setIsClicked(cursor.getShort(offset + 10) != 0);
    }
    
    /**
     * The rowid that SQLite assigns on insert is discarded, since Offer has no field to hold it.
     */
    @Override
    protected final Void updateKeyAfterInsert(Offer entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(Offer entity) {
        return null;
    }

    /**
     * Because hasKey is false, greenDAO's save() always inserts, and inserting an Offer whose URL
     * already exists breaks the unique index.
     */
    @Override
    public boolean hasKey(Offer entity) {
        // No primary key, so no entity has one.
        return false;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
