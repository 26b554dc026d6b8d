/*
 * Holds one filter of a product list: its title and alias, and its values, each value with a name,
 * an alias and a count of matching products.
 */
package com.qualaro.model;

import java.util.List;

/**
 * A filter of a product list (e.g. colour) with its values and their product counts.
 */
public class FilterGroup {

    private String title;
    private String alias;
    /**
     * Unlike Category's children, this list stays null until setValues runs, so getValues can
     * return null.
     */
    private List<FilterValue> values;

    /**
     * This is a static nested class, so a FilterValue can be created on its own without a
     * FilterGroup instance.
     */
    public static class FilterValue {
        private String name;
        private String alias;
        private int count;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }

        public String getAlias() { return alias; }
        public void setAlias(String alias) { this.alias = alias; }

        public int getCount() { return count; }
        public void setCount(int count) { this.count = count; }
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getAlias() { return alias; }
    public void setAlias(String alias) { this.alias = alias; }

    public List<FilterValue> getValues() { return values; }
    public void setValues(List<FilterValue> values) { this.values = values; }
}
