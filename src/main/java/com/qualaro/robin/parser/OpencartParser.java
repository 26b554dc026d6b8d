/*
 * Turns store JSON responses into Product model objects. parseProduct builds one product with its
 * images, attributes, discounts and typed options from a "product" object. parseProducts builds a
 * list from a "products" array and skips out-of-stock entries when AppConfig.hideOutOfStock is
 * set. Each method wraps its parsing in a single try block, so a missing key or a bad number stops
 * work at that point. parseProduct then returns the partly filled product, or null if the failure
 * came before the product was created; parseProducts returns the products added so far.
 */
package com.qualaro.robin.parser;

import android.os.Build;
import android.text.Html;

import com.crashlytics.android.Crashlytics;
import com.qualaro.model.AppConfig;
import com.qualaro.model.Discount;
import com.qualaro.model.OptionValue;
import com.qualaro.model.Product;
import com.qualaro.model.ProductAttribute;
import com.qualaro.model.ProductOption;
import com.qualaro.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpencartParser {


	/**
	 * Parse the single product from the server JSON response.
	 * @param json response holding a "product" object
	 * @return the parsed product, or null when it has no id
	 */
	public static Product parseProduct(JSONObject json) {
		// Starts as null, so both the early return and any failure before the Product is created
		// give the caller null.
		Product product = null;
		try {
			JSONObject productJson = (JSONObject)json.get("product");
			// A JSON null and the literal string "null" are both treated as "no id"; either way
			// the method returns null without reading anything else.
			if (productJson.isNull("id")||productJson.getString("id").equals("null"))

				return  product;

			product = new Product();
			product.setId(productJson.getString("id"));
			// Html.fromHtml decodes entities and drops tags, so a name sent as "A &amp; B" is
			// stored as "A & B".
			product.setName(String.valueOf(Html.fromHtml((productJson.getString("name")))));
			product.setDescription(productJson.getString("description"));
			product.setModel(productJson.getString("model"));
			product.setSku(productJson.getString("sku"));
			product.setPrice(Float.valueOf(ViewUtils.parsePrice(productJson.getString("price"))));

			// The "special" field is either boolean false or a price string. If it is false, the
			// special price copies the regular price. If it is a price string, getBoolean throws
			// and the catch parses it as the special price. A failure inside the catch reaches the
			// outer handler and ends parsing.
			try {
				if(!productJson.getBoolean("special")){
					product.setSpecialPrice(Float.valueOf(ViewUtils.parsePrice(productJson.getString("price"))));
				}
			}catch (Exception e2){
				product.setSpecialPrice(Float.valueOf(ViewUtils.parsePrice(productJson.getString("special"))));
			}

			product.setImage(productJson.getString("image"));

			//Product images parsing
			JSONArray imageJsonArray = productJson.getJSONArray("images");
			List<Product.ProductImage> productImageList = new ArrayList<Product.ProductImage>();
			for (int i = 0; i < imageJsonArray.length(); i++) {
				String imageUrl = (imageJsonArray.get(i)).toString();
				Product.ProductImage productImage = new Product.ProductImage(imageUrl);
				productImageList.add(productImage);
			}
			product.setImages(productImageList);

			product.setVendor(productJson.getString("vendor"));
			product.setDescription(productJson.getString("description"));
			product.setPoints(productJson.getString("points"));
			product.setReward(productJson.getString("reward"));


			// The vendor string "null" is replaced with "-" so a readable placeholder is stored
			// instead.
			if(product.getVendor().equals("null")) {
				product.setVendor("-");
			}
			
			// Quantity arrives as a string; a non-numeric value throws here and ends parsing with
			// the product only partly filled.
			int quantity  = Integer.parseInt((productJson.getString("quantity")));
			
			if(quantity>0){
				product.setAvailable(true);
			}else{
				product.setAvailable(false);
			}
			
			product.setQuantity(quantity);


			//Product attributes parsing
			List<ProductAttribute> productAttributeList = new ArrayList<ProductAttribute>();
			// Attribute groups are flattened: every attribute from every group goes into one list,
			// and group boundaries are lost.
			JSONArray attributeJsonArray = productJson.getJSONArray("attribute_groups");
			for (int i = 0; i < attributeJsonArray.length(); i++) {
				JSONObject attrJsonObj = attributeJsonArray.getJSONObject(i);
				JSONArray attrArray = attrJsonObj.getJSONArray("attribute");
				for (int j = 0; j < attrArray.length(); j++) {
					ProductAttribute productAttr = new ProductAttribute();
					JSONObject attributeJson = (JSONObject)attrArray.get(j);
					// On API 24 and above the two-argument fromHtml with legacy mode is used;
					// older versions only have the one-argument form.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
						productAttr.setName(Html.fromHtml(attributeJson.getString("name"), Html.FROM_HTML_MODE_LEGACY).toString());
					} else {
						productAttr.setName(Html.fromHtml(attributeJson.getString("name")).toString());
					}

					if(attributeJson.getString("text")!=null) {

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
							productAttr.setText(Html.fromHtml(attributeJson.getString("text"), Html.FROM_HTML_MODE_LEGACY).toString());
						} else {
							productAttr.setText(Html.fromHtml(attributeJson.getString("text")).toString());
						}

					}else {
						productAttr.setText("");
					}



					productAttributeList.add(productAttr);
					// The same list instance is passed on every pass, so the product ends up
					// holding all attributes. If there are no attributes, setAttributes is never
					// called.
					product.setAttributes(productAttributeList);
				}
			}
			
			
			//Product discounts parsing
			List<Discount> discounts = new ArrayList<Discount>();
			// Each discount pairs a quantity with a price, parsed the same way as the product
			// price.
			JSONArray discountJsonArray = productJson.getJSONArray("discounts");
			for (int i = 0; i < discountJsonArray.length(); i++) {
				Discount  discount = new Discount();
				JSONObject discountJson = (JSONObject) discountJsonArray.get(i);
				discount.setQuantity(Integer.parseInt(discountJson.getString("quantity")));
				discount.setPrice(Float.valueOf(ViewUtils.parsePrice(discountJson.getString("price"))));
				discounts.add(discount);
			}
			
			product.setDiscounts(discounts);
			
			
			//Product options parsing
			List<ProductOption> productOptionList = new ArrayList<ProductOption>();
			JSONArray optionJsonArray = productJson.getJSONArray("options");
			for (int i = 0; i < optionJsonArray.length(); i++) {
				JSONObject optionJsonObj = optionJsonArray.getJSONObject(i);
				ProductOption option = new ProductOption();
				option.setName(optionJsonObj.getString("name"));
				option.setOptionId(optionJsonObj.getString("option_id"));
				option.setProductOptionId(optionJsonObj.getString("product_option_id"));
				// Maps the raw type to OptionType. For example, "radio" becomes GENERAL_PICKER,
				// "textarea" becomes TEXT_INPUT, and any unlisted type also falls back to
				// GENERAL_PICKER.
				String optionType = optionJsonObj.getString("type");
				if(optionType.equals("textarea")||optionType.equals("text")){
					option.setOptionType(ProductOption.OptionType.TEXT_INPUT);
				} else if(optionType.equals("select")||optionType.equals("radio")){
					option.setOptionType(ProductOption.OptionType.GENERAL_PICKER);
				} else if(optionType.equals("datetime")) {
					option.setOptionType(ProductOption.OptionType.DATE_TIME_PICKER);
				} else if(optionType.equals("checkbox")) {
					option.setOptionType(ProductOption.OptionType.CHECK_BOX);
				} else if(optionType.equals("date")) {
					option.setOptionType(ProductOption.OptionType.DATE);
				} else if(optionType.equals("image")) {
					option.setOptionType(ProductOption.OptionType.IMAGE);
				}else {
					option.setOptionType(ProductOption.OptionType.GENERAL_PICKER);
				}
				
				// Only the exact string "0" means optional; any other value, such as "1", marks
				// the option as required.
				boolean required = optionJsonObj.getString("required").equals("0")?false:true;
				option.setRequired(required);


				//Option child values parsing
				List<OptionValue> optionValueList = new ArrayList<OptionValue>();
				// Text, date and datetime options carry no "option_value" array.
				if((!(option.getOptionType() == ProductOption.OptionType.DATE))&&(!(option.getOptionType() == ProductOption.OptionType.DATE_TIME_PICKER))&&(!(option.getOptionType() == ProductOption.OptionType.TEXT_INPUT))) {
					// Reached for CHECK_BOX, IMAGE and GENERAL_PICKER options, which must have an
					// "option_value" array; if it is missing, the outer handler ends parsing.
					JSONArray optionValueJsonArray = optionJsonObj.getJSONArray("option_value");
					for (int j = 0; j < optionValueJsonArray.length(); j++) {
						JSONObject valueJsonObj = optionValueJsonArray.getJSONObject(j);
						OptionValue value = new OptionValue();
						value.setValue(String.valueOf(Html.fromHtml(valueJsonObj.getString("name"))));
						value.setImage(valueJsonObj.getString("image"));
						value.setOptionValueId(valueJsonObj.getString("option_value_id"));
						value.setProductOptionValueId(valueJsonObj.getString("product_option_value_id"));
						value.setPricePrefix(valueJsonObj.getString("price_prefix"));
						value.setQuantity(valueJsonObj.getString("quantity"));
						// The value is available only when its quantity string parses to more than
						// zero, so "0" or a negative number means unavailable.
						value.setAvailable(Integer.parseInt(value.getQuantity())>0 ? true : false);
						// If "price" is false, the value adds nothing and gets 0. If "price" is a
						// string, getBoolean throws, the option is flagged as priced, and "Rs." is
						// removed first, so "Rs.50" reaches parsePrice as "50".
						try {
							if(!valueJsonObj.getBoolean("price")){
								value.setPrice(0f);
							}
						}catch (Exception e){
							option.setHasPrice(true);
							value.setPrice(Float.valueOf(ViewUtils.parsePrice(valueJsonObj.getString("price").replace("Rs.", ""))));
						}
						optionValueList.add(value);
					}
					option.setValues(optionValueList);
				}

				productOptionList.add(option);
			}
			product.setOptions(productOptionList);
			// href is optional; without the key it is left unset.
			if(productJson.has("href")){
				product.setHref(productJson.getString("href"));
			}
		} catch (Exception e) {
			// Failures are printed and also reported to Crashlytics before the partial result is
			// returned.
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		return product;
	}
	
	/**
	 * Parse the product list from the server JSON response.
	 * @param json response holding a "products" array
	 * @return the parsed products
	 */
	public static ArrayList<Product> parseProducts(JSONObject json) {
		// Returned even after a failure, holding only the products parsed before the error.
		ArrayList<Product> listOfProducts = new ArrayList<Product>();
		JSONArray productsJsonArray;
		try {
			productsJsonArray = json.getJSONArray("products");
			for (int i = 0; i < productsJsonArray.length(); i++) {
				JSONObject productJson = productsJsonArray.getJSONObject(i);

				Product product = new Product();
				product.setId(productJson.getString("id"));
				product.setName(ViewUtils.toDisplayName(productJson.getString("name")));
				product.setSku(productJson.getString("sku"));
				product.setVendor(productJson.getString("vendor"));
				product.setImage(productJson.getString("image"));
				product.setHref("");
				// getInt accepts a JSON number or a numeric string; it drives both the stock
				// quantity and availability.
				product.setStockQuantity(productJson.getInt("quantity"));

				if(productJson.getInt("quantity")>0){
					product.setAvailable(true);
				}else{
					product.setAvailable(false);
				}

				// When hideOutOfStock is set, products with a quantity of 0 or less are skipped
				// entirely, and their price, options and images are never read.
				if (!AppConfig.hideOutOfStock || product.isAvailable()) {

                    product.setPrice(Float.valueOf(ViewUtils.parsePrice(productJson.getString("price"))));

                    // Special price has three outcomes: false copies the regular price, a price
                    // string is parsed, and if that parse fails the regular price is used. Unlike
                    // parseProduct, a bad special value does not abort parsing.
                    try {
                        if(!productJson.getBoolean("special")){
                            product.setSpecialPrice(Float.valueOf(ViewUtils.parsePrice(productJson.getString("price"))));
                        }
                    }catch (Exception e2){
                        try {
                            product.setSpecialPrice(Float.valueOf(ViewUtils.parsePrice(productJson.getString("special"))));
                        }catch (Exception e3){
                            product.setSpecialPrice(product.getPrice());
                        }

                    }


                    //Product options parsing
                    List<ProductOption> productOptionList = new ArrayList<ProductOption>();
                    JSONArray optionJsonArray = productJson.getJSONArray("options");
                    for (int j = 0; j < optionJsonArray.length(); j++) {
                        JSONObject optionJsonObj = optionJsonArray.getJSONObject(j);
                        ProductOption option = new ProductOption();
                        option.setName(optionJsonObj.getString("name"));
                        option.setOptionId(optionJsonObj.getString("option_id"));
                        option.setProductOptionId(optionJsonObj.getString("product_option_id"));
                        option.setType(optionJsonObj.getString("type"));
                        // Here only the exact string "1" marks an option as required, which is
                        // stricter than the "not 0" rule in parseProduct.
                        option.setRequired(optionJsonObj.getString("required").equals("1") ? true : false);

                        //Option child values parsing
                        List<OptionValue> optionValueList = new ArrayList<OptionValue>();
                        // Only "select" options are read. The raw type string is stored without
                        // mapping to OptionType.
                        if(option.getType().equals("select")){

                        JSONArray optionValueJsonArray = optionJsonObj.getJSONArray("option_value");

                        for (int k = 0; k < optionValueJsonArray.length(); k++) {
                            JSONObject valueJsonObj = optionValueJsonArray.getJSONObject(k);
                            OptionValue value = new OptionValue();
                            value.setValue(valueJsonObj.getString("name"));
                            value.setImage(valueJsonObj.getString("image"));
                            value.setOptionValueId(valueJsonObj.getString("option_value_id"));
                            value.setProductOptionValueId(valueJsonObj.getString("product_option_value_id"));

                            try {
                                if(!valueJsonObj.getBoolean("price")){
                                    // A value with price false takes the product's special price
                                    // here, not 0 as in parseProduct.
                                    value.setPrice(product.getSpecialPrice());
                                }
                            }catch (Exception e){
                                value.setPrice(Float.valueOf(ViewUtils.parsePrice(valueJsonObj.getString("price").replace("Rs.", ""))));
                            }

                            value.setQuantity(valueJsonObj.getString("quantity"));
                            value.setPricePrefix(valueJsonObj.getString("price_prefix"));
                            optionValueList.add(value);
                            }
                            option.setValues(optionValueList);
                            // Adding happens inside the "select" branch, so options of any other
                            // type never appear in the product's option list.
                            productOptionList.add(option);

                        }
                    }
                    product.setOptions(productOptionList);
                    JSONArray imageJsonArray = productJson.getJSONArray("images");
                    List<Product.ProductImage> productImageList = new ArrayList<Product.ProductImage>();
                    for (int q = 0; q < imageJsonArray.length(); q++) {
                        Product.ProductImage productImage = new Product.ProductImage(imageJsonArray.get(q).toString());
                        productImageList.add(productImage);
                    }
                    product.setImages(productImageList);
                    product.setDescription(productJson.getString("description"));
                    listOfProducts.add(product);
                }

			}
		} catch (Exception e) {
			// Errors here are only printed, not sent to Crashlytics.
			e.printStackTrace();
		}
		return listOfProducts;
	}
	
	
}
