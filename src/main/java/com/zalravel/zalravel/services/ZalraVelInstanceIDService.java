package com.zalravel.zalravel.services;

import android.content.Context;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.zalravel.zalravel.api.ApiClient;
import com.zalravel.zalravel.preferences.UserPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the server's push endpoint in step with the Firebase token. The token is saved locally
 * only after the server accepts it.
 */
public class ZalraVelInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("ZalraVelInstanceIDService", "Refreshed token: " + refreshedToken);
        //We only send the token to the server if the user has logged before otherwise we wait until the user logs
        if (!UserPreferences.getUsername(getBaseContext()).isEmpty())
            registerToken(refreshedToken);

    }

    /**
     * On failure or a non-success response this call leaves the saved token unchanged.
     */
    private void registerToken(final String token) {
        final Context context = getBaseContext();
        new ApiClient().registerPushNotificationEndPoint(context, token, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    //the token is stored in preferences once the server accepted it
                    UserPreferences.setTokenFirebase(context, token);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }
}
