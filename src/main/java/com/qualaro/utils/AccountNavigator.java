/*
 * Routes a CellItem to the screen for its type, mostly by building an Intent with that screen's
 * extras and starting it once at the end of open. openUri turns a deep link path into such a cell
 * using the mappings in Settings and then goes through open, or falls back to the home screen.
 * Cart and account skip that final start. Cart reuses a HomeActivity that is already showing or
 * restarts home on the cart, and account goes to sign-in or orders depending on
 * Customer.current().
 */
package com.qualaro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.qualaro.model.CellItem;
import com.qualaro.model.Customer;
import com.qualaro.model.Settings;
import com.qualaro.robin.activity.BlogListActivity;
import com.qualaro.robin.activity.BrowserActivity;
import com.qualaro.robin.activity.ContactActivity;
import com.qualaro.robin.activity.DynamicActivity;
import com.qualaro.robin.activity.HTMLActivity;
import com.qualaro.robin.activity.HomeActivity;
import com.qualaro.robin.activity.LoginActivity;
import com.qualaro.robin.activity.ProductDetailsActivity;
import com.qualaro.robin.activity.SearchResultsActivity;
import com.qualaro.robin.activity.WishlistActivity;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Opens the screen that shows a cell (by its type), a deep link, the home screen or the account.
 * Types: product, product_handle, collection, collection_handle, search, page, url, eUrl, html,
 * blog, article, contact, cart, wishlist, account, notifications.
 */
public class AccountNavigator {

    public static void open(Activity activity, Context context, CellItem cell, String source) {
        if (cell == null || cell.getType() == null) return;
        // The activity is preferred as the context for building and starting intents; the plain
        // context is used only when no activity is given.
        Context from = activity != null ? activity : context;
        String type = cell.getType();
        // A null value or name becomes an empty string, so the extras below never carry null for
        // them.
        String value = cell.getValue() == null ? "" : cell.getValue();
        String name = cell.getName() == null ? "" : cell.getName();
        Intent intent = null;

        if (type.equals("product") || type.equals("product_handle")) {
            intent = new Intent(from, ProductDetailsActivity.class);
            intent.putExtra("productID", value);
            intent.putExtra("source", source);
            // Both product types put the value under productID; only product_handle also sets opt
            // to product_handle.
            if (type.equals("product_handle")) intent.putExtra("opt", "product_handle");
        } else if (type.equals("collection") || type.equals("collection_handle") || type.equals("search")) {
            intent = new Intent(from, SearchResultsActivity.class);
            // Only search sends the value as keyword. Collections send an empty keyword and pass
            // the value as collection or handle instead.
            intent.putExtra("keyword", type.equals("search") ? value : "");
            intent.putExtra("toolbarTitle", name);
            if (type.equals("collection")) intent.putExtra("collection", value);
            if (type.equals("collection_handle")) intent.putExtra("handle", value);
        } else if (type.equals("page")) {
            intent = new Intent(from, DynamicActivity.class);
            intent.putExtra("page_handle", value);
            intent.putExtra("title", name);
        } else if (type.equals("url")) {
            intent = new Intent(from, BrowserActivity.class);
            intent.putExtra("url", value);
            intent.putExtra("screenName", name);
        } else if (type.equals("eUrl")) {
            // eUrl leaves the app through an implicit VIEW intent for whatever app handles the
            // URI.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
        } else if (type.equals("html")) {
            intent = new Intent(from, HTMLActivity.class);
            intent.putExtra("html", value);
            intent.putExtra("title", name);
        } else if (type.equals("blog") || type.equals("article")) {
            intent = new Intent(from, BlogListActivity.class);
            intent.putExtra("blog_handle", type.equals("blog") ? value : "");
            intent.putExtra("article_handle", type.equals("article") ? value : "");
        } else if (type.equals("contact")) {
            intent = new Intent(from, ContactActivity.class);
        } else if (type.equals("cart")) {
            // Leaves intent null, so nothing is started at the end.
            if (activity instanceof HomeActivity) ((HomeActivity) activity).showCart();
            else openHome(activity, true);
        } else if (type.equals("wishlist")) {
            intent = new Intent(from, WishlistActivity.class);
        } else if (type.equals("account")) {
            openAccount(activity, context);
        } else if (type.equals("notifications")) {
            intent = new Intent(from, com.qualaro.robin.activity.NotificationsActivity.class);
        } else {
            Log.d("AccountNavigator", "No screen for cell type " + type);
        }

        if (intent != null) {
            try {
                from.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a deep link's path to its cell through Settings.deeplinkMappings, dropping the path
     * segments listed in Settings.invalidKeywords. A mapping with an empty value also takes the
     * paths below its own, the rest of the path being the value. No match opens the home screen.
     */
    public static void openUri(URI uri, Activity activity, Context context, String source, String title) {
        List<String> invalid = Settings.invalidKeywords == null ? new ArrayList<String>()
                : Arrays.asList(Settings.invalidKeywords.split("\\s*,\\s*"));
        String path = cleanPath(uri.getPath(), invalid);
        if (Settings.deeplinkMappings != null) {
            for (CellItem mapping : Settings.deeplinkMappings) {
                String mapped = cleanPath(mapping.getPath(), invalid);
                String value = mapping.getValue();
                // A mapping matches when its cleaned path equals the link's. Only when its value
                // is empty does it also match any link path below it.
                if (!path.equals(mapped) && (value.length() > 0 || !path.startsWith(mapped + "/"))) continue;
                CellItem cell = new CellItem();
                cell.setType(mapping.getType());
                // Example: with invalid keyword shop, the link path /shop/collections/shirts
                // cleans to /collections/shirts. A mapping /collections with an empty value then
                // matches, and the cell value becomes shirts.
                cell.setValue(path.equals(mapped) ? value : path.substring(mapped.length() + 1));
                // A non-empty title passed in takes precedence over the mapping's own title.
                cell.setName(title != null && title.length() > 0 ? title : mapping.getTitle());
                open(activity, context, cell, source);
                return;
            }
        }
        // An unmatched link opened from the home screen stays there; from anywhere else it goes
        // home without the cart.
        if (!(activity instanceof HomeActivity)) openHome(activity, false);
    }

    private static String cleanPath(String path, List<String> invalid) {
        StringBuilder clean = new StringBuilder();
        // Empty segments from leading, doubled or trailing slashes are dropped, so "/a//b/" gives
        // "/a/b" and a null or empty path gives an empty string.
        for (String segment : (path == null ? "" : path).split("/")) {
            if (segment.length() > 0 && !invalid.contains(segment)) clean.append('/').append(segment);
        }
        return clean.toString();
    }

    /**
     * Starts the home screen as the only screen of the task; showCart opens it on the cart.
     */
    public static void openHome(Activity activity, boolean showCart) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra("cart", showCart);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Together with NEW_TASK this clears the existing task, so back does not return to earlier
        // screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Sign-in when nobody is signed in, else the signed-in customer's orders.
     */
    public static void openAccount(Activity activity, Context context) {
        Context from = activity != null ? activity : context;
        Intent intent;
        if (Customer.current() == null) {
            intent = new Intent(from, LoginActivity.class);
            intent.putExtra("source", "account");
        } else {
            intent = new Intent(from, com.qualaro.robin.activity.OrdersActivity.class);
        }
        from.startActivity(intent);
    }
}
