/*
 * Turns WooCommerce product JSON into Product objects with prices, stock, images, picker options
 * and variants. parseProduct and parseProducts both hand each product object to parseProductJson,
 * which throws when a required field is missing. The public methods catch that: parseProduct
 * returns null, and parseProducts skips that entry. Each attribute becomes one general picker
 * option, and each embedded variation becomes a Variant whose title joins its chosen option
 * values. Products and variations both get prices and stock from readComparePrice and
 * readQuantity, so the same rules apply at both levels.
 */
package com.qualaro.robin.parser;

import com.qualaro.model.AppConfig;
import com.qualaro.model.OptionValue;
import com.qualaro.model.Product;
import com.qualaro.model.ProductOption;
import com.qualaro.model.Variant;
import com.qualaro.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WooCommerce REST products: {"product": {...}} for one, {"products": [...]} for a list. A product
 * has id, name, permalink, slug, sku, description, price, regular_price, sale_price, stock_status,
 * stock_quantity, images [{src}], attributes [{name, options}] and variations embedded as objects
 * (id, price, regular_price, stock_status, stock_quantity, attributes [{name, option}]).
 */
public class WooCommerceParser {

    /**
     * Returns null when "product" or its id is missing or anything in it fails to parse.
     */
    public static Product parseProduct(JSONObject json) {
        Product product = null;
        try {
            product = parseProductJson(json.getJSONObject("product"));
        } catch (Exception e) {
            e.printStackTrace();
            product = null;
        }
        return product;
    }

    /**
     * A product that fails to parse is skipped; out-of-stock products are left out when
     * AppConfig.hideOutOfStock is set.
     */
    public static ArrayList<Product> parseProducts(JSONObject json) {
        ArrayList<Product> products = new ArrayList<>();
        try {
            // A reply without a "products" array falls to the outer catch and yields an empty
            // list. The inner catch drops only the product that failed.
            JSONArray productsJson = json.getJSONArray("products");
            for (int i = 0; i < productsJson.length(); i++) {
                try {
                    Product product = parseProductJson(productsJson.getJSONObject(i));
                    if (!AppConfig.hideOutOfStock || product.isAvailable()) {
                        products.add(product);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return products;
    }

    private static Product parseProductJson(JSONObject productJson) throws Exception {
        Product product = new Product();
        // getString, not optString: a product without an id or name throws, and the caller drops
        // the whole product.
        product.setId(productJson.getString("id"));
        product.setName(ViewUtils.toDisplayName(productJson.getString("name")));
        product.setHref(productJson.optString("permalink", ""));
        product.setHandle(productJson.optString("slug", ""));
        product.setDescription(productJson.optString("description", ""));
        product.setSku(productJson.optString("sku", ""));
        product.setVendor("-");

        // price is required here; the compare price falls back to this value.
        float price = ViewUtils.parsePrice(productJson.getString("price"));
        product.setPrice(price);
        product.setComparePrice(readComparePrice(productJson, price));

        int quantity = readQuantity(productJson);
        product.setStockQuantity(quantity);
        product.setAvailable(quantity > 0);
        // The quantity to buy starts at 1, separate from the stock quantity set just above.
        product.setQuantity(1);

        List<Product.ProductImage> imageList = new ArrayList<>();
        JSONArray imagesJson = productJson.optJSONArray("images");
        if (imagesJson != null) {
            for (int i = 0; i < imagesJson.length(); i++) {
                // Only each image's src is kept; an image object without src throws and drops the
                // product.
                imageList.add(new Product.ProductImage(imagesJson.getJSONObject(i).getString("src")));
            }
        }
        product.setImages(imageList);
        product.setImage(imageList.size() > 0 ? imageList.get(0).src : "");

        List<ProductOption> options = new ArrayList<>();
        JSONArray attributesJson = productJson.optJSONArray("attributes");
        if (attributesJson != null) {
            for (int i = 0; i < attributesJson.length(); i++) {
                JSONObject attributeJson = attributesJson.getJSONObject(i);
                ProductOption option = new ProductOption();
                option.setName(attributeJson.getString("name"));
                option.setOptionType(ProductOption.OptionType.GENERAL_PICKER);
                option.setEnabled(true);
                option.setSelected(false);
                JSONArray valuesJson = attributeJson.getJSONArray("options");
                for (int j = 0; j < valuesJson.length(); j++) {
                    OptionValue value = new OptionValue();
                    value.setValue(valuesJson.getString(j));
                    // Every attribute value is offered as available; stock per combination is
                    // recorded only on the variants.
                    value.setAvailable(true);
                    option.addValue(value);
                }
                // An attribute with an empty options array still becomes an option, but without a
                // default value.
                if (option.getValues().size() > 0) {
                    option.setDefaultValue(option.getValues().get(0));
                }
                options.add(option);
            }
        }

        // A variation's title joins its attribute options, e.g. "Blue / L".
        List<Variant> variants = new ArrayList<>();
        JSONArray variationsJson = productJson.optJSONArray("variations");
        if (variationsJson != null) {
            for (int i = 0; i < variationsJson.length(); i++) {
                JSONObject variationJson = variationsJson.optJSONObject(i);
                // Entries that are not JSON objects are skipped rather than failing the whole
                // product.
                if (variationJson == null) continue;
                Variant variant = new Variant();
                variant.setId(variationJson.getString("id"));
                StringBuilder title = new StringBuilder();
                JSONArray chosen = variationJson.optJSONArray("attributes");
                for (int j = 0; chosen != null && j < chosen.length(); j++) {
                    if (title.length() > 0) title.append(" / ");
                    title.append(chosen.getJSONObject(j).getString("option"));
                }
                variant.setTitle(title.toString());
                float variantPrice = ViewUtils.parsePrice(variationJson.getString("price"));
                variant.setPrice(variantPrice);
                variant.setComparePrice(readComparePrice(variationJson, variantPrice));
                int variantQuantity = readQuantity(variationJson);
                variant.setInventoryQuantity(variantQuantity);
                variant.setAvailable(variantQuantity > 0);
                variants.add(variant);
            }
        }
        product.setOptions(options);
        product.setVariants(variants);
        product.setHasVariants(variants.size() > 0);
        // Unlike hasVariants, hasOptions follows the attribute list, so a product can have options
        // without any variants.
        product.setHasOptions(options.size() > 0);
        // The first variation's title is the initial selection, or an empty string when there are
        // none.
        product.setSelectedVariantTitle(variants.size() > 0 ? variants.get(0).getTitle() : "");
        return product;
    }

    // regular_price is the compare price; an empty one means the price itself.
    private static float readComparePrice(JSONObject json, float price) {
        String regular = json.optString("regular_price", "");
        // With price 19.99, a regular_price of "25.00" goes through ViewUtils.parsePrice as the
        // compare price. A missing or empty one returns 19.99 unchanged.
        return regular.length() > 0 ? ViewUtils.parsePrice(regular) : price;
    }

    // "outofstock" is 0; otherwise stock_quantity, or the default when stock is not managed (null).
    private static int readQuantity(JSONObject json) throws Exception {
        // A missing stock_status counts as instock. outofstock overrides any stock_quantity:
        // status outofstock with quantity 5 gives 0.
        if ("outofstock".equals(json.optString("stock_status", "instock"))) return 0;
        // Example: instock with stock_quantity null returns AppConfig.defaultStockQuantity.
        // onbackorder with stock_quantity 0 reaches the next line and returns 0, which leaves the
        // item unavailable.
        if (!json.has("stock_quantity") || json.isNull("stock_quantity")) return AppConfig.defaultStockQuantity;
        return json.getInt("stock_quantity");
    }
}
