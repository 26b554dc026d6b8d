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
 * KartRocket products: {"product": {...}} for one, {"products": [...]} for a list. A product has
 * id, name, url, description, sku, brand, images (URL strings), price, mrp, selling_price,
 * quantity and variants (option: {option id: value id}, title, sku, price/selling_price, mrp, quantity).
 */
public class KartRocketParser {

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
     * Full products with variants; a product that fails to parse is skipped, and out-of-stock
     * products are left out when AppConfig.hideOutOfStock is set.
     */
    public static ArrayList<Product> parseProducts(JSONObject json) {
        ArrayList<Product> products = new ArrayList<>();
        try {
            JSONArray productsJson = json.getJSONArray("products");
            for (int i = 0; i < productsJson.length(); i++) {
                try {
                    Product product = parseProductJson(productsJson.getJSONObject(i));
                    // parseProductJson throws rather than returning null, so product is never null
                    // here.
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

    /**
     * The lean reading of the same list: id, name, url, one image, prices and quantity only;
     * variants are not read.
     */
    public static ArrayList<Product> parseProductsFallback(JSONObject json) {
        ArrayList<Product> products = new ArrayList<>();
        try {
            JSONArray productsJson = json.getJSONArray("products");
            for (int i = 0; i < productsJson.length(); i++) {
                try {
                    JSONObject productJson = productsJson.getJSONObject(i);
                    Product product = new Product();
                    product.setId(productJson.getString("id"));
                    product.setName(ViewUtils.toDisplayName(productJson.getString("name")));
                    // A missing url leaves the href empty, not null.
                    product.setHref(productJson.optString("url", ""));
                    String image = productJson.optString("image", "");
                    JSONArray images = productJson.optJSONArray("images");
                    // A non-empty "image" wins. The first "images" entry is used only when "image"
                    // is missing or empty.
                    if (image.length() == 0 && images != null && images.length() > 0) {
                        image = images.getString(0);
                    }
                    product.setImage(image);
                    readPrices(productJson, product);
                    readStock(productJson, product);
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
        product.setId(productJson.getString("id"));
        product.setName(ViewUtils.toDisplayName(productJson.getString("name")));
        product.setHref(productJson.optString("url", ""));
        product.setDescription(productJson.optString("description", ""));
        product.setSku(productJson.optString("sku", ""));
        // A missing brand shows as "-".
        product.setVendor(productJson.optString("brand", "-"));

        List<Product.ProductImage> imageList = new ArrayList<>();
        JSONArray imagesJson = productJson.optJSONArray("images");
        if (imagesJson != null) {
            for (int i = 0; i < imagesJson.length(); i++) {
                imageList.add(new Product.ProductImage(imagesJson.getString(i)));
            }
        }
        product.setImages(imageList);
        // This is the reverse of the lean reading: the first "images" entry wins, and "image" is
        // only the fallback.
        product.setImage(imageList.size() > 0 ? imageList.get(0).src : productJson.optString("image", ""));

        readPrices(productJson, product);
        readStock(productJson, product);
        // The quantity is fixed at 1. It is kept apart from the stock quantity that readStock
        // stores.
        product.setQuantity(1);

        // Each variant becomes a value of one picker option, so a variant is chosen by its title.
        List<Variant> variants = new ArrayList<>();
        List<ProductOption> options = new ArrayList<>();
        JSONArray variantsJson = productJson.optJSONArray("variants");
        if (variantsJson != null && variantsJson.length() > 0) {
            ProductOption option = new ProductOption();
            option.setName("Variant");
            option.setOptionType(ProductOption.OptionType.GENERAL_PICKER);
            option.setEnabled(true);
            option.setSelected(false);
            for (int i = 0; i < variantsJson.length(); i++) {
                JSONObject variantJson = variantsJson.getJSONObject(i);
                Variant variant = new Variant();
                // The checkout sends a line's variant as its "option id":"value id" pairs, inside "option":{...}.
                String pairs = variantJson.getJSONObject("option").toString();
                // Example: "option":{"12":"45"} prints as {"12":"45"}, and dropping the outer
                // braces leaves "12":"45". Several pairs stay comma-separated.
                variant.setId(pairs.substring(1, pairs.length() - 1));
                variant.setTitle(variantJson.getString("title"));
                // A variant with neither selling_price nor price throws, and the whole product
                // fails with it.
                float price = ViewUtils.parsePrice(variantJson.has("selling_price")
                        ? variantJson.getString("selling_price") : variantJson.getString("price"));
                variant.setPrice(price);
                variant.setComparePrice(variantJson.has("mrp") ? ViewUtils.parsePrice(variantJson.getString("mrp")) : price);
                // A missing quantity means the default stock; zero or less marks the variant
                // unavailable.
                int quantity = variantJson.has("quantity") ? variantJson.getInt("quantity") : AppConfig.defaultStockQuantity;
                variant.setInventoryQuantity(quantity);
                variant.setAvailable(quantity > 0);
                variants.add(variant);

                OptionValue value = new OptionValue();
                value.setValue(variant.getTitle());
                value.setAvailable(variant.isAvailable());
                option.addValue(value);
            }
            // The values list holds at least one entry here, so the first variant becomes the
            // default, matching the selected title set below.
            option.setDefaultValue(option.getValues().get(0));
            options.add(option);
        }
        product.setVariants(variants);
        product.setOptions(options);
        product.setHasVariants(variants.size() > 0);
        // The variant picker is the only option, so hasOptions follows hasVariants.
        product.setHasOptions(variants.size() > 0);
        product.setSelectedVariantTitle(variants.size() > 0 ? variants.get(0).getTitle() : "");
        return product;
    }

    // The price shown is selling_price (else price); mrp is the compare price (else the price).
    private static void readPrices(JSONObject productJson, Product product) throws Exception {
        // Missing both selling_price and price throws. parseProduct then returns null, and either
        // list drops the product.
        float price = ViewUtils.parsePrice(productJson.has("selling_price")
                ? productJson.getString("selling_price") : productJson.getString("price"));
        product.setPrice(price);
        product.setComparePrice(productJson.has("mrp") ? ViewUtils.parsePrice(productJson.getString("mrp")) : price);
    }

    // Without a quantity the product counts as in stock with the default quantity.
    private static void readStock(JSONObject productJson, Product product) throws Exception {
        int quantity = productJson.has("quantity") ? productJson.getInt("quantity") : AppConfig.defaultStockQuantity;
        product.setStockQuantity(quantity);
        // Zero or a negative quantity marks the product unavailable, and the hideOutOfStock filter
        // relies on that.
        product.setAvailable(quantity > 0);
    }
}
