/*
 * Maps Account objects to and from the Account SQLite table for the database library. Writes go
 * through bindToInsertValues or bindToInsertStatement, which send the seven non-key columns in one
 * fixed order that must match getInsertStatementQuery and getCreationQuery; bindToContentValues
 * adds the id in front of them. Reads go through loadFromCursor, which looks up columns by name.
 * Both exists and getPrimaryConditionClause key on the id column defined in AccountProperties.
 */
package com.zalravel.zalravel.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class AccountAdapter extends ModelAdapter<Account> {
    public AccountAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    /**
     * Returns the enclosing {@link Class} that this adapter is in charge of.
     *
     * @return The table that this adapter writes to.
     */
    @Override
    public final Class<Account> getModelClass() {
        return Account.class;
    }

    /**
     * Updates the auto-incrementing primary key in the model if it has one.
     */
    @Override
    public final void updateAutoIncrement( Account model, Number id) {
        // Receives the key produced for a newly inserted row and narrows the Number to long, so
        // any numeric type passed in fits the field.
        model.id = id.longValue() ;
    }

    /**
     * Binds the values of the {@link Account} into the {@link ContentValues}. This does not bind the primary
     * key.
     */
    public final void bindToInsertValues( ContentValues values,  Account model) {
        // Each string column follows the same rule: a non-null value is put as text, and null is
        // written as an explicit SQL NULL. That way an update clears the column instead of leaving
        // the old value in place.
        if(model.getName() != null) {
            values.put(AccountProperties.nameProperty.getCursorKey(), model.getName());
        }
        else {
            values.putNull(AccountProperties.nameProperty.getCursorKey());
        }
        if(model.getLastName() != null) {
            values.put(AccountProperties.lastNameProperty.getCursorKey(), model.getLastName());
        }
        else {
            values.putNull(AccountProperties.lastNameProperty.getCursorKey());
        }
        if(model.getFullName() != null) {
            values.put(AccountProperties.fullNameProperty.getCursorKey(), model.getFullName());
        }
        else {
            values.putNull(AccountProperties.fullNameProperty.getCursorKey());
        }
        if(model.getEmail() != null) {
            values.put(AccountProperties.emailProperty.getCursorKey(), model.getEmail());
        }
        else {
            values.putNull(AccountProperties.emailProperty.getCursorKey());
        }
        if(model.getPhoneNumber() != null) {
            values.put(AccountProperties.phoneNumberProperty.getCursorKey(), model.getPhoneNumber());
        }
        else {
            values.putNull(AccountProperties.phoneNumberProperty.getCursorKey());
        }
        if(model.getCellPhoneNumber() != null) {
            values.put(AccountProperties.cellPhoneNumberProperty.getCursorKey(), model.getCellPhoneNumber());
        }
        else {
            values.putNull(AccountProperties.cellPhoneNumberProperty.getCursorKey());
        }
        // The boolean has no null case and is stored as 1 for true and 0 for false, matching the
        // INTEGER column and the == 1 test in loadFromCursor.
        values.put(AccountProperties.enableSmsNotificationsProperty.getCursorKey(), model.isEnableSmsNotifications() ? 1 : 0);
    }

    /**
     * Binds the values of the {@link Account} into the {@link ContentValues}, including the primary key.
     */
    @Override
    public final void bindToContentValues( ContentValues values,  Account model) {
        // The key goes in before the other columns, which are delegated to bindToInsertValues so
        // that both paths share one set of null rules.
        values.put(AccountProperties.idProperty.getCursorKey(), model.id );
        bindToInsertValues(values, model);
    }

    /**
     * Binds the insert values into the {@link DatabaseStatement}. This does not bind the primary key if it is an autoincrementing
     * long. Otherwise, it does.
     */
    @Override
    public final void bindToInsertStatement( DatabaseStatement statement,  Account model,
            int start) {
        // Index start + n lines up with the nth placeholder of getInsertStatementQuery: name is 1,
        // lastName is 2, and so on up to enableSmsNotifications at 7. For example, with start 0,
        // email binds to position 4. Reordering this code or the query without changing the other
        // shifts values into the wrong columns.
        if(model.getName() != null) {
            statement.bindString(start + 1, model.getName());
        }
        else {
            statement.bindNull(start + 1);
        }
        if(model.getLastName() != null){
            statement.bindString(start + 2, model.getLastName());
        }
        else {
            statement.bindNull(start + 2);
        }
        if(model.getFullName() != null) {
            statement.bindString(start + 3, model.getFullName());
        }
        else {
            statement.bindNull(start + 3);
        }
        if(model.getEmail() != null) {
            statement.bindString(start + 4, model.getEmail());
        }
        else {
            statement.bindNull(start + 4);
        }
        if(model.getPhoneNumber() != null) {
            statement.bindString(start + 5, model.getPhoneNumber());
        }
        else {
            statement.bindNull(start + 5);
        }
        if(model.getCellPhoneNumber() != null) {
            statement.bindString(start + 6, model.getCellPhoneNumber());
        }
        else {
            statement.bindNull(start + 6);
        }
        // Uses the same 1/0 encoding as bindToInsertValues.
        statement.bindLong(start + 7, model.isEnableSmsNotifications() ? 1 : 0);
    }

    /**
     * Converts the {@link Cursor} in to a {@link Account}.
     */
    @Override
    public final void loadFromCursor( Cursor cursor,  Account model) {
        // getColumnIndex returns -1 when the cursor lacks the column, so a partial projection
        // still loads. A missing or NULL id leaves the model at 0, which exists treats as unsaved.
        int columnIndexId = cursor.getColumnIndex("_id");
        if( columnIndexId != -1 && !cursor.isNull(columnIndexId)) {

            model.id = cursor.getLong(columnIndexId);
        } else {
            model.id = 0;
        }
        // Column names here are the table names from getCreationQuery, not the JSON keys on
        // Account. An absent or NULL column sets the field to null, overwriting whatever the model
        // held before.
        int columnIndexName = cursor.getColumnIndex("name");
        if( columnIndexName != -1 && !cursor.isNull(columnIndexName)) {

            model.setName(cursor.getString(columnIndexName));
        }
        else {
            model.setName(null);
        }
        int columnIndexLastName = cursor.getColumnIndex("lastName");
        if( columnIndexLastName != -1 && !cursor.isNull(columnIndexLastName)) {

            model.setLastName(cursor.getString(columnIndexLastName));
        }
        else {
            model.setLastName(null);
        }
        int columnIndexFullName = cursor.getColumnIndex("fullName");
        if( columnIndexFullName != -1 && !cursor.isNull(columnIndexFullName)) {

            model.setFullName(cursor.getString(columnIndexFullName));
        }
        else {
            model.setFullName(null);
        }
        int columnIndexEmail = cursor.getColumnIndex("email");
        if( columnIndexEmail != -1 && !cursor.isNull(columnIndexEmail)) {

            model.setEmail(cursor.getString(columnIndexEmail));
        }
        else {
            model.setEmail(null);
        }
        int columnIndexPhoneNumber = cursor.getColumnIndex("phoneNumber");
        if( columnIndexPhoneNumber != -1 && !cursor.isNull(columnIndexPhoneNumber)) {

            model.setPhoneNumber(cursor.getString(columnIndexPhoneNumber));
        }
        else {
            model.setPhoneNumber(null);
        }
        int columnIndexCellPhoneNumber = cursor.getColumnIndex("cellPhoneNumber");
        if( columnIndexCellPhoneNumber != -1 && !cursor.isNull(columnIndexCellPhoneNumber)) {

            model.setCellPhoneNumber(cursor.getString(columnIndexCellPhoneNumber));
        }
        else {
            model.setCellPhoneNumber(null);
        }
        int columnIndexEnableSmsNotifications = cursor.getColumnIndex("enableSmsNotifications");
        if( columnIndexEnableSmsNotifications != -1 && !cursor.isNull(columnIndexEnableSmsNotifications)) {
            // Only the exact value 1 reads as true. A 0, any other number, a NULL or a missing
            // column all give false; for example, a stored 2 loads as false.
            model.setEnableSmsNotifications(cursor.getInt(columnIndexEnableSmsNotifications) == 1);
        }
        else {
            model.setEnableSmsNotifications(false);
        }
    }

    /**
     * Determines existence of a model by its auto-increment ID and a count query.
     *
     * @return true if a row exists for this condition.
     */
    @Override
    public final boolean exists( Account model,  DatabaseWrapper wrapper) {
        // With an id of 0 or less, the && short-circuits and returns false without running a
        // query. Otherwise it counts the rows matching the id condition and reports true when that
        // count is above zero.
        return model.id > 0 && new Select(Method.count()).from(Account.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
    }

    /**
     * Returns the condition on the primary key, used mainly in UPDATE or DELETE statements and by
     * {@link #exists(Account, DatabaseWrapper)}.
     */
    @Override
    public final ConditionGroup getPrimaryConditionClause( Account model) {
        ConditionGroup clause = ConditionGroup.clause();
        // Only the id is compared, so two Accounts with the same id but different fields address
        // the same row.
        clause.and(AccountProperties.idProperty.eq(model.id));
        return clause;
    }

    /**
     * Creates a new instance of a {@link Account}
     */
    @Override
    public final Account newInstance() {
        return new Account();
    }

    /**
     * Returns the query that creates the table
     *
     * @return The create table query.
     */
    @Override
    public final String getCreationQuery() {
        // AUTOINCREMENT on _id makes SQLite assign a new key on insert that is never reused, which
        // is why the insert query and the insert bindings leave the id out.
        return  "CREATE TABLE IF NOT EXISTS `Account`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT,`name` TEXT,`lastName` TEXT,`fullName` TEXT,`email` TEXT,`phoneNumber` TEXT,`cellPhoneNumber` TEXT,`enableSmsNotifications` INTEGER" +
                ");";
    }

    /**
     * Returns the insert query statement for the {@link Account}
     */
    @Override
    public final String getInsertStatementQuery() {
        // Lists exactly the seven columns bound by bindToInsertStatement, in the same order, with
        // one placeholder for each.
        return "INSERT INTO `Account`(`name`,`lastName`,`fullName`,`email`,`phoneNumber`,`cellPhoneNumber`,`enableSmsNotifications`) VALUES (?,?,?,?,?,?,?)";
    }

    /**
     * Returns the name of the Table.
     *
     * @return The name of the table this refers to.
     */
    @Override
    public final String getTableName() {
        // Backticks quote the name so that it is used verbatim as an SQL identifier.
        return "`Account`";
    }
}
