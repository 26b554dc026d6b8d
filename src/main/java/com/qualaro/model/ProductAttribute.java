package com.qualaro.model;

/**
 * A named product detail, e.g. Material: Brass.
 */
public class ProductAttribute {

    private String name;
    /**
     * The detail's value, e.g. Brass under the name Material.
     */
    private String text;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
}
