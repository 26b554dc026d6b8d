/*
 * Pairs a section title with its products and a handle, all three set once by the constructor; no
 * method changes them afterwards.
 */
package com.qualaro.model;

import java.util.List;

/**
 * The products of one product-list section, under its title.
 */
public class ProductGroup {

    private String title;
    private List<Product> products;
    private String handle;

    public ProductGroup(String title, List<Product> products, String handle) {
        this.title = title;
        // Keeps the caller's list itself, so getProducts hands back that same list.
        this.products = products;
        this.handle = handle;
    }

    public String getTitle() { return title; }

    public List<Product> getProducts() { return products; }
}
