/*
 * Routes product parsing, share text and credential loading to per-platform code, chosen by
 * comparing the AppConfig.platform string. An unrecognised platform gets a null product, an empty
 * product list, empty share text, and no credential changes. saveStoreCredentials writes the
 * shared static fields of AppConfig that the platform parsers and requests read later.
 */
package com.qualaro.robin.parser;

import com.qualaro.model.AppConfig;
import com.qualaro.model.Product;
import com.qualaro.model.Settings;
import com.qualaro.robin.db.ActivityHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StoreProductParser {

    /**
     * Platform names are matched exactly and case-sensitively. A null platform throws
     * NullPointerException on the first equals call.
     */
    public static Product parseProduct(JSONObject data) {
        if (AppConfig.platform.equals("KartRocket")) return KartRocketParser.parseProduct(data);
        if (AppConfig.platform.equals("Shopify")) return ShopifyParser.parseProduct(data);
        if (AppConfig.platform.equals("WooCommerce")) return WooCommerceParser.parseProduct(data);
        if (AppConfig.platform.equals("Opencart")) return OpencartParser.parseProduct(data);
        if (AppConfig.platform.equals("StoreHippo")) return ProductParser.parseProductDetail(data);
        return null;
    }

    /**
     * helper is used only on the Shopify path. When Settings.sortFilterEnabled is set, filters are
     * parsed from the same data after the products, whatever the platform.
     */
    public static List<Product> parseProducts(JSONObject data, ActivityHelper helper, boolean fallback) {
        List<Product> products = new ArrayList<>();
        if (AppConfig.platform.equals("Shopify")) {
            products = ShopifyParser.parseProducts(data, helper);
        }
        else if (AppConfig.platform.equals("KartRocket")) {
            // As written, fallback true calls parseProducts and false calls parseProductsFallback.
            products = fallback
                    ? KartRocketParser.parseProducts(data)
                    : KartRocketParser.parseProductsFallback(data);
        }
        else if (AppConfig.platform.equals("WooCommerce")) {
            products = WooCommerceParser.parseProducts(data);
        }
        else if (AppConfig.platform.equals("Opencart")) {
            products = OpencartParser.parseProducts(data);
        }
        else if (AppConfig.platform.equals("StoreHippo")) {
            products = ProductParser.parseProductList(data);
        }

        if (Settings.sortFilterEnabled) {
            JsonParser.parseFilters(data);
        }
        return products;
    }

    /**
     * Only KartRocket and Shopify produce text; other platforms get "". An exception, such as a
     * null product, is caught and also leaves "".
     */
    public static String buildShareText(Product product) {
        String shareText = "";
        try {
            if (AppConfig.platform.equals("KartRocket")) {
                shareText = "Check out " + product.getTitle() + " on " + AppConfig.storeName + "! " + product.getUrl();
            }
            else if (AppConfig.platform.equals("Shopify")) {
                shareText = "Check out " + product.getTitle() + " on " + AppConfig.storeName + "! " + AppConfig.storeUrl + "/products/" + product.getHandle();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return shareText;
    }

    /**
     * getString throws when a key is missing, and the single catch stops at that point, so fields
     * assigned before the missing key keep their new values. For Shopify, a storefront access
     * token, when present, replaces the shopifyApiKey just read.
     */
    public static void saveStoreCredentials(JSONObject stateData) {
        try {
            if (AppConfig.platform.equals("KartRocket")) {
                AppConfig.kartrocketBaseUrl = stateData.getString("kartrocketStoreBaseUrl");
                AppConfig.kartrocketKey = stateData.getString("kartrocketStoreKey");
            }
            else if (AppConfig.platform.equals("Shopify")) {
                AppConfig.shopDomain = stateData.getString("shopifyDomain");
                AppConfig.shopifyChannelId = stateData.getString("shopifyChannelId");
                AppConfig.shopifyApiKey = stateData.getString("shopifyApiKey");
                if (stateData.has("shopify_storefront_accesstoken")) {
                    AppConfig.shopifyApiKey = stateData.getString("shopify_storefront_accesstoken");
                }
            }
            else if (AppConfig.platform.equals("WooCommerce")) {
                AppConfig.wcBaseUrl = stateData.getString("wc_base_url");
                AppConfig.wcConsumerKey = stateData.getString("wc_consumer_key");
                AppConfig.wcConsumerSecret = stateData.getString("wc_consumer_secret");
            }
            else if (AppConfig.platform.equals("Opencart")) {
                AppConfig.opencartUrl = stateData.getString("opencart_url");
                AppConfig.opencartKey = stateData.getString("opencart_key");
            }
            else if (AppConfig.platform.equals("StoreHippo")) {
                AppConfig.storehippoUrl = stateData.getString("storehippo_url");
                AppConfig.storehippoKey = stateData.getString("storehippo_key");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
