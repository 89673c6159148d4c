// Replacement for BaseRecyclerViewAdapterHelper's AbstractExpandableItem: a row holding sub-rows shown while expanded.
package com.chad.library.adapter.base.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements no IExpandable interface and has no level, unlike the library's class.
 */
public abstract class AbstractExpandableItem<T> {
    protected boolean expanded = false;
    protected List<T> subItems = new ArrayList<>();

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public List<T> getSubItems() {
        return subItems;
    }

    public void addSubItem(T subItem) {
        subItems.add(subItem);
    }
}
