/*
 * Round-trips Device, Account and DeviceOrder through the DBFlow database. Each check compares the
 * Gson JSON of the object in memory with that of the row read back, so every saved field must
 * return unchanged. It also builds a version-1 database file by hand from the current creation
 * queries with the later columns cut out, then reinitialises DBFlow. It then checks that the
 * migrations added those columns and that they can be written. Device rows are looked up by
 * deviceId 77 throughout.
 */
package com.zalravel.zalravel.model;

import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.zalravel.zalravel.AppTest;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The three tables through AppDatabase: every column both ways, existence, and the migrations of an older file. */
public class DatabaseTest extends AppTest {
    /**
     * Gson writes every non-transient field and, by default, skips nulls. Equal JSON therefore
     * means every column came back as written, and a null date must stay null to match.
     */
    private final Gson gson = new Gson();

    private static Device storedDevice() {
        return SQLite.select().from(Device.class).where(DeviceProperties.deviceId.eq(77L)).querySingle();
    }

    @Test
    public void deviceKeepsEveryColumnAndItsNullDates() {
        Device d = new Device();
        d.setDeviceId(77);
        d.setStatus("Normal");
        // exists() is false before the first save and true after, which is what save relies on to
        // choose between insert and update.
        assertFalse(d.exists());
        d.save();
        assertTrue(d.exists());
        // A device saved with only id and status reads back with every nullable date null and
        // isConnected false.
        assertNull(storedDevice().getActivationDate());
        assertNull(storedDevice().getLastBatteryUpdate());
        assertNull(storedDevice().getTracesExpirationDate());
        assertNull(storedDevice().getFreeUTracesExpirationDate());
        assertNull(storedDevice().getLastPositionRequest());
        assertFalse(storedDevice().isConnected());

        // Every remaining column gets a distinct non-default value, so a column that is unmapped
        // or swapped with another would change the JSON.
        d.setCustomerId(5);
        d.setDeviceName("Bag");
        d.setIconUrl("icon");
        d.setActivationDate(new Date(1000000));
        d.setLastLatitude(1.5);
        d.setLastLongitude(2.5);
        d.setLastAccuracy(3.5);
        d.setLastLocationGeneralDescription("general");
        d.setLastLocationSpecificDescription("specific");
        d.setLastPositionUpdate(new Date(2000000));
        d.setBattery("50 %");
        d.setLastBatteryUpdate(new Date(3000000));
        d.setHasBluetooth(true);
        d.setBluetoothID("ZALRAVEL-77");
        d.setAllwaysOn(true);
        d.setHasTraces(true);
        d.setTracesExpirationDate(new Date(4000000));
        d.setFreeUTraces(true);
        d.setFreeUTracesExpirationDate(new Date(5000000));
        d.setHasRfOffMode(true);
        d.setLastLocationPhotoUrl("photo");
        d.setLastPositionType(DeviceType.bluetoothType);
        d.setShortRangeAlarmActivated(true);
        d.setRangeFeedbackActivated(true);
        d.setLocalStatus("bagOutOfRange");
        d.setLastPositionRequest(new Date(6000000));
        d.setConnected(true);
        d.setFeet(10);
        d.save();
        assertEquals(gson.toJson(d), gson.toJson(storedDevice()));
        // The delete goes through a freshly read copy, yet d.exists() turns false because the row
        // with that key is gone. insert then writes d back whole.
        storedDevice().delete();
        assertFalse(d.exists());
        d.insert();
        assertEquals(gson.toJson(d), gson.toJson(storedDevice()));
    }

