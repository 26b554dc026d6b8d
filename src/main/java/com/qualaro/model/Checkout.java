/*
 * Carries either a checkout built from cart lines or an order read back from the store. The
 * checkout fields are public and are set directly or through setItems. The order fields go through
 * accessors. totalPrice is never computed from the products here; it holds whatever value the
 * caller sets.
 */
package com.qualaro.model;

import java.util.List;

/**
 * A checkout of the cart's products, or a placed order (ShopifyParser.parseOrders).
 */
public class Checkout {

    public String id;
    public String note;
    public String webUrl;
    /**
     * A float, so an amount such as 0.1 is stored approximately, and sums of many prices can drift
     * by small fractions.
     */
    public float totalPrice;
    public List<Product> products;
    public List<ShippingOption> shippingOptions;
    private Address shippingAddress;
    private String orderId;
    private String status;
    private String date;
    private String url;

    public void setItems(List<Product> products) { this.products = products; }

    public float getTotalPrice() { return totalPrice; }
    public void setTotalPrice(float totalPrice) { this.totalPrice = totalPrice; }

    public Address getShippingAddress() { return shippingAddress; }
    public void setShippingAddress(Address shippingAddress) { this.shippingAddress = shippingAddress; }

    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    // The order's status page
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
