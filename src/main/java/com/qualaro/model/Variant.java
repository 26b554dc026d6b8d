/*
 * Holds one purchasable variant: its id and title, price and compare price, stock count,
 * availability, an image and a list of option value strings.
 */
package com.qualaro.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A purchasable variant of a product.
 */
public class Variant {

    private String id;
    private String title;
    /**
     * Price, compare price and inventory are boxed, so each can be null when unset, while
     * available is a primitive and defaults to false.
     */
    private Float price;
    private Float comparePrice;
    private Integer inventoryQuantity;
    private boolean available;
    /**
     * image and optionValues are public fields; optionValues starts empty and has no setter, so
     * callers add to the list directly.
     */
    public String image;
    public List<String> optionValues = new ArrayList<>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public Float getPrice() { return price; }
    public void setPrice(Float price) { this.price = price; }

    public Float getComparePrice() { return comparePrice; }
    public void setComparePrice(Float comparePrice) { this.comparePrice = comparePrice; }

    public Integer getInventoryQuantity() { return inventoryQuantity; }
    public void setInventoryQuantity(Integer inventoryQuantity) { this.inventoryQuantity = inventoryQuantity; }

    public boolean isAvailable() { return available; }
    public void setAvailable(boolean available) { this.available = available; }

    public void setImage(String image) { this.image = image; }
}
