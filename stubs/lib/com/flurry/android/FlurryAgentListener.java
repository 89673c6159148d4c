// Stand-in for Flurry's FlurryAgentListener: told when the session starts.
package com.flurry.android;

public interface FlurryAgentListener {
    void onSessionStarted();
}
