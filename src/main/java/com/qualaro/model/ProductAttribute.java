package com.qualaro.model;

/**
 * A named product detail, e.g. Material: Brass.
 */
public class ProductAttribute {

    private String name;
    private String text;

    public void setName(String name) { this.name = name; }

    public void setText(String text) { this.text = text; }
}
