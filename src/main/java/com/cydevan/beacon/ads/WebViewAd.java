package com.cydevan.beacon.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An HTML ad in a WebView placed in the given root layout. The page reports its events through
 * the JavaScript interface BRIDGE_NAME (see AdBridge); links that the user follows are reported
 * and not opened. All calls are made on the UI thread.
 */
class WebViewAd
{
    interface WebViewAdListener
    {
        void onLinkClicked(String url);
        void onCydevanTrackEvent(String eventType, String eventId);
        void onUrlLoaded(boolean success);
        void onVideoEnded(String videoJson, float elapsedTime);
        void onVideoStarted();
        void onViewCollapsed();
        void onViewExpanded();
        void onViewHidden();
        void onViewVisible();
    }

    static final String BRIDGE_NAME = "CydevanAd";
    private static final String TAG = "WebViewAd";
    private static final int FADE_OUT_MS = 300;

    private final WebViewAdListener m_listener;
    private final ViewGroup m_root;
    private final FrameLayout m_container;
    private final WebView m_webView;
    private final AdBridge m_bridge;
    private boolean m_measurable;
    private boolean m_impressionReported;
    private OMWebSession m_omSession;

    WebViewAd(WebViewAdListener listener, Activity activity, ViewGroup root)
    {
        m_listener = listener;
        m_root = root;
        m_bridge = new AdBridge(listener);
        m_webView = createWebView(activity, m_bridge, new AdClient(listener) {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                if (!m_failed) {
                    startMeasurement();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                boolean clicked = super.shouldOverrideUrlLoading(view, request);
                if (clicked && m_omSession != null) {
                    m_omSession.onAdClicked();
                }
                return clicked;
            }
        });
        m_webView.setVisibility(View.GONE);

        // The container fills the root so that the ad can be placed by gravity inside it.
        m_container = new FrameLayout(activity);
        m_container.addView(m_webView, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        m_root.addView(m_container, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shared with BannerSdk: a WebView with JavaScript, the page's bridge and the ad's client.
     */
    static WebView createWebView(Context context, AdBridge bridge, AdClient client)
    {
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(client);
        webView.addJavascriptInterface(bridge, BRIDGE_NAME);
        return webView;
    }

    void asyncExecuteJavaScript(String script)
    {
        m_webView.evaluateJavascript(script, null);
    }

    void destroy()
    {
        if (m_omSession != null) {
            m_omSession.stop();
            m_omSession = null;
        }
        m_root.removeView(m_container);
        m_webView.destroy();
    }

    void hide(boolean fadeOut)
    {
        if (!fadeOut) {
            hideNow();
            return;
        }
        m_webView.animate().alpha(0f).setDuration(FADE_OUT_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                hideNow();
            }
        });
    }

    void loadHtml(String html)
    {
        m_webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    void loadUrl(String url)
    {
        m_webView.loadUrl(url);
    }

    void onResume()
    {
        m_webView.onResume();
    }

    void reload()
    {
        m_webView.reload();
    }

    /**
     * Width and height in pixels (or the LayoutParams MATCH_PARENT and WRAP_CONTENT), gravity in
     * BeaconGravity's values; x and y shift the ad from the place that the gravity gives.
     */
    void setGeometry(int x, int y, int width, int height, int gravity)
    {
        m_webView.setLayoutParams(new FrameLayout.LayoutParams(width, height, BeaconGravity.convertToAndroid(gravity)));
        m_webView.setTranslationX(x);
        m_webView.setTranslationY(y);
    }

    /**
     * Once OMInitializer is initialized, the next page that loads runs an OMWebSession.
     */
    void setMeasurable()
    {
        m_measurable = true;
    }

    /**
     * The page reads it through the bridge's richMediaStandard().
     */
    void setRichMediaStandard(String richMediaStandard)
    {
        m_bridge.m_richMediaStandard = richMediaStandard;
    }

    /**
     * The page's zoom in percent of its natural size, e.g. 1.5 gives 150.
     */
    void setScale(float scale)
    {
        m_webView.setInitialScale(Math.round(scale * 100));
    }

    /**
     * Keys: "backgroundColor" (a color such as "#00000000") and "scrollable" (true or false).
     */
    void setUIProperties(String json)
    {
        try {
            JSONObject properties = new JSONObject(json);
            if (properties.has("backgroundColor")) {
                m_webView.setBackgroundColor(Color.parseColor(properties.getString("backgroundColor")));
            }
            if (properties.has("scrollable")) {
                boolean scrollable = properties.getBoolean("scrollable");
                m_webView.setVerticalScrollBarEnabled(scrollable);
                m_webView.setHorizontalScrollBarEnabled(scrollable);
                m_webView.setOverScrollMode(scrollable ? View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER);
            }
        } catch (JSONException | IllegalArgumentException e) {
            Log.e(TAG, "Invalid UI properties: " + json, e);
        }
    }

    void show()
    {
        m_webView.animate().cancel();
        m_webView.setAlpha(1f);
        m_webView.setVisibility(View.VISIBLE);
        if (m_omSession != null && !m_impressionReported) {
            m_omSession.onAdImpression();
            m_impressionReported = true;
        }
        m_listener.onViewVisible();
    }

    private void hideNow()
    {
        m_webView.setVisibility(View.GONE);
        m_listener.onViewHidden();
    }

    private void startMeasurement()
    {
        if (!m_measurable || m_omSession != null || !OMInitializer.isInitialized()) {
            return;
        }
        m_omSession = OMWebSession.create(m_webView, null);
        m_omSession.start();
        m_omSession.onAdLoaded();
    }

    /**
     * Reports a loaded or failed page and the links that the user follows, which stay unopened.
     */
    static class AdClient extends WebViewClient
    {
        private final WebViewAdListener m_clientListener;
        protected boolean m_failed;

        AdClient(WebViewAdListener listener)
        {
            m_clientListener = listener;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            m_failed = false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            if (request.isForMainFrame() && !m_failed) {
                m_failed = true;
                m_clientListener.onUrlLoaded(false);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            if (!m_failed) {
                m_clientListener.onUrlLoaded(true);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            // Navigation that the user did not start, such as a redirect, goes on as usual.
            if (!request.hasGesture()) {
                return false;
            }
            m_clientListener.onLinkClicked(request.getUrl().toString());
            return true;
        }
    }

    /**
     * The JavaScript interface that the page calls as window.CydevanAd. Its calls arrive on a
     * background thread and reach the listener on the UI thread.
     */
    static class AdBridge
    {
        private final WebViewAdListener m_bridgeListener;
        private final Handler m_uiHandler = new Handler(Looper.getMainLooper());
        volatile String m_richMediaStandard;

        AdBridge(WebViewAdListener listener)
        {
            m_bridgeListener = listener;
        }

        @JavascriptInterface
        public String richMediaStandard()
        {
            return m_richMediaStandard;
        }

        @JavascriptInterface
        public void expand()
        {
            m_uiHandler.post(() -> m_bridgeListener.onViewExpanded());
        }

        @JavascriptInterface
        public void collapse()
        {
            m_uiHandler.post(() -> m_bridgeListener.onViewCollapsed());
        }

        @JavascriptInterface
        public void videoStarted()
        {
            m_uiHandler.post(() -> m_bridgeListener.onVideoStarted());
        }

        @JavascriptInterface
        public void videoEnded(String videoJson, float elapsedTime)
        {
            m_uiHandler.post(() -> m_bridgeListener.onVideoEnded(videoJson, elapsedTime));
        }

        @JavascriptInterface
        public void trackEvent(String eventType, String eventId)
        {
            m_uiHandler.post(() -> m_bridgeListener.onCydevanTrackEvent(eventType, eventId));
        }
    }
}
