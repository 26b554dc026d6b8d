/*
 * Holds one page of the app: display flags and a background colour, the bottom-bar items, web page
 * and deep-link settings, the floating button and toolbar JSON, and its list of sections. Every
 * field starts null or false. A page built without setters therefore reports no bottom bar, no
 * drawer and null sections.
 */
package com.qualaro.model;

import java.util.List;

import org.json.JSONObject;

/**
 * A page of the store app (JsonParser.parsePage): its sections and its bars.
 */
public class Page {

    private String title;
    private String backgroundColor;
    private boolean showBottomBar;
    /**
     * Only the item list belongs to this page; the bar's colours are BottomBar's static fields,
     * shared by every page.
     */
    private List<BottomBar> bottomBar;
    private boolean webpageEnabled;
    private String webpageUrl;
    private boolean deeplinkEnabled;
    private boolean showDrawer;
    private boolean showToolbar;
    private JSONObject fab;
    private JSONObject toolbar;
    /**
     * Each AppSettings entry is one section, and the list keeps the order in which the caller
     * supplied them.
     */
    private List<AppSettings> sections;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(String backgroundColor) { this.backgroundColor = backgroundColor; }

    public boolean isShowBottomBar() { return showBottomBar; }
    public void setShowBottomBar(boolean showBottomBar) { this.showBottomBar = showBottomBar; }

    public List<BottomBar> getBottomBar() { return bottomBar; }
    public void setBottomBar(List<BottomBar> bottomBar) { this.bottomBar = bottomBar; }

    public void setWebpageEnabled(boolean webpageEnabled) { this.webpageEnabled = webpageEnabled; }

    public void setWebpageUrl(String webpageUrl) { this.webpageUrl = webpageUrl; }

    public void setDeeplinkEnabled(boolean deeplinkEnabled) { this.deeplinkEnabled = deeplinkEnabled; }

    public boolean isShowDrawer() { return showDrawer; }
    public void setShowDrawer(boolean showDrawer) { this.showDrawer = showDrawer; }

    public void setShowToolbar(boolean showToolbar) { this.showToolbar = showToolbar; }

    public void setFab(JSONObject fab) { this.fab = fab; }

    public void setToolbar(JSONObject toolbar) { this.toolbar = toolbar; }

    public List<AppSettings> getSections() { return sections; }
    public void setSections(List<AppSettings> sections) { this.sections = sections; }
}
