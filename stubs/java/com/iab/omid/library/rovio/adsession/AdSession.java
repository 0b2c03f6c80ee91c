/*
 * Stand-in for the Open Measurement SDK, an ad measurement service that cannot be had here.
 * Only the members that the plug-in calls; sessions keep their state and log each event.
 */
package com.iab.omid.library.rovio.adsession;

import android.util.Log;
import android.view.View;

import com.iab.omid.library.rovio.Omid;

public final class AdSession {
    private static final String TAG = "OMSDK";
    private static int s_count;

    private final int id;
    final AdSessionConfiguration configuration;
    private boolean started;
    private boolean finished;

    private AdSession(AdSessionConfiguration configuration) {
        this.id = ++s_count;
        this.configuration = configuration;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!Omid.isActive())
            throw new IllegalStateException("Method called before OM SDK activation");
        if (configuration == null || context == null)
            throw new IllegalArgumentException("Configuration and context are required");
        AdSession session = new AdSession(configuration);
        session.log("created " + configuration.creativeType);
        return session;
    }

    public void registerAdView(View adView) {
        if (finished)
            throw new IllegalStateException("AdSession is finished");
        log("ad view " + adView.getClass().getSimpleName());
    }

    public void start() {
        if (finished)
            throw new IllegalStateException("AdSession is finished");
        if (!started) {
            started = true;
            log("start");
        }
    }

    public void finish() {
        if (!finished) {
            finished = true;
            log("finish");
        }
    }

    /** The stand-in's own: an ad or media event; the session must be started and not finished. */
    public void event(String event) {
        if (!started || finished)
            throw new IllegalStateException("AdSession is not running");
        log(event);
    }

    private void log(String message) {
        Log.i(TAG, "session " + id + ": " + message);
    }
}
