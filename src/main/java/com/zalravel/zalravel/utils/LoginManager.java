/*
 * Authenticates a user through the API client and, on success, stores the token details and
 * credentials in preferences, starts fetching basic account information and restarts the UI at the
 * main screen. The activity is captured when the object is created, so it should be built while
 * the screen that will launch the main activity is current. Other outcomes go to the listener:
 * HTTP 400 as a bad request, any other status or a network failure as a generic error.
 */
package com.zalravel.zalravel.utils;

import android.content.Intent;

import com.zalravel.zalravel.ZalraVelApplication;
import com.zalravel.zalravel.api.ApiClient;
import com.zalravel.zalravel.api.model.LoginRequest;
import com.zalravel.zalravel.api.model.TokenResponse;
import com.zalravel.zalravel.preferences.UserPreferences;
import com.zalravel.zalravel.ui.BaseActivity;
import com.zalravel.zalravel.ui.MainActivity;

import retrofit2.Call;
import retrofit2.Response;

public class LoginManager {
    /**
     * Initialised before the constructor body runs; used both for the application context in
     * preferences and to start the next activity.
     */
    private BaseActivity activity = ZalraVelApplication.getCurrentActivity();
    private LoginListener listener;
    private LoginRequest loginRequest;
    private ApiClient api = new ApiClient();

    public interface LoginListener {
        void onLoginStart();
        void onLoginError();
        void onLoginBadRequest();
    }

    public LoginManager(LoginListener listener) {
        super();
        this.listener = listener;
    }

    public void login(String userName, String password){
        // Kept in a field so the callback can read back the user name and password that were sent.
        loginRequest = new LoginRequest(userName, password);
        api.authenticate(loginRequest, new retrofit2.Callback<TokenResponse>() {
            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                // Called once a response arrives, before its status is checked, not when the
                // request is sent, and not at all on a network failure.
                listener.onLoginStart();
                if (response.isSuccessful()) {
                    // A successful response is expected to carry a body; a null body would throw
                    // on the first getter.
                    TokenResponse tokenResponse = response.body();
                    UserPreferences.setToken(activity.getApplicationContext(), tokenResponse.getAccessToken());
                    UserPreferences.setExpiresInToken(activity.getApplicationContext(), tokenResponse.getExpiresIn());
                    UserPreferences.setTokenType(activity.getApplicationContext(), tokenResponse.getTokenType());
                    UserPreferences.setUsername(activity.getApplicationContext(), tokenResponse.getUserName());
                    UserPreferences.setTokenType(activity.getApplicationContext(), tokenResponse.getTokenType());
                    UserPreferences.setPassword(activity.getApplicationContext(), loginRequest.getPassword());
                    // The email stored is the user name that was typed, not the one returned in
                    // the token response.
                    UserPreferences.setUserEmail(activity.getApplicationContext(), loginRequest.getUserName());
                    UserPreferences.setTemporalUserEmail(activity.getApplicationContext(), null);
                    api.getBasicInfoAsync(activity);
                    Intent intent = new Intent(activity, MainActivity.class);
                    // Clearing the task means Back does not return to the login screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
                else if (response.code() == 400){
                    listener.onLoginBadRequest();
                }
                else{
                    listener.onLoginError();
                }
            }

            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t) {
                listener.onLoginError();
            }
        });
    }
}
