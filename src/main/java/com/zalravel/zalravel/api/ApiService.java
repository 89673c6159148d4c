/*
 * Declares the Retrofit endpoints of the tracking backend and builds the single shared client that
 * serves them. Callers get the service from ServiceFactory.getInstance, which on first use wires
 * an OkHttp client with five-minute connect and read timeouts and an AuthInterceptor. It then
 * builds a Retrofit instance whose base URL comes from the zalravel.api.url system property, or a
 * built-in default when the property is unset. Responses pass first through
 * NullableBodyConverterFactory, which turns a zero-length body into null and hands any other body
 * to Gson. Every call takes the Authorization header value as an argument, except authenticate,
 * register, recoverPassword and getSettings.
 */
package com.zalravel.zalravel.api;

import com.zalravel.zalravel.api.model.ExpirationInfo;
import com.zalravel.zalravel.api.model.ImageResponse;
import com.zalravel.zalravel.api.model.Product;
import com.zalravel.zalravel.api.model.SettingsResponse;
import com.zalravel.zalravel.api.model.SmsVerificationResponse;
import com.zalravel.zalravel.api.model.TokenResponse;
import com.zalravel.zalravel.model.Account;
import com.zalravel.zalravel.model.Device;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The Retrofit Api Interface to the backend server.
 */
public interface ApiService {

    /**
     * Sends a password grant as a form body, and its field names match the ones LoginRequest
     * serializes, so a LoginRequest's getters map one to one onto these arguments.
     */
    @FormUrlEncoded
    @POST("/Token")
    Call<TokenResponse> authenticate(@Field("username") String userName, @Field("password") String password,
                                     @Field("client_id") String clientId, @Field("client_secret") String clientSecret,
                                     @Field("grant_type") String grantType);

    /**
     * The result is typed String, so a zero-length reply reaches the caller as a null body through
     * NullableBodyConverterFactory rather than as a Gson parse of empty input.
     */
    @POST("/api/account/logout")
    Call<String> logout(@Header("Authorization") String authorization);

    @GET("api/account/basicInfo")
    Call<Account> getBasicInfo(@Header("Authorization") String authorization);

    /**
     * Posts the phone number as a form field, and the reply's code is read into
     * SmsVerificationResponse.
     */
    @FormUrlEncoded
    @POST("/api/customers/sendSmsVerification")
    Call<SmsVerificationResponse> sendSmsVerification(@Header("Authorization") String authorization,
                                                      @Field("phoneNumber") String phoneNumber);

    @FormUrlEncoded
    @POST("/api/customers")
    Call<String> customerUpdate(@Header("Authorization") String authorization,
                                @Field("name") String name,
                                @Field("lastName") String lastName,
                                @Field("phoneNumber") String phoneNumber,
                                @Field("cellPhoneNumber") String cellPhoneNumber,
                                @Field("enableSmsNotifications") Boolean enableSmsNotifications);

    @FormUrlEncoded
    @POST("/api/account/setPassword")
    Call<String> setPassword(@Header("Authorization") String authorization,
                             @Field("newPassword") String newPassword,
                             @Field("confirmPassword") String confirmPassword);

    /**
     * The minutes=60 query is part of the fixed path, so every turnOff request asks for sixty
     * minutes and only deviceId varies.
     */
    @POST("/api/devices/{deviceId}/turnOff?minutes=60")
    Call<Void> turnOff(@Header("Authorization") String authorization,
                       @Path("deviceId") long deviceId);

    @POST("/api/devices/{deviceId}/unassign")
    Call<String> unassignDevice(@Header("Authorization") String authorization,
                                @Path("deviceId") long deviceId);

    /**
     * Here deviceId travels in the form body, unlike the single-device calls that put it in the
     * URL path.
     */
    @FormUrlEncoded
    @POST("/api/devices")
    Call<String> assignOrUpdateDevice(@Header("Authorization") String authorization,
                                      @Field("deviceId") long deviceId,
                                      @Field("deviceName") String deviceName,
                                      @Field("iconUrl") String iconUrl);

    /**
     * Latitude, longitude and accuracy are sent as form fields, and the Void result means callers
     * only see the response status.
     */
    @FormUrlEncoded
    @POST("/api/devices/{deviceId}/bluetoothLocation")
    Call<Void> updateBluetoothLocation(@Header("Authorization") String authorization,
                                        @Path("deviceId") long deviceId,
                                        @Field("latitude") double latitude,
                                        @Field("longitude") double longitude,
                                        @Field("accuracy") double accuracy);
    /**
     * Return all the devices associated to the Authorization.
     */
    @GET("/Api/devices")
    Call<ArrayList<Device>> getDevices(@Header("Authorization") String authorization);


