/*
 * Tests WebViewWrapper, which places a WebView inside a container in Globals' root view group and
 * reports page, link, view and bridge events to a listener. The listener writes each event to
 * m_events. Requests are hand-built, and their gesture flag sets both hasGesture and the opposite
 * isRedirect, which lets the tests tell a user tap from a redirect. The measurable test reads
 * OMSDK log lines the same way the ads tests do.
 */
package com.cydevan.beacon.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cydevan.beacon.Globals;
import com.cydevan.beacon.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class WebViewWrapperTest
{
    /**
     * The script calls the same bridge methods that the tests call directly on the bridge object.
     */
    private static final String HTML = "<a href='https://example.com/offer'>Offer</a>"
        + "<script>CydevanAd.expand(); CydevanAd.trackEvent('view', 'ad-1');</script>";

    private final List<String> m_events = new ArrayList<>();
    private WebViewWrapper m_wrapper;
    private WebView m_webView;

    private final WebViewWrapper.Listener m_listener = new WebViewWrapper.Listener() {
        public void onLinkClicked(String url) { m_events.add("link " + url); }
        public void onPageLoaded(boolean success) { m_events.add("loaded " + success); }
        public void onVideoEnded(String code, float time) { m_events.add("video ended " + code + " " + time); }
        public void onVideoStarted() { m_events.add("video started"); }
        public void onViewCollapsed() { m_events.add("collapsed"); }
        public void onViewExpanded() { m_events.add("expanded"); }
        public void onViewHidden() { m_events.add("hidden"); }
        public void onCydevanTrackEvent(String type, String id) { m_events.add("track " + type + " " + id); }
    };

    /**
     * Setting gesture to false makes the request look like a redirect with no user tap.
     */
    private static WebResourceRequest request(final String url, final boolean gesture)
    {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return !gesture; }
            public boolean hasGesture() { return gesture; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * The wrapper's WebView is found as the first child of the first child of the root view group,
     * where the wrapper puts its container.
     */
    private void open(boolean measurable, String html)
    {
        m_wrapper = new WebViewWrapper(m_listener, "mraid", measurable);
        m_wrapper.loadHtml(html);
        TestHost.idle();
        m_webView = (WebView) ((ViewGroup) Globals.getRootViewGroup().getChildAt(0)).getChildAt(0);
    }

    private ShadowWebView page()
    {
        return shadowOf(m_webView);
    }

    @Before
    public void setUp() throws Exception
    {
        TestHost.start();
    }

    @Test
    public void htmlAdShowsReportsItsPageAndHides()
    {
        open(false, HTML);
        // loadHtml passes the markup to loadDataWithBaseURL unchanged.
        assertEquals(HTML, page().getLastLoadDataWithBaseURL().data);
        page().getWebViewClient().onPageFinished(m_webView, "about:blank");
        m_wrapper.show();
        TestHost.idle();
        assertEquals(View.VISIBLE, m_webView.getVisibility());

        // A link tapped by the user is taken over, returning true, and reported as a link event.
        assertTrue(page().getWebViewClient().shouldOverrideUrlLoading(m_webView, request("https://example.com/offer", true)));
        WebViewAd.AdBridge bridge = (WebViewAd.AdBridge) page().getJavascriptInterface("CydevanAd");
        bridge.expand();
        bridge.trackEvent("view", "ad-1");
        bridge.videoStarted();
        bridge.videoEnded("{\"id\":7}", 3.5f);
        bridge.collapse();
        TestHost.idle();
        // hide(false) sets the WebView to GONE once idled and reports "hidden".
        m_wrapper.hide(false);
        TestHost.idle();

        assertEquals(View.GONE, m_webView.getVisibility());
        assertEquals(List.of("loaded true", "link https://example.com/offer", "expanded", "track view ad-1",
            "video started", "video ended {\"id\":7} 3.5", "collapsed", "hidden"), m_events);

        // destroy destroys the WebView and leaves the root view group empty.
        m_wrapper.destroy();
        TestHost.idle();
        assertTrue(page().wasDestroyCalled());
        assertEquals(0, Globals.getRootViewGroup().getChildCount());
    }

    @Test
    public void failedPageRedirectAndFadeOut()
    {
        open(false, HTML);
        // An error received before the page finishes turns the next page-loaded report to false.
        page().getWebViewClient().onReceivedError(m_webView, request("https://example.com/", false), null);
        page().getWebViewClient().onPageFinished(m_webView, "https://example.com/");
        // A redirect without a gesture is not taken over and reports no link.
        assertFalse(page().getWebViewClient().shouldOverrideUrlLoading(m_webView, request("https://example.com/next", false)));
        m_wrapper.loadUrl("https://example.com/ad");
        TestHost.idle();
        assertEquals("https://example.com/ad", page().getLastLoadedUrl());
        // A new page start clears the earlier error, so this load reports true.
        page().getWebViewClient().onPageStarted(m_webView, "https://example.com/ad", null);
        page().getWebViewClient().onPageFinished(m_webView, "https://example.com/ad");
        m_wrapper.show();
        // hide(true) leaves the view visible until the looper runs, then it becomes GONE, as in a
        // fade-out.
        m_wrapper.hide(true);
        assertEquals(View.VISIBLE, m_webView.getVisibility());
        TestHost.idle();
        assertEquals(View.GONE, m_webView.getVisibility());
        assertEquals(List.of("loaded false", "loaded true", "hidden"), m_events);
    }

    @Test
    public void placementPropertiesAndResumeReachTheAd()
    {
        open(false, HTML);
        // setGeometry applies width 300 and, for alignment 8, gravity RIGHT | BOTTOM, which
        // differs from the banner's mapping of 8 in AdsSdk. The y value 20 becomes translationY.
        m_wrapper.setGeometry(10, 20, 300, 250, 8);
        m_wrapper.setRichMediaStandard("vpaid");
        // The "backgroundColor" string becomes the WebView's background color, and "scrollable"
        // false turns off the vertical scrollbar.
        m_wrapper.setUIProperties("{\"backgroundColor\":\"#FF0000FF\",\"scrollable\":false}");
        m_wrapper.asyncExecuteJavaScript("start()");
        m_wrapper.reload();
        TestHost.idle();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) m_webView.getLayoutParams();
        assertEquals(300, params.width);
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, params.gravity);
        assertEquals(20f, m_webView.getTranslationY(), 0f);
        assertEquals("vpaid", ((WebViewAd.AdBridge) page().getJavascriptInterface("CydevanAd")).richMediaStandard());
        assertEquals(0xFF0000FF, page().getBackgroundColor());
        assertFalse(m_webView.isVerticalScrollBarEnabled());
        assertEquals("start()", page().getLastEvaluatedJavascript());
        assertEquals(1, page().getReloadInvocations());

        // Lifecycle calls through Globals reach the wrapper's WebView after the looper runs.
        Globals.onPause();
        Globals.onResume();
        TestHost.idle();
        assertTrue(page().wasOnResumeCalled());
    }

    @Test
    public void measurableAdRunsAnOmWebSession()
    {
        // A measurable wrapper opens an HTML_DISPLAY OM session. The finished page logs "loaded",
        // show logs "impression", the tapped link logs a click, and destroy logs "finish".
        OMInitializer.initialize("1.0", "omid.js");
        open(true, HTML);
        page().getWebViewClient().onPageFinished(m_webView, "about:blank");
        TestHost.idle();
        m_wrapper.show();
        page().getWebViewClient().shouldOverrideUrlLoading(m_webView, request("https://example.com/offer", true));
        m_wrapper.destroy();
        TestHost.idle();

        List<String> om = ShadowLog.getLogsForTag("OMSDK").stream()
            .map(log -> log.msg.replaceFirst("session \\d+: ", "")).collect(Collectors.toList());
        assertEquals(List.of("created HTML_DISPLAY", "start", "loaded", "impression",
            "adUserInteraction CLICK", "finish"), om);
    }
}
