/*
 * Maps the Device model to and from rows of the SQLite table `Device` through DBFlow's
 * ModelAdapter contract. Writes go one of two ways: as a ContentValues map keyed by
 * DeviceProperties cursor keys, or as 30 positional parameters bound to the prepared INSERT from
 * getInsertStatementQuery. Reads go through loadFromCursor, which finds each column by name and
 * fills a Device made by newInstance. Date fields travel through the shared dateConverter as
 * longs, and the nullable isConnected flag goes through the framework's Boolean converter. Row
 * identity, used by exists and by the primary condition, rests on deviceId alone.
 */
package com.zalravel.zalravel.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.Date;

/**
 * The same 30-column list appears five times in this class: getCreationQuery,
 * getInsertStatementQuery, the bind indices in bindToInsertStatement, the keys in
 * bindToInsertValues and the names in loadFromCursor. A column added, removed or reordered must be
 * changed in all five places, or values land in the wrong column or are silently dropped on read.
 */
public final class DeviceAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter<Device> {
  /**
   * Held once and reused for all seven date columns in every write and read, so each conversion
   * gives the same long form for a given Date.
   */
  private final com.raizlabs.android.dbflow.converter.DateConverter dateConverter;

  /**
   * The holder supplies the registered converters and the definition ties this adapter to its
   * database; both must exist before any bind or load is called.
   */
  public DeviceAdapter(com.raizlabs.android.dbflow.config.DatabaseHolder holder, com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // The cast assumes the converter registered for Date is a DateConverter; if another converter
    // type were registered, construction would throw ClassCastException.
    dateConverter = (com.raizlabs.android.dbflow.converter.DateConverter)holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<Device> getModelClass() {
    return Device.class;
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues, Device model) {
    // The id, customer id, coordinates, accuracy and feet have no null branch and are written as
    // given; every other object field is checked first.
    contentValues.put(DeviceProperties.deviceId.getCursorKey(), model.getDeviceId());
    contentValues.put(DeviceProperties.customerId.getCursorKey(), model.getCustomerId());
    // A null field is written as an explicit NULL with putNull rather than leaving the key out, so
    // a map applied as an update clears the stored value instead of keeping the old one.
    if(model.getDeviceName() != null) {
      contentValues.put(DeviceProperties.deviceName.getCursorKey(), model.getDeviceName());
    } else {
      contentValues.putNull(DeviceProperties.deviceName.getCursorKey());
    }

    if(model.getStatus() != null) {
      contentValues.put(DeviceProperties.status.getCursorKey(), model.getStatus());
    } else {
      contentValues.putNull(DeviceProperties.status.getCursorKey());
    }

    if(model.getIconUrl() != null) {
      contentValues.put(DeviceProperties.iconUrl.getCursorKey(), model.getIconUrl());
    } else {
      contentValues.putNull(DeviceProperties.iconUrl.getCursorKey());
    }

    // Stays null unless isConnected is non-null, which is how a missing flag reaches the
    // isConnected column as NULL.
    Integer connectedDbValue = null;
    // Reused for each of the seven date fields; every date block assigns it in both branches
    // before the check below, so a value left over from an earlier date can never be written into
    // a later column.
    Long dateDbValue;
    if(model.getActivationDate() != null) {
      // The date columns are declared INTEGER in getCreationQuery.
      dateDbValue = this.dateConverter.getDBValue(model.getActivationDate());
    } else {
      dateDbValue = null;
    }

    // Only a non-null converter result is stored; a null date, or a null from the converter,
    // becomes NULL in the column.
    if(dateDbValue != null) {
      contentValues.put(DeviceProperties.activationDate.getCursorKey(), dateDbValue);
    } else {
      contentValues.putNull(DeviceProperties.activationDate.getCursorKey());
    }

    // Doubles are stored in the REAL columns as they are; a position that was never set is written
    // as whatever the model holds, not as NULL.
    contentValues.put(DeviceProperties.lastLatitude.getCursorKey(), model.getLastLatitude());
    contentValues.put(DeviceProperties.lastLongitude.getCursorKey(), model.getLastLongitude());
    contentValues.put(DeviceProperties.lastAccuracy.getCursorKey(), model.getLastAccuracy());
    if(model.getLastLocationGeneralDescription() != null) {
      contentValues.put(DeviceProperties.lastLocationGeneralDescription.getCursorKey(), model.getLastLocationGeneralDescription());
    } else {
      contentValues.putNull(DeviceProperties.lastLocationGeneralDescription.getCursorKey());
    }

    if(model.getLastLocationSpecificDescription() != null) {
      contentValues.put(DeviceProperties.lastLocationSpecificDescription.getCursorKey(), model.getLastLocationSpecificDescription());
    } else {
      contentValues.putNull(DeviceProperties.lastLocationSpecificDescription.getCursorKey());
    }

    if(model.getLastPositionUpdate() != null) {
      dateDbValue = this.dateConverter.getDBValue(model.getLastPositionUpdate());
    } else {
      dateDbValue = null;
    }

    if(dateDbValue != null) {
      contentValues.put(DeviceProperties.lastPositionUpdate.getCursorKey(), dateDbValue);
    } else {
      contentValues.putNull(DeviceProperties.lastPositionUpdate.getCursorKey());
    }

    if(model.getBattery() != null) {
      contentValues.put(DeviceProperties.battery.getCursorKey(), model.getBattery());
    } else {
      contentValues.putNull(DeviceProperties.battery.getCursorKey());
    }

    if(model.getLastBatteryUpdate() != null) {
      dateDbValue = this.dateConverter.getDBValue(model.getLastBatteryUpdate());
    } else {
      dateDbValue = null;
    }

    if(dateDbValue != null) {
      contentValues.put(DeviceProperties.lastBatteryUpdate.getCursorKey(), dateDbValue);
    } else {
      contentValues.putNull(DeviceProperties.lastBatteryUpdate.getCursorKey());
    }

    // Primitive booleans are stored as 1 for true and 0 for false, matching the INTEGER columns
    // and the == 1 test in loadFromCursor.
    contentValues.put(DeviceProperties.hasBluetooth.getCursorKey(), model.isHasBluetooth() ? 1 : 0);
    if(model.getBluetoothID() != null) {
      contentValues.put(DeviceProperties.bluetoothId.getCursorKey(), model.getBluetoothID());
    } else {
      contentValues.putNull(DeviceProperties.bluetoothId.getCursorKey());
    }

    contentValues.put(DeviceProperties.allwaysOn.getCursorKey(), model.isAllwaysOn() ? 1 : 0);
    contentValues.put(DeviceProperties.hasTraces.getCursorKey(), model.isHasTraces() ? 1 : 0);
    if(model.getTracesExpirationDate() != null) {
      dateDbValue = this.dateConverter.getDBValue(model.getTracesExpirationDate());
    } else {
      dateDbValue = null;
    }

    if(dateDbValue != null) {
      contentValues.put(DeviceProperties.tracesExpirationDate.getCursorKey(), dateDbValue);
    } else {
      contentValues.putNull(DeviceProperties.tracesExpirationDate.getCursorKey());
    }

    contentValues.put(DeviceProperties.freeUTraces.getCursorKey(), model.isFreeUTraces() ? 1 : 0);
    if(model.getFreeUTracesExpirationDate() != null) {
      dateDbValue = this.dateConverter.getDBValue(model.getFreeUTracesExpirationDate());
    } else {
      dateDbValue = null;
    }

    if(dateDbValue != null) {
      contentValues.put(DeviceProperties.freeUTracesExpirationDate.getCursorKey(), dateDbValue);
    } else {
      contentValues.putNull(DeviceProperties.freeUTracesExpirationDate.getCursorKey());
    }

    contentValues.put(DeviceProperties.hasRfOffMode.getCursorKey(), model.isHasRfOffMode() ? 1 : 0);
    if(model.getLastLocationPhotoUrl() != null) {
      contentValues.put(DeviceProperties.lastLocationPhotoUrl.getCursorKey(), model.getLastLocationPhotoUrl());
    } else {
      contentValues.putNull(DeviceProperties.lastLocationPhotoUrl.getCursorKey());
    }

    if(model.getLastPositionType() != null) {
      contentValues.put(DeviceProperties.lastPositionType.getCursorKey(), model.getLastPositionType());
    } else {
      contentValues.putNull(DeviceProperties.lastPositionType.getCursorKey());
    }

    contentValues.put(DeviceProperties.shortRangeAlarmActivated.getCursorKey(), model.isShortRangeAlarmActivated() ? 1 : 0);
    contentValues.put(DeviceProperties.rangeFeedbackActivated.getCursorKey(), model.isRangeFeedbackActivated() ? 1 : 0);
    if(model.getLocalStatus() != null) {
      contentValues.put(DeviceProperties.localStatus.getCursorKey(), model.getLocalStatus());
    } else {
      contentValues.putNull(DeviceProperties.localStatus.getCursorKey());
    }

    if(model.getLastPositionRequest() != null) {
      dateDbValue = this.dateConverter.getDBValue(model.getLastPositionRequest());
    } else {
      dateDbValue = null;
    }

    if(dateDbValue != null) {
      contentValues.put(DeviceProperties.lastPositionRequest.getCursorKey(), dateDbValue);
    } else {
      contentValues.putNull(DeviceProperties.lastPositionRequest.getCursorKey());
    }

    // isConnected is a nullable Boolean, so it has three states: true, false and null. The
    // converter is looked up from FlowManager on each call, not held in a field like
    // dateConverter, and the cast assumes that converter returns an Integer.
    if(model.isConnected() != null) {
      connectedDbValue = (Integer)FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.isConnected());
    }

    if(connectedDbValue != null) {
      contentValues.put(DeviceProperties.isConnected.getCursorKey(), connectedDbValue);
    } else {
      contentValues.putNull(DeviceProperties.isConnected.getCursorKey());
    }

    // Written last, but ContentValues is keyed by name, so the order of puts in this method does
    // not matter; only the keys do.
    contentValues.put(DeviceProperties.feet.getCursorKey(), model.getFeet());
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, Device model) {
    this.bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToInsertStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statementWrapper, Device model, int start) {
    // Unlike the ContentValues path, order matters here: swapping two bind calls writes each value
    // into the other column with no error.
    statementWrapper.bindLong(1 + start, model.getDeviceId());
    statementWrapper.bindLong(2 + start, model.getCustomerId());
    if(model.getDeviceName() != null) {
      statementWrapper.bindString(3 + start, model.getDeviceName());
    } else {
      statementWrapper.bindNull(3 + start);
    }

    if(model.getStatus() != null) {
      statementWrapper.bindString(4 + start, model.getStatus());
    } else {
      statementWrapper.bindNull(4 + start);
    }

    if(model.getIconUrl() != null) {
      statementWrapper.bindString(5 + start, model.getIconUrl());
    } else {
      statementWrapper.bindNull(5 + start);
    }

    Integer connectedDbValue = null;
    Long dateDbValue;
    if(model.getActivationDate() != null) {
      dateDbValue = this.dateConverter.getDBValue(model.getActivationDate());
    } else {
      dateDbValue = null;
    }

    if(dateDbValue != null) {
      statementWrapper.bindLong(6 + start, dateDbValue);
    } else {
      statementWrapper.bindNull(6 + start);
    }

    // Latitude, longitude and accuracy are bound with no null branch, matching the ContentValues
    // path.
    statementWrapper.bindDouble(7 + start, model.getLastLatitude());
    statementWrapper.bindDouble(8 + start, model.getLastLongitude());
    statementWrapper.bindDouble(9 + start, model.getLastAccuracy());
    if(model.getLastLocationGeneralDescription() != null) {
      statementWrapper.bindString(10 + start, model.getLastLocationGeneralDescription());
    } else {
      statementWrapper.bindNull(10 + start);
    }

    if(model.getLastLocationSpecificDescription() != null) {
      statementWrapper.bindString(11 + start, model.getLastLocationSpecificDescription());
    } else {
      statementWrapper.bindNull(11 + start);
    }

    if(model.getLastPositionUpdate() != null) {
      dateDbValue = this.dateConverter.getDBValue(model.getLastPositionUpdate());
    } else {
      dateDbValue = null;
    }

    if(dateDbValue != null) {
      statementWrapper.bindLong(12 + start, dateDbValue);
    } else {
      statementWrapper.bindNull(12 + start);
    }

    // Battery is bound as a string, matching its TEXT column.
    if(model.getBattery() != null) {
      statementWrapper.bindString(13 + start, model.getBattery());
    } else {
      statementWrapper.bindNull(13 + start);
    }

    if(model.getLastBatteryUpdate() != null) {
      dateDbValue = this.dateConverter.getDBValue(model.getLastBatteryUpdate());
    } else {
      dateDbValue = null;
    }

    if(dateDbValue != null) {
      statementWrapper.bindLong(14 + start, dateDbValue);
    } else {
      statementWrapper.bindNull(14 + start);
    }

    // Booleans are bound as longs 1 or 0, so hasBluetooth, allwaysOn, hasTraces, freeUTraces,
    // hasRfOffMode and both alarm flags read back through the == 1 test.
    statementWrapper.bindLong(15 + start, model.isHasBluetooth() ? 1 : 0);
    if(model.getBluetoothID() != null) {
      statementWrapper.bindString(16 + start, model.getBluetoothID());
    } else {
      statementWrapper.bindNull(16 + start);
    }

    statementWrapper.bindLong(17 + start, model.isAllwaysOn() ? 1 : 0);
    statementWrapper.bindLong(18 + start, model.isHasTraces() ? 1 : 0);
    if(model.getTracesExpirationDate() != null) {
      dateDbValue = this.dateConverter.getDBValue(model.getTracesExpirationDate());
    } else {
      dateDbValue = null;
    }

    if(dateDbValue != null) {
      statementWrapper.bindLong(19 + start, dateDbValue);
    } else {
      statementWrapper.bindNull(19 + start);
    }

    statementWrapper.bindLong(20 + start, model.isFreeUTraces() ? 1 : 0);
    if(model.getFreeUTracesExpirationDate() != null) {
      dateDbValue = this.dateConverter.getDBValue(model.getFreeUTracesExpirationDate());
    } else {
      dateDbValue = null;
    }

    if(dateDbValue != null) {
      statementWrapper.bindLong(21 + start, dateDbValue);
    } else {
      statementWrapper.bindNull(21 + start);
    }

    statementWrapper.bindLong(22 + start, model.isHasRfOffMode() ? 1 : 0);
    if(model.getLastLocationPhotoUrl() != null) {
      statementWrapper.bindString(23 + start, model.getLastLocationPhotoUrl());
    } else {
      statementWrapper.bindNull(23 + start);
    }

    if(model.getLastPositionType() != null) {
      statementWrapper.bindString(24 + start, model.getLastPositionType());
    } else {
      statementWrapper.bindNull(24 + start);
    }

    statementWrapper.bindLong(25 + start, model.isShortRangeAlarmActivated() ? 1 : 0);
    statementWrapper.bindLong(26 + start, model.isRangeFeedbackActivated() ? 1 : 0);
    if(model.getLocalStatus() != null) {
      statementWrapper.bindString(27 + start, model.getLocalStatus());
    } else {
      statementWrapper.bindNull(27 + start);
    }

    if(model.getLastPositionRequest() != null) {
      dateDbValue = this.dateConverter.getDBValue(model.getLastPositionRequest());
    } else {
      dateDbValue = null;
    }

    if(dateDbValue != null) {
      statementWrapper.bindLong(28 + start, dateDbValue);
    } else {
      statementWrapper.bindNull(28 + start);
    }

    // Same three-way handling as in bindToInsertValues: true and false go through the Boolean
    // converter, and null is bound as NULL.
    if(model.isConnected() != null) {
      connectedDbValue = (Integer)FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.isConnected());
    }

