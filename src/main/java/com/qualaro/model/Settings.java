/*
 * Holds app-wide state in static fields: add-on and behaviour flags, add-on configuration values,
 * the store's pages and category tree, currency text, and the checkout in progress. Because nearly
 * everything is static, every screen reads and writes the same values without passing them around.
 * The single instance returned by getInstance carries the one instance method, setAddress. Values
 * last for the life of the process and keep their defaults until some code assigns them.
 */
package com.qualaro.model;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The store's add-on flags and settings (JsonParser.parseAppConfig), its pages and categories,
 * and the checkout in progress.
 */
public class Settings {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static Settings instance = new Settings();
    /**
     * Starts null; current() returns null until setCheckout has been called.
     */
    private static Checkout checkout;
    private static JSONObject pages;
    /**
     * Starts as an empty list, so getCategories gives an empty list rather than null before
     * setCategories; setCategories stores whatever list it is given, null included.
     */
    private static List<Category> categories = new ArrayList<>();
    /**
     * Both currency strings default to empty strings rather than null.
     */
    private static String currencySymbol = "";
    private static String currencyPrefix = "";

    // Add-on flags
    public static boolean abandonedCartEnabled = false;
    /**
     * Like abandonedCartEnabled above, each add-on flag here starts false and stays off until some
     * code assigns it.
     */
    public static boolean rateUsEnabled = false;
    public static boolean sortFilterEnabled = false;
    public static boolean suggestionsEnabled = false;
    public static boolean cleverTapEnabled = false;
    public static boolean deliverySlotsEnabled = false;
    public static boolean deliveryAreaEnabled = false;
    public static boolean developerModeEnabled = false;
    public static boolean branchEnabled = false;
    public static boolean customerChatEnabled = false;
    public static boolean nativeCheckoutProcessEnabled = false;
    public static boolean postAffiliateProEnabled = false;
    public static boolean blogEnabled = false;
    public static boolean shareCollectionEnabled = false;
    public static boolean browserDeeplinkEnabled = false;
    public static boolean refreshCartEnabled = false;
    public static boolean productReviewsEnabled = false;
    public static boolean customProductOptionsEnabled = false;
    public static boolean multiVendorCheckoutEnabled = false;
    public static boolean multiLanguageEnabled = false;
    public static boolean guestCheckoutEnabled = false;
    public static boolean autoApplyCouponEnabled = false;
    public static boolean shopifyMobileSalesChannelEnabled = false;
    public static boolean krMappEnabled = false;
    public static boolean currencyCommaEnabled = false;

    // App behaviour
    public static boolean loginEnabled = true;
    /**
     * Unlike loginEnabled and reloadOnResume, which start true, this flag and the other behaviour
     * flags below start false.
     */
    public static boolean useV2Api = false;
    public static boolean webMediaEnabled = false;
    public static boolean reloadOnResume = true;
    public static boolean keepSingleTitleOption = false;
    public static boolean preselectAvailableVariant = false;

    // Add-on config
    public static JSONObject addonConfig = new JSONObject();
    /**
     * Starts null, unlike addonConfig, which starts as an empty JSONObject.
     */
    public static JSONObject cachedAddonConfig;
    public static String globalPlaceholderUrl = "";
    public static String invalidKeywords = "";
    public static String blogId = "";
    public static String customCss = "";
    public static String appTrackingLink = "";
    public static String defaultLanguage = "";
    public static List<CellItem> deeplinkMappings = new ArrayList<>();
    public static String backgroundImageUrl = "";
    public static Drawable backgroundDrawable;
    /**
     * Starts null rather than as an empty list, unlike deeplinkMappings.
     */
    public static List<Product> cartItems;

    public static Settings getInstance() {
        return instance;
    }

    /**
     * The checkout in progress.
     */
    public static Checkout current() {
        return checkout;
    }

    public static void setCheckout(Checkout checkout) {
        Settings.checkout = checkout;
    }

    /**
     * Sets the shipping address of the checkout in progress.
     */
    public void setAddress(Address address) {
        // Writes to the static checkout, so setCheckout must have run first; the address goes to
        // whichever checkout is current at the time of the call.
        checkout.setShippingAddress(address);
    }

    public static JSONObject getPages() {
        return pages;
    }

    public static void setPages(JSONObject pages) {
        Settings.pages = pages;
    }

    public static List<Category> getCategories() {
        return categories;
    }

    public static void setCategories(List<Category> categories) {
        Settings.categories = categories;
    }

    public static String getCurrencySymbol() {
        return currencySymbol;
    }

    public static void setCurrencySymbol(String currencySymbol) {
        Settings.currencySymbol = currencySymbol;
    }

    public static String getCurrencyPrefix() {
        return currencyPrefix;
    }

    public static void setCurrencyPrefix(String currencyPrefix) {
        Settings.currencyPrefix = currencyPrefix;
    }
}
