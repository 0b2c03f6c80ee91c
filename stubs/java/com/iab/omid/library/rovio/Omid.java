/*
 * Stand-in for the Open Measurement SDK, an ad measurement service that cannot be had here.
 * Only the members that the plug-in calls; sessions keep their state and log each event.
 */
package com.iab.omid.library.rovio;

import android.content.Context;

public final class Omid {
    private static boolean s_active;

    public static void activate(Context context) {
        if (context == null)
            throw new IllegalArgumentException("Application Context cannot be null");
        s_active = true;
    }

    /** For the stand-in's own sessions, which need an activated SDK. */
    public static boolean isActive() {
        return s_active;
    }
}
