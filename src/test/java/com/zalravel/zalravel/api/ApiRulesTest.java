/*
 * Checks three rules of the HTTP layer. How a server's ModelState errors are read into per-field
 * strings. That AuthInterceptor leaves the app's own Accept-Language as the only one. And that
 * ApiService's nullable converter turns an empty body into null instead of parsing it. Each test
 * builds the piece under test directly rather than going through ApiClient.
 */
package com.zalravel.zalravel.api;

import com.zalravel.zalravel.AppTest;
import com.zalravel.zalravel.ZalraVelApplication;
import com.zalravel.zalravel.api.model.ExpirationInfo;
import com.zalravel.zalravel.api.model.ModelStateError;

import org.junit.Test;

import java.lang.annotation.Annotation;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Server field errors, the language header and empty bodies. */
public class ApiRulesTest extends AppTest {

    @Test
    public void modelStateMessagesAreJoinedAndMissingKeysEmpty() {
        // Each message is followed by one space and the messages are joined in order, so
        // ["Taken.","Invalid."] reads "Taken. Invalid. ". A key absent from ModelState, or a body
        // with no ModelState at all, reads as the empty string, not null.
        ModelStateError e = new ModelStateError(ResponseBody.create(null,
                "{\"ModelState\":{\"model.Email\":[\"Taken.\",\"Invalid.\"],\"model.NewPassword\":[\"Short.\"]}}"));
        assertEquals("Taken. Invalid. ", e.getModelEmail());
        assertEquals("Short. ", e.getModelNewPassword());
        assertEquals("", e.getModelConfirmPassword());
        assertEquals("", new ModelStateError(ResponseBody.create(null, "{\"Message\":\"No.\"}")).getModelEmail());
    }

    @Test
    public void requestsCarryOneAcceptLanguageOfTheApp() throws Exception {
        // Clears the current activity so the interceptor runs with none set.
        ZalraVelApplication.setCurrentActivity(null);
        final Request[] sent = new Request[1];
        // The second interceptor ends the chain: it records the request as AuthInterceptor passed
        // it on and returns an empty 200 without sending anything.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new AuthInterceptor()).addInterceptor(chain -> {
            sent[0] = chain.request();
            return new Response.Builder().request(sent[0]).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(null, "")).build();
        }).build();
        client.newCall(new Request.Builder().url(server.url()).header("Accept-Language", "de").build()).execute();
        // The caller's "de" is replaced, not added to: one header remains, and it holds the app's
        // "en".
        assertEquals("en", sent[0].header("Accept-Language"));
        assertEquals(1, sent[0].headers("Accept-Language").size());
    }

    @Test
    public void anEmptyBodyConvertsToNull() throws Exception {
        // Retrofit asks converter factories in the order added, so the nullable one sees
        // ExpirationInfo first. An empty body gives null, while a JSON body still reaches Gson and
        // fills expirationDate.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(server.url())
                .addConverterFactory(new ApiService.NullableBodyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create()).build();
        Converter<ResponseBody, ExpirationInfo> converter = retrofit.responseBodyConverter(ExpirationInfo.class, new Annotation[0]);
        assertNull(converter.convert(ResponseBody.create(null, "")));
        assertNotNull(converter.convert(ResponseBody.create(null, "{\"ExpirationDate\":\"2030-01-01T00:00:00Z\"}")).expirationDate);
    }
}
