// Replacement for BaseRecyclerViewAdapterHelper's MultiItemEntity: an adapter row that tells its view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
