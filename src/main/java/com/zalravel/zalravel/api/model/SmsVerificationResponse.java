/*
 * Gson target for sendSmsVerification, keeping the value found under the capitalized Code key.
 */
package com.zalravel.zalravel.api.model;

import com.google.gson.annotations.SerializedName;

public class SmsVerificationResponse {

    @SerializedName("Code")
    protected String code;

    public String getCode() {
        return code;
    }
}
