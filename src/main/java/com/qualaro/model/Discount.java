package com.qualaro.model;

/**
 * A quantity discount: the unit price from a quantity on.
 */
public class Discount {

    /**
     * Quantity and price read 0 until they are set.
     */
    private int quantity;
    private float price;

    public void setQuantity(int quantity) { this.quantity = quantity; }

    public void setPrice(float price) { this.price = price; }
}
