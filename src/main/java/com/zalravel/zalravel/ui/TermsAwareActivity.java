/*
 * Base for screens that can open the remotely configured terms page; it skips an empty URL and
 * logs the visit as a screen view.
 */
package com.zalravel.zalravel.ui;

import com.zalravel.zalravel.ZalraVelApplication;
import com.zalravel.zalravel.preferences.RemotePreferences;

public abstract class TermsAwareActivity extends BaseActivity {
    protected void startTermsAndConditionsBrowser(){
        String url = RemotePreferences.getTermsUrl(this);
        if(url.isEmpty())
            return;
        ZalraVelApplication.getInstance().trackScreenView("terms web");
        startUrlBrowser(url);
    }
}