    @GET("/api/devices/{deviceId}")
    Call<Device> getDeviceById(@Header("Authorization") String authorization,
                               @Path("deviceId") long deviceId);

    /**
     * The result is typed Object, so Gson builds generic maps and lists from whatever JSON comes
     * back.
     */
    @FormUrlEncoded
    @POST("/api/devices/{deviceId}/refreshLocation")
    Call<Object> refreshLocationDevice(@Header("Authorization") String authorization,
                                       @Path("deviceId") long deviceId,
                                       @Field("userRequest") boolean userRequest);

    /**
     * The bluetoothID goes in the query string of the devices collection URL, and the reply is
     * parsed as a single Device.
     */
    @GET("/api/devices/")
    Call<Device> getDeviceByBluetoothID(@Header("Authorization") String authorization,
                                        @Query("bluetoothID") String bluetoothID);

    /**
     * These fields line up with RegisterRequest's getters, with getLanguageCode feeding the field
     * named language.
     */
    @FormUrlEncoded
    @POST("/Api/account/register")
    Call<Object> register(@Field("name") String name, @Field("email") String email,
                          @Field("password") String password, @Field("clientId") String clientId,
                          @Field("platform") String platform, @Field("language") String languageCode);


    /**
     * The push endpoint is sent under the form field name token, together with platform and device
     * type.
     */
    @FormUrlEncoded
    @POST("/api/customers/pushNotificationEndpoint")
    Call<String> pushNotificationEndPoint(@Header("Authorization") String authorization, @Field("token") String pushEndPoint,
                                          @Field("platform") String platform, @Field("deviceType") String deviceType);

    /**
     * No Authorization header is sent, and the client id fills the URL path.
     */
    @GET("/api/distributors/{clientId}/appSettings")
    Call<SettingsResponse> getSettings(@Path("clientId") String clientId);

    @FormUrlEncoded
    @POST("/Api/account/recoverPassword")
    Call<Object> recoverPassword(@Field("email") String email, @Field("clientId") String clientId);

    @GET("/api/products/{platformId}")
    Call<ArrayList<Product>> getProducts(@Header("Authorization") String authorization,
                                         @Path("platformId") String platformId);

    @Multipart
    @POST("/api/devices/{deviceId}/image")
    Call<ImageResponse> uploadAndSetImage(@Header("Authorization") String authorization,
                                          @Path("deviceId") long deviceId,
                                          @Part MultipartBody.Part image);

    /**
     * Sends the device id, the in-app product id and the order id, and the ExpirationInfo reply
     * carries the resulting expiration date.
     */
    @FormUrlEncoded
    @POST("api/store/buy")
    Call<ExpirationInfo> buy(@Header("Authorization") String authorization,
                                @Field("deviceId") long deviceId,
                                @Field("tracePackInAppId") String tracePackInAppId,
                                @Field("orderID") String orderId);

    /**
     * Holds the one ApiService built by getInstance, and every caller shares it along with the
     * OkHttp client behind it.
     */
    class ServiceFactory {
        private static ApiService instance;

        public static ApiService getInstance() {
            // Builds everything only on the first call, while later calls skip this block and
            // return the cached instance.
            if (instance == null) {
                //Logging interceptor (not attached to the client).
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

                //Build the okHttpClient with the authorization interceptor.
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(5, TimeUnit.MINUTES)
                        .readTimeout(5, TimeUnit.MINUTES)
                        .addInterceptor(new AuthInterceptor())
                        .build();

                //Create the instance of Retrofit
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(System.getProperty("zalravel.api.url", "https://api.tracker.example"))
                        .client(okHttpClient)
                        .addConverterFactory(new NullableBodyConverterFactory()) // Supports empty responses
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

                //Create the service
                instance = retrofit.create(ApiService.class);
                return instance;
            }
            return instance;
        }
    }

    /**
     * Must be added before GsonConverterFactory, because Retrofit asks factories in registration
     * order and Gson accepts every type, so a later position would never be consulted. It looks up
     * the next converter for the same type and wraps it.
     */
    class NullableBodyConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Find the next converter in the list that is not this one.
            final Converter<ResponseBody, ?> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);

            // The wrapper returns null when Content-Length is 0 instead of passing an empty
            // document to Gson. A length of -1, which means unknown, is not treated as empty and
            // goes to the delegate.
            return new Converter<ResponseBody, Object>() {

                @Override
                public Object convert(ResponseBody value) throws IOException {
                    if (value.contentLength() == 0) {
                        return null;
                    }
                    return delegate.convert(value);
                }

            };
        }
    }
}
