// Stand-in for Fabric (not served here): initialised once with() is given its kits.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void with(Context context, Object... kits) {
        initialized = true;
    }
}