    if(connectedDbValue != null) {
      // The converter's Integer is unboxed and widened to a long for bindLong.
      statementWrapper.bindLong(29 + start, connectedDbValue.intValue());
    } else {
      statementWrapper.bindNull(29 + start);
    }

    // Parameter 30 is the last of the 30 placeholders in the insert query; a 31st bind would fail
    // with start 0.
    statementWrapper.bindLong(30 + start, model.getFeet());
  }

  @Override
  public final void loadFromCursor(Cursor cursor, Device model) {
    // getColumnIndex returns -1 when the query did not select the column; the -1 check keeps a
    // partial projection from throwing and falls through to the default instead.
    int index_deviceId = cursor.getColumnIndex("deviceId");
    if(index_deviceId != -1 && !cursor.isNull(index_deviceId)) {
      model.setDeviceId(cursor.getLong(index_deviceId));
    } else {
      // A missing or NULL deviceId becomes 0, so such a row cannot be told apart from a real id of
      // 0.
      model.setDeviceId(0L);
    }

    int index_customerId = cursor.getColumnIndex("customerId");
    if(index_customerId != -1 && !cursor.isNull(index_customerId)) {
      model.setCustomerId(cursor.getLong(index_customerId));
    } else {
      model.setCustomerId(0L);
    }

    int index_deviceName = cursor.getColumnIndex("deviceName");
    if(index_deviceName != -1 && !cursor.isNull(index_deviceName)) {
      model.setDeviceName(cursor.getString(index_deviceName));
    } else {
      model.setDeviceName(null);
    }

    int index_status = cursor.getColumnIndex("status");
    if(index_status != -1 && !cursor.isNull(index_status)) {
      model.setStatus(cursor.getString(index_status));
    } else {
      model.setStatus(null);
    }

    int index_iconUrl = cursor.getColumnIndex("iconUrl");
    if(index_iconUrl != -1 && !cursor.isNull(index_iconUrl)) {
      model.setIconUrl(cursor.getString(index_iconUrl));
    } else {
      model.setIconUrl(null);
    }

    int index_activationDate = cursor.getColumnIndex("activationDate");
    if(index_activationDate != -1 && !cursor.isNull(index_activationDate)) {
      // The stored long goes back through the same dateConverter that wrote it, so a Date written
      // and read again keeps its value.
      model.setActivationDate(this.dateConverter.getModelValue(cursor.getLong(index_activationDate)));
    } else {
      model.setActivationDate(null);
    }

    int index_lastLatitude = cursor.getColumnIndex("lastLatitude");
    if(index_lastLatitude != -1 && !cursor.isNull(index_lastLatitude)) {
      model.setLastLatitude(cursor.getDouble(index_lastLatitude));
    } else {
      model.setLastLatitude(0.0D);
    }

    int index_lastLongitude = cursor.getColumnIndex("lastLongitude");
    if(index_lastLongitude != -1 && !cursor.isNull(index_lastLongitude)) {
      model.setLastLongitude(cursor.getDouble(index_lastLongitude));
    } else {
      model.setLastLongitude(0.0D);
    }

    int index_lastAccuracy = cursor.getColumnIndex("lastAccuracy");
    if(index_lastAccuracy != -1 && !cursor.isNull(index_lastAccuracy)) {
      model.setLastAccuracy(cursor.getDouble(index_lastAccuracy));
    } else {
      model.setLastAccuracy(0.0D);
    }

    int index_lastLocationGeneralDescription = cursor.getColumnIndex("lastLocationGeneralDescription");
    if(index_lastLocationGeneralDescription != -1 && !cursor.isNull(index_lastLocationGeneralDescription)) {
      model.setLastLocationGeneralDescription(cursor.getString(index_lastLocationGeneralDescription));
    } else {
      model.setLastLocationGeneralDescription(null);
    }

    int index_lastLocationSpecificDescription = cursor.getColumnIndex("lastLocationSpecificDescription");
    if(index_lastLocationSpecificDescription != -1 && !cursor.isNull(index_lastLocationSpecificDescription)) {
      model.setLastLocationSpecificDescription(cursor.getString(index_lastLocationSpecificDescription));
    } else {
      model.setLastLocationSpecificDescription(null);
    }

    int index_lastPositionUpdate = cursor.getColumnIndex("lastPositionUpdate");
    if(index_lastPositionUpdate != -1 && !cursor.isNull(index_lastPositionUpdate)) {
      model.setLastPositionUpdate(this.dateConverter.getModelValue(cursor.getLong(index_lastPositionUpdate)));
    } else {
      model.setLastPositionUpdate(null);
    }

    int index_battery = cursor.getColumnIndex("battery");
    if(index_battery != -1 && !cursor.isNull(index_battery)) {
      model.setBattery(cursor.getString(index_battery));
    } else {
      model.setBattery(null);
    }

    int index_lastBatteryUpdate = cursor.getColumnIndex("lastBatteryUpdate");
    if(index_lastBatteryUpdate != -1 && !cursor.isNull(index_lastBatteryUpdate)) {
      model.setLastBatteryUpdate(this.dateConverter.getModelValue(cursor.getLong(index_lastBatteryUpdate)));
    } else {
      model.setLastBatteryUpdate(null);
    }

    int index_hasBluetooth = cursor.getColumnIndex("hasBluetooth");
    if(index_hasBluetooth != -1 && !cursor.isNull(index_hasBluetooth)) {
      // Only a stored 1 reads as true; 0, and any other integer, reads as false.
      model.setHasBluetooth(cursor.getInt(index_hasBluetooth) == 1);
    } else {
      model.setHasBluetooth(false);
    }

    int index_bluetoothID = cursor.getColumnIndex("bluetoothID");
    if(index_bluetoothID != -1 && !cursor.isNull(index_bluetoothID)) {
      model.setBluetoothID(cursor.getString(index_bluetoothID));
    } else {
      model.setBluetoothID(null);
    }

    int index_allwaysOn = cursor.getColumnIndex("allwaysOn");
    if(index_allwaysOn != -1 && !cursor.isNull(index_allwaysOn)) {
      model.setAllwaysOn(cursor.getInt(index_allwaysOn) == 1);
    } else {
      model.setAllwaysOn(false);
    }

    int index_hasTraces = cursor.getColumnIndex("hasTraces");
    if(index_hasTraces != -1 && !cursor.isNull(index_hasTraces)) {
      model.setHasTraces(cursor.getInt(index_hasTraces) == 1);
    } else {
      model.setHasTraces(false);
    }

    int index_tracesExpirationDate = cursor.getColumnIndex("tracesExpirationDate");
    if(index_tracesExpirationDate != -1 && !cursor.isNull(index_tracesExpirationDate)) {
      model.setTracesExpirationDate(this.dateConverter.getModelValue(cursor.getLong(index_tracesExpirationDate)));
    } else {
      model.setTracesExpirationDate(null);
    }

    int index_freeUTraces = cursor.getColumnIndex("freeUTraces");
    if(index_freeUTraces != -1 && !cursor.isNull(index_freeUTraces)) {
      model.setFreeUTraces(cursor.getInt(index_freeUTraces) == 1);
    } else {
      model.setFreeUTraces(false);
    }

    int index_freeUTracesExpirationDate = cursor.getColumnIndex("freeUTracesExpirationDate");
    if(index_freeUTracesExpirationDate != -1 && !cursor.isNull(index_freeUTracesExpirationDate)) {
      model.setFreeUTracesExpirationDate(this.dateConverter.getModelValue(cursor.getLong(index_freeUTracesExpirationDate)));
    } else {
      model.setFreeUTracesExpirationDate(null);
    }

    int index_hasRfOffMode = cursor.getColumnIndex("hasRfOffMode");
    if(index_hasRfOffMode != -1 && !cursor.isNull(index_hasRfOffMode)) {
      model.setHasRfOffMode(cursor.getInt(index_hasRfOffMode) == 1);
    } else {
      model.setHasRfOffMode(false);
    }

    int index_lastLocationPhotoUrl = cursor.getColumnIndex("lastLocationPhotoUrl");
    if(index_lastLocationPhotoUrl != -1 && !cursor.isNull(index_lastLocationPhotoUrl)) {
      model.setLastLocationPhotoUrl(cursor.getString(index_lastLocationPhotoUrl));
    } else {
      model.setLastLocationPhotoUrl(null);
    }

    int index_lastPositionType = cursor.getColumnIndex("lastPositionType");
    if(index_lastPositionType != -1 && !cursor.isNull(index_lastPositionType)) {
      model.setLastPositionType(cursor.getString(index_lastPositionType));
    } else {
      model.setLastPositionType(null);
    }

    int index_shortRangeAlarmActivated = cursor.getColumnIndex("shortRangeAlarmActivated");
    if(index_shortRangeAlarmActivated != -1 && !cursor.isNull(index_shortRangeAlarmActivated)) {
      model.setShortRangeAlarmActivated(cursor.getInt(index_shortRangeAlarmActivated) == 1);
    } else {
      model.setShortRangeAlarmActivated(false);
    }

    int index_rangeFeedbackActivated = cursor.getColumnIndex("rangeFeedbackActivated");
    if(index_rangeFeedbackActivated != -1 && !cursor.isNull(index_rangeFeedbackActivated)) {
      model.setRangeFeedbackActivated(cursor.getInt(index_rangeFeedbackActivated) == 1);
    } else {
      model.setRangeFeedbackActivated(false);
    }

    int index_localStatus = cursor.getColumnIndex("localStatus");
    if(index_localStatus != -1 && !cursor.isNull(index_localStatus)) {
      model.setLocalStatus(cursor.getString(index_localStatus));
    } else {
      model.setLocalStatus(null);
    }

    int index_lastPositionRequest = cursor.getColumnIndex("lastPositionRequest");
    if(index_lastPositionRequest != -1 && !cursor.isNull(index_lastPositionRequest)) {
      model.setLastPositionRequest(this.dateConverter.getModelValue(cursor.getLong(index_lastPositionRequest)));
    } else {
      model.setLastPositionRequest(null);
    }

    int index_isConnected = cursor.getColumnIndex("isConnected");
    if(index_isConnected != -1 && !cursor.isNull(index_isConnected)) {
      // The nullable flag reads back through the Boolean converter, and a NULL column gives null,
      // not false, which keeps the third state that primitive flags lose.
      model.setConnected((Boolean)FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(index_isConnected)));
    } else {
      model.setConnected(null);
    }

    int index_feet = cursor.getColumnIndex("feet");
    if(index_feet != -1 && !cursor.isNull(index_feet)) {
      model.setFeet(cursor.getInt(index_feet));
    } else {
      // A missing or NULL feet becomes 0, like the other numeric fields.
      model.setFeet(0);
    }

  }

  @Override
  public final boolean exists(Device model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
    return new Select(com.raizlabs.android.dbflow.sql.language.Method.count()).from(Device.class).where(this.getPrimaryConditionClause(model)).count(wrapper) > 0L;
  }

  @Override
  public final com.raizlabs.android.dbflow.sql.language.ConditionGroup getPrimaryConditionClause(Device model) {
    com.raizlabs.android.dbflow.sql.language.ConditionGroup clause = com.raizlabs.android.dbflow.sql.language.ConditionGroup.clause();
    clause.and(DeviceProperties.deviceId.eq(model.getDeviceId()));
    return clause;
  }

  @Override
  public final Device newInstance() {
    return new Device();
  }

  @Override
  public final String getCreationQuery() {
    // No column is NOT NULL, so any field can be stored as NULL. deviceId is the only key, and a
    // plain INSERT of an id that already exists fails with a constraint violation.
    return "CREATE TABLE IF NOT EXISTS `Device`(`deviceId` INTEGER,`customerId` INTEGER,`deviceName` TEXT,`status` TEXT,`iconUrl` TEXT,`activationDate` INTEGER,`lastLatitude` REAL,`lastLongitude` REAL,`lastAccuracy` REAL,`lastLocationGeneralDescription` TEXT,`lastLocationSpecificDescription` TEXT,`lastPositionUpdate` INTEGER,`battery` TEXT,`lastBatteryUpdate` INTEGER,`hasBluetooth` INTEGER,`bluetoothID` TEXT,`allwaysOn` INTEGER,`hasTraces` INTEGER,`tracesExpirationDate` INTEGER,`freeUTraces` INTEGER,`freeUTracesExpirationDate` INTEGER,`hasRfOffMode` INTEGER,`lastLocationPhotoUrl` TEXT,`lastPositionType` TEXT,`shortRangeAlarmActivated` INTEGER,`rangeFeedbackActivated` INTEGER,`localStatus` TEXT,`lastPositionRequest` INTEGER,`isConnected` INTEGER,`feet` INTEGER, PRIMARY KEY(`deviceId`));";
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `Device`(`deviceId`,`customerId`,`deviceName`,`status`,`iconUrl`,`activationDate`,`lastLatitude`,`lastLongitude`,`lastAccuracy`,`lastLocationGeneralDescription`,`lastLocationSpecificDescription`,`lastPositionUpdate`,`battery`,`lastBatteryUpdate`,`hasBluetooth`,`bluetoothID`,`allwaysOn`,`hasTraces`,`tracesExpirationDate`,`freeUTraces`,`freeUTracesExpirationDate`,`hasRfOffMode`,`lastLocationPhotoUrl`,`lastPositionType`,`shortRangeAlarmActivated`,`rangeFeedbackActivated`,`localStatus`,`lastPositionRequest`,`isConnected`,`feet`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getTableName() {
    return "`Device`";
  }
}
