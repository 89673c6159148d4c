/*
 * Checks NetworkUtils' three connectivity answers against the active network Robolectric reports.
 * answers installs a network with the given state, type and subtype, or none for a null state, and
 * returns the answers in a fixed order. The cases show that any network counts as a connection and
 * only CONNECTED counts as connected. Fast additionally needs Wi-Fi or a fast mobile subtype such
 * as LTE, not EDGE.
 */
package com.zalravel.zalravel.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.zalravel.zalravel.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

public class NetworkUtilsTest extends AppTest {

    private boolean[] answers(NetworkInfo.State state, int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null state means no active network. CONNECTED maps to the detailed state CONNECTED and
        // any other state to CONNECTING; true marks the network available.
        shadowOf(cm).setActiveNetworkInfo(state == null ? null : ShadowNetworkInfo.newInstance(
                state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.CONNECTING,
                type, subtype, true, state));
        return new boolean[]{NetworkUtils.hasConnection(context), NetworkUtils.isConnected(context),
                NetworkUtils.isConnectedFast(context)};
    }

    @Test
    public void answersFollowTheConnectivityState() {
        // {hasConnection, isConnected, isConnectedFast}
        assertArrayEquals(new boolean[]{true, true, true},
                answers(NetworkInfo.State.CONNECTED, ConnectivityManager.TYPE_WIFI, 0));
        assertArrayEquals(new boolean[]{true, true, true}, answers(NetworkInfo.State.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertArrayEquals(new boolean[]{true, true, false}, answers(NetworkInfo.State.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertArrayEquals(new boolean[]{true, false, false},
                answers(NetworkInfo.State.CONNECTING, ConnectivityManager.TYPE_WIFI, 0));
        // With no active network, all three answers are false.
        assertArrayEquals(new boolean[]{false, false, false}, answers(null, 0, 0));
    }
}
