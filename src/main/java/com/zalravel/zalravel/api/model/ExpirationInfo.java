/*
 * Gson target for the buy reply, holding the date read from the ExpirationDate key.
 */
package com.zalravel.zalravel.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ExpirationInfo {
    @SerializedName("ExpirationDate")
    public Date expirationDate;
}
