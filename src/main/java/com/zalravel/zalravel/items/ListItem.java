/*
 * Holds one row of an expandable list whose children are ProductItem entries. Both constructors
 * fill the public fields directly, and getItemType reports type 0 for every instance.
 */
package com.zalravel.zalravel.items;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zalravel.zalravel.utils.billing.ProductItem;

import java.util.Date;

public class ListItem extends AbstractExpandableItem<ProductItem> implements MultiItemEntity {
    public int id;
    public String name;
    public String description;
    public String subtitle;
    public Date date;
    public boolean enabled;

    public ListItem(int id, String name, Date date, String subtitle){
        this.id = id;
        this.subtitle = subtitle;
        this.name = name;
        this.date = date;
        enabled = true;
    }

    /**
     * enabled is not assigned here, so it stays false, unlike the four-argument constructor, which
     * sets it to true.
     */
    public ListItem(int id, String name, String description){
        this.id = id;
        this.name = name;
        this.description = description;
    }

    @Override
    public int getItemType() {
        return 0;
    }

}
