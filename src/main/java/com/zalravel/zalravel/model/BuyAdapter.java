package com.zalravel.zalravel.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Database adapter for the {@link DeviceOrder} model stored in the `Buy` table.
 * It reads / writes rows, builds queries and creates this table.
 */
public final class BuyAdapter extends ModelAdapter<DeviceOrder> {

    /**
     * Creates the adapter.
     *
     * @param databaseDefinition The database passed on to the base adapter.
     */
    public BuyAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        // The holder is not passed on; only the database definition reaches the base adapter.
        super(databaseDefinition);
    }

    @Override
    public final Class<DeviceOrder> getModelClass() {
        return DeviceOrder.class;
    }

    /**
     * Used to update a property on the underlying {@link DeviceOrder} when an {@link Number}
     * is returned after inserting.
     *
     * @param model   The model to update.
     * @param autoincrementValue The autoincrement value that is loaded from the database's insert.
     */
    @Override
    public final void updateAutoIncrement(DeviceOrder model, Number autoincrementValue) {
        // The id is widened to long whatever Number subtype the insert returns, so later exists
        // and primary-key lookups see the generated key.
        model.id = autoincrementValue.longValue();
    }

    /**
     * Binds the model's values, including the id, to the content values.
     */
    @Override
    public final void bindToContentValues(ContentValues contentValues, DeviceOrder model) {
        // The id is written first and then shared with the insert binding, so the two column sets
        // cannot drift apart.
        contentValues.put(BuyProperties.idProperty.getCursorKey(), model.id);

        bindToInsertValues(contentValues, model);
    }

    /**
     * Binds the model's values, without the id, to the content values.
     */
    public final void bindToInsertValues(ContentValues contentValues, DeviceOrder model) {
        // deviceId is a primitive long and is always written; only the two text columns need a
        // null branch.
        contentValues.put(BuyProperties.deviceIdProperty.getCursorKey(), model.getDeviceId());
        if (model.getCodeOrTracePackInAppId() != null) {
            contentValues.put(BuyProperties.codeOrTracePackInAppIdProperty.getCursorKey(), model.getCodeOrTracePackInAppId());
        } else {
            contentValues.putNull(BuyProperties.codeOrTracePackInAppIdProperty.getCursorKey());
        }
        if (model.getOrderId() != null) {
            contentValues.put(BuyProperties.orderIdProperty.getCursorKey(), model.getOrderId());
        } else {
            contentValues.putNull(BuyProperties.orderIdProperty.getCursorKey());
        }
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, DeviceOrder model, int start) {
        // Positions 1 to 3 follow the column order of the insert query, shifted by start. With
        // start 0, deviceId binds at 1 and orderId at 3. The id is left out so AUTOINCREMENT
        // assigns it.
        sqLiteStatement.bindLong(1 + start, model.getDeviceId());
        if (model.getCodeOrTracePackInAppId() != null) {
            sqLiteStatement.bindString(2 + start, model.getCodeOrTracePackInAppId());
        } else {
            sqLiteStatement.bindNull(2 + start);
        }
        if (model.getOrderId() != null) {
            sqLiteStatement.bindString(3 + start, model.getOrderId());
        } else {
            sqLiteStatement.bindNull(3 + start);
        }
    }

    /**
     * Loads the model's fields from the cursor; missing or null columns get default values.
     */
    @Override
    public final void loadFromCursor(Cursor cursor, DeviceOrder model) {
        // getColumnIndex gives -1 when the column is absent from the projection, so partial
        // cursors still load, with 0 or null defaults.
        int index_id = cursor.getColumnIndex("_id");
        if (index_id != -1 && !cursor.isNull(index_id)) {
            model.id = cursor.getLong(index_id);
        } else {
            // 0 marks a row without a stored id; exists treats it as not yet saved.
            model.id = 0;
        }

        int index_deviceId = cursor.getColumnIndex("deviceId");
        if (index_deviceId != -1 && !cursor.isNull(index_deviceId)) {
            model.setDeviceId(cursor.getLong(index_deviceId));
        } else {
            model.setDeviceId(0);
        }

        int index_codeOrTracePackInAppId = cursor.getColumnIndex("codeOrTracePackInAppId");
        if (index_codeOrTracePackInAppId != -1 && !cursor.isNull(index_codeOrTracePackInAppId)) {
            model.setCodeOrTracePackInAppId(cursor.getString(index_codeOrTracePackInAppId));
        } else {
            model.setCodeOrTracePackInAppId(null);
        }

        int index_orderId = cursor.getColumnIndex("orderId");
        if (index_orderId != -1 && !cursor.isNull(index_orderId)) {
            model.setOrderId(cursor.getString(index_orderId));
        } else {
            model.setOrderId(null);
        }

    }

    /**
     * Checks whether a row with the model's id exists.
     */
    @Override
    public final boolean exists(DeviceOrder model, DatabaseWrapper wrapper) {
        // Ids of 0 or less return false without a database query; otherwise a count of rows
        // matching the id is taken.
        return model.id > 0 && new Select(Method.count())
                .from(DeviceOrder.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
    }

    /**
     * @return A new {@link com.raizlabs.android.dbflow.sql.language.ConditionGroup} of the primary keys for this
     * {@link DeviceOrder}.
     */
    @Override
    public final ConditionGroup getPrimaryConditionClause(DeviceOrder model) {
        ConditionGroup clause = ConditionGroup.clause();
        clause.and(BuyProperties.idProperty.eq(model.id));
        return clause;
    }

    /**
     * @return The name of this Table.
     */
    @Override
    public final String getTableName() {
        // Backticks quote the name so it matches the creation and insert queries.
        return "`Buy`";
    }

    /**
     * @return A new instance of the {@link DeviceOrder} this represents.
     */
    @Override
    public final DeviceOrder newInstance() {
        return new DeviceOrder();
    }

    /**
     * @return The query that creates this table
     */
    @Override
    public final String getCreationQuery() {
        // Column names here must match the cursor keys in BuyProperties and the names read in
        // loadFromCursor.
        return "CREATE TABLE IF NOT EXISTS `Buy`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT,`deviceId` INTEGER,`codeOrTracePackInAppId` TEXT,`orderId` TEXT);";
    }

    /**
     * @return The insert query statement.
     */
    @Override
    public final String getInsertStatementQuery() {
        // Column order here fixes the bind positions used in bindToInsertStatement.
        return "INSERT INTO `Buy`(`deviceId`,`codeOrTracePackInAppId`,`orderId`) VALUES (?,?,?)";
    }

}
