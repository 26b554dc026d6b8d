/*
 * Turns the JSON replies of a product API into Product models. parseProductDetail reads one
 * product from the "product" object, and parseProductList reads every entry of the "products"
 * array; both call parseOption for each option. Image paths in both replies are prefixed with the
 * reply's optional fileBaseUrl, which is an empty prefix when the key is absent. Prices go through
 * ViewUtils.parsePrice, and a missing or unparsable compare price falls back to the price. A stock
 * count above zero marks a product available.
 */
package com.qualaro.robin.parser;

import android.text.Html;

import com.crashlytics.android.Crashlytics;
import com.qualaro.model.AppConfig;
import com.qualaro.model.OptionValue;
import com.qualaro.model.Product;
import com.qualaro.model.ProductOption;
import com.qualaro.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductParser {
    /**
     * Returns null when the product's id is JSON null or the literal string "null". Otherwise it
     * returns the Product built so far. An exception partway through, such as a missing "sku" or
     * "options", therefore yields a partly filled product rather than null, after the error is
     * printed and reported to Crashlytics.
     */
    public static Product parseProductDetail(JSONObject jsonObject) {
        ArrayList<Product> productList = new ArrayList<>();
        Product product = null;
        try {
            String fileBaseUrl = "";
            if (jsonObject.has("fileBaseUrl"))
                fileBaseUrl = jsonObject.getString("fileBaseUrl");

            // A missing "product" key throws here, before product is assigned, so the caller gets
            // null.
            JSONObject productObj = (JSONObject) jsonObject.get("product");
            if (productObj.isNull("_id") || productObj.getString("_id").equals("null")) {
                return null;
            }


            product = new Product();
            product.setId(productObj.getString("_id"));
            // Html.fromHtml turns markup and entities in the name into plain display text, while
            // the description below is stored as the raw string.
            product.setName(String.valueOf(Html.fromHtml(productObj.getString("name"))));

            product.setDescription(productObj.getString("description"));
            product.setSubtitle("");
            product.setSku(productObj.getString("sku"));
            product.setPrice(Float.valueOf(ViewUtils.parsePrice(productObj.getString("price"))));

            // The compare price has its own try, so a missing or unparsable "compare_price" makes
            // it equal the price instead of aborting the whole product.
            try {
                product.setComparePrice(Float.valueOf(ViewUtils.parsePrice(productObj.getString("compare_price"))));
            } catch (Exception e) {
                e.printStackTrace();
                product.setComparePrice(product.getPrice());
            }
            JSONArray imagesArray = productObj.getJSONArray("images");
            List<Product.ProductImage> imageList = new ArrayList<>();
            for (int k = 0; k < imagesArray.length(); k++) {
                JSONObject imageObj = imagesArray.getJSONObject(k);
                // Each image path is appended to fileBaseUrl as it stands, with no separator
                // added; for example, base "B/" and image "a.jpg" give "B/a.jpg".
                imageList.add(new Product.ProductImage(fileBaseUrl + imageObj.getString("image").toString()));
            }

            product.setImages(imageList);
            // The first image becomes the main image; with no images the main image is the empty
            // string.
            if (product.getImages().size() > 0) {
                product.setImage(product.getImages().get(0).src);
            } else {
                product.setImage("");
            }
            product.setImages(imageList);

            if(productObj.has("seller"))
                product.setVendor(productObj.getString("seller"));

            // An empty seller is shown as "-".
            if(product.getVendor().equals("")){
                product.setVendor("-");
            }

            // inventory_quantity is read as a string and parsed with Integer.parseInt, so a
            // non-numeric value throws into the outer catch.
            int inventory_quantity = 0;
            if(productObj.has("inventory_quantity"))
                inventory_quantity = Integer.parseInt(productObj.getString("inventory_quantity"));
            // Unmanaged inventory ("none") replaces the parsed count with
            // AppConfig.defaultStockQuantity, so availability then depends only on that setting.
            // The "inventory_management" key is required here; if it is absent, getString throws.
            if(productObj.getString("inventory_management").equals("none"))
                inventory_quantity = AppConfig.defaultStockQuantity;


            // Only a count above zero is available; zero or a negative count marks the product
            // unavailable.
            if (inventory_quantity > 0) {
                product.setAvailable(true);

            } else {
                product.setAvailable(false);
            }
            product.setStockQuantity(inventory_quantity);
            List<ProductOption> productOptions = new ArrayList<>();
            JSONArray optionsArray = productObj.getJSONArray("options");
            for (int j = 0; j < optionsArray.length(); j++) {
                // Each option object goes through parseOption; a malformed option throws out of
                // the loop into the outer catch, leaving options and href unset.
                productOptions.add(parseOption(optionsArray.getJSONObject(j)));
            }
            product.setOptions(productOptions);

            if (productObj.has("href"))
                product.setHref(productObj.getString("href"));
            else
                product.setHref("");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return product;
    }

    /** An option of the product reply: its name and the values to pick from. */
    private static ProductOption parseOption(JSONObject optionJson) throws JSONException {
        ProductOption option = new ProductOption();
        option.setName(optionJson.getString("name"));
        // Every option becomes a general picker.
        option.setOptionType(ProductOption.OptionType.GENERAL_PICKER);
        JSONArray valuesJson = optionJson.getJSONArray("values");
        for (int i = 0; i < valuesJson.length(); i++) {
            OptionValue value = new OptionValue();
            value.setValue(valuesJson.getString(i));
            // Every value is marked available, because this reply has no per-value stock.
            value.setAvailable(true);
            option.addValue(value);
        }
        return option;
    }

    /**
     * Parses the "products" array, keeping only products that pass the out-of-stock filter. One
     * try wraps the whole loop, so the first product that fails to parse ends it, and the products
     * parsed before it are returned. A missing "products" key returns an empty list.
     */
    public static ArrayList<Product> parseProductList(JSONObject jsonObject) {
        ArrayList<Product> list = new ArrayList<Product>();
        try {
            String fileBaseUrl = "";
            if (jsonObject.has("fileBaseUrl"))
                fileBaseUrl = jsonObject.getString("fileBaseUrl");
            JSONArray jsonArray = jsonObject.getJSONArray("products");
            JSONObject productJson;
            for (int i = 0; i < jsonArray.length(); i++) {
                productJson = jsonArray.getJSONObject(i);
                Product product = new Product();
                product.setId(productJson.getString("_id"));
                // List names go through ViewUtils.toDisplayName, not Html.fromHtml as in the
                // detail parser.
                product.setName(ViewUtils.toDisplayName(productJson.getString("name")));
                product.setSku(productJson.getString("sku"));
                product.setHandle(productJson.getString("alias"));

                if(productJson.has("seller"))
                    product.setVendor(productJson.getString("seller"));

                product.setHref("");
                if (productJson.has("inventory_quantity")) {
                    // Here the count is read with getInt, and there is no "none" management
                    // override. A missing count therefore means zero stock and an unavailable
                    // product.
                    product.setStockQuantity(productJson.getInt("inventory_quantity"));
                } else {
                    product.setStockQuantity(0);
                }

                if (product.getStockQuantity() > 0) {
                    product.setAvailable(true);
                } else {
                    product.setAvailable(false);
                }
                    // With AppConfig.hideOutOfStock set, unavailable products are dropped before
                    // their price, options and images are read; with it unset, every parsed
                    // product is kept.
                    if (!AppConfig.hideOutOfStock || product.isAvailable()) {
                        product.setPrice(Float.valueOf(ViewUtils.parsePrice(productJson.getString("price"))));
                        try {
                            product.setComparePrice(Float.valueOf(ViewUtils.parsePrice(productJson.getString("compare_price"))));
                        } catch (Exception e) {
                            e.printStackTrace();
                            product.setComparePrice(product.getPrice());
                        }
                        List<ProductOption> productOptions = new ArrayList<ProductOption>();
                        JSONArray optionsArray = productJson.getJSONArray("options");
                        for (int k = 0; k < optionsArray.length(); k++) {
                            productOptions.add(parseOption(optionsArray.getJSONObject(k)));
                        }
                        product.setOptions(productOptions);

                        JSONArray imagesArray = productJson.getJSONArray("images");
                        List<Product.ProductImage> imageList = new ArrayList<Product.ProductImage>();
                        for (int j = 0; j < imagesArray.length(); j++) {
                            JSONObject imageObj = imagesArray.getJSONObject(j);
                            imageList.add(new Product.ProductImage(fileBaseUrl + imageObj.getString("image").toString()));
                        }
                        product.setImages(imageList);
                        if (product.getImages().size() > 0) {
                            product.setImage(product.getImages().get(0).src);
                        } else {
                            product.setImage("");
                        }
                        product.setDescription(productJson.getString("description"));
                        list.add(product);
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
