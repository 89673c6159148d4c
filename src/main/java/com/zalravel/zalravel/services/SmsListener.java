/*
 * Receives SMS Retriever broadcasts and passes on a verification code when the message holds the
 * four-digit code stored in user preferences. It only acts when it was built with a listener and a
 * non-empty code is stored, so the code must be saved before the SMS arrives.
 */
package com.zalravel.zalravel.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.zalravel.zalravel.preferences.UserPreferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsListener extends BroadcastReceiver {
    /**
     * Stays null when the no-argument constructor is used, and then every broadcast is ignored.
     */
    CodeReceivedListener listener;


    public SmsListener() {
        Log.i("SmsListener", "Constructed");
    }

    public SmsListener(CodeReceivedListener listener) {
        Log.i("SmsListener", "Constructed");
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("SmsListener", "New Receive");

        if (listener == null)
            return;

        String verificationCode = UserPreferences.getSMSVerificationCode(context);
        // A blank stored code means no verification is expected, so the message is never read.
        if (verificationCode.trim().isEmpty()) {
            return;
        }

        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            // Only the success status is handled; any other status code falls through the switch
            // with no effect.
            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);

                    Pattern pattern = Pattern.compile("\\d{4}");
                    Matcher matcher = pattern.matcher(message);

                    // find() takes the first run of four digits, so "Code 123456" yields "1234";
                    // the code is passed on only when it equals the stored one.
                    if (matcher.find() && verificationCode.equals(matcher.group(0))) {
                        listener.newCodeReceived(matcher.group(0));
                    }
                    break;
            }
        }
    }


    public interface CodeReceivedListener {
        void newCodeReceived(String code);
    }
}
