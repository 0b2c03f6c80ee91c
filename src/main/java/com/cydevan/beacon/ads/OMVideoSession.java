/*
 * Wraps one OM SDK ad session for a native video ad, built from OMInitializer's partner and script
 * plus the given verification resources. The constructor creates the session and binds the
 * ad-event and media-event objects to it. The player then drives it through start, setMainView,
 * the load and impression hooks, playback events as they happen, and stop, which finishes the
 * session and releases the reference to it.
 */
package com.cydevan.beacon.ads;

import android.view.View;

import com.iab.omid.library.rovio.adsession.AdEvents;
import com.iab.omid.library.rovio.adsession.AdSession;
import com.iab.omid.library.rovio.adsession.AdSessionConfiguration;
import com.iab.omid.library.rovio.adsession.AdSessionContext;
import com.iab.omid.library.rovio.adsession.CreativeType;
import com.iab.omid.library.rovio.adsession.ImpressionType;
import com.iab.omid.library.rovio.adsession.Owner;
import com.iab.omid.library.rovio.adsession.VerificationScriptResource;
import com.iab.omid.library.rovio.adsession.media.InteractionType;
import com.iab.omid.library.rovio.adsession.media.MediaEvents;
import com.iab.omid.library.rovio.adsession.media.Position;
import com.iab.omid.library.rovio.adsession.media.VastProperties;

import java.util.List;

class OMVideoSession {
    enum Event {
        FirstQuartile,
        Midpoint,
        ThirdQuartile,
        Complete,
        Skipped,
        Pause,
        Resume;
    }

    private AdEvents _adEvents;
    private AdSession _adSession;
    private MediaEvents _mediaEvents;

    private OMVideoSession(List<VerificationScriptResource> resources, String customReferenceData) {
        // Video creative, impressions counted when rendering begins, impression and media events
        // both owned by native code, and false for isolating verification scripts.
        AdSessionConfiguration adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                CreativeType.VIDEO,
                ImpressionType.BEGIN_TO_RENDER,
                Owner.NATIVE,
                Owner.NATIVE,
                false);

        // Reads OMInitializer's stored partner and script, which stay null until its UI-thread
        // setup has run.
        AdSessionContext nativeAdSessionContext =
                AdSessionContext.createNativeAdSessionContext(
                OMInitializer.getPartner(),
                OMInitializer.getScript(),
                resources,
                customReferenceData,
                null);

        _adSession = AdSession.createAdSession(adSessionConfiguration, nativeAdSessionContext);
        // Both event objects come from this one session, and every hook below forwards to one of
        // them.
        _adEvents = AdEvents.createAdEvents(_adSession);
        _mediaEvents = MediaEvents.createMediaEvents(_adSession);
    }

    static OMVideoSession create(List<VerificationScriptResource> resources, String customReferenceData) {
        return new OMVideoSession(resources, customReferenceData);
    }

    void onAdClicked() {
        _mediaEvents.adUserInteraction(InteractionType.CLICK);
    }
    void onAdImpression() {
        _adEvents.impressionOccurred();
    }
    void onAdLoaded() {
        // Non-skippable properties: true marks the video as autoplay, and STANDALONE places the ad
        // outside any content.
        VastProperties vastProperties =
                VastProperties.createVastPropertiesForNonSkippableMedia(true, Position.STANDALONE);
        _adEvents.loaded(vastProperties);
    }
    void onAdLoadedWithSkipOffset(int skipOffset) {
        // A negative offset means there is no skip point, so -1 is reported as non-skippable; 0 or
        // more is used as the skip offset, so 5 allows skipping after 5 seconds.
        if (skipOffset < 0)
            onAdLoaded();
        else {
            VastProperties vastProperties =
                    VastProperties.createVastPropertiesForSkippableMedia(skipOffset, true, Position.STANDALONE);
            _adEvents.loaded(vastProperties);
        }
    }
    void onVideoEvent(Event event) {
        if (_mediaEvents == null)
            return;

        // Each enum constant maps to exactly one MediaEvents call; a constant added without a case
        // here would be silently ignored.
        switch (event) {
            case FirstQuartile:
                _mediaEvents.firstQuartile();
                break;
            case Midpoint:
                _mediaEvents.midpoint();
                break;
            case ThirdQuartile:
                _mediaEvents.thirdQuartile();
                break;
            case Complete:
                _mediaEvents.complete();
                break;
            case Skipped:
                _mediaEvents.skipped();
                break;
            case Pause:
                _mediaEvents.pause();
                break;
            case Resume:
                _mediaEvents.resume();
                break;
        }
    }
    /**
     * The second argument is forwarded to OM as the media player volume.
     */
    void onVideoStart(float duration, float videoMuted) {
        if (_mediaEvents != null)
            _mediaEvents.start(duration, videoMuted);
    }

    void onVolumeChanged(float volume) { _mediaEvents.volumeChange(volume); }

    void setMainView(View view) { _adSession.registerAdView(view); }

    void start() { _adSession.start(); }

    void stop() {
        _adSession.finish();
        _adSession = null;
    }

}
