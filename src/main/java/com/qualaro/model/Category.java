/*
 * Holds one node of a category tree: its own fields plus the child categories attached with
 * addChild. Ordering looks only at the sort value. Sorting a list with List.sort or
 * Collections.sort, which are stable, puts lower sort values first and keeps ties in their
 * existing order.
 */
package com.qualaro.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A store category; sorted by its sort value, it holds its child categories.
 */
public class Category implements Comparable<Category> {

    private String categoryId;
    private String parentId;
    private String name;
    private String alias;
    private String type;
    private String value;
    private String description;
    private String image;
    private boolean active;
    private int sort;
    /**
     * Starts as an empty list, so getChildren never returns null. getChildren hands out this live
     * list, so any change made through it changes this category.
     */
    private List<Category> children = new ArrayList<>();

    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }

    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public void setAlias(String alias) { this.alias = alias; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }

    public void setDescription(String description) { this.description = description; }

    public void setImage(String image) { this.image = image; }

    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }

    public void setSort(int sort) { this.sort = sort; }

    public List<Category> getChildren() { return children; }

    public void addChild(Category child) { children.add(child); }

    @Override
    public int compareTo(Category other) {
        // Integer.compare avoids the overflow that subtracting two ints can cause. For example,
        // sort 2 against 5 gives a negative result, so the first category comes earlier. Equal
        // sort values compare as 0.
        return Integer.compare(sort, other.sort);
    }
}
