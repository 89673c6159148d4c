/*
 * Sets up process-wide services when the app process starts and forwards screen activity to Google
 * Analytics. onCreate initialises the DBFlow database, builds the analytics tracker, starts Flurry
 * with the flurryId string resource, registers activity lifecycle callbacks, stores the singleton
 * and initialises the Universal Image Loader with defaults. The callbacks report each started
 * BaseActivity as a screen view named by its getName(), and report every activity stop. Static
 * fields hold a current activity and a foreground flag that only change through their setters, and
 * getInstance returns null until onCreate has assigned it.
 */
package com.zalravel.zalravel;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.barracuda.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalravel.zalravel.ui.BaseActivity;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

public class ZalraVelApplication extends MultiDexApplication {


    private static BaseActivity currentActivity = null;
    private static boolean foreground = false;
    private static ZalraVelApplication instance;
    private GoogleAnalytics analytics;
    private Tracker tracker;


    public static BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(BaseActivity currentActivity) {
        ZalraVelApplication.currentActivity = currentActivity;
    }

    public static boolean isForeground() {
        return foreground;
    }

    public static void setIsForeground(boolean isForeground) {
        foreground = isForeground;
    }

    public static synchronized ZalraVelApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FlowManager.init(new FlowConfig.Builder(this).build());
        // The tracker must be built here, before the lifecycle callbacks are registered, because
        // those callbacks dereference the analytics field that this call assigns.
        getGoogleAnalyticsTracker();

        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withListener(new FlurryAgentListener() {
                    @Override
                    public void onSessionStarted() {

                    }
                })
                .build(this, getString(R.string.flurryId));

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Only BaseActivity subclasses are reported on start, since the screen name comes
                // from getName(); onActivityStopped reports every activity.
                if (activity instanceof BaseActivity) {
                    String name = ((BaseActivity) activity).getName();
                    analytics.reportActivityStart(activity);
                    trackScreenView(name);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Pairs with reportActivityStart above so analytics can measure how long each
                // activity was visible.
                analytics.reportActivityStop(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        // Assigned after all setup above, so any code calling getInstance during that setup would
        // still see null.
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate, so that classes in secondary dex
        // files can be loaded by the initialisation code in onCreate.
        MultiDex.install(this);
    }

    /**
     * Builds the tracker lazily and only once, and the lock stops two first callers from each
     * creating one. If the package's version name cannot be looked up, the error is printed and
     * the tracker stays usable without an app version. A sample rate of 100 sends every hit, and
     * the session timeout is 300 seconds.
     */
    synchronized public Tracker getGoogleAnalyticsTracker() {
        if (tracker == null) {
            analytics = GoogleAnalytics.getInstance(this);
            analytics.zzm();
            tracker = analytics.newTracker(getString(R.string.analyticsId));
            tracker.setAppName(getString(R.string.app_name));
            try {
                String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                tracker.setAppVersion(versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            tracker.setSampleRate(100d);
            tracker.setSessionTimeout(300);
        }
        return tracker;
    }

    public void trackScreenView(String screenName) {
        Tracker gaTracker = getGoogleAnalyticsTracker();
        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Pushes queued hits out at once instead of waiting for the periodic dispatch, so each
        // screen view leaves as soon as it is recorded.
        GoogleAnalytics.getInstance(this).dispatchLocalHits();
    }

    /**
     * Builds one event hit from the four fields and queues it on the shared tracker; unlike
     * trackScreenView, this does not force a dispatch.
     */
    public void trackEvent(String category, String action, String label, long value) {
        Tracker tracker = getGoogleAnalyticsTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());

    }
}
