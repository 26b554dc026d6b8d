package com.qualaro.robin.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.qualaro.model.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Cart lines, wishlist and recently viewed products in the local database. A cart line is one
 * product id with one selected variant title; its quantity is kept in its own column and handed
 * back as the product's quantity.
 */
public class CartDao {

    private static final Gson gson = new Gson();

    /**
     * A null variant is stored and looked up as "", since a "= ?" match can never find a NULL
     * column.
     */
    private static String variantOf(Product product) {
        return product.getSelectedVariantTitle() == null ? "" : product.getSelectedVariantTitle();
    }

    /**
     * An unreadable row gives null, and readProducts skips it.
     */
    private static Product fromJson(String json) {
        try {
            return gson.fromJson(json, Product.class);
        } catch (Exception e) {
            Log.e("CartDao", "Unreadable product row", e);
            return null;
        }
    }

    /**
     * Column 0 must be the product JSON; a column 1, when selected, is the quantity and overrides
     * the one inside the JSON. On an error, the products read so far are returned.
     */
    private static List<Product> readProducts(ActivityHelper helper, String sql, String[] args) {
        List<Product> products = new ArrayList<>();
        try {
            Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                Product product = fromJson(cursor.getString(0));
                if (product == null) continue;
                if (cursor.getColumnCount() > 1) {
                    product.setQuantity(cursor.getInt(1));
                }
                products.add(product);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return products;
    }

    // ---- cart ----

    /**
     * Adds one unit of the product's selected variant: a new line with quantity 1, or one more on
     * an existing line. Returns true when the cart was changed.
     */
    public static boolean addToCart(Product product, ActivityHelper helper) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // A failed read also gives 0, so the product is then inserted as a new line.
            Integer current = getCartQuantity(product, helper);
            ContentValues values = new ContentValues();
            // Both paths store the product as passed now and refresh the timestamp.
            values.put("product", gson.toJson(product));
            values.put("timestamp", System.currentTimeMillis());
            // An existing line with quantity 2 becomes 3.
            if (current > 0) {
                values.put("quantity", current + 1);
                // True only when a row matched and was changed.
                return db.update(ActivityHelper.TABLE_CART, values, "product_id = ? AND variant_title = ?",
                        new String[]{product.getId(), variantOf(product)}) > 0;
            }
            values.put("product_id", product.getId());
            values.put("variant_title", variantOf(product));
            values.put("quantity", 1);
            // insert returns -1 on failure.
            return db.insert(ActivityHelper.TABLE_CART, null, values) != -1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isAlreadyInCart(Product product, ActivityHelper helper) {
        return getCartQuantity(product, helper) > 0;
    }

    /** The quantity of this product and variant in the cart, 0 when it is not there. */
    public static Integer getCartQuantity(Product product, ActivityHelper helper) {
        int quantity = 0;
        try {
            Cursor cursor = helper.getReadableDatabase().rawQuery(
                    "SELECT quantity FROM " + ActivityHelper.TABLE_CART + " WHERE product_id = ? AND variant_title = ?",
                    new String[]{product.getId(), variantOf(product)});
            if (cursor.moveToFirst()) {
                quantity = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return quantity;
    }

    /**
     * Cart lines in the order they were added; clause is appended to the query as given (for
     * example " ORDER BY timestamp DESC"), "" for all lines.
     */
    public static List<Product> getCartItems(ActivityHelper helper, String clause) {
        // Without a clause, lines come in insertion order by _id.
        if (clause == null || clause.length() == 0) clause = " ORDER BY _id";
        // clause follows the table name directly, so it must begin with a space.
        return readProducts(helper, "SELECT product, quantity FROM " + ActivityHelper.TABLE_CART + clause, null);
    }

    /** Stores the product's current quantity on its cart line. */
    public static void updateQuantity(Product product, ActivityHelper helper) {
        try {
            ContentValues values = new ContentValues();
            // A quantity of 0 is written as it is; only removeItem deletes a line.
            values.put("quantity", product.getQuantity());
            values.put("product", gson.toJson(product));
            helper.getWritableDatabase().update(ActivityHelper.TABLE_CART, values, "product_id = ? AND variant_title = ?",
                    new String[]{product.getId(), variantOf(product)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeItem(Product product, ActivityHelper helper) {
        try {
            // Deletes only the line of this product's selected variant.
            helper.getWritableDatabase().delete(ActivityHelper.TABLE_CART, "product_id = ? AND variant_title = ?",
                    new String[]{product.getId(), variantOf(product)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- wishlist ----

    public static void addToWishlist(Product product, ActivityHelper helper) {
        putProduct(ActivityHelper.TABLE_WISHLIST, product, helper);
    }

    public static boolean isInWishlist(String productId, ActivityHelper helper) {
        boolean found = false;
        try {
            Cursor cursor = helper.getReadableDatabase().rawQuery(
                    "SELECT product_id FROM " + ActivityHelper.TABLE_WISHLIST + " WHERE product_id = ?", new String[]{productId});
            found = cursor.moveToFirst();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return found;
    }

    public static void removeFromWishlist(String productId, ActivityHelper helper) {
        try {
            helper.getWritableDatabase().delete(ActivityHelper.TABLE_WISHLIST, "product_id = ?", new String[]{productId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Wishlist products, newest first. */
    public static List<Product> getWishlistItems(ActivityHelper helper) {
        // No quantity column is read, so each product keeps the quantity stored in its JSON.
        return readProducts(helper, "SELECT product FROM " + ActivityHelper.TABLE_WISHLIST + " ORDER BY timestamp DESC", null);
    }

    // ---- recently viewed ----

    /** Records the product as viewed now (one row per product id). */
    public static void addToRecent(Product product, ActivityHelper helper) {
        putProduct(ActivityHelper.TABLE_RECENT, product, helper);
    }

    /** Recently viewed products; clause is appended as given, e.g. " ORDER BY timestamp DESC". */
    public static List<Product> queryProducts(String clause, ActivityHelper helper) {
        // clause must begin with a space; unlike getCartItems there is no default order.
        return readProducts(helper, "SELECT product FROM " + ActivityHelper.TABLE_RECENT + clause, null);
    }

    private static void putProduct(String table, Product product, ActivityHelper helper) {
        try {
            ContentValues values = new ContentValues();
            values.put("product_id", product.getId());
            values.put("product", gson.toJson(product));
            values.put("timestamp", System.currentTimeMillis());
            // Replacing on the product id refreshes the stored product and timestamp, so adding
            // again moves it to the front of newest-first lists.
            helper.getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
