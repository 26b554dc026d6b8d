package com.qualaro.model;

import org.json.JSONObject;

/**
 * One tappable cell of a home section (slider, grid, banner, list) or a deep-link mapping: its
 * type and value say what it opens.
 */
public class CellItem {

    private String name = "";
    private String type = "";
    private String value = "";
    private String imageUrl = "";
    private String title = "";
    private String path = "";
    /**
     * 0 until set. A width divided by it would be infinite, so callers check it before use.
     */
    private double aspectRatio;
    private JSONObject config;

    public CellItem() {
    }

    /**
     * A cell from its JSON config; a missing key reads as empty.
     */
    public CellItem(JSONObject json) {
        // Only name, type, value and imageUrl come from the JSON, each "" when the key is missing.
        // Title and path stay "", aspectRatio stays 0 and config stays null.
        name = json.optString("name");
        type = json.optString("type");
        value = json.optString("value");
        imageUrl = json.optString("imageUrl");
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }

    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }

    public double getAspectRatio() { return aspectRatio; }
    public void setAspectRatio(double aspectRatio) { this.aspectRatio = aspectRatio; }

    public void setConfig(JSONObject config) { this.config = config; }
}
