/*
 * Plain data model for an account that can be parsed from JSON and also stored in the local
 * database. Gson maps capitalised JSON keys such as "Name" onto the fields, while AccountAdapter
 * in the same package reads and writes them through the getters, the setters and the
 * package-private id. The setters store values exactly as given, with no checks.
 */
package com.zalravel.zalravel.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class Account extends BaseModel {
    /**
     * Package-private so that AccountAdapter can assign the generated row key after an insert and
     * when loading from a cursor. It stays 0 until then, and the adapter treats 0 or less as not
     * yet saved.
     */
    @com.google.gson.annotations.SerializedName("_id")
    long id;

    @com.google.gson.annotations.SerializedName("Name")
    private String name;

    @com.google.gson.annotations.SerializedName("LastName")
    private String lastName;

    @com.google.gson.annotations.SerializedName("FullName")
    private String fullName;

    @com.google.gson.annotations.SerializedName("Email")
    private String email;

    @com.google.gson.annotations.SerializedName("PhoneNumber")
    private String phoneNumber;

    @com.google.gson.annotations.SerializedName("CellPhoneNumber")
    private String cellPhoneNumber;

    /**
     * Stored in the database as INTEGER 1 or 0 rather than as a boolean.
     */
    @com.google.gson.annotations.SerializedName("EnableSmsNotifications")
    private boolean enableSmsNotifications;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullname) {
        this.fullName = fullname;
    }


    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCellPhoneNumber() {
        return cellPhoneNumber;
    }

    public void setCellPhoneNumber(String cellPhoneNumber) {
        this.cellPhoneNumber = cellPhoneNumber;
    }

    public boolean isEnableSmsNotifications() { return enableSmsNotifications; }

    public void setEnableSmsNotifications(boolean enableSmsNotifications) {
        this.enableSmsNotifications = enableSmsNotifications;
    }
}
