/*
 * Signs the user out either through the server and then locally, or locally only. Both paths
 * delete every Device and Account row, clear all preferences and restart the task at the welcome
 * screen. The server path refuses to start while any DeviceOrder row remains and shows a
 * pending-purchase message instead. Listener callbacks are optional, and the activity is either
 * the application's current one or one passed in.
 */
package com.zalravel.zalravel.utils;

import android.content.Intent;

import com.barracuda.app.R;
import com.zalravel.zalravel.ZalraVelApplication;
import com.zalravel.zalravel.api.ApiClient;
import com.zalravel.zalravel.model.Account;
import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.model.DeviceOrder;
import com.zalravel.zalravel.preferences.UserPreferences;
import com.zalravel.zalravel.ui.BaseActivity;
import com.zalravel.zalravel.ui.WelcomeActivity;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class LogoutManager {
    private BaseActivity activity;
    private LogoutListener listener;
    private ApiClient api = new ApiClient();

    public interface LogoutListener {
        void onLogoutStart();
        void onLogoutFinish();
        void onLogoutError(String message);
    }

    public LogoutManager(LogoutListener listener) {
        super();
        this.listener = listener;
        // Captured at construction, so the object stays tied to the activity on screen at that
        // moment.
        activity = ZalraVelApplication.getCurrentActivity();
    }

    /**
     * Constructor taking the activity to work with instead of the current one
     */
    public LogoutManager (LogoutListener listener, BaseActivity activity) {
        super();
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * Wipes data without contacting the server, without the pending-order check and without
     * notifying the listener.
     */
    public void localLogout() {
        clearDatabase();
        clearPreferences();
        navigateToWelcome();
    }

    public void logout(){
        // querySingle gives the first row or null, so a single stored DeviceOrder is enough to
        // block logout.
        DeviceOrder pendingOrder = (DeviceOrder) SQLite.select().from(DeviceOrder.class).querySingle();

        if(pendingOrder == null) {
            if (listener != null) {
                listener.onLogoutStart();
            }
            api.logout(activity, new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        // Local data is cleared only after the server confirms; any other status
                        // leaves the user signed in and passes the HTTP status message to the
                        // listener.
                        clearPreferences();
                        clearDatabase();
                        if (listener != null) {
                            listener.onLogoutFinish();
                        }
                        // The listener hears of completion before navigation clears the task.
                        navigateToWelcome();

                    } else {
                        if (listener != null) {
                            listener.onLogoutError(response.raw().message());
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (listener != null) {
                        listener.onLogoutError(activity.getString(R.string.error_failure));
                    } else {
                        activity.showMessageFailure(activity.getString(R.string.sign_out));
                    }
                }
            });
        }
        else{
            activity.showMessageProcessedPurchases();
        }
    }

    /**
     * Delete Database (ORM) data
     */
    private void clearDatabase(){
        // Loads every Device and then every Account and deletes each row; other tables, such as
        // DeviceOrder, are left as they are.
        List<Device> devices = SQLite.select().from(Device.class).queryList();
        for(Device device : devices){
            device.delete();
        }

        List<Account> accounts = SQLite.select().from(Account.class).queryList();
        for(Account account : accounts){
            account.delete();
        }
    }

    /**
     * Go to welcome screen
     */
    private void navigateToWelcome(){
        Intent intent = new Intent(activity, WelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private void clearPreferences(){
        UserPreferences.clearAllPreferences(activity);
    }
}
