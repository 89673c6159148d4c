/*
 * Gson target for each element of the getProducts list, keeping only the Id.
 */
package com.zalravel.zalravel.api.model;

import com.google.gson.annotations.SerializedName;

public class Product {
    @SerializedName("Id")
    String id;

    public String getId() {
        return id;
    }
}
