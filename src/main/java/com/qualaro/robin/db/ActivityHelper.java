package com.qualaro.robin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.qualaro.model.AppConfig;

import java.io.IOException;

/**
 * The app's local database: cart lines, wishlist and recently viewed products (see CartDao).
 * Each row keeps the product as JSON next to the columns it is looked up by.
 */
public class ActivityHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "store.db";
    public static final String TABLE_CART = "cart";
    public static final String TABLE_WISHLIST = "wishlist";
    public static final String TABLE_RECENT = "recent";

    public ActivityHelper(Context context) {
        // Raising AppConfig.sqliteVersion makes onUpgrade run on the next open.
        super(context, DATABASE_NAME, null, AppConfig.sqliteVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CART + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " product_id TEXT, variant_title TEXT, quantity INTEGER, product TEXT, timestamp INTEGER)");
        // Keyed by product id, so CartDao's replace on conflict keeps one row per product.
        db.execSQL("CREATE TABLE " + TABLE_WISHLIST + " (product_id TEXT PRIMARY KEY, product TEXT, timestamp INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_RECENT + " (product_id TEXT PRIMARY KEY, product TEXT, timestamp INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops cart, wishlist and recent products; onCreate then builds empty
        // tables.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CART);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WISHLIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT);
        onCreate(db);
    }

    /**
     * Creates the database and its tables when they do not exist yet.
     */
    public void init() throws IOException {
        try {
            // The first getWritableDatabase call creates or upgrades the file, so failures surface
            // here.
            getWritableDatabase();
        } catch (Exception e) {
            throw new IOException("Could not create the database", e);
        }
    }

    /**
     * True when the database can be opened for reading and writing.
     */
    public boolean isReady() {
        try {
            return getWritableDatabase().isOpen();
        } catch (Exception e) {
            Log.e("ActivityHelper", "Could not open the database", e);
            return false;
        }
    }
}
