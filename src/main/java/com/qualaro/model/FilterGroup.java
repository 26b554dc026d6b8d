package com.qualaro.model;

import java.util.List;

/**
 * A filter of a product list (e.g. colour) with its values and their product counts.
 */
public class FilterGroup {

    private String title;
    private String alias;
    private List<FilterValue> values;

    public static class FilterValue {
        private String name;
        private String alias;
        private int count;

        public void setName(String name) { this.name = name; }

        public void setAlias(String alias) { this.alias = alias; }

        public void setCount(int count) { this.count = count; }
    }

    public void setTitle(String title) { this.title = title; }

    public void setAlias(String alias) { this.alias = alias; }

    public void setValues(List<FilterValue> values) { this.values = values; }
}
