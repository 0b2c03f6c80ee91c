/*
 * Wraps one OM SDK ad session for display ads, either an HTML ad rendered in a WebView or a native
 * display ad measured through verification scripts. Each factory builds its own kind of context
 * and passes a matching creative type, and both routes share initWithContextAndType to configure
 * the session and create its event objects. Callers then use start, setMainView, the load,
 * impression and click hooks, and stop.
 */
package com.cydevan.beacon.ads;

import android.view.View;
import android.webkit.WebView;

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

import java.util.List;

class OMWebSession {
    private AdEvents _adEvents;
    private AdSession _adSession;
    private MediaEvents _mediaEvents;

    private OMWebSession(WebView wv, String customReferenceData) {
        // The WebView route passes neither a JS SDK script nor verification resources, unlike the
        // native route below.
        AdSessionContext adSessionContext =
                AdSessionContext.createHtmlAdSessionContext(
                OMInitializer.getPartner(),
                wv,
                customReferenceData,
                "");
        initWithContextAndType(adSessionContext, CreativeType.HTML_DISPLAY);
    }

    private OMWebSession(List<VerificationScriptResource> resources, String customReferenceData) {
        AdSessionContext adSessionContext =
                AdSessionContext.createNativeAdSessionContext(
                OMInitializer.getPartner(),
                OMInitializer.getScript(),
                resources,
                customReferenceData,
                "");
        // NATIVE_DISPLAY pairs with the native context, just as HTML_DISPLAY pairs with the
        // WebView context above.
        initWithContextAndType(adSessionContext, CreativeType.NATIVE_DISPLAY);
    }

    static OMWebSession create(WebView wv, String customReferenceData) {
        return new OMWebSession(wv, customReferenceData);
    }

    static OMWebSession create(List<VerificationScriptResource> resources, String customReferenceData) {
        return new OMWebSession(resources, customReferenceData);
    }

    private void initWithContextAndType(AdSessionContext adSessionContext, CreativeType creativeType) {
        // Same settings as the video session apart from the creative type: begin-to-render
        // impressions, native owners and no script isolation.
        AdSessionConfiguration adSessionConfiguration =
                AdSessionConfiguration.createAdSessionConfiguration(
                creativeType,
                ImpressionType.BEGIN_TO_RENDER,
                Owner.NATIVE,
                Owner.NATIVE,
                false);
        _adSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext);
        _adEvents = AdEvents.createAdEvents(_adSession);
        _mediaEvents = MediaEvents.createMediaEvents(_adSession);
    }

    void onAdClicked() {
        _mediaEvents.adUserInteraction(InteractionType.CLICK);
    }
    void onAdImpression() {
        _adEvents.impressionOccurred();
    }
    void onAdLoaded() {
        // Display ads report loading without VAST properties, so there is no skip-offset handling
        // as in the video session.
        _adEvents.loaded();
    }

    void setMainView(View view) { _adSession.registerAdView(view); }

    void start() { _adSession.start(); }

    void stop() {
        // Guarded so a second call to stop does nothing, because the first call clears the
        // reference after finishing the session.
        if (_adSession != null) {
            _adSession.finish();
            _adSession = null;
        }
    }
}
