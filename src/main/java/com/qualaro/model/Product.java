/*
 * Holds one product as a store platform parser reads it. It also serves as a line of a cart,
 * wishlist or recently viewed list, so one type carries both catalogue details and a line
 * quantity. getSellPrice and getMrpPrice derive prices by choosing among price, specialPrice and
 * comparePrice. Some getters are aliases of a single field, such as getId and getProductId, or
 * getName and getTitle. The images, options and media lists are public and start empty.
 */
package com.qualaro.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A store product as the platform parsers read it, and as a cart, wishlist or recently viewed
 * line.
 */
public class Product {

    private String id;
    private String name;
    private String image;
    private String description;
    private String subtitle;
    private String vendor;
    private String handle;
    private String sku;
    private String model;
    private String points;
    private String reward;
    private String href;
    private String html;
    private String dispatchTime;
    private String shippingTime;
    private String selectedVariantTitle;
    private String variantId;
    private String specifications;
    /**
     * Starts empty, unlike most strings here, so it can be shown without a null check.
     */
    private String optionsText = "";
    private boolean available;
    private boolean hasVariants;
    private boolean hasOptions;
    /**
     * A boxed Integer starting at 1, so a new line counts one unit. setQuantity(null) is stored as
     * is, and unboxing that null to int throws NullPointerException.
     */
    private Integer quantity = 1;
    private int stockQuantity;
    private float price;
    private float specialPrice;
    private float comparePrice;
    private float rating;
    private int ratingCount;
    private int reviewCount;
    private List<Review> reviews;
    private List<Discount> discounts;
    /**
     * variants starts as an empty list, but reviews, discounts and attributeList start null. So
     * getVariants returns a list by default, while getReviews and getAttributes can return null.
     */
    private List<Variant> variants = new ArrayList<>();
    private List<ProductAttribute> attributeList;

    /**
     * These lists are public and start empty, so callers can add to them directly. setImages and
     * setOptions replace a whole list.
     */
    public List<ProductImage> images = new ArrayList<>();
    public List<ProductOption> options = new ArrayList<>();
    // Embedded web media shown in place of the images when Settings.webMediaEnabled
    public List<Media> mediaList = new ArrayList<>();
    // Custom attributes sent with a Shopify checkout line
    public JSONObject attributes;

    /**
     * The no-argument constructor leaves src and alt null; the one-argument constructor sets only
     * src.
     */
    public static class ProductImage {
        public String src;
        public String alt;

        public ProductImage() {
        }

        public ProductImage(String src) {
            this.src = src;
        }
    }

    public static class Media {
        public String embedHtml;
    }

    public String getId() { return id; }
    public String getProductId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }
    public String getTitle() { return name; }
    public void setName(String name) { this.name = name; }

    /**
     * Returns the single image field, which is separate from the images list; setting one never
     * changes the other.
     */
    public String getImageUrl() { return image; }
    public void setImage(String image) { this.image = image; }

    public List<ProductImage> getImages() { return images; }
    public void setImages(List<ProductImage> images) { this.images = images; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }

    public String getVendor() { return vendor; }
    public void setVendor(String vendor) { this.vendor = vendor; }

    public String getHandle() { return handle; }
    public void setHandle(String handle) { this.handle = handle; }

    public String getSku() { return sku; }
    public void setSku(String sku) { this.sku = sku; }

    public void setModel(String model) { this.model = model; }

    public void setPoints(String points) { this.points = points; }

    public void setReward(String reward) { this.reward = reward; }

    // The product's page on the store
    public String getUrl() { return href; }
    public void setHref(String href) { this.href = href; }

    // The HTML of an HTML cell shown among a grid's products
    public String getHtml() { return html; }
    public void setHtml(String html) { this.html = html; }

    public String getDispatchTime() { return dispatchTime; }
    public void setDispatchTime(String dispatchTime) { this.dispatchTime = dispatchTime; }

    public void setShippingTime(String shippingTime) { this.shippingTime = shippingTime; }

    public String getSelectedVariantTitle() { return selectedVariantTitle; }
    public void setSelectedVariantTitle(String selectedVariantTitle) { this.selectedVariantTitle = selectedVariantTitle; }

    public String getVariantId() { return variantId; }
    public void setVariantId(String variantId) { this.variantId = variantId; }

    public String getSpecifications() { return specifications; }

    public String getOptionsText() { return optionsText; }
    public void setOptionsText(String optionsText) { this.optionsText = optionsText; }

    public boolean isAvailable() { return available; }
    public void setAvailable(boolean available) { this.available = available; }

    public void setHasVariants(boolean hasVariants) { this.hasVariants = hasVariants; }

    public boolean hasOptions() { return hasOptions; }
    public void setHasOptions(boolean hasOptions) { this.hasOptions = hasOptions; }

    // How many of the product the cart line holds
    public Integer getQuantity() { return quantity; }
    public void setQuantity(Integer quantity) { this.quantity = quantity; }

    // How many the store has in stock
    public int getStockQuantity() { return stockQuantity; }
    /**
     * The store's stock, a primitive that defaults to 0. It is kept apart from the cart-line
     * quantity above.
     */
    public void setStockQuantity(int stockQuantity) { this.stockQuantity = stockQuantity; }

    /**
     * Selling-price rule below: the special price wins only when it is above 0 and below the
     * price. With a price of 100 and a special of 80, the product sells at 80. A special of 0 or
     * of 120 leaves it at 100.
     */
    public float getPrice() { return price; }
    // The selling price: a special price below the price (Opencart), else the price
    public float getSellPrice() { return specialPrice > 0 && specialPrice < price ? specialPrice : price; }
    public void setPrice(float price) { this.price = price; }

    // The price the product sells at after a special offer
    public float getSpecialPrice() { return specialPrice; }
    public void setSpecialPrice(float specialPrice) { this.specialPrice = specialPrice; }

    // The price before discount (retail price, MRP)
    public float getComparePrice() { return comparePrice; }
    // The price a line counts at before discount: the regular price under a special one, else the
    // compare price, else the selling price
    public float getMrpPrice() { return getSellPrice() < price ? price : comparePrice > 0 ? comparePrice : price; }
    /**
     * MRP rule above, traced. Price 100 with special 80 gives 100, and any compare price is
     * ignored. Price 100 with no special and compare 120 gives 120. Price 100 with compare 0 gives
     * 100.
     */
    public void setComparePrice(float comparePrice) { this.comparePrice = comparePrice; }

    public float getRating() { return rating; }
    public void setRating(float rating) { this.rating = rating; }

    public void setRatingCount(int ratingCount) { this.ratingCount = ratingCount; }

    public void setReviewCount(int reviewCount) { this.reviewCount = reviewCount; }

    public List<Review> getReviews() { return reviews; }
    public void setReviews(List<Review> reviews) { this.reviews = reviews; }

    public void setDiscounts(List<Discount> discounts) { this.discounts = discounts; }

    public List<Variant> getVariants() { return variants; }
    public void setVariants(List<Variant> variants) { this.variants = variants; }

    public void setOptions(List<ProductOption> options) { this.options = options; }

    /**
     * Returns attributeList, a separate field from the public attributes JSONObject despite the
     * similar name.
     */
    public List<ProductAttribute> getAttributes() { return attributeList; }
    public void setAttributes(List<ProductAttribute> attributeList) { this.attributeList = attributeList; }
}
