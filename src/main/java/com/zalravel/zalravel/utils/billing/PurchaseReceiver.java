/*
 * Calls its listener once for each broadcast it receives and ignores what the intent contains.
 */
package com.zalravel.zalravel.utils.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives com.android.vending.billing.PURCHASES_UPDATED and tells its listener.
 */
public class PurchaseReceiver extends BroadcastReceiver {

    public interface PurchaseReceiverListener {
        void receivedBroadcast();
    }

    private final PurchaseReceiverListener listener;

    public PurchaseReceiver(PurchaseReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // For a receiver registered without a handler this runs on the main thread, so the
        // listener runs there too.
        listener.receivedBroadcast();
    }
}
