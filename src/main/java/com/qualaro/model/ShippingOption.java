package com.qualaro.model;

/**
 * A shipping rate offered for a checkout.
 */
public class ShippingOption {
    /**
     * Plain public fields with no defaults beyond null and 0.
     */
    public String handle;
    public String title;
    public float price;
}
