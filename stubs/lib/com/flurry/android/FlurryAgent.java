// Stand-in for Flurry's FlurryAgent: no network; starts a session at build and keeps the user id.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
    public static String userId;

    public static void setUserId(String userId) {
        FlurryAgent.userId = userId;
    }

    public static class Builder {
        private FlurryAgentListener listener;

        /**
         * The flag is ignored here. Flurry's builder turns its log output on or off with it.
         */
        public Builder withLogEnabled(boolean logEnabled) {
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            this.listener = listener;
            return this;
        }

        public void build(Context context, String apiKey) {
            if (listener != null) {
                listener.onSessionStarted();
            }
        }
    }
}
