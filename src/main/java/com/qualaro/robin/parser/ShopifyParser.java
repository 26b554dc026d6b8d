/*
 * Converts Shopify-style JSON into app models. parseProduct builds one detailed Product,
 * parseProducts builds a filtered product list, and parseOrders builds Checkout entries. Product
 * parsing reads variants first, deriving each variant's stock and availability from its inventory
 * fields, then reads options, then images. A product whose single variant has a default title is
 * then turned into a plain product without variants. A product's price, compare price and SKU come
 * from its first variant. Settings and AppConfig flags shape the result: preselecting an available
 * variant, keeping a lone Title option, and hiding out-of-stock products.
 */
package com.qualaro.robin.parser;

import android.text.Html;
import android.util.Log;

import com.qualaro.model.AppConfig;
import com.qualaro.model.Checkout;
import com.qualaro.model.OptionValue;
import com.qualaro.model.Product;
import com.qualaro.model.ProductOption;
import com.qualaro.model.Settings;
import com.qualaro.model.Variant;
import com.qualaro.robin.db.ActivityHelper;
import com.qualaro.robin.db.CartDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopifyParser {

    /**
     * Returns null when any step outside the per-variant and per-image guards throws, including a
     * missing "product" key or an empty variants array. A variant that fails to parse is skipped
     * on its own, so the product can hold fewer variants than the reply lists.
     */
    public static Product parseProduct(JSONObject response) {
        Product product = null;
        try {
            JSONObject productData = response.getJSONObject("product");
            product = new Product();

            List<ProductOption> productOptions = new ArrayList<>();
            Variant variantSelected = null;
            List<Variant> variantsList = new ArrayList<>();
            product.setName(productData.getString("title"));
            // A JSON null image gives an empty main image.
            product.setImage(productData.isNull("image") ? "" : productData.getJSONObject("image").getString("src"));
            product.setDescription(productData.getString("body_html"));
            product.setVendor(productData.getString("vendor"));
            product.setId(productData.getString("id"));
            // The product starts available; only the single default-variant case below replaces
            // this with that variant's availability.
            product.setAvailable(true);
            product.setHandle(productData.getString("handle"));

            JSONArray arrvariants = productData.getJSONArray("variants");

            for (int j = 0; j < arrvariants.length(); j++) {
                try {
                    JSONObject myvariant = arrvariants.getJSONObject(j);
                    Variant variant = new Variant();
                    try {
                        // The id is read as a long first and, when that fails, as the raw string;
                        // either way it is stored as a string.
                        variant.setId(myvariant.getLong("id") + "");
                    } catch (Exception e) {
                        variant.setId(myvariant.getString("id"));
                    }


                    variant.setTitle(myvariant.getString("title"));
                    variant.setPrice(Float.valueOf(myvariant.getString("price")));
                    if (!myvariant.isNull("compare_at_price")) {
                        variant.setComparePrice(Float.valueOf(myvariant.getString("compare_at_price")));
                    } else{
                        variant.setComparePrice(variant.getPrice());
                    }
                     /*
                      * check for Inventory management and inventory quantity
					 * availibilty
					 */
                    if (myvariant.getString("inventory_management").equals("shopify")) {
                        // A variant whose inventory is tracked ("shopify") with policy "continue"
                        // can be sold past zero, so it gets AppConfig.defaultStockQuantity instead
                        // of its count. Any other policy uses the real count; for example, policy
                        // "deny" with quantity "0" gives 0 and an unavailable variant.
                        if (myvariant.getString("inventory_policy").equals("continue")) {
                            variant.setInventoryQuantity(AppConfig.defaultStockQuantity);
                        } else {
                            variant.setInventoryQuantity(Integer.valueOf(myvariant.getString("inventory_quantity")));
                        }
                    } else {
                        // Untracked inventory is treated as in stock with the default quantity.
                        variant.setInventoryQuantity(AppConfig.defaultStockQuantity);
                    }

                    if (variant.getInventoryQuantity() > 0) {
                        variant.setAvailable(true);
                        // preselect the first available variant when enabled
                        if (variantSelected == null && Settings.preselectAvailableVariant) {
                            variantSelected = variant;
                        }
                    } else {
                        variant.setAvailable(false);
                    }

                    variantsList.add(variant);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            product.setVariants(variantsList);
            if (variantsList.size() > 0) {
                // The selected title starts as the first parsed variant's title, whether or not
                // that variant is available.
                product.setSelectedVariantTitle(variantsList.get(0).getTitle());
            } else {
                product.setSelectedVariantTitle("");
            }
            // The detail view starts with a quantity of one.
            product.setQuantity(1);

            JSONArray arroptions = productData.getJSONArray("options");

            for (int i = 0; i < arroptions.length(); i++) {


                ProductOption productOption = new ProductOption();
                JSONObject myoption = arroptions.getJSONObject(i);
                productOption.setName(myoption.getString("name"));
                if(myoption.has("custom_option"))
                    productOption.setCustomOption(myoption.getBoolean("custom_option"));
                productOption.setOptionType(ProductOption.OptionType.GENERAL_PICKER);
                productOption.setEnabled(true);
                productOption.setSelected(false);
                productOptions.add(productOption);

                // Each value is checked against the preselected variant: when that variant's
                // optionValues contains the value, it becomes the option's selected value. Each
                // option can thus get the value belonging to that variant.
                for (int j = 0; j < myoption.getJSONArray("values").length(); j++) {
                    OptionValue value = new OptionValue();
                    value.setValue(myoption.getJSONArray("values").get(j).toString());

                    productOption.addValue(value);

                    if (variantSelected != null) {
                        if (variantSelected.optionValues.contains(value.getValue())) {
                            productOption.setSelectedValue(value);
                        }
                    }
                }
                // The first listed value is the default, even when a different value was selected
                // above.
                if (productOption.getValues().size() > 0) {
                    productOption.setDefaultValue(productOption.getValues().get(0));
                }


            }
            try {
                // Values are linked to variants only when the product has exactly one option,
                // matching a variant title to a value by exact equality. For example, option Size
                // with values S and M and a variant titled "M" with zero stock marks value M
                // unavailable with quantity "0" and copies that variant's prices.
                if (productOptions.size() == 1) {
                    // index advances in step with the for-each over the same values list, so
                    // get(index) is always the current value.
                    int index = 0;
                    for (OptionValue value : productOptions.get(0).getValues()) {

                        for (Variant variant : variantsList) {
                            try {
                                if (variant.getTitle().equals(value.getValue())) {
                                    productOptions.get(0).getValues().get(index).setAvailable(variant.isAvailable());
                                    productOptions.get(0).getValues().get(index).setQuantity(variant.getInventoryQuantity().toString());
                                    // variant.image is still unset here; the image loop below
                                    // gives the value its variant's image.
                                    productOptions.get(0).getValues().get(index).setImage(variant.image);
                                    productOptions.get(0).getValues().get(index).setPrice(variant.getPrice());
                                    productOptions.get(0).getValues().get(index).setComparePrice(variant.getComparePrice());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("exception", e.getMessage());
                            }
                        }
                        index++;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            product.setOptions(productOptions);
            // Images are read after options so each image can reach the variants it lists and, for
            // single-option products, the matching option values.
            JSONArray arrimages = productData.getJSONArray("images");

            List<Product.ProductImage> imageList = new ArrayList<>();
            for (int k = 0; k < arrimages.length(); k++) {
                JSONObject myimage = arrimages.getJSONObject(k);
                Product.ProductImage productImage = new Product.ProductImage();
                productImage.src = myimage.getString("src");

                // alt stays unset when the key is absent and becomes the empty string when it is
                // JSON null.
                try {
                    if (myimage.has("alt")) {
                        if (myimage.isNull("alt")) productImage.alt = "";
                        else productImage.alt = myimage.getString("alt");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                imageList.add(productImage);

                // variant_ids is turned into its JSON text, and each variant id is then searched
                // for as a substring of that text.
                String variant_ids = myimage.getJSONArray("variant_ids").toString();


                for (Variant v : variantsList) {
                    if (variant_ids.contains(v.getId())) {
                        v.setImage(myimage.getString("src"));
                        if (productOptions.size() == 1) {
                            for (OptionValue value : productOptions.get(0).getValues()) {
                                // A value takes the image of the variant with the same title; a
                                // later image listing the same variant overwrites the earlier one.
                                if (v.getTitle().equals(value.getValue())) value.setImage(v.image);
                            }
                        }
                    }
                }
            }


            product.images = imageList;
            // The check uses the raw variants array, so a variant skipped for a parse error still
            // counts toward having variants.
            if (arrvariants.length() > 0) {
                product.setHasVariants(true);
            }


            //For single variant product
            if (product.getVariants().size() == 1) {
                // A single variant titled "Default Title" or "Default" stands for a product
                // without real variants. Its id, stock and availability move onto the product, and
                // the product's variant list is emptied.
                if (product.getVariants().get(0).getTitle().equals("Default Title") || product.getVariants().get(0).getTitle().equals("Default")) {
                    product.setVariantId(product.getVariants().get(0).getId());
                    product.setSelectedVariantTitle("");
                    product.setStockQuantity(product.getVariants().get(0).getInventoryQuantity());
                    product.setAvailable(product.getVariants().get(0).isAvailable());
                    product.setVariants(new ArrayList<Variant>());
                    // With Settings.keepSingleTitleOption, only options named Title (in any case)
                    // with exactly one value are removed and the rest remain; otherwise all
                    // options are cleared.
                    if (Settings.keepSingleTitleOption) {
                        // The loop walks a copy so that removing from product.options does not
                        // disturb the iteration.
                        List<ProductOption> productOptions_new = new ArrayList<>(product.options);
                        for (ProductOption option : productOptions_new) {
                            if (option.getName().equalsIgnoreCase("Title")) {


                                if(option.getValues().size()==1)
                                    product.options.remove(productOptions_new.indexOf(option));
                            }
                        }
                    } else {
                        product.setOptions(new ArrayList<ProductOption>());
                    }

                }
            }
            // Price and compare price come from the local variantsList, which still holds the
            // variant after the single-variant case emptied the product's list. With no parsed
            // variants, get(0) throws and the whole result becomes null.
            product.setPrice(variantsList.get(0).getPrice());
            product.setComparePrice(variantsList.get(0).getComparePrice());
            // The SKU is read from the first variant object in the reply.
            product.setSku(arrvariants.getJSONObject(0).getString("sku"));

            // The dispatch time is optional and stays unset when absent.
            if (productData.has("dispatchTime")) {
                product.setDispatchTime(productData.getString("dispatchTime"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            product = null;
        }

        return product;
    }


    /**
     * Builds one Checkout per entry of "orders"; the first entry that fails ends the loop, and the
     * orders parsed before it are returned.
     */
    public static List<Checkout> parseOrders(JSONObject response){
        List<Checkout> checkouts = new ArrayList<>();
        try {
            JSONArray orders =response.getJSONArray("orders");
            JSONObject jsonObject;
            for(int i=0;i<orders.length();i++){
                jsonObject = orders.getJSONObject(i);
                Checkout checkout = new Checkout();
                checkout.setOrderId(jsonObject.getString("order_id"));
                checkout.setTotalPrice(Float.valueOf(jsonObject.getString("total_price")));
                // Only the part before the first "T" is kept, which is the date portion of an
                // ISO-8601 timestamp.
                checkout.setDate(jsonObject.getString("created_at").split("T")[0]);
                checkout.setStatus(jsonObject.getString("financial_status"));
                checkout.setUrl(jsonObject.getString("order_status_url"));
                checkouts.add(checkout);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return checkouts;
    }
    /**
     * Each product has its own try, so a product that fails is skipped while the rest are still
     * parsed; a missing "products" array returns an empty list. Products are also skipped when
     * unpublished, when no variant has stock, or when a single non-default variant is unavailable.
     * When helper is non-null, each product's quantity is filled from CartDao.getCartQuantity.
     */
    public static List<Product> parseProducts(JSONObject response,ActivityHelper helper) {
        List<Product> products = new ArrayList<>();

        try {
            JSONArray productsArray = response.getJSONArray("products");

            Product product = null;

            for (int i = 0; i < productsArray.length(); i++) {
                try {
                    product = new Product();
                    List<ProductOption> productOptions = new ArrayList<>();
                    JSONObject data = (JSONObject) productsArray.get(i);

                    // A present but null published_at marks an unpublished product and skips it; a
                    // missing key does not.
                    if (data.has("published_at")&& data.isNull("published_at")) {
                        continue;
                    }
                    // Product title
                    product.setName(String.valueOf(Html.fromHtml(data.getString("title"))));

                    // Product Images
                    try {
                        // A missing image gives an empty main image, and so does a non-object
                        // value such as JSON null, through the JSONException.
                        if (data.has("image")) {
                            product.setImage(data.getJSONObject("image").getString("src"));
                        } else {
                            product.setImage("");
                        }
                    } catch (JSONException e) {
                        product.setImage("");
                    }
                    product.setDescription(data.getString("body_html"));
                    product.setVendor(data.getString("vendor"));
                    product.setId(data.getString("id"));
                    // The product starts unavailable and becomes available as soon as any parsed
                    // variant has stock above zero.
                    product.setAvailable(false);
                    product.setHandle(data.getString("handle"));
                    JSONArray jsonArrayVariant = data.getJSONArray("variants");
                    List<Variant> variantsList = new ArrayList<>();
                    // Parsing variants
                    List<String> soldOutTitles = new ArrayList<>();
                    for (int j = 0; j < jsonArrayVariant.length(); j++) {

                        try {
                            JSONObject myvariant = jsonArrayVariant.getJSONObject(j);
                            Variant variant = new Variant();
                            // Unlike parseProduct, the id is taken directly as a string.
                            variant.setId(myvariant.getString("id"));
                            variant.setTitle(myvariant.getString("title"));
                            variant.setPrice(Float.valueOf(myvariant.getString("price")));
                            if (!myvariant.isNull("compare_at_price")) {
                                variant.setComparePrice(Float.valueOf(myvariant.getString("compare_at_price")));
                            } else {
                                variant.setComparePrice(variant.getPrice());
                            }

                             /*
                              * check for Inventory management and inventory quantity
							 * availibilty
							 */
                            if (myvariant.getString("inventory_management").equals("shopify")) {
                                if (myvariant.getString("inventory_policy").equals("continue")) {
                                    variant.setInventoryQuantity(AppConfig.defaultStockQuantity);
                                } else {
                                    variant.setInventoryQuantity(Integer.valueOf(myvariant.getString("inventory_quantity")));
                                }
                            } else {
                                variant.setInventoryQuantity(AppConfig.defaultStockQuantity);
                            }

                            if (variant.getInventoryQuantity() > 0) {
                                variant.setAvailable(true);
                                product.setAvailable(true);
                            } else {
                                variant.setAvailable(false);
                                // Titles of sold-out variants are collected so the matching option
                                // values can be hidden below.
                                soldOutTitles.add(variant.getTitle());
                            }

                            variantsList.add(variant);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // skip sold out products
                    if (product.isAvailable()) {
                        product.setVariants(variantsList);
                    }else{
                        continue;
                    }

                    if (helper != null) {
                        // variantsList is not empty here, because the product could only become
                        // available through a parsed variant. Its first title is set before
                        // CartDao.getCartQuantity reads the product.
                        product.setSelectedVariantTitle(variantsList.get(0).getTitle());
                        Integer cartQuantity = CartDao.getCartQuantity(product, helper);
                        product.setQuantity(cartQuantity);
                    }
                    //parsing product options
                    JSONArray arrOptions = data.getJSONArray("options");
                    for (int l = 0; l < arrOptions.length(); l++) {

                        ProductOption productOption = new ProductOption();
                        JSONObject myOptions = arrOptions.getJSONObject(l);
                        productOption.setName(myOptions.getString("name"));
                        productOption.setEnabled(true);
                        productOption.setSelected(false);
                        productOptions.add(productOption);

                        for (int m = 0; m < myOptions.getJSONArray("values").length(); m++) {
                            OptionValue value = new OptionValue();
                            value.setValue(myOptions.getJSONArray("values").get(m).toString());
                            // A value is dropped only when it equals a sold-out variant's whole
                            // title; for example, variant "M" with zero stock removes value M from
                            // a Size option.
                            if (!soldOutTitles.contains(value.getValue())) {
                                productOption.addValue(value);
                            }
                        }
                        // The first remaining value becomes the default; an option whose values
                        // were all removed gets no default.
                        if (productOption.getValues().size() > 0) {
                            productOption.setDefaultValue(productOption.getValues().get(0));
                        }
                    }
                    product.setOptions(productOptions);

                    JSONArray arrImages = data.getJSONArray("images");

                    List<Product.ProductImage> imageList = new ArrayList<>();
                    for (int k = 0; k < arrImages.length(); k++) {
                        JSONObject myimage = arrImages.getJSONObject(k);
                        Product.ProductImage productImage = new Product.ProductImage();
                        productImage.src = myimage.getString("src");
                        imageList.add(productImage);
                    }


                    product.images = imageList;
                    if (jsonArrayVariant.length() > 0) {
                        product.setHasVariants(true);
                    }
                    //a single variant titled "Default Title" is a single variant product
                    if (product.getVariants().size() == 1) {
                        // Only the exact title "Default Title" triggers this here, and all options
                        // are cleared without consulting keepSingleTitleOption.
                        if (product.getVariants().get(0).getTitle().equals("Default Title")) {
                            product.setVariantId(product.getVariants().get(0).getId());
                            product.setSelectedVariantTitle("");
                            product.setStockQuantity(product.getVariants().get(0).getInventoryQuantity());
                            product.setAvailable(product.getVariants().get(0).isAvailable());
                            product.setVariants(new ArrayList<Variant>());
                            product.setOptions(new ArrayList<ProductOption>());
                        } else {
                            if (!product.getVariants().get(0).isAvailable()) {
                                continue;
                            }
                        }
                    }
                    // Price, compare price and SKU are read again from the first variant object in
                    // the reply, with a null compare_at_price falling back to the price.
                    product.setPrice(Float.parseFloat(jsonArrayVariant.getJSONObject(0).getString("price")));
                    if (jsonArrayVariant.getJSONObject(0).isNull("compare_at_price")) {
                        product.setComparePrice(Float.parseFloat(jsonArrayVariant.getJSONObject(0).getString("price")));
                    } else {
                        product.setComparePrice(Float.parseFloat(jsonArrayVariant.getJSONObject(0).getString("compare_at_price")));
                    }
                    product.setSku(jsonArrayVariant.getJSONObject(0).getString("sku"));

                    if(!AppConfig.hideOutOfStock||product.isAvailable())
                        products.add(product);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return products;

    }
}
