package com.qualaro.model;

/**
 * One value of a product option, with its own stock and price.
 */
public class OptionValue {

    private String value;
    private String image;
    private String optionValueId;
    private String productOptionValueId;
    /**
     * Held apart from price, which reads 0 until set.
     */
    private String pricePrefix;
    /**
     * Kept as the store's text. Any numeric comparison needs parsing, and parsing throws
     * NumberFormatException on non-numeric text.
     */
    private String quantity;
    private boolean available;
    private float price;
    private float comparePrice;

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }

    public void setImage(String image) { this.image = image; }

    public void setOptionValueId(String optionValueId) { this.optionValueId = optionValueId; }

    public void setProductOptionValueId(String productOptionValueId) { this.productOptionValueId = productOptionValueId; }

    public String getPricePrefix() { return pricePrefix; }
    public void setPricePrefix(String pricePrefix) { this.pricePrefix = pricePrefix; }

    // Stock of this value, as the store sends it
    public String getQuantity() { return quantity; }
    public void setQuantity(String quantity) { this.quantity = quantity; }

    public void setAvailable(boolean available) { this.available = available; }

    // The price change this value makes (Opencart), or the price of its variant (Shopify)
    public float getPrice() { return price; }
    public void setPrice(float price) { this.price = price; }

    public void setComparePrice(float comparePrice) { this.comparePrice = comparePrice; }
}
