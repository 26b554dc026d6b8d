package com.qualaro.model;

/**
 * One item of a page's bottom bar; the bar's colours are shared by every page.
 */
public class BottomBar {

    /**
     * Static, so setting a colour for one page's bar changes it on every page. Each colour is null
     * until set.
     */
    public static String bgColor;
    public static String textColor;
    public static String tintColor;

    private String image;
    private String pageHandle;
    private String title;

    public void setImage(String image) { this.image = image; }

    public String getPageHandle() { return pageHandle; }
    public void setPageHandle(String pageHandle) { this.pageHandle = pageHandle; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
