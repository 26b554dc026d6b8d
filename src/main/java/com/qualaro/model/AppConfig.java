/*
 * Keeps the whole app's settings in public static fields that any code reads and writes directly,
 * with no locking and no checks. Because the fields are static, one copy is shared by every screen
 * and lasts until the process ends. Until the config is loaded, readers see the defaults declared
 * here, for example initPath "/", defaultStockQuantity 100 and swipeRefreshEnabled true.
 */
package com.qualaro.model;

import org.json.JSONObject;

/**
 * App-wide configuration: the build's settings (MyApplication.initConfig) and the store's config
 * (JsonParser.parseAppConfig), kept in static fields.
 */
public class AppConfig {

    // The app's API; points at the store stand-in on this machine (tests overwrite it)
    public static String baseUrl = "http://127.0.0.1:8765";

    // Build settings
    public static String appId = "";
    public static String appName = "";
    public static String packageName = "";
    public static String appPackageName = "";
    public static int sqliteVersion = 1;
    public static boolean isPreviewApp = false;
    public static boolean cleverTapEnabled = false;
    public static boolean isDemoStore = false;
    public static String trackingId = "";

    // Store config
    public static String platform = "";
    public static String storeUrl = "";
    public static String storeName = "";
    public static String nameLower = "";
    public static String androidPackageName = "";
    public static boolean isActive = false;
    public static boolean isTrial = false;
    public static boolean isForceUpdate = false;
    public static String defaultCountry = "";
    public static boolean forceDefaultCountry = false;
    /**
     * This starts as a fresh empty JSONObject rather than null, so calls on it before the store
     * config arrives do not dereference null.
     */
    public static JSONObject defaultPages = new JSONObject();
    public static String routeCart = "";
    public static String initPath = "/";
    public static String checkoutPath = "/index.php?route=checkout/checkout&mapp=1";
    /**
     * One static count shared by every screen; it starts at zero.
     */
    public static int cartCount = 0;
    public static int defaultStockQuantity = 100;
    public static boolean hideOutOfStock = false;
    public static boolean swipeRefreshEnabled = true;

    // Analytics: as parsed from the store config, and as configured from the saved preferences
    public static String analyticsTool = "";
    public static String androidKey = "";
    public static String analyticsType = "";
    public static String analyticsId = "";
    public static String facebookAppId = "";

    // Colours
    public static String primaryColor;
    public static String primaryColorDark;
    public static String accentColor;
    public static String themeColor;
    public static String highlightColor;
    public static String toolbarColor;
    public static String cartBadgeColor;
    public static String cartBadgeTextColor;
    public static String badgeColor;
    public static String badgeTextColor;
    public static String optionValueColor;
    public static String shareButtonColor;
    public static String buyButtonColor;
    public static String buttonColor = "#000000";

    // Platform credentials (StoreProductParser.saveStoreCredentials)
    public static String shopDomain = "";
    public static String shopifyApiKey = "";
    public static String shopifyChannelId = "";
    public static String kartrocketBaseUrl = "";
    public static String kartrocketKey = "";
    public static String wcBaseUrl = "";
    public static String wcConsumerKey = "";
    public static String wcConsumerSecret = "";
    public static String opencartUrl = "";
    public static String opencartKey = "";
    public static String storehippoUrl = "";
    public static String storehippoKey = "";
}
