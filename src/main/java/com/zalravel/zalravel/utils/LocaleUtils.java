/*
 * Picks the app's locale from the current activity's configuration, falling back to Locale.US when
 * there is no activity or the language is outside the supported list, and derives a language code
 * from that locale for other callers.
 */
package com.zalravel.zalravel.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import com.zalravel.zalravel.ZalraVelApplication;

import java.util.Arrays;
import java.util.Locale;

public class LocaleUtils {
    private static final String []
            SUPPORTED_LANGUAGES = {"en", "fr", "it", "es", "zh"};
    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getCurrentLocale() {
        final Activity currentActivity = ZalraVelApplication.getCurrentActivity();
        Locale defaultLocale = null;
        if ( currentActivity != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                // From Android N the first entry of the locale list is the user's primary choice;
                // earlier versions expose a single locale field.
                defaultLocale = currentActivity.getResources().getConfiguration().getLocales().get(0);
            }
            else{
                defaultLocale = currentActivity.getResources().getConfiguration().locale;
            }
        }

        // A device set to German, for example, is outside the list and yields Locale.US, so
        // getCurrentLanguage then returns en.
        return defaultLocale == null || !Arrays.asList(SUPPORTED_LANGUAGES).contains(defaultLocale.getLanguage()) ? Locale.US : defaultLocale;
    }

    public static String getCurrentLanguage(){
        Locale curLocale = getCurrentLocale();
        // Chinese gives zh-CN only for country CN; any other country, or none, gives zh-TW, while
        // other languages return the bare code, e.g. fr for fr_CA.
        if (curLocale.getLanguage().contains("zh")) {
            if (curLocale.getCountry().equalsIgnoreCase("CN"))
                return "zh-CN";
            else //Default fall back to Taiwan
                return "zh-TW";
        }
        return curLocale.getLanguage();
    }
}
