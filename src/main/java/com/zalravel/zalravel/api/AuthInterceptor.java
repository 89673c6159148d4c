/*
 * An OkHttp interceptor that sets Accept-Language on every request to the current language,
 * replacing any existing value. On a 401 answer it clears the local session through LogoutManager,
 * then returns the response unchanged.
 */
package com.zalravel.zalravel.api;

import com.zalravel.zalravel.utils.LocaleUtils;
import com.zalravel.zalravel.utils.LogoutManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthInterceptor implements LogoutManager.LogoutListener, Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request newRequest = request.newBuilder()
                .header("Accept-Language", LocaleUtils.getCurrentLanguage())
                .build();
        Response response = chain.proceed(newRequest);

        // Any 401 counts, including one from the login request itself; the listener methods below
        // are empty.
        if (response.code() == 401) {
            LogoutManager logoutManager = new LogoutManager(this);
            logoutManager.localLogout();
        }

        return response;
    }

    @Override
    public void onLogoutStart() {
    }

    @Override
    public void onLogoutFinish() {
    }

    @Override
    public void onLogoutError(String errorMessage) {
    }
}
