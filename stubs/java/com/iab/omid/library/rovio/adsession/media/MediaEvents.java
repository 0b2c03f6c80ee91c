/*
 * Stand-in for the Open Measurement SDK, an ad measurement service that cannot be had here.
 * Only the members that the plug-in calls; sessions keep their state and log each event.
 */
package com.iab.omid.library.rovio.adsession.media;

import com.iab.omid.library.rovio.adsession.AdSession;

public final class MediaEvents {
    private final AdSession session;

    private MediaEvents(AdSession session) {
        this.session = session;
    }

    public static MediaEvents createMediaEvents(AdSession session) {
        if (session == null)
            throw new IllegalArgumentException("AdSession is null");
        return new MediaEvents(session);
    }

    public void start(float duration, float mediaPlayerVolume) {
        if (duration <= 0)
            throw new IllegalArgumentException("Invalid Media duration");
        event("start " + duration + ", volume " + mediaPlayerVolume);
    }

    public void firstQuartile() { event("firstQuartile"); }
    public void midpoint() { event("midpoint"); }
    public void thirdQuartile() { event("thirdQuartile"); }
    public void complete() { event("complete"); }
    public void pause() { event("pause"); }
    public void resume() { event("resume"); }
    public void skipped() { event("skipped"); }
    public void volumeChange(float volume) { event("volumeChange " + volume); }
    public void adUserInteraction(InteractionType interactionType) { event("adUserInteraction " + interactionType); }

    private void event(String event) {
        session.event(event);
    }
}
