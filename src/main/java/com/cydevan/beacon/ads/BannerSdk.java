package com.cydevan.beacon.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cydevan.beacon.Globals;

import java.util.Map;

/**
 * A banner: the ad page that the config names, in a WebView of a fixed size placed by gravity over
 * the activity's content. Config keys: "url" the page, "width" and "height" in dp (0 or missing
 * gives the screen width and BANNER_HEIGHT_LEADER), "gravity" in BeaconGravity's values.
 */
class BannerSdk extends AdsSdkBase implements WebViewAd.WebViewAdListener
{
    public static AdsSdkBase createSdk(AdsSdk.AdType _adType)
    {
        return new BannerSdk();
    }

    /**
     * The WebView sits at its fixed size in this container, which BannerUtils adds and removes.
     */
    private FrameLayout m_container;
    private WebView m_webView;
    private int m_widthDp;
    private int m_heightDp;
    private int m_gravity;

    @Override
    void load(Map<String, String> _config)
    {
        String url = _config.get("url");
        if (url == null || url.isEmpty()) {
            if (m_listener != null) m_listener.onAdError(AdsSdkConstants.Error.NO_CONTENT);
            return;
        }

        Activity activity = Globals.getActivity();
        m_widthDp = BannerUtils.stoi(_config.get("width"));
        if (m_widthDp == 0) {
            m_widthDp = activity.getResources().getConfiguration().screenWidthDp;
        }
        m_heightDp = BannerUtils.stoi(_config.get("height"));
        if (m_heightDp == 0) {
            m_heightDp = BannerUtils.BANNER_HEIGHT_LEADER;
        }
        m_gravity = BannerUtils.stoi(_config.get("gravity"));

        if (m_webView == null) {
            m_webView = WebViewAd.createWebView(activity, new WebViewAd.AdBridge(this), new WebViewAd.AdClient(this));
            m_container = new FrameLayout(activity);
            m_container.addView(m_webView);
        }
        m_webView.setLayoutParams(new FrameLayout.LayoutParams(BannerUtils.dip2px(m_widthDp), BannerUtils.dip2px(m_heightDp)));
        m_webView.loadUrl(url);
    }

    @Override
    void show()
    {
        // Leaves the content view first if still shown, since a view with a parent cannot be
        // added again.
        BannerUtils.hideBanner(m_container);
        BannerUtils.showBanner(m_container, m_gravity);
        if (m_listener != null) {
            m_listener.onAdShown();
            m_listener.onAdSizeChanged(m_widthDp, m_heightDp);
        }
    }

    @Override
    void hide()
    {
        BannerUtils.hideBanner(m_container);
        if (m_listener != null) m_listener.onAdHidden(false);
    }

    @Override
    void poke()
    {
        m_webView.reload();
    }

    /**
     * Pause, resume and destroy can come before any load.
     */
    @Override
    void destroy()
    {
        if (m_webView != null) {
            BannerUtils.hideBanner(m_container);
            m_webView.destroy();
        }
    }

    @Override
    void onPause()
    {
        if (m_webView != null) {
            m_webView.onPause();
        }
    }

    @Override
    void onResume()
    {
        if (m_webView != null) {
            m_webView.onResume();
        }
    }

    /**
     * The page's client leaves the link unopened, so it is opened here.
     */
    @Override
    public void onLinkClicked(String url)
    {
        if (m_listener != null) m_listener.onClick();
        Globals.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void onUrlLoaded(boolean success)
    {
        if (m_listener == null) {
            return;
        }
        if (success) {
            m_listener.onAdReady(false);
        } else {
            m_listener.onAdError(AdsSdkConstants.Error.LOAD_FAILED);
        }
    }

    @Override
    public void onViewCollapsed()
    {
        if (m_listener != null) m_listener.onAdCollapsed();
    }

    @Override
    public void onViewExpanded()
    {
        if (m_listener != null) m_listener.onAdExpanded();
    }

    /**
     * The page's other events have no counterpart for a banner.
     */
    @Override
    public void onCydevanTrackEvent(String eventType, String eventId)
    {
    }

    @Override
    public void onVideoEnded(String videoJson, float elapsedTime)
    {
    }

    @Override
    public void onVideoStarted()
    {
    }

    @Override
    public void onViewHidden()
    {
    }

    @Override
    public void onViewVisible()
    {
    }
}
