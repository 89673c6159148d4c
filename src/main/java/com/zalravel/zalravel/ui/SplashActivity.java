/*
 * Launch screen that fetches remote settings and then routes to the main screen for a logged-in
 * user or to the welcome screen otherwise. A launch link with an "email" query parameter is saved
 * as a temporary user email. If a different user is logged in, a logout runs first, and the
 * loggingOut flag stops the settings callback from routing, so the logout callbacks choose the
 * next screen. Cached URLs and device icons are refreshed only when the server's content version
 * is newer than the stored one.
 */
package com.zalravel.zalravel.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zalravel.zalravel.api.ApiClient;
import com.zalravel.zalravel.api.model.SettingsResponse;
import com.zalravel.zalravel.preferences.RemotePreferences;
import com.zalravel.zalravel.preferences.UserPreferences;
import com.zalravel.zalravel.utils.ImageLoader;
import com.zalravel.zalravel.utils.LogoutManager;

import java.util.Collections;
import java.util.HashSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends TermsAwareActivity implements LogoutManager.LogoutListener {

    private String pendingEmail;
    /**
     * Set when a logout has begun; proceedToNextScreen checks it and does nothing while it is
     * true.
     */
    private boolean loggingOut = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears any temporary email left from an earlier launch before the incoming link is
        // examined.
        saveTemporalUserEmail(null);
        Intent intent = getIntent();
        // Only launches that come with an intent data URI can carry an email.
        if(intent.getDataString() != null){
            Uri data = intent.getData();
            pendingEmail = data.getQueryParameter("email");
            if(pendingEmail != null){
                if(UserPreferences.isUserLogged(getBaseContext())){
                   // When the logged-in user already has this email, nothing is stored and the
                   // normal routing goes ahead.
                   if(!UserPreferences.getUserEmail(getBaseContext()).equals(pendingEmail)) {
                       new LogoutManager(this, this).logout();
                       loggingOut = true;
                       // The email is saved now and saved again in onLogoutFinish once the logout
                       // completes.
                       persistPendingEmail();
                   }
                }else
                    persistPendingEmail();
            }
        }
        fetchSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void goToWelcome() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
        finish();
    }

    private void goToMain(){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void persistPendingEmail(){
        saveTemporalUserEmail(pendingEmail);
    }

    private void saveTemporalUserEmail(String email){
        UserPreferences.setTemporalUserEmail(getBaseContext(), email);
    }

    private void fetchSettings(){
        ApiClient client = new ApiClient();
        client.getSettings(new Callback<SettingsResponse>() {
            @Override
            public void onResponse(Call<SettingsResponse> call, Response<SettingsResponse> response) {
                // An error status skips all settings updates but still routes on.
                if(!response.isSuccessful()){
                    //El servidor no esta respondiendo, procedo a revisar user logued
                    proceedToNextScreen();
                    return;
                }
                SettingsResponse settings = response.body();
                Context context = SplashActivity.this;
                if(settings.getAndroidConfig() != null){
                    if(settings.getAndroidConfig().getNumberVersion() > 97)
                        RemotePreferences.setUpdateAvailable(context, true);
                    // The whole block of URLs and icons is rewritten only for a newer content
                    // version. The version is stored last, so if anything before it throws, the
                    // old version stays and the next launch repeats the update.
                    if(settings.getAndroidConfig().getContentVersion() > RemotePreferences.getContentVersion(context)){
                        RemotePreferences.setResourceUrl(context, settings.getResourcesUrl());
                        RemotePreferences.setImagesFolder(context, settings.getImagesFolder());
                        RemotePreferences.setTextsFolder(context, settings.getTextsFolder());
                        RemotePreferences.setContactUrl(context, settings.getContactUrl());
                        RemotePreferences.setPrivateUrl(context, settings.getPrivateUrl());
                        RemotePreferences.setTermsUrl(context, settings.getTermsUrl());
                        RemotePreferences.setShopUrl(context, settings.getShopUrl());
                        RemotePreferences.setFAQUrl(context, settings.getFAQUrl());
                        RemotePreferences.setLegalUrl(context, settings.getLegalUrl());
                        if("playStore".compareTo("cn360") == 0)
                            RemotePreferences.setStoreLink(context, settings.getAndroidConfig().getChineseStoreLink());
                        else
                            RemotePreferences.setStoreLink(context, settings.getAndroidConfig().getStoreLink());
                        // The icon names are copied into an unmodifiable set before being stored.
                        RemotePreferences.setDeviceIcons(context, Collections.unmodifiableSet(new HashSet<String>(settings.getDeviceIcons())));
                        ImageLoader imageLoader = new ImageLoader(context, null);
                        // Each icon URL is the resource URL, then the images folder, then the icon
                        // name; for example "base/" + "img/" + "a.png" gives "base/img/a.png".
                        for (String icon: settings.getDeviceIcons())
                            imageLoader.preCacheImage(RemotePreferences.getResourceUrl(context) + RemotePreferences.getImagesFolder(context) + icon);
                        RemotePreferences.setContentVersion(context, settings.getAndroidConfig().getContentVersion());
                    }
                }
                proceedToNextScreen();
            }

            @Override
            public void onFailure(Call<SettingsResponse> call, Throwable t) {
                // A network failure also routes on, using whatever settings were cached before.
                proceedToNextScreen();
            }
        });
    }

    /**
     * A logged-in user goes to the main screen and anyone else to the welcome screen. Nothing
     * happens while a logout is running, because onLogoutFinish or onLogoutError handles
     * that case.
     */
    private void proceedToNextScreen(){
        if(!loggingOut){
            if(UserPreferences.isUserLogged(getBaseContext()))
                goToMain();
            else
                goToWelcome();
        }
    }

    @Override
    public void onLogoutStart() {

    }

    @Override
    public void onLogoutError(String messageError) {
        // The sign-out failed, so the signed-in user stays and goes on to the main screen.
        goToMain();
    }

    /**
     * After a completed logout the pending email is stored again and the user is sent to the
     * welcome screen.
     */
    @Override
    public void onLogoutFinish() {
        persistPendingEmail();
        goToWelcome();
    }

    @Override
    public String getName() {
        return null;
    }
}
