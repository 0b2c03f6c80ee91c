/*
 * Wraps a WebViewAd so that callers on any thread can drive it, and forwards its events to a
 * Listener. Each public command posts a Runnable to the activity's UI thread, so the WebViewAd is
 * created and used only there. Callbacks from the WebViewAd are passed on to the Listener after a
 * null check, with onUrlLoaded reported as onPageLoaded. The constructor also registers the
 * wrapper for activity lifecycle events, so a resume reaches the WebViewAd until destroy
 * unregisters it.
 */
package com.cydevan.beacon.ads;

import android.util.Log;

import com.cydevan.beacon.Globals;
import com.cydevan.beacon.IActivityListener;

public class WebViewWrapper implements IActivityListener, WebViewAd.WebViewAdListener
{
	private static final String TAG = "WebViewWrapper";

	/**
	 * Receives the events forwarded by this wrapper; onPageLoaded(false) is also sent when
	 * loadHtml or loadUrl throws on the UI thread.
	 */
	public interface Listener
	{
		void onLinkClicked(String url);
        void onPageLoaded(boolean success);
        void onVideoEnded(String videoJson, float elapsedTime);
        void onVideoStarted();
        void onViewCollapsed();
        void onViewExpanded();
        void onViewHidden();
		void onCydevanTrackEvent(String eventType, String eventId);
	}

	/**
	 * Assigned only inside the constructor's UI-thread Runnable, together with m_listener;
	 * commands posted afterwards run after that Runnable, so they see the created instance.
	 */
	private WebViewAd m_webViewAd;
	private Listener m_listener;
	
	public WebViewWrapper(final Listener listener, final String richMediaStandard, final boolean measurable)
	{
        runOnUIThread(new Runnable()
        {
            public void run()
            {
                m_listener = listener;
                m_webViewAd = new WebViewAd(WebViewWrapper.this, Globals.getActivity(), Globals.getRootViewGroup());
                m_webViewAd.setRichMediaStandard(richMediaStandard);
                if(measurable) {
                    m_webViewAd.setMeasurable();
                }
            }
        });
        // Registration happens on the calling thread right after the creation is posted; destroy
        // undoes it.
        Globals.registerActivityListener(this);
	}

    /**
     * runOnUiThread runs the Runnable at once when already on the UI thread and otherwise posts it
     * to the main queue, so commands keep the order in which they were called.
     */
    private void runOnUIThread(final Runnable runnable)
    {
        Globals.getActivity().runOnUiThread(runnable);
    }

    public void asyncExecuteJavaScript(final String script)
    {
        runOnUIThread(new Runnable()
        {
            public void run()
            {
                m_webViewAd.asyncExecuteJavaScript(script);
            }
        });
    }

    public void destroy()
    {
        // Unregistering comes before the posted destroy, so no later resume is forwarded to the
        // WebViewAd being torn down.
        Globals.unregisterActivityListener(this);
        runOnUIThread(new Runnable()
        {
            public void run()
            {
                m_webViewAd.destroy();
            }
        });
    }

    public void hide(final boolean fadeOut)
    {
        runOnUIThread(new Runnable()
        {
            public void run()
            {
                m_webViewAd.hide(fadeOut);
            }
        });
    }
	
	public void loadHtml(final String html)
	{
        runOnUIThread(new Runnable()
        {
            public void run()
            {
                // Any Throwable from loading becomes a failed page-load callback instead of
                // escaping the UI thread; String.valueOf logs the text "null" when the message is
                // null.
                try {
                    m_webViewAd.loadHtml(html);
                } catch (Throwable throwable) {
                    Log.e(TAG, String.valueOf(throwable.getMessage()));
                    if (m_listener != null) {
                        m_listener.onPageLoaded(false);
                    }
                }
            }
        });
	}
	
	public void loadUrl(final String url)
	{
        runOnUIThread(new Runnable()
        {
            public void run()
            {
                try {
                    m_webViewAd.loadUrl(url);
                } catch (Throwable throwable) {
                    Log.e(TAG, String.valueOf(throwable.getMessage()));
                    if (m_listener != null) {
                        m_listener.onPageLoaded(false);
                    }
                }
            }
        });
	}

    @Override
    public void onLinkClicked(String url)
    {
        if (m_listener != null) {
            m_listener.onLinkClicked(url);
        }
    }

    /**
     * Pause is deliberately a no-op here; only resume is passed to the WebViewAd.
     */
    @Override
    public void onPause()
    {
    }

    @Override
    public void onResume()
    {
        m_webViewAd.onResume();
    }

    @Override
    public void onCydevanTrackEvent(String eventType, String eventId)
    {
        if (m_listener != null) {
            m_listener.onCydevanTrackEvent(eventType, eventId);
        }
    }

    /**
     * The WebViewAd's URL-load result is reported to the Listener under the onPageLoaded name.
     */
    @Override
    public void onUrlLoaded(boolean success)
    {
        if (m_listener != null) {
            m_listener.onPageLoaded(success);
        }
    }

    @Override
    public void onVideoEnded(String videoJson, float elapsedTime)
    {
        if (m_listener != null) {
            m_listener.onVideoEnded(videoJson, elapsedTime);
        }
    }

    @Override
    public void onVideoStarted()
    {
        if (m_listener != null) {
            m_listener.onVideoStarted();
        }
    }

    @Override
    public void onViewCollapsed()
    {
        if (m_listener != null) {
            m_listener.onViewCollapsed();
        }
    }

    @Override
    public void onViewExpanded()
    {
        if (m_listener != null) {
            m_listener.onViewExpanded();
        }
    }

    @Override
    public void onViewHidden()
    {
        if (m_listener != null) {
            m_listener.onViewHidden();
        }
    }

    /**
     * Visibility is not forwarded because Listener has no matching callback.
     */
    @Override
    public void onViewVisible()
    {
    }

    public void reload()
    {
        runOnUIThread(new Runnable()
        {
            public void run()
            {
                m_webViewAd.reload();
            }
        });
    }

    public void setGeometry(final int pos_x, final int pos_y, final int width, final int height, final int gravity)
    {
        runOnUIThread(new Runnable()
        {
            public void run()
            {
                m_webViewAd.setGeometry(pos_x, pos_y, width, height, gravity);
            }
        });
    }

    public void setRichMediaStandard(final String richMediaStandard)
    {
        runOnUIThread(new Runnable()
        {
            public void run()
            {
                m_webViewAd.setRichMediaStandard(richMediaStandard);
            }
        });
    }

    public void setScale(final float scale)
    {
        runOnUIThread(new Runnable()
        {
            public void run()
            {
                m_webViewAd.setScale(scale);
            }
        });
    }

    public void setUIProperties(final String json)
    {
        runOnUIThread(new Runnable()
        {
            public void run()
            {
                m_webViewAd.setUIProperties(json);
            }
        });
    }

    public void show()
    {
        runOnUIThread(new Runnable()
        {
            public void run()
            {
                m_webViewAd.show();
            }
        });
    }
}
