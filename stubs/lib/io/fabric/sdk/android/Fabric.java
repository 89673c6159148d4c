// Stand-in for Fabric: takes its kits and starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Ignores the kits, where Fabric.with starts each one.
     */
    public static void with(Context context, Object... kits) {
    }
}
