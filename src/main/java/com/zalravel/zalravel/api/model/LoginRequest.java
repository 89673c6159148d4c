/*
 * Bundles login credentials with fixed client values for the password grant. The constructor
 * stores the caller's user name and password and sets the grant type, client id and client secret
 * itself. The serialized names match the form fields of authenticate. The client fields have
 * protected setters, so only subclasses or classes in this package can change them.
 */
package com.zalravel.zalravel.api.model;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {

    @SerializedName("username")
    protected String userName;

    @SerializedName("password")
    protected String password;

    @SerializedName("client_id")
    protected String clientId;

    @SerializedName("client_secret")
    protected String clientSecret;

    @SerializedName("grant_type")
    protected String grantType;

    /**
     * The grant type is always password, and the client id and secret are literals set here, so
     * every instance starts with the same three values.
     */
    public LoginRequest(String userName, String password){
        setUserName(userName);
        setPassword(password);
        setGrantType("password");
        setClientId("YOUR_CLIENT_ID");
        setClientSecret("YOUR_CLIENT_SECRET");
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getClientId() {
        return clientId;
    }

    protected void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    protected void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getGrantType() {
        return grantType;
    }

    protected void setGrantType(String grantType) {
        this.grantType = grantType;
    }
}
