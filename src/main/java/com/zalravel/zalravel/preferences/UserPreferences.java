/*
 * Static accessors over the private "PROFILE" SharedPreferences file. It holds the session token
 * with its type and expiry, login and contact fields, a one-shot billing payload, per-Bluetooth-id
 * alarm flags, and assorted UI and migration state. Each method reopens the file through its
 * Context, and each write ends in a synchronous commit whose result is ignored. Login state is
 * derived from the token alone, and the expiry is kept as an absolute time. clearAllPreferences
 * wipes every key in this file but leaves the separate "REMOTE" file untouched.
 */
package com.zalravel.zalravel.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class UserPreferences {

    /**
     * Logged in means the stored token is non-empty; when no token is saved, the default "" gives
     * false.
     */
    public static boolean isUserLogged(Context context) {
        String token = getToken(context);
        return token.length() > 0;
    }

    public static String getUsername(Context context) {
        SharedPreferences sharedPreferences = getProfilePreferences(context);
        return sharedPreferences.getString("USERNAME", "");
    }

    public static void setUsername(Context context, String username) {
        SharedPreferences.Editor editor = getProfileEditor(context);
        editor.putString("USERNAME", username);
        editor.commit();
    }

    public static String getToken(Context context) {
        SharedPreferences sharedPreferences = getProfilePreferences(context);
        return sharedPreferences.getString("TOKEN", "");
    }

    /**
     * A null value in putString removes the key, so setToken(null) makes getToken return "" and
     * isUserLogged return false.
     */
    public static void setToken(Context context, String token) {
        SharedPreferences.Editor editor = getProfileEditor(context);
        editor.putString("TOKEN", token);
        editor.commit();
    }

    public static String getTokenType(Context context) {
        SharedPreferences sharedPreferences = getProfilePreferences(context);
        return sharedPreferences.getString("TOKEN_TYPE", "");
    }

    public static void setTokenType(Context context, String type) {
        SharedPreferences.Editor editor = getProfileEditor(context);
        editor.putString("TOKEN_TYPE", type);
        editor.commit();
    }

    public static String getTokenFirebase(Context context) {
        SharedPreferences sharedPreferences = getProfilePreferences(context);
        return sharedPreferences.getString("TOKEN_FIREBASE", "");
    }

    public static void setTokenFirebase(Context context, String token) {
        SharedPreferences.Editor editor = getProfileEditor(context);
        editor.putString("TOKEN_FIREBASE", token);
        editor.commit();
    }

    public static void setPassword(Context context, String password) {
        SharedPreferences.Editor editor = getProfileEditor(context);
        editor.putString("PASSWORD", password);
        editor.commit();
    }

    public static String getPassword(Context context) {
        SharedPreferences sharedPreferences = getProfilePreferences(context);
        // Unlike the other strings, the default when nothing is stored is "****" rather than "".
        return sharedPreferences.getString("PASSWORD", "****");
    }

    public static void setUserEmail(Context context, String email) {
        SharedPreferences.Editor editor = getProfileEditor(context);
        editor.putString("USER_EMAIL", email);
        editor.commit();
    }

    public static String getUserEmail(Context context) {
        SharedPreferences sharedPreferences = getProfilePreferences(context);
        return sharedPreferences.getString("USER_EMAIL", "");
    }

    /**
     * expiresIn is a lifetime in seconds. A null Integer throws NullPointerException when it is
     * unboxed in the subtraction below.
     */
    public static void setExpiresInToken(Context context, Integer expiresIn) {
        SharedPreferences.Editor editor = getProfileEditor(context);
        // The stored expiry time is two hours earlier than the given lifetime
        final long serverCachedMinutes = TimeUnit.HOURS.toSeconds(2);
        // For example, an expiresIn of 86400 gives 86400 - 7200 = 79200 seconds, or 79,200,000 ms,
        // added to the current time. A lifetime under 7200 seconds yields a stored time that is
        // already in the past.
        long expiresInSec = expiresIn - serverCachedMinutes;
        long expiresInMillis = TimeUnit.SECONDS.toMillis(expiresInSec);
        // Stored as absolute epoch milliseconds rather than as a duration, so it can be compared
        // directly with new Date().getTime().
        editor.putLong("EXPIRES_IN", new Date().getTime() + expiresInMillis);
        editor.commit();
    }

    public static long getExpiresInToken(Context context) {
        SharedPreferences sharedPreferences = getProfilePreferences(context);
        // Returns 0 when no expiry has been saved, which is always a time in the past.
        return sharedPreferences.getLong("EXPIRES_IN", 0);
    }

    public static void setBillingPayload(Context context, String payload) {
        SharedPreferences.Editor editor = getProfileEditor(context);
        editor.putString("BILLING_PAYLOAD", payload);
        editor.commit();
    }

    /**
     * Reads the saved payload and removes it before comparing, so each saved value can validate
     * only once: a second call with the same payload finds "" and returns false. The key is
     * removed whether or not the payloads match. A null payload throws on equals.
     */
    public static boolean validateBillingPayload(Context context, String payload) {
        boolean validate = false;
        SharedPreferences sharedPreferences = getProfilePreferences(context);
        String savedPayload = sharedPreferences.getString("BILLING_PAYLOAD", "");
        SharedPreferences.Editor editor = getProfileEditor(context);
        editor.remove("BILLING_PAYLOAD");
        editor.commit();
        if (payload.equals(savedPayload)) {
            validate = true;
        }

        return validate;
    }

    public static void setTemporalUserEmail(Context context, String email) {
        SharedPreferences.Editor editor = getProfileEditor(context);
        editor.putString("TEMPORAL_USER_EMAIL", email);
        editor.commit();
    }

    public static String getTemporalUserEmail(Context context) {
        SharedPreferences sharedPreferences = getProfilePreferences(context);
        return sharedPreferences.getString("TEMPORAL_USER_EMAIL", "");
    }

    /**
     * Uses the same private-mode pattern as RemotePreferences but a separate file, so the two sets
     * of keys never collide.
     */
    private static SharedPreferences getProfilePreferences(Context context) {
        // PRIVATE Preference only accessible by this app
        return context.getSharedPreferences("PROFILE", Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getProfileEditor(Context context) {
        return getProfilePreferences(context).edit();
    }

    /**
     * Delete all profile preferences.
     */
    public static void clearAllPreferences(Context context) {
        SharedPreferences.Editor editor = getProfileEditor(context);
        // Removes every key in the profile file, including the token, expiry, password and
        // migration version. Afterwards isUserLogged returns false and getMigrationDataVersion
        // returns 0.
        editor.clear();
        editor.commit();
    }

    @Deprecated
    public static boolean isShortRangeAlarmBluetoothId(Context context, String bluetoothId) {
        SharedPreferences sharedPreferences = getProfilePreferences(context);
        // The key is the fixed prefix joined to the Bluetooth id, so each device has its own flag.
        // The method returns false both when the flag is stored as false and when it is absent.
        return sharedPreferences.getBoolean("SHORT_RANGE_AlARM_" + bluetoothId, false);
    }

    @Deprecated
    public static boolean existsShortRangeAlarmBluetoothIdKey(Context context, String bluetoothId) {
        SharedPreferences sharedPreferences = getProfilePreferences(context);
        // Tells an absent key apart from a stored false, which isShortRangeAlarmBluetoothId cannot
        // do.
        return sharedPreferences.contains("SHORT_RANGE_AlARM_" + bluetoothId);
    }

    public static void removeShortRangeAlarmBluetoothIdKey(Context context, String bluetoothId) {
        SharedPreferences sharedPreferences = getProfilePreferences(context);
        // Removing a key that does not exist leaves the file unchanged.
        sharedPreferences.edit()
        .remove("SHORT_RANGE_AlARM_" + bluetoothId)
        .commit();
    }

    public static void setPositionPageSelected(Context context, int pagePosition) {
        SharedPreferences.Editor editor = getProfileEditor(context);
        editor.putInt("POSITION_PAGE_SELECTED", pagePosition);
        editor.commit();
    }

    public static int getPositionPageSelected(Context context) {
        SharedPreferences sharedPreferences = getProfilePreferences(context);
        return sharedPreferences.getInt("POSITION_PAGE_SELECTED", 0);
    }

    public static String getSMSVerificationCode(Context context) {
        SharedPreferences sharedPreferences = getProfilePreferences(context);
        return sharedPreferences.getString("SMS_VERIFICATION_CODE", "");
    }

    public static void setSMSVerificationCode(Context context, String code) {
        SharedPreferences sharedPreferences = getProfilePreferences(context);
        sharedPreferences.edit()
                .putString("SMS_VERIFICATION_CODE", code)
                .commit();
    }

    public static boolean getFirstLoad(Context context) {
        SharedPreferences sharedPreferences = getProfilePreferences(context);
        return sharedPreferences.getBoolean("FIRST_LOAD", false);
    }

    public static void setFirstLoad(Context context, boolean firstLoad) {
        SharedPreferences sharedPreferences = getProfilePreferences(context);
        sharedPreferences.edit()
                .putBoolean("FIRST_LOAD", firstLoad)
                .commit();
    }

    public static boolean getDiscoveringByBluetooth(Context context) {
        // The value is read once for the debug log and again for the return.
        Log.d("DiscoveringByBluetooth", "Get value: " + Boolean.toString(getProfilePreferences(context).getBoolean("DISCOVERING_BY_BLUETOOTH", false)));
        SharedPreferences sharedPreferences = getProfilePreferences(context);
        return sharedPreferences.getBoolean("DISCOVERING_BY_BLUETOOTH", false);
    }

    public static void setDiscoveringByBluetooth(Context context, boolean discovering) {
        getProfilePreferences(context).edit()
                .putBoolean("DISCOVERING_BY_BLUETOOTH", discovering)
                .commit();
        // Logged after the commit, so the message reports a value that is already saved.
        Log.d("DiscoveringByBluetooth", "Set value: " + Boolean.toString(discovering));
    }

    public static int getMigrationDataVersion(Context context) {
        SharedPreferences sharedPreferences = getProfilePreferences(context);
        // Returns 0 when no migration version has been recorded, including after
        // clearAllPreferences.
        return sharedPreferences.getInt("MIGRATION_DATA_VERSION", 0);
    }

    public static void setMigrationDataVersion(Context context, int version) {
        getProfilePreferences(context).edit()
                .putInt("MIGRATION_DATA_VERSION", version)
                .commit();
    }
}
