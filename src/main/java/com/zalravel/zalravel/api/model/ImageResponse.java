/*
 * Gson target for uploadAndSetImage, keeping only the imageUrl returned by the server.
 */
package com.zalravel.zalravel.api.model;

import com.google.gson.annotations.SerializedName;

public class ImageResponse {

    @SerializedName("imageUrl")
    protected String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
