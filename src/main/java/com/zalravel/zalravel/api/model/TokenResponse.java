/*
 * Gson target for authenticate, holding the access token, its type, the lifetime from expires_in
 * and the user name. expiresIn is a boxed Integer, so it is null when the key is absent.
 */
package com.zalravel.zalravel.api.model;

import com.google.gson.annotations.SerializedName;

public class TokenResponse {

    @SerializedName("access_token")
    protected String accessToken;

    @SerializedName("token_type")
    protected String tokenType;

    @SerializedName("expires_in")
    protected Integer expiresIn;

    @SerializedName("userName")
    protected String userName;

    public String getAccessToken() {
        return accessToken;
    }

    public Integer getExpiresIn() {
        return expiresIn;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getUserName() {
        return userName;
    }
}
