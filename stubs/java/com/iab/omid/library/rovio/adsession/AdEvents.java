/*
 * Stand-in for the Open Measurement SDK, an ad measurement service that cannot be had here.
 * Only the members that the plug-in calls; sessions keep their state and log each event.
 */
package com.iab.omid.library.rovio.adsession;

import com.iab.omid.library.rovio.adsession.media.VastProperties;

public final class AdEvents {
    private final AdSession session;

    private AdEvents(AdSession session) {
        this.session = session;
    }

    public static AdEvents createAdEvents(AdSession session) {
        if (session == null)
            throw new IllegalArgumentException("AdSession is null");
        return new AdEvents(session);
    }

    public void impressionOccurred() {
        session.event("impression");
    }

    public void loaded() {
        session.event("loaded");
    }

    public void loaded(VastProperties properties) {
        session.event("loaded " + properties);
    }
}
