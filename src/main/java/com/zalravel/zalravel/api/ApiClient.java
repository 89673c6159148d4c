/*
 * Wraps the REST service in callback methods and adds an authorization token to every call that
 * needs one. Authenticated methods first ask getToken. It either returns the cached "type token"
 * string from UserPreferences or, once the stored expiry has passed, logs in again with the saved
 * email and password and caches the new token before answering. Each method then enqueues its
 * service call with the caller's Retrofit callback. When no token could be obtained, it instead
 * calls onFailure with a null Call and a NoTokenException. Login, registration, password recovery
 * and settings skip the token step.
 */
package com.zalravel.zalravel.api;

import android.content.Context;

import com.zalravel.zalravel.api.model.DeviceAssignment;
import com.zalravel.zalravel.api.model.ExpirationInfo;
import com.zalravel.zalravel.api.model.ImageResponse;
import com.zalravel.zalravel.api.model.LoginRequest;
import com.zalravel.zalravel.api.model.Product;
import com.zalravel.zalravel.api.model.RecoverPasswordRequest;
import com.zalravel.zalravel.api.model.RegisterRequest;
import com.zalravel.zalravel.api.model.SettingsResponse;
import com.zalravel.zalravel.api.model.SmsVerificationResponse;
import com.zalravel.zalravel.api.model.TokenResponse;
import com.zalravel.zalravel.model.Account;
import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.model.DeviceOrder;
import com.zalravel.zalravel.preferences.UserPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiClient {

    /**
     * Shared service instance from ServiceFactory; every method sends its requests through it.
     */
    private ApiService api;

    public ApiClient() {
        this.api = ApiService.ServiceFactory.getInstance();
    }

    /**
     * Receives the full authorization value, or null when the login renewal failed or was
     * rejected; every caller in this class treats null as having no token.
     */
    public interface TokenCallback {
        void setToken(String token);
    }

    /**
     * Answers at once from storage while the token is valid, but only after a login round trip
     * once it has expired, so callers must not assume the callback has run when this returns.
     */
    public void getToken(Context context, final TokenCallback callback) {
        // Compared below against epoch milliseconds from Date, so the stored value must be an
        // absolute time in milliseconds.
        long expiresInToken = UserPreferences.getExpiresInToken(context);

        Date now = new Date();

        long nowTime = now.getTime();

        // The comparison is strict: with an expiry of 1000 and a current time of 1000 the cached
        // token is used, and at 1001 a renewal starts. No lock is held, so two calls that both see
        // an expired token each start their own login.
        if (nowTime > expiresInToken) {
            renewToken(context, callback);
        } else {
            callback.setToken(UserPreferences.getTokenType(context) + " " + UserPreferences.getToken(context));
        }
    }

    /**
     * Logs in again with the saved email and password rather than any refresh token, so it depends
     * on those credentials still being stored.
     */
    public void renewToken(final Context context, final TokenCallback callback) {
        String username = UserPreferences.getUserEmail(context);
        String password = UserPreferences.getPassword(context);
        LoginRequest request = new LoginRequest(username, password);
        authenticate(request, new Callback<TokenResponse>() {
            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                // Only a 2xx answer updates the cache, and token, expiry and type are all written
                // before the callback, so a following getToken reads a matching set.
                if (response.isSuccessful()) {
                    TokenResponse tokenResponse = response.body();
                    String accessToken = tokenResponse.getAccessToken();
                    UserPreferences.setToken(context, accessToken);
                    // getExpiresIn is stored as returned, and getToken compares it directly with
                    // the current epoch milliseconds.
                    UserPreferences.setExpiresInToken(context, tokenResponse.getExpiresIn());
                    UserPreferences.setTokenType(context, tokenResponse.getTokenType());
                    // Built as token type, a single space, then the token, as in the cached path.
                    callback.setToken(tokenResponse.getTokenType() + " " + accessToken);
                } else {
                    // A rejected login leaves the previously cached values untouched and reports
                    // no token.
                    callback.setToken(null);
                }
            }

            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t) {
                // A network or parsing failure is reported like a rejected login, as a null token;
                // the Throwable is not passed on.
                callback.setToken(null);
            }
        });
    }

    /**
     * Unauthenticated: the request's credential and client fields go to the service as separate
     * arguments, and nothing is cached here, unlike in renewToken.
     */
    public void authenticate(LoginRequest request, Callback<TokenResponse> callback) {
        api.authenticate(request.getUserName(), request.getPassword(), request.getClientId(), request.getClientSecret(),
                request.getGrantType())
                .enqueue(callback);
    }

    /**
     * Unauthenticated; the response body is left untyped as Object.
     */
    public void register(RegisterRequest request, Callback<Object> callback) {
        api.register(request.getName(), request.getEmail(), request.getPassword(), request.getClientId(),
                request.getPlatform(), request.getLanguageCode())
                .enqueue(callback);
    }

    /**
     * Unauthenticated; only the email and client id are sent.
     */
    public void recoverPassword(RecoverPasswordRequest request, Callback<Object> callback) {
        api.recoverPassword(request.getEmail(), request.getClientId()).enqueue(callback);
    }

    public void logout(final Context context, final Callback<String> callback) {
        // Captured so the anonymous callback can reach api; every authenticated method below
        // repeats this pattern.
        final ApiClient self = this;
        self.getToken(context, new TokenCallback() {
            @Override
            public void setToken(String token) {
                if(token != null) {
                    self.api.logout(token).enqueue(callback);
                } else {
                    // The Call argument is null here, so onFailure implementations must not
                    // dereference it.
                    callback.onFailure(null, new NoTokenException());
                }
            }
        });
    }

    /**
     * Both passwords are sent unchanged; this method does not check that they match.
     */
    public void setPassword(final String newPassword, final String confirmPassword, final Context context, final Callback<String> callback) {
        final ApiClient self = this;
        self.getToken(context, new TokenCallback() {
            @Override
            public void setToken(String token) {
                if(token != null) {
                    self.api.setPassword(token, newPassword, confirmPassword).enqueue(callback);
                } else {
                    callback.onFailure(null, new NoTokenException());
                }
            }
        });
    }

    /*
     * Authenticated calls
     */

    public void getBasicInfoAsync(Context context) {
        // Fetches the account and persists it with save() on success; non-2xx answers and failures
        // are dropped silently.
        getBasicInfo(context, new Callback<Account>() {
            @Override
            public void onResponse(Call<Account> call, Response<Account> response) {
                if(response.isSuccessful()){
                    Account user = response.body();
                    user.save();
                }
            }

            @Override
            public void onFailure(Call<Account> call, Throwable t) {

            }
        });
    }

    public void getBasicInfo(final Context context, final Callback<Account> callback) {
        final ApiClient self = this;
        self.getToken(context, new TokenCallback() {
            @Override
            public void setToken(String token) {
                if(token != null) {
                    self.api.getBasicInfo(token).enqueue(callback);
                } else {
                    callback.onFailure(null, new NoTokenException());
                }
            }
        });
    }

    /**
     * The device list goes straight to the caller's callback; nothing is stored locally here.
     */
    public void getDevices(final Context context, final Callback<ArrayList<Device>> callback) {
        final ApiClient self = this;
        self.getToken(context, new TokenCallback() {
            @Override
            public void setToken(String token) {
                if(token != null) {
                    self.api.getDevices(token).enqueue(callback);
                } else {
                    callback.onFailure(null, new NoTokenException());
                }
            }
        });
    }

    public void getDeviceById(final Context context, final long deviceId, final Callback<Device> callback) {
        final ApiClient self = this;
        self.getToken(context, new TokenCallback() {
            @Override
            public void setToken(String token) {
                if(token != null) {
                    self.api.getDeviceById(token, deviceId).enqueue(callback);
                } else {
                    callback.onFailure(null, new NoTokenException());
                }
            }
        });
    }

    /**
     * Looks a device up by its Bluetooth identifier string rather than its numeric id.
     */
    public void getDeviceByBluetoothID(final Context context, final String bluetoothId, final Callback<Device> callback) {
        final ApiClient self = this;
        self.getToken(context, new TokenCallback() {
            @Override
            public void setToken(String token) {
                if (token != null) {
                    self.api.getDeviceByBluetoothID(token, bluetoothId).enqueue(callback);
                } else {
                    callback.onFailure(null, new NoTokenException());
                }
            }
        });
    }

    /**
     * Only the id, name and icon URL from the assignment are sent.
     */
    public void assignOrUpdateDevice(final Context context, final DeviceAssignment assignment, final Callback<String> callback) {
        final ApiClient self = this;
        self.getToken(context, new TokenCallback() {
            @Override
            public void setToken(String token) {
                if(token != null) {
                    self.api.assignOrUpdateDevice(token, assignment.getDeviceId(),assignment.getDeviceName(),assignment.getIconUrl()).enqueue(callback);
                } else {
                    callback.onFailure(null, new NoTokenException());
                }
            }
        });
    }

    public void unassignDevice(final Context context, final long deviceId, final Callback<String> callback) {
        final ApiClient self = this;
        self.getToken(context, new TokenCallback() {
            @Override
            public void setToken(String token) {
                if(token != null) {
                    self.api.unassignDevice(token, deviceId).enqueue(callback);
                } else {
                    callback.onFailure(null, new NoTokenException());
                }
            }
        });
    }

    public void refreshLocationDevice(final Context context, final long deviceId, final boolean userRequest, final Callback<Object> callback) {
        final ApiClient self = this;
        self.getToken(context, new TokenCallback() {
            @Override
            public void setToken(String token) {
                if(token != null) {
                    // userRequest is forwarded unchanged to the service.
                    self.api.refreshLocationDevice(token, deviceId, userRequest).enqueue(callback);
                } else {
                    callback.onFailure(null, new NoTokenException());
                }
            }
        });
    }

    /**
     * The multipart body is built inside the token callback, so the file is read only once a token
     * exists.
     */
    public void uploadAndSetImage(final Context context, final long deviceId, final File imageFile, final Callback<ImageResponse> callback) {
        final ApiClient self = this;
        self.getToken(context, new TokenCallback() {
            @Override
            public void setToken(String token) {
                if(token!= null){
                    // Always labelled image/jpeg whatever the file's real format; the part is sent
                    // under the form name image with the file's own name.
                    final RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), imageFile);
                    MultipartBody.Part body = MultipartBody.Part.createFormData("image", imageFile.getName(), requestFile);
                    self.api.uploadAndSetImage(token, deviceId, body).enqueue(callback);
                } else {
                    callback.onFailure(null, new NoTokenException());
                }
            }
        });
    }

    /**
     * Callback<Void>: a successful answer carries no body.
     */
    public void turnOffDevice(final Context context, final long deviceId, final Callback<Void> callback) {
        final ApiClient self = this;
        self.getToken(context, new TokenCallback() {
            @Override
            public void setToken(String token) {
                if(token != null) {
                    self.api.turnOff(token, deviceId).enqueue(callback);
                } else {
                    callback.onFailure(null, new NoTokenException());
                }
            }
        });
    }

    /**
     * Latitude, longitude and accuracy are passed through without range checks.
     */
    public void updateBluetoothLocation(final Context context, final long deviceId,
                                        final double latitude, final double longitude, final double accuracy,
                                        final Callback<Void> callback) {
        final ApiClient self = this;
        self.getToken(context, new TokenCallback() {
            @Override
            public void setToken(String token) {
                if(token != null) {
                    self.api.updateBluetoothLocation(token, deviceId, latitude, longitude, accuracy)
                            .enqueue(callback);
                } else {
                    callback.onFailure(null, new NoTokenException());
                }
            }
        });
    }

    /**
     * Only the name, last name, both phone numbers and the SMS flag are taken from the account;
     * its other fields are not sent.
     */
    public void customerUpdate(final Context context, final Account account, final Callback<String> callback) {
        final ApiClient self = this;
        self.getToken(context, new TokenCallback() {
            @Override
            public void setToken(String token) {
                if(token != null) {
                    self.api.customerUpdate(token,
                            account.getName(),
                            account.getLastName(),
                            account.getPhoneNumber(),
                            account.getCellPhoneNumber(),
                            account.isEnableSmsNotifications())
                            .enqueue(callback);
                } else {
                    callback.onFailure(null, new NoTokenException());
                }
            }
        });
    }

    /**
     * Two tokens are involved: authToken is the authorization value from getToken, while token is
     * the push endpoint token being registered.
     */
    public void registerPushNotificationEndPoint(final Context context, final String token, final Callback<String> callback) {
        final ApiClient self = this;
        self.getToken(context, new TokenCallback() {
            @Override
            public void setToken(String authToken) {
                if(authToken != null) {
                    // The platform and version strings are fixed literals.
                    self.api.pushNotificationEndPoint(authToken, token, "android", "Android_v2").enqueue(callback);
                } else {
                    callback.onFailure(null, new NoTokenException());
                }
            }
        });
    }

    /**
     * The phone number is forwarded without any formatting or validation.
     */
    public void sendSmsVerification(final Context context, final String phoneNumber,  final Callback<SmsVerificationResponse> callback) {
        final ApiClient self = this;
        self.getToken(context, new TokenCallback() {
            @Override
            public void setToken(String authToken) {
                if(authToken != null) {
                    self.api.sendSmsVerification(authToken, phoneNumber).enqueue(callback);
                } else {
                    callback.onFailure(null, new NoTokenException());
                }
            }
        });
    }

    /*
     * Settings call
     */

    public void getSettings(final Callback<SettingsResponse> callback){
        // No token is fetched, so this works before login; the service receives a fixed literal
        // argument.
        api.getSettings("barracuda").enqueue(callback);
    }

    /*
     * Shopping things
     */

    public void getProducts(final Context context, final Callback<ArrayList<Product>> callback){
        final ApiClient self = this;
        self.getToken(context, new TokenCallback() {
            @Override
            public void setToken(String token) {
                if(token != null){
                    // Products are requested for the fixed platform string android.
                    self.api.getProducts(token, "android").enqueue(callback);
                } else {
                    callback.onFailure(null, new NoTokenException());
                }
            }
        });
    }

    /**
     * Sends the device id, code or pack id and order id from the DeviceOrder; the callback
     * receives the resulting ExpirationInfo.
     */
    public void buy(final Context context, final DeviceOrder orderRequest, final Callback<ExpirationInfo> callback){
        final ApiClient self = this;
        self.getToken(context, new TokenCallback() {
            @Override
            public void setToken(String token) {
                if(token != null){
                    self.api.buy(token, orderRequest.getDeviceId(), orderRequest.getCodeOrTracePackInAppId(),
                            orderRequest.getOrderId()).enqueue(callback);
                } else {
                    callback.onFailure(null, new NoTokenException());
                }
            }
        });
    }
}
