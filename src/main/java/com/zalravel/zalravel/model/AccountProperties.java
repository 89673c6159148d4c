/*
 * Holds the column descriptors for the Account table, which AccountAdapter uses to name
 * ContentValues keys and to build the primary-key condition. Each property pairs Account.class
 * with the column name used in getCreationQuery.
 */
package com.zalravel.zalravel.model;

import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class AccountProperties {
    public static final com.raizlabs.android.dbflow.converter.BooleanConverter booleanConverter = new com.raizlabs.android.dbflow.converter.BooleanConverter() {};

    /**
     * A LongProperty so that eq can compare directly against the long id in
     * getPrimaryConditionClause.
     */
    public final static LongProperty idProperty = new LongProperty(Account.class, "_id");
    public final static Property<String> nameProperty = new Property<>(Account.class, "name");

    public final static Property<String> lastNameProperty = new Property<>(Account.class, "lastName");

    public final static Property<String> fullNameProperty = new Property<>(Account.class, "fullName");

    public final static Property<String> emailProperty = new Property<>(Account.class, "email");

    public final static Property<String> phoneNumberProperty = new Property<>(Account.class, "phoneNumber");

    public final static Property<String> cellPhoneNumberProperty = new Property<>(Account.class, "cellPhoneNumber");

    /**
     * Typed as Boolean, while the adapter stores the value as INTEGER 1 or 0.
     */
    public final static Property<Boolean> enableSmsNotificationsProperty = new Property<>(Account.class, "enableSmsNotifications");

}
