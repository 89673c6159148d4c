/*
 * Holds an email address with a fixed client id for password recovery, matching the email and
 * clientId fields of recoverPassword. The setters are protected, so outside code supplies only the
 * email, through the constructor.
 */
package com.zalravel.zalravel.api.model;

public class RecoverPasswordRequest {

    protected String email;

    protected String clientId;


    public RecoverPasswordRequest(String email) {
        setEmail(email);
        setClientId("YOUR_CLIENT_ID");
    }

    public String getEmail() {
        return email;
    }

    protected void setEmail(String email) {
        this.email = email;
    }

    public String getClientId() {
        return clientId;
    }

    protected void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
