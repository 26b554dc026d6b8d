/*
 * Turns JSON from the store backend into model objects and, for configuration, into static fields
 * on AppConfig, Settings, BottomBar and FilterActivity. Each method takes an already parsed
 * org.json value and catches its own exceptions, so malformed input mostly yields shorter lists or
 * half-filled objects instead of a thrown error. parseAppConfig is the main entry point: it fills
 * global flags, colours, currency and deeplink mappings, hands the pages JSON to Settings.setPages
 * and calls parseCategories to build the category tree. parsePage reads its pages from
 * Settings.getPages and returns an empty Page when that gives null. parseFilters hands off to
 * parseFilterGroups when the response carries a non-empty filters array.
 */
package com.qualaro.robin.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.Html;
import android.util.Log;

import com.a.a.a_2;
import com.crafterscorner.R;
import com.qualaro.model.AppConfig;
import com.qualaro.model.App;
import com.qualaro.model.AppSettings;
import com.qualaro.model.BottomBar;
import com.qualaro.model.Category;
import com.qualaro.model.Country;
import com.qualaro.model.Availability;
import com.qualaro.model.Discount;
import com.qualaro.model.CellItem;
import com.qualaro.model.FilterGroup;
import com.qualaro.model.Message;
import com.qualaro.model.Page;
import com.qualaro.model.Product;
import com.qualaro.model.Review;
import com.qualaro.model.Settings;
import com.qualaro.robin.activity.FilterActivity;
import com.qualaro.robin.storage.Prefs;
import com.qualaro.utils.MyApplication;
import com.qualaro.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no state of its own; configuration results are published through
 * static fields on other classes, so the order in which callers invoke these methods decides what
 * those fields hold.
 */
public class JsonParser {

