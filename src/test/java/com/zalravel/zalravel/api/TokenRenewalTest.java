/*
 * Exercises renewal of an expired access token during an authenticated ApiClient call. basicInfo
 * runs getBasicInfo and returns whichever of response or failure its callback received, so a test
 * can tell a renewal that worked from one that was refused. Renewal is forced by storing an expiry
 * of 0. With the right stored password the call succeeds with a new token that later calls reuse.
 * With a wrong password both getBasicInfo and uploadAndSetImage fail with NoTokenException.
 */
package com.zalravel.zalravel.api;

import com.zalravel.zalravel.AppTest;
import com.zalravel.zalravel.api.model.ImageResponse;
import com.zalravel.zalravel.model.Account;
import com.zalravel.zalravel.preferences.UserPreferences;

import org.junit.Test;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class TokenRenewalTest extends AppTest {

    /** The response or failure of an authenticated call. */
    private Object basicInfo() throws Exception {
        // A one-slot array lets the anonymous callback hand its value back. The call is
        // asynchronous, so the method returns only once the slot is no longer null.
        final Object[] result = new Object[1];
        new ApiClient().getBasicInfo(context, new Callback<Account>() {
            @Override
            public void onResponse(Call<Account> call, Response<Account> response) {
                result[0] = response;
            }

            @Override
            public void onFailure(Call<Account> call, Throwable t) {
                result[0] = t;
            }
        });
        await(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void expiredTokenIsRenewedWithStoredCredentials() throws Exception {
        String email = signInNewUser();
        UserPreferences.setToken(context, "stale");
        // With the two-hour margin checked in UserPreferencesTest, an expiry of 0 seconds stores a
        // time already in the past, so the token counts as expired before the request.
        UserPreferences.setExpiresInToken(context, 0);
        Response<Account> r = (Response<Account>) basicInfo();
        String token = UserPreferences.getToken(context);
        assertEquals(200, r.code());
        assertEquals(email, r.body().getEmail());
        assertNotEquals("stale", token);
        // The renewed expiry is stored as an absolute time that lies ahead of now.
        assertTrue(UserPreferences.getExpiresInToken(context) > System.currentTimeMillis());
        // The header carries the lower-case "bearer " prefix followed by exactly the token that
        // was stored.
        assertEquals("bearer " + token, r.raw().request().header("Authorization"));
        // The renewed token is kept and used as it is by the next call.
        r = (Response<Account>) basicInfo();
        assertEquals(200, r.code());
        assertEquals("bearer " + token, r.raw().request().header("Authorization"));
    }

    @Test
    public void refusedRenewalGivesNoTokenException() throws Exception {
        signInNewUser();
        // A wrong stored password makes renewal fail. basicInfo then receives NoTokenException
        // through onFailure rather than an HTTP response.
        UserPreferences.setPassword(context, "Wrong1234");
        UserPreferences.setExpiresInToken(context, 0);
        assertEquals(NoTokenException.class, basicInfo().getClass());
        // The photo upload hears of it too.
        final Throwable[] failure = new Throwable[1];
        // onResponse stays empty because only the failure path is expected and awaited.
        new ApiClient().uploadAndSetImage(context, 10002, new File("device.jpg"), new Callback<ImageResponse>() {
            @Override
            public void onResponse(Call<ImageResponse> call, Response<ImageResponse> response) {
            }

            @Override
            public void onFailure(Call<ImageResponse> call, Throwable t) {
                failure[0] = t;
            }
        });
        await(() -> failure[0] != null);
        assertEquals(NoTokenException.class, failure[0].getClass());
    }
}