    @Test
    public void accountAndOrderKeepEveryColumn() {
        Account a = new Account();
        a.setName("Ann");
        a.setLastName("Lee");
        a.setFullName("Ann Lee");
        a.setEmail("ann@zalravel.test");
        a.setPhoneNumber("+34600000000");
        a.setCellPhoneNumber("+34611111111");
        a.setEnableSmsNotifications(true);
        assertFalse(a.exists());
        a.save();
        assertTrue(a.exists());
        assertEquals(gson.toJson(a), gson.toJson(SQLite.select().from(Account.class).querySingle()));
        // Clearing a column and saving again updates the same row; the count of 1 shows no second
        // row was added.
        a.setCellPhoneNumber(null);
        a.save();
        assertEquals(1, SQLite.select().from(Account.class).queryList().size());
        assertEquals(gson.toJson(a), gson.toJson(SQLite.select().from(Account.class).querySingle()));

        // Arguments are device id, product id and order id. Clearing the order id and saving again
        // also keeps a single row.
        DeviceOrder o = new DeviceOrder(77, "pack.year", "GPA.1");
        assertFalse(o.exists());
        o.save();
        assertTrue(o.exists());
        o.setOrderId(null);
        o.save();
        assertEquals(1, SQLite.select().from(DeviceOrder.class).queryList().size());
        assertEquals(gson.toJson(o), gson.toJson(SQLite.select().from(DeviceOrder.class).querySingle()));
    }

    @Test
    public void migrationsAddTheirColumnsToAVersionOneDatabase() {
        // Each fragment must match the generated creation query text exactly. If column order or
        // types change, replace leaves the query whole and the file is no longer a version-1
        // schema.
        String device = FlowManager.getModelAdapter(Device.class).getCreationQuery()
                .replace(",`lastPositionType` TEXT,`shortRangeAlarmActivated` INTEGER,`rangeFeedbackActivated` INTEGER", "")
                .replace(",`isConnected` INTEGER,`feet` INTEGER", "");
        String account = FlowManager.getModelAdapter(Account.class).getCreationQuery()
                .replace(",`cellPhoneNumber` TEXT,`enableSmsNotifications` INTEGER", "");
        // The DeviceOrder table is named Buy, as the INSERT below relies on.
        String buy = FlowManager.getModelAdapter(DeviceOrder.class).getCreationQuery().replace(",`orderId` TEXT", "");
        // Removes any database left by earlier setup so the hand-made schema is the only one.
        context.deleteDatabase("ZalraVel.db");
        SQLiteDatabase db = context.openOrCreateDatabase("ZalraVel.db", 0, null);
        for (String sql : new String[]{device, account, buy, "INSERT INTO Device(deviceId, status) VALUES (77, 'Normal')",
                "INSERT INTO Account(name) VALUES ('Ann')", "INSERT INTO Buy(deviceId) VALUES (77)"}) {
            db.execSQL(sql);
        }
        // Marks the file as version 1. When DBFlow opens it, the SQLite helper then runs the
        // upgrade path for every migration above that version.
        db.setVersion(1);
        db.close();
        FlowManager.init(new FlowConfig.Builder(context).build());

        Device d = storedDevice();
        // Columns added by migration read as false and 0 for the row that existed before.
        assertFalse(d.isConnected());
        assertEquals(0, d.getFeet());
        d.setConnected(true);
        d.setFeet(3);
        d.setLastPositionType(DeviceType.bluetoothType);
        d.setShortRangeAlarmActivated(true);
        d.setRangeFeedbackActivated(true);
        // Saving and reading back the new values shows the added columns are writable, not merely
        // present.
        d.save();
        d = storedDevice();
        assertTrue(d.isConnected() && d.isShortRangeAlarmActivated() && d.isRangeFeedbackActivated());
        assertEquals(3, d.getFeet());
        assertEquals(DeviceType.bluetoothType, d.getLastPositionType());
        Account a = SQLite.select().from(Account.class).querySingle();
        a.setCellPhoneNumber("+34611111111");
        a.setEnableSmsNotifications(true);
        a.save();
        // The migrated Account columns take values and come back unchanged, like the Device ones
        // above.
        assertEquals(gson.toJson(a), gson.toJson(SQLite.select().from(Account.class).querySingle()));
        DeviceOrder o = SQLite.select().from(DeviceOrder.class).querySingle();
        o.setOrderId("GPA.2");
        o.save();
        assertEquals("GPA.2", SQLite.select().from(DeviceOrder.class).querySingle().getOrderId());
    }
}