    /**
     * Builds one Product per array element. An element that is not an object, or lacks
     * productName, imageUrl or sellingPrice, is logged with its index and skipped, so the result
     * can be shorter than the input. If the outer loop itself fails, for example because products
     * is null, the empty list created here is returned.
     */
    public static List<Product> parseProducts(JSONArray products) {
        List<Product> pdts = new ArrayList<>();

        try {
            List<Product> products_list = new ArrayList<>();
            for (int i = 0; i < products.length(); i++) {

                try {
                    JSONObject productJson = (JSONObject) products.get(i);
                    Product product = new Product();

                    product.setName(ViewUtils.toDisplayName(productJson.getString("productName")));
                    product.setImage(productJson.getString("imageUrl"));
                    // sellingPrice feeds both the special price and the regular price. The compare
                    // price falls back to it when retailPrice is absent, so {"sellingPrice":
                    // 19.99} gives all three prices as 19.99f.
                    product.setSpecialPrice((float) productJson.getDouble("sellingPrice"));
                    product.setPrice(product.getSpecialPrice());
                    if (productJson.has("retailPrice")) {
                        product.setComparePrice((float) productJson.getDouble("retailPrice"));
                    } else {
                        product.setComparePrice(product.getSpecialPrice());
                    }

                    // productId wins over id. When neither key is present the id is never set, and
                    // the product is still kept.
                    if (productJson.has("productId")) {
                        product.setId(productJson.getString("productId"));
                    } else if (productJson.has("id")) {
                        product.setId(productJson.getString("id"));
                    }

                    if (productJson.has("url")) {
                        product.setHref(productJson.getString("url"));
                    } else {
                        product.setHref("");
                    }

                    if (productJson.has("hasOptions")) {
                        product.setHasOptions(productJson.getBoolean("hasOptions"));
                    }

                    // A present quantity decides availability: 3 is available, while 0 or -1 is
                    // not. A product without a quantity key is treated as available, and its
                    // quantity is left unset.
                    if (productJson.has("quantity")) {
                        product.setQuantity(productJson.getInt("quantity"));
                        if (product.getQuantity() > 0) {
                            product.setAvailable(true);
                        } else {
                            product.setAvailable(false);
                        }
                    } else {
                        product.setAvailable(true);
                    }

                    if (productJson.has("shippingTime")) {
                        product.setShippingTime(productJson.getString("shippingTime"));
                    }

                    // Each discount's quantity goes through Integer.parseInt and its price through
                    // ViewUtils.parsePrice. A discount that fails either step, such as a quantity
                    // of "2.5", throws into the per-product catch and drops the whole product, not
                    // just that discount.
                    if (productJson.has("discounts")) {
                        ArrayList<Discount> discounts = new ArrayList<>();
                        JSONArray array = productJson.getJSONArray("discounts");
                        for (int j = 0; j < array.length(); j++) {
                            Discount d = new Discount();
                            JSONObject object = (JSONObject) array.get(j);
                            d.setQuantity(Integer.parseInt(object.getString("quantity")));
                            d.setPrice(ViewUtils.parsePrice(object.getString("price")));
                            discounts.add(d);
                        }
                        product.setDiscounts(discounts);
                    }

                    products_list.add(product);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("Product exception", i + " is the index where exception is happening");
                }

            }
            // The built list replaces the empty default only after the loop has finished. Products
            // already skipped are not part of it.
            pdts = products_list;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return pdts;
    }

    /**
     * Returns false for null input or for any exception that escapes the outer try. Static fields
     * assigned before the failure keep their new values. Returns true on success and also on the
     * early exit for a forced update. The addonflags block runs before addonconfig because
     * isPlaceholderActive gates the placeholder URL, and addonconfig must already be stored when
     * the forced-update check reads it.
     */
    public static boolean parseAppConfig(JSONObject jsonObject, Context context) {
        if (jsonObject == null)
            return false;

        try {
            // The lower-case appid key is tried first. If neither appid nor appId exists,
            // getString throws and the method returns false before anything else is set.
            if (jsonObject.has("appid")) {
                AppConfig.appId = (jsonObject.getString("appid"));
            } else {
                AppConfig.appId = (jsonObject.getString("appId"));
            }

            // Reset on every call, so a response without addonflags, or with flags that fail
            // before isForceUpdate is read, never forces an update.
            AppConfig.isForceUpdate = (false);

            JSONObject addonflags = null;
            boolean isPlaceholderActive = false;
            if (jsonObject.has("addonflags")) {
                // The first four getBoolean calls are unconditional. If any of those keys is
                // missing, the exception skips every later flag, including isForceUpdate, but it
                // is caught here and configuration parsing continues. The optional flags keep
                // their earlier values when absent.
                try {
                    addonflags = jsonObject.getJSONObject("addonflags");
                    Settings.abandonedCartEnabled = (addonflags.getBoolean("abandonedCartEnabled"));
                    Settings.rateUsEnabled = (addonflags.getBoolean("rateUsEnabled"));
                    Settings.sortFilterEnabled = (addonflags.getBoolean("sortFilterEnabled"));
                    Settings.suggestionsEnabled = (addonflags.getBoolean("suggestionsEnabled"));
                    if (addonflags.has("cleverTapEnabled")) {
                        Settings.cleverTapEnabled = (addonflags.getBoolean("cleverTapEnabled"));
                    }
                    if (addonflags.has("deliverySlotEnabled")) {
                        Settings.deliverySlotsEnabled = (addonflags.getBoolean("deliverySlotEnabled"));
                    }
                    if (addonflags.has("deliveryAreaEnabled")) {
                        Settings.deliveryAreaEnabled = (addonflags.getBoolean("deliveryAreaEnabled"));
                    }
                    if (addonflags.has("developerModeEnabled")) {
                        Settings.developerModeEnabled = (addonflags.getBoolean("developerModeEnabled"));
                    }
                    if (addonflags.has("branchSDKEnabled")) {
                        Settings.branchEnabled = (addonflags.getBoolean("branchSDKEnabled"));
                    }
                    if (addonflags.has("customerChatEnabled")) {
                        Settings.customerChatEnabled = (addonflags.getBoolean("customerChatEnabled"));
                    }
                    if (addonflags.has("nativeCheckoutProcessEnabled")) {
                        Settings.nativeCheckoutProcessEnabled = (addonflags.getBoolean("nativeCheckoutProcessEnabled"));
                    }
                    if (addonflags.has("postAffiliateProEnabled")) {
                        Settings.postAffiliateProEnabled = (addonflags.getBoolean("postAffiliateProEnabled"));
                    }
                    if (addonflags.has("blogEnabled")) {
                        Settings.blogEnabled = (addonflags.getBoolean("blogEnabled"));
                    }
                    if (addonflags.has("shareCollectionEnabled")) {
                        Settings.shareCollectionEnabled = (addonflags.getBoolean("shareCollectionEnabled"));
                    }
                    if (addonflags.has("browserDeeplinkEnabled")) {
                        Settings.browserDeeplinkEnabled = (addonflags.getBoolean("browserDeeplinkEnabled"));
                    }
                    if (addonflags.has("refreshCartEnabled")) {
                        Settings.refreshCartEnabled = (addonflags.getBoolean("refreshCartEnabled"));
                    }
                    if (addonflags.has("productReviewsEnabled")) {
                        Settings.productReviewsEnabled = (addonflags.getBoolean("productReviewsEnabled"));
                    }
                    if (addonflags.has("customProductOptionsEnabled")) {
                        Settings.customProductOptionsEnabled = (addonflags.getBoolean("customProductOptionsEnabled"));
                    }
                    if (addonflags.has("multiVendorCheckoutEnabled")) {
                        Settings.multiVendorCheckoutEnabled = (addonflags.getBoolean("multiVendorCheckoutEnabled"));
                    }
                    if (addonflags.has("multiLanguageEnabled")) {
                        Settings.multiLanguageEnabled = (addonflags.getBoolean("multiLanguageEnabled"));
                    }
                    if (addonflags.has("guestCheckoutEnabled")) {
                        Settings.guestCheckoutEnabled = (addonflags.getBoolean("guestCheckoutEnabled"));
                    }
                    if (addonflags.has("autoApplyCouponEnabled")) {
                        Settings.autoApplyCouponEnabled = (addonflags.getBoolean("autoApplyCouponEnabled"));
                    }

                    // Activation depends only on the string form of the value being non-empty, not
                    // on the value being true.
                    if (addonflags.has("brandPlaceholderEnabled")) {
                        if (addonflags.getString("brandPlaceholderEnabled").length() > 0) {
                            isPlaceholderActive = true;
                        }
                    }

                    // Read last in the block, so it is set only when every required flag above
                    // parsed without throwing.
                    AppConfig.isForceUpdate = (addonflags.getBoolean("isForceUpdate"));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                //To set the default checkout screen as native checkout screen
                if (Settings.nativeCheckoutProcessEnabled) {
                    // The preference is only ever set to true here and never cleared. The check
                    // reads the static flag, which may still hold a value from an earlier call if
                    // this response did not set it.
                    Prefs.putBoolean("NativeCheckoutPrefs", true);
                }
            }

            if (jsonObject.has("default_country")) {
                AppConfig.defaultCountry = (jsonObject.getString("default_country"));
            }

            if (jsonObject.has("force_default_country")) {
                AppConfig.forceDefaultCountry = (jsonObject.getBoolean("force_default_country"));
            }

            if (jsonObject.has("default_language")) {
                Settings.defaultLanguage = jsonObject.getString("default_language");
            }

            if (jsonObject.has("storedata")) {
                // The package name is taken only outside demo-store mode, and only when storedata
                // contains the key.
                if (!AppConfig.isDemoStore && jsonObject.getJSONObject("storedata").has("android_package_name")) {
                    AppConfig.androidPackageName = jsonObject.getJSONObject("storedata").getString("android_package_name");
                }

            }

            if (jsonObject.has("addonconfig")) {
                // The cached addon config is cleared whenever a new addonconfig arrives, so it
                // cannot hold data derived from the previous object.
                Settings.addonConfig = jsonObject.getJSONObject("addonconfig");
                Settings.cachedAddonConfig = (null);

                // The global placeholder URL is replaced only when the brand placeholder flag was
                // active and the URL is non-empty. Otherwise the previous value stays.
                if (isPlaceholderActive) {
                    if (Settings.addonConfig.has("global_placeholder_url")) {
                        if (Settings.addonConfig.getString("global_placeholder_url").length() > 0) {
                            Settings.globalPlaceholderUrl = (Settings.addonConfig.getString("global_placeholder_url"));
                        }
                    }
                }

                if (Settings.addonConfig.has("deeplinks")) {
                    if (Settings.addonConfig.getJSONObject("deeplinks").has("invalid_keywords")) {
                        Settings.invalidKeywords = (Settings.addonConfig.getJSONObject("deeplinks").getString("invalid_keywords"));
                    }
                }

                if (Settings.addonConfig.has("blog")) {
                    if (Settings.addonConfig.getJSONObject("blog").has("blog_id")) {
                        Settings.blogId = (Settings.addonConfig.getJSONObject("blog").getString("blog_id"));
                    }
                    if (Settings.addonConfig.getJSONObject("blog").has("custom_article_css")) {
                        Settings.customCss = (Settings.addonConfig.getJSONObject("blog").getString("custom_article_css"));
                    }
                }
                if (Settings.addonConfig.has("postAffiliatePro")) {
                    if (Settings.addonConfig.getJSONObject("postAffiliatePro").has("appTrackingLink")) {
                        Settings.appTrackingLink = (Settings.addonConfig.getJSONObject("postAffiliatePro").getString("appTrackingLink"));
                    }
                }
            }

            // These six keys are required. A missing one throws, the method returns false, and the
            // version check, pages, colours and categories are all skipped.
            AppConfig.platform = (jsonObject.getString("platform"));
            AppConfig.storeUrl = (jsonObject.getString("storeUrl"));
            AppConfig.storeName = (jsonObject.getString("name"));
            // The name is lower-cased and trimmed, so " My Store " is stored as "my store".
            AppConfig.nameLower = (jsonObject.getString("name").toLowerCase().trim());
            AppConfig.isActive = (jsonObject.getBoolean("isActive"));
            AppConfig.isTrial = (jsonObject.getBoolean("isTrial"));

            // The installed build's version code from the package manager is compared against the
            // server minimum below.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int iVersionCode = packageInfo.versionCode;
            Integer versionCode = iVersionCode;

            // An outdated build that must be force-updated skips the rest of the configuration
            if (AppConfig.isForceUpdate && !AppConfig.isDemoStore)
                if (versionCode < Settings.addonConfig.getJSONObject("forcedupdate").getInt("minVersion")) {
                    // A forced update that is not a demo store exits early when the build is too
                    // old. For example, versionCode 41 against minVersion 42 returns true with
                    // pages, colours, currency and categories left unparsed. If addonconfig has no
                    // forcedupdate object, getJSONObject throws and the method returns false
                    // instead.
                    return true;
                }

            // Everything from here on, including pages and categories, is parsed only for an
            // active store.
            if (AppConfig.isActive) {

                // When default-pages is absent, AppConfig.defaultPages keeps whatever it held
                // before this call.
                if (jsonObject.has("default-pages"))
                    AppConfig.defaultPages = (jsonObject.getJSONObject("default-pages"));

                // With a cart_page entry, the platform string chooses which flag is read from
                // cart_page.flags. For any other platform, neither flag is touched. route_cart is
                // read only when cart_page has a config object.
                if (AppConfig.defaultPages.has("cart_page")) {

                    if (AppConfig.platform.equals("Shopify")) {
                        Settings.shopifyMobileSalesChannelEnabled = (AppConfig.defaultPages.getJSONObject("cart_page").getJSONObject("flags").getBoolean("shopify_mchannel_enabled"));
                    } else if (AppConfig.platform.equals("KartRocket")) {
                        Settings.krMappEnabled = (AppConfig.defaultPages.getJSONObject("cart_page").getJSONObject("flags").getBoolean("kr_mapp_enabled"));
                    }

                    if (AppConfig.defaultPages.getJSONObject("cart_page").has("config")) {
                        AppConfig.routeCart = (AppConfig.defaultPages.getJSONObject("cart_page").getJSONObject("config").getString("route_cart"));
                    }

                } else {
                    // addonflags is non-null whenever the response had that key, even if flag
                    // parsing failed partway. When it lacks shopifyMobileSalesChannelEnabled, both
                    // channel flags default to true and the cart route defaults to "cart".
                    if (addonflags != null && addonflags.has("shopifyMobileSalesChannelEnabled")) {
                        Settings.shopifyMobileSalesChannelEnabled = (addonflags.getBoolean("shopifyMobileSalesChannelEnabled"));
                    } else {
                        Settings.shopifyMobileSalesChannelEnabled = true;
                        Settings.krMappEnabled = true;
                        AppConfig.routeCart = ("cart");
                    }

                }

                // The apidata object is passed unchanged to
                // StoreProductParser.saveStoreCredentials.
                if (jsonObject.has("apidata")) {
                    StoreProductParser.saveStoreCredentials(jsonObject.getJSONObject("apidata"));
                }

                if (jsonObject.has("analytics")) {
                    AppConfig.analyticsTool = (jsonObject.getJSONObject("analytics").getString("tool"));
                    AppConfig.androidKey = (jsonObject.getJSONObject("analytics").getString("android_key"));
                    // An empty android_key blanks the tool name as well, so the stored Analytics
                    // preference is then an empty string.
                    if (AppConfig.androidKey.length() == 0) {
                        AppConfig.analyticsTool = ("");
                    }
                    // Both values are written with commit, which is synchronous, before
                    // configureAnalytics is called with the application context.
                    SharedPreferences.Editor editor = context.getSharedPreferences("Analytics", Context.MODE_PRIVATE).edit();
                    editor.putString("Analytics", AppConfig.analyticsTool);
                    editor.putString("AnalyticId", AppConfig.androidKey);
                    editor.commit();

                    MyApplication.getInstance().configureAnalytics(context.getApplicationContext());

                    if (jsonObject.getJSONObject("analytics").has("facebook_app_id")) {
                        AppConfig.facebookAppId = (jsonObject.getJSONObject("analytics").getString("facebook_app_id"));
                    }
                }

                if (jsonObject.has("colors")) {
                    // The four base colours are required. A missing one fails the whole method,
                    // unlike the optional colours in the inner try below.
                    AppConfig.primaryColor = (jsonObject.getJSONObject("colors").getString("primary_color"));
                    AppConfig.toolbarColor = (jsonObject.getJSONObject("colors").getString("toolbar_color"));
                    AppConfig.primaryColorDark = (jsonObject.getJSONObject("colors").getString("primary_color_dark"));
                    AppConfig.accentColor = (jsonObject.getJSONObject("colors").getString("accent_color"));
                    // The badge colours act as an all-or-nothing group. If badge_color or
                    // badge_text_color is missing, the catch also skips the option-value and
                    // buy-button fallbacks that follow.
                    try {
                        AppConfig.badgeColor = (jsonObject.getJSONObject("colors").getString("badge_color"));
                        AppConfig.badgeTextColor = (jsonObject.getJSONObject("colors").getString("badge_text_color"));
                        if (jsonObject.getJSONObject("colors").has("option_value_color")) {
                            AppConfig.optionValueColor = (jsonObject.getJSONObject("colors").getString("option_value_color"));
                        } else {
                            // Falls back to the primary colour when no option value colour is
                            // given.
                            AppConfig.optionValueColor = (AppConfig.primaryColor);
                        }

                        if (jsonObject.getJSONObject("colors").has("share_button_color")) {
                            AppConfig.shareButtonColor = (jsonObject.getJSONObject("colors").getString("share_button_color"));
                        }

                        if (jsonObject.getJSONObject("colors").has("buy_button_color")) {
                            AppConfig.buyButtonColor = (jsonObject.getJSONObject("colors").getString("buy_button_color"));
                        } else {
                            // Falls back to the accent colour when no buy button colour is given.
                            AppConfig.buyButtonColor = (AppConfig.accentColor);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Four currency codes map to string resources. Any other priceFormat is used
                // literally as the symbol, so "Rs." becomes the symbol itself. priceFormat is
                // required, and its absence fails the method.
                if (jsonObject.getString("priceFormat").equals("INR")) {
                    Settings.setCurrencySymbol(context.getApplicationContext().getResources().getString(R.string.INR));
                } else if (jsonObject.getString("priceFormat").equals("USD")) {
                    Settings.setCurrencySymbol(context.getApplicationContext().getResources().getString(R.string.USD));
                } else if (jsonObject.getString("priceFormat").equals("GBP")) {
                    Settings.setCurrencySymbol(context.getApplicationContext().getResources().getString(R.string.GBP));
                } else if (jsonObject.getString("priceFormat").equals("EUR")) {
                    Settings.setCurrencySymbol(context.getApplicationContext().getResources().getString(R.string.EUR));
                } else {
                    Settings.setCurrencySymbol(jsonObject.getString("priceFormat"));
                }
                // The prefix is reset on every call. When priceSuffix is true, the symbol moves
                // into the prefix field and the symbol becomes empty, so a symbol "Rs." ends up in
                // the prefix field.
                Settings.setCurrencyPrefix("");
                if (jsonObject.has("priceSuffix")) {
                    if (jsonObject.getBoolean("priceSuffix")) {
                        Settings.setCurrencyPrefix(Settings.getCurrencySymbol());
                        Settings.setCurrencySymbol("");
                    }
                }

                // Comma formatting is off unless the response turns it on, so an earlier value
                // never carries over.
                if (jsonObject.has("currency_comma_enabled")) {
                    Settings.currencyCommaEnabled = (jsonObject.getBoolean("currency_comma_enabled"));
                } else {
                    Settings.currencyCommaEnabled = (false);
                }
                if (jsonObject.has("deeplinking")) {
                    // Every mapping needs type, value, title and path. One incomplete mapping
                    // throws out of the whole method. The stored mappings are replaced only when
                    // the deeplinking key is present.
                    JSONArray arr = jsonObject.getJSONObject("deeplinking").getJSONArray("mappings");
                    List<CellItem> deeplinkMappings = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject object = arr.getJSONObject(i);
                        CellItem item = new CellItem();
                        item.setType(object.getString("type"));
                        item.setValue(object.getString("value"));
                        item.setTitle(object.getString("title"));
                        item.setPath(object.getString("path"));
                        deeplinkMappings.add(item);
                    }
                    Settings.deeplinkMappings = (deeplinkMappings);
                }

                // pages is required for an active store, and a missing key fails the method before
                // categories are parsed.
                JSONObject pagesJson = jsonObject.getJSONObject("pages");
                Settings.setPages(pagesJson);

                // Category errors are caught here, so a bad categories object does not turn the
                // result into false.
                try {
                    parseCategories(jsonObject.getJSONObject("categories"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            a_2.a(e);
            // Nothing assigned before the failure is rolled back; only the return value signals
            // it.
            return false;
        }

        return true;
    }

    /**
     * The defaults are set before the try, so any failure still returns a Product with a rating of
     * 0 and an empty review list.
     */
    public static Product parseProductReviews(JSONObject jsonObject) {
        Product product = new Product();
        product.setRating(0);
        product.setRatingCount(0);
        product.setReviewCount(0);
        product.setReviews(new ArrayList<Review>());
        try {
            // The rating is parsed from a string. If it is missing or not numeric, the rating
            // stays 0 and no reviews are read. The rating count is never updated in this method
            // and stays 0.
            product.setRating(Float.parseFloat(jsonObject.getString("rating")));
            List<Review> reviewsList = new ArrayList<>();
            // The reviews array is fetched again on each pass. A review missing any field is
            // skipped, so five entries with one lacking a title give a review count of 4.
            for (int i = 0; i < jsonObject.getJSONArray("reviews").length(); i++) {
                try {
                    Review review = new Review();
                    JSONObject object = jsonObject.getJSONArray("reviews").getJSONObject(i);
                    review.setCustomerName(object.getString("customer_name"));
                    review.setContent(object.getString("content"));
                    review.setTitle(object.getString("title"));
                    review.setDate(object.getString("date"));
                    review.setRating((float) object.getDouble("rating"));
                    reviewsList.add(review);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            product.setReviews(reviewsList);
            product.setReviewCount(reviewsList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return product;
    }

    /**
     * Apps are read only when status equals "success". Any other status gives an empty list. An
     * exception is swallowed silently and returns whatever apps were added before it.
     */
    public static ArrayList<App> parseApps(JSONObject jsonObject) {

        ArrayList<App> apps = new ArrayList<>();
        try {
            if (jsonObject.getString("status").equals("success")) {
                JSONArray arr = jsonObject.getJSONArray("apps");
                for (int i = 0; i < arr.length(); i++) {
                    apps.add(parseApp((JSONObject) arr.get(i)));
                }
            }
        } catch (Exception e) {
        }
        return apps;
    }

    /**
     * Fields are read in order, so the first missing key leaves that field and every later one
     * unset. The App is returned anyway.
     */
    public static App parseApp(JSONObject obj) {
        App app = new App();
        try {
            app.setAppId(obj.getString("appid"));
            app.setPasscode(obj.getString("code"));
            app.setName(obj.getString("name"));
            app.setEmail(obj.getString("email"));
            app.setLogoUrl(obj.getString("logo"));
            app.setWebsite(obj.getString("website"));
            app.setPlatform(obj.getString("platform"));
            app.setDescription(obj.getString("desc"));
            app.setOwnerName(obj.getString("customer_name"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return app;
    }

    /**
     * Returns an empty Page when no pages JSON is available or pageName is not among them. title
     * and bgColor are required. A failure on a later required key, such as toolbar or addons,
     * returns the partly filled Page with no sections set.
     */
    public static Page parsePage(String pageName) {
        JSONObject jsonPage = Settings.getPages();
        List<AppSettings> addons = new ArrayList<>();

        Page page = new Page();
        if (jsonPage == null)
            return page;
        try {
            if (jsonPage.has(pageName)) {

                page.setTitle(jsonPage.getJSONObject(pageName).getString("title"));
                page.setBackgroundColor(jsonPage.getJSONObject(pageName).getString("bgColor"));

                // The bottom bar's show flag and its items are read from the same object. A page
                // without bottom_bar hides it.
                if (jsonPage.getJSONObject(pageName).has("bottom_bar")) {
                    page.setShowBottomBar(jsonPage.getJSONObject(pageName).getJSONObject("bottom_bar").getBoolean("show"));
                    page.setBottomBar(parseBottomBar(jsonPage.getJSONObject(pageName).getJSONObject("bottom_bar")));
                } else {
                    page.setShowBottomBar(false);
                }

                // When the webpage is enabled, url and deeplink_enabled become required. A missing
                // one aborts the rest of the page through the outer catch.
                if (jsonPage.getJSONObject(pageName).has("webpage")) {
                    if (jsonPage.getJSONObject(pageName).getJSONObject("webpage").getBoolean("enabled")) {
                        page.setWebpageEnabled(true);
                        page.setWebpageUrl(jsonPage.getJSONObject(pageName).getJSONObject("webpage").getString("url"));
                        page.setDeeplinkEnabled(jsonPage.getJSONObject(pageName).getJSONObject("webpage").getBoolean("deeplink_enabled"));
                    } else {
                        page.setWebpageEnabled(false);
                    }
                }

                // show_toolbar is read only when show_drawer is present, and it is required in
                // that case.
                if (jsonPage.getJSONObject(pageName).has("show_drawer")) {
                    page.setShowDrawer(jsonPage.getJSONObject(pageName).getBoolean("show_drawer"));
                    page.setShowToolbar(jsonPage.getJSONObject(pageName).getBoolean("show_toolbar"));
                }

                // The fab object is stored only when its enabled flag is true. Otherwise the
                // page's fab is left unset.
                if (jsonPage.getJSONObject(pageName).has("fab")) {
                    if (jsonPage.getJSONObject(pageName).getJSONObject("fab").getBoolean("enabled")) {
                        page.setFab(jsonPage.getJSONObject(pageName).getJSONObject("fab"));
                    }
                }

                // The toolbar object is required, and its absence ends page parsing before any
                // addons are read.
                page.setToolbar(jsonPage.getJSONObject(pageName).getJSONObject("toolbar"));

                //parse add-ons

                JSONArray addonsJSONArray = jsonPage.getJSONObject(pageName).getJSONArray("addons");

                for (int i = 0; i < addonsJSONArray.length(); i++) {
                    try {
                        AppSettings addon = new AppSettings();
                        JSONObject addonJSONObject = addonsJSONArray.getJSONObject(i);

                        // Hidden addons and addons without a data array are dropped entirely
                        // rather than stored as disabled.
                        addon.setEnabled(addonJSONObject.getBoolean("show"));

                        if (addon.isEnabled()) {
                            if (addonJSONObject.has("data")) {
                                addon.setItems(addonJSONObject.getJSONArray("data"));

                                addon.setId(addonJSONObject.getInt("id"));

                                addon.setHeaderConfig(addonJSONObject.getJSONObject("title"));

                                addon.setName( addonJSONObject.getString("name"));

                                // The header config must itself contain showTitle. If it does not,
                                // this addon is skipped by the per-addon catch.
                                addon.setShowTitle( addon.getHeaderConfig().getBoolean("showTitle"));

                                addon.setConfig( addonJSONObject.getJSONObject("config"));


                                // The type string is mapped to an integer code. An unrecognised
                                // string reaches the add without any setType call, so that addon
                                // keeps whatever type AppSettings starts with.
                                String type = addonJSONObject.getString("type");
                                if (type.equals("slider")) {
                                    addon.setType( 1);
                                } else if (type.equals("grid")) {
                                    addon.setType( 2);
                                } else if (type.equals("recent")) {
                                    addon.setType( 4);
                                } else if (type.equals("categoryGrid")) {
                                    addon.setType( 6);
                                } else if (type.equals("smartBanner")) {
                                    addon.setType( 7);
                                } else if (type.equals("footerView")) {
                                    addon.setType( 8);
                                } else if (type.equals("space")) {
                                    addon.setType( 9);
                                } else if (type.equals("simpleList")) {
                                    addon.setType( 10);
                                } else if (type.equals("horizontalProductsList")) {
                                    addon.setType( 11);
                                } else if (type.equals("horizontalDynamicList")) {
                                    addon.setType( 12);
                                } else if (type.equals("header")) {
                                    addon.setType( 13);
                                } else if (type.equals("categoryTree")) {
                                    addon.setType( 15);
                                } else if (type.equals("html")) {
                                    addon.setType( 16);
                                } else if (type.equals("crumbview")) {
                                    addon.setType( 17);
                                }
                                addons.add(addon);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Sections are set only after the loop finishes. Each addon that failed inside it
                // is simply missing from the list.
                page.setSections(addons);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return page;
    }

    /**
     * The shared colours go into static BottomBar fields, while each item becomes its own
     * BottomBar. If config fails, no items are read. An item failure returns the items built
     * before it.
     */
    private static List<BottomBar> parseBottomBar(JSONObject obj) {
        List<BottomBar> bottomBar = new ArrayList<>();
        try {
            JSONObject jsonObject = obj.getJSONObject("config");
            BottomBar.bgColor = (jsonObject.getString("bg_color"));
            BottomBar.textColor = (jsonObject.getString("text_color"));
            BottomBar.tintColor = (jsonObject.getString("tint_color"));

            JSONArray menuArray = obj.getJSONArray("items");
            for (int i = 0; i < menuArray.length(); i++) {
                JSONObject item = menuArray.getJSONObject(i);
                BottomBar menuBottom = new BottomBar();
                menuBottom.setImage(item.getString("image"));
                menuBottom.setPageHandle(item.getString("page_handle"));
                menuBottom.setTitle(item.getString("title"));
                bottomBar.add(menuBottom);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bottomBar;
    }

    /**
     * Only JSONException is caught, so the first malformed entry ends the loop and the entries
     * parsed before it are returned.
     */
    public static List<Availability> parseAvailabilities(JSONObject obj) {
        List<Availability> availabilityList = new ArrayList<>();
        try {
            JSONArray jsonArray = obj.getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                Availability availability = new Availability();

                availability.setAvailable(object.getBoolean("available"));
                availability.setMessage(object.getString("message"));
                availabilityList.add(availability);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return availabilityList;
    }

    /**
     * Each message needs title, message, type and value. The first entry missing one stops
     * parsing, and the earlier messages are returned.
     */
    public static List<Message> parseMessages(JSONObject object) {
        List<Message> messages = new ArrayList<>();

        try {
            JSONArray jsonArray = object.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                Message message = new Message();
                JSONObject messageObj = jsonArray.getJSONObject(i);
                message.setTitle(messageObj.getString("title"));
                message.setMessage(messageObj.getString("message"));
                message.setType(messageObj.getString("type"));
                message.setValue(messageObj.getString("value"));
                messages.add(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return messages;
    }

    /**
     * hasFilter is read only when sort and filter is enabled; otherwise it is false. When it is
     * true, nothing more is parsed and FilterActivity.filterGroups keeps its old value. When it is
     * false, the groups built so far are published even if parsing failed partway, or an empty
     * list if it failed at once.
     */
    public static void parseFilters(JSONObject obj) {
        List<FilterGroup> filterGroups = new ArrayList<>();
        boolean hasFilter = false;
        try {
            if (Settings.sortFilterEnabled) {
                hasFilter = (obj.getBoolean("hasFilter"));
            } else {
                hasFilter = (false);
            }

            if (!hasFilter) {
                // A non-empty filters array takes precedence over facets. parseFilterGroups
                // publishes its own result, so this method returns without assigning.
                if (obj.has("filters") && obj.getJSONArray("filters").length() > 0) {
                    parseFilterGroups(obj);
                    return;
                }

                JSONObject facetsJSONObj = obj.getJSONObject("facets");

                for (int i = 0; i < facetsJSONObj.names().length(); i++) {

                    String alias = (facetsJSONObj.names().get(i).toString());
                    FilterGroup filterGroup;
                    List<FilterGroup.FilterValue> filterValues = new ArrayList<>();
                    // Price facet entries are objects. Each one's whole JSON text becomes the
                    // value name, and its count comes from its count key.
                    if (alias.equals("price")) {
                        filterGroup = new FilterGroup();
                        JSONArray json = facetsJSONObj.getJSONArray("price");
                        filterGroup.setTitle("price");
                        for (int j = 0; j < json.length(); j++) {
                            JSONObject values = json.getJSONObject(j);
                            FilterGroup.FilterValue filterValue = new FilterGroup.FilterValue();
                            filterValue.setName((values.toString()));
                            filterValue.setCount(values.getInt("count"));
                            filterValues.add(filterValue);

                        }
                    } else {
                        // Every other facet maps value names to counts, so {"color": {"red": 3,
                        // "blue": 1}} gives group "color" with red (3) and blue (1).
                        JSONObject object = facetsJSONObj.getJSONObject(alias);
                        filterGroup = new FilterGroup();
                        filterGroup.setTitle(alias);
                        JSONArray names = object.names();

                        for (int j = 0; j < names.length(); j++) {
                            String name = (names.get(j).toString());
                            FilterGroup.FilterValue filterValue = new FilterGroup.FilterValue();
                            filterValue.setName(name);
                            filterValue.setCount(object.getInt(name));
                            filterValues.add(filterValue);
                        }
                    }
                    // A facet with no values is not added as a group.
                    if (filterValues.size() > 0) {
                        filterGroup.setValues(filterValues);
                        filterGroups.add(filterGroup);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!hasFilter) {
            FilterActivity.filterGroups = (filterGroups);
        }
    }

    /**
     * Bad values and bad groups are skipped one at a time, and groups left with no values are
     * dropped. For example, a group of three values where one lacks alias keeps two.
     * FilterActivity.filterGroups is assigned on every call, as an empty list if the filters array
     * is missing.
     */
    public static void parseFilterGroups(JSONObject obj) {
        List<FilterGroup> filterGroups = new ArrayList<>();
        try {
            JSONArray filterGroupsJSONArray = obj.getJSONArray("filters");

            for (int i = 0; i < filterGroupsJSONArray.length(); i++) {

                try {
                    JSONObject filterGroupObj = (JSONObject) filterGroupsJSONArray.get(i);

                    List<FilterGroup.FilterValue> filterValues = new ArrayList<>();

                    FilterGroup filterGroup = new FilterGroup();
                    filterGroup.setTitle(filterGroupObj.getString("title"));
                    filterGroup.setAlias(filterGroupObj.getString("alias"));

                    JSONArray filterGroupValuesJSONArray = filterGroupObj.getJSONArray("values");
                    for (int j = 0; j < filterGroupValuesJSONArray.length(); j++) {
                        try {
                            JSONObject filterGroupValueObj = (JSONObject) filterGroupValuesJSONArray.get(j);
                            FilterGroup.FilterValue filterGroupValue = new FilterGroup.FilterValue();
                            filterGroupValue.setName(filterGroupValueObj.getString("name"));
                            filterGroupValue.setAlias(filterGroupValueObj.getString("alias"));
                            filterGroupValue.setCount(filterGroupValueObj.getInt("count"));
                            filterValues.add(filterGroupValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (filterValues.size() > 0) {
                        filterGroup.setValues(filterValues);
                        filterGroups.add(filterGroup);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        FilterActivity.filterGroups = (filterGroups);
    }

    /**
     * Builds a tree from a flat list. Only active categories that have every required key are
     * kept. Each one is indexed by its id, the list is sorted with Category's natural ordering,
     * and each category is attached to its parent. Settings.setCategories is not called if the
     * results array is missing.
     */
    public static void parseCategories(JSONObject object) {

        List<Category> categoriesList = new ArrayList<>();
        Map<String, Integer> catMap = new HashMap<>();
        Map<String, Category> categoryIdCategoryMap = new HashMap<>();
        List<Category> rootCategories = new ArrayList<>();
        try {
            JSONArray array = object.getJSONArray("results");

            int count = 0;
            for (int i = 0; i < array.length(); i++) {
                try {

                    JSONObject jsonObject = (JSONObject) array.get(i);
                    Category category = new Category();

                    category.setActive(jsonObject.getBoolean("isActive"));
                    if (category.isActive()) {
                        category.setParentId(jsonObject.getString("parentId"));
                        category.setAlias(jsonObject.getString("alias"));
                        category.setType(jsonObject.getString("type"));
                        category.setCategoryId(jsonObject.getString("categoryId"));
                        category.setValue(jsonObject.getString("value"));
                        category.setDescription(jsonObject.getString("description"));
                        category.setImage(jsonObject.getString("image"));
                        // HTML entities in the name are decoded, so "Tea &amp; Coffee" becomes
                        // "Tea & Coffee".
                        category.setName(Html.fromHtml(jsonObject.getString("name")).toString());
                        if (jsonObject.has("sort"))
                            category.setSort(jsonObject.getInt("sort"));

                        catMap.put(category.getCategoryId(), count);
                        // If two entries share a categoryId, the later one replaces the earlier in
                        // the map, and children attach to the later one.
                        categoryIdCategoryMap.put(category.getCategoryId(), category);
                        count++;
                        categoriesList.add(category);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    a_2.a(e);
                }

            }

            // Sorting happens before linking, so each parent receives its children in sorted
            // order, and the roots keep that order too.
            Collections.sort(categoriesList);

            for (Category category : categoriesList) {
                try {
                    // A parentId of "-1" marks a root. A category whose parent is inactive or
                    // missing is neither attached nor made a root, so it drops out of the tree
                    // along with its own children.
                    if (!category.getParentId().equals("-1")) {
                        if (categoryIdCategoryMap.containsKey(category.getParentId())) {
                            categoryIdCategoryMap.get(category.getParentId()).addChild(category);
                        }
                    } else {
                        rootCategories.add(category);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Settings.setCategories(rootCategories);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Each country needs name, code and a provinces array, which may be empty, and each province
     * needs name and code. The first failure stops all parsing, and the countries completed before
     * it are returned.
     */
    public static List<Country> parseCountries(JSONObject countriesObj) {
        List<Country> countriesList = new ArrayList<>();

        try {
            JSONArray countriesArr = countriesObj.getJSONArray("countries");

            for (int i = 0; i < countriesArr.length(); i++) {
                Country country = new Country();
                country.setName((countriesArr.getJSONObject(i).getString("name")));
                country.setCode((countriesArr.getJSONObject(i).getString("code")));
                JSONArray provincesArr = countriesArr.getJSONObject(i).getJSONArray("provinces");
                ArrayList<Country.Province> provinces = new ArrayList<>();
                for (int j = 0; j < provincesArr.length(); j++) {
                    String name = (provincesArr.getJSONObject(j).getString("name"));
                    String code = (provincesArr.getJSONObject(j).getString("code"));
                    provinces.add(new Country.Province(name, code));
                }
                country.setProvinces(provinces);
                countriesList.add(country);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return countriesList;
    }
}
