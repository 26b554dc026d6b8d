package com.qualaro.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One section (add-on) of a page: its type code, its items, its config and its header.
 */
public class AppSettings {

    private int id;
    // The section's name, its text in analytics and as the source of the screens it opens
    private String name = "";
    private int type;
    private boolean enabled;
    private JSONArray items;
    private JSONObject config;
    // The header JSON: name, showTitle, headerType, fontSize, fontType...
    private JSONObject headerConfig;
    private boolean showTitle;
    /**
     * Starts empty rather than null.
     */
    private String handle = "";

    public void setId(int id) { this.id = id; }

    public String getTitle() { return name; }
    public void setName(String name) { this.name = name; }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public JSONArray getItems() { return items; }
    public void setItems(JSONArray items) { this.items = items; }

    public JSONObject getConfig() { return config; }
    /**
     * Returns the same object as getConfig, so a change made through either is seen by both.
     */
    public JSONObject getLayoutConfig() { return config; }
    public void setConfig(JSONObject config) { this.config = config; }

    public JSONObject getHeaderConfig() { return headerConfig; }
    public void setHeaderConfig(JSONObject headerConfig) { this.headerConfig = headerConfig; }

    /**
     * Reports showTitle only. It does not check whether headerConfig is set.
     */
    public boolean hasHeader() { return showTitle; }
    public void setShowTitle(boolean showTitle) { this.showTitle = showTitle; }

    public String getHandle() { return handle; }
}
