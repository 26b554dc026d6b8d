/*
 * Holds one customer review: the writer's name, a title and text, a date kept as a plain string,
 * and a float rating.
 */
package com.qualaro.model;

/**
 * A customer's review of a product.
 */
public class Review {

    private String customerName;
    private String title;
    private String content;
    private String date;
    /**
     * A primitive float, so a review whose rating was never set reads back as 0.
     */
    private float rating;

    public String getCustomerName() { return customerName; }
    public void setCustomerName(String customerName) { this.customerName = customerName; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    public void setDate(String date) { this.date = date; }

    public float getRating() { return rating; }
    public void setRating(float rating) { this.rating = rating; }
}
