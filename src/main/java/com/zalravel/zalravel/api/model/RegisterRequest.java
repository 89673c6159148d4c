/*
 * Collects registration data for register. Name, email and password come from the caller, while
 * platform is fixed to android, clientId is a literal, and language is read from LocaleUtils.
 * There are no setters, so every value is fixed once the object is built.
 */
package com.zalravel.zalravel.api.model;

import com.zalravel.zalravel.utils.LocaleUtils;

public class RegisterRequest {

    private String name;
    private String email;
    private String password;
    private String platform;
    private String clientId;
    private String language;

    public RegisterRequest(String name, String email, String password) {
        this.name = name;
        this.email = email;
        this.password = password;
        this.platform = "android";
        this.clientId = "YOUR_CLIENT_ID";
        // The language is captured once here, so a later locale change does not update an existing
        // request.
        this.language = LocaleUtils.getCurrentLanguage();
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getClientId() {
        return clientId;
    }

    public String getPlatform() {
        return platform;
    }

    public String getLanguageCode() {
        return language;
    }
}
