// Stand-in for Google Play services' SmsRetriever: starting the retriever always succeeds; a test broadcasts SMS_RETRIEVED_ACTION itself.
package com.google.android.gms.auth.api.phone;

import android.content.Context;

import com.google.android.gms.tasks.Task;

public class SmsRetriever {
    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";

    public static Client getClient(Context context) {
        return new Client();
    }

    public static class Client {
        public Task<Void> startSmsRetriever() {
            // Returns a task that has already succeeded with a null result. The library's task
            // finishes later, asynchronously.
            return new Task<>(null, null);
        }
    }
}
