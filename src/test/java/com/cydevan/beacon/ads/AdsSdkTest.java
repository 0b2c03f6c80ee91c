/*
 * Tests AdsSdk, which takes an implementation name and a type number, keeps the matching
 * implementation in its m_adsSdk field and reports events to a listener. The test itself is that
 * listener and records compact event strings in m_events. Private fields such as the WebView or
 * VideoView are read by reflection. Open Measurement calls are checked through log lines under the
 * "OMSDK" tag, with their session numbers removed.
 */
package com.cydevan.beacon.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.cydevan.beacon.Globals;
import com.cydevan.beacon.TestHost;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

/**
 * At xhdpi density, one dp is two pixels, so a 320 by 50 dp banner is laid out at 640 by 100
 * pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class AdsSdkTest implements AdsSdk.Listener
{
    /**
     * VIDEO is left open with a trailing comma so that a "metadata" member can follow; OM then
     * closes the object after adding a verification script.
     */
    private static final String VIDEO = "{\"video\":\"https://ad.test/v.mp4\",\"link\":\"https://ad.test/go\",";
    private static final String OM = ",\"verifications\":[{\"resource\":\"https://ad.test/om.js\"}]}";

    private final List<String> m_events = new ArrayList<>();
    private Activity m_activity;

    /**
     * Each test starts a fresh host, which also clears the root view group and listeners kept in
     * Globals.
     */
    @Before
    public void setUp() throws Exception
    {
        m_activity = TestHost.start().get();
    }

    @Test
    public void bannerLoadsShowsClicksHidesAndIsDestroyed() throws Exception
    {
        // Gravity 7 becomes BOTTOM | CENTER_HORIZONTAL for the container, and the dp size is
        // doubled in pixels. The finished page produces "ready", and show produces "shown" and
        // "size 320x50".
        AdsSdk ads = load("Banner", 1, "{\"url\":\"https://ad.test/b\",\"width\":320,\"height\":50,\"gravity\":7}");
        WebView web = get(get(ads, "m_adsSdk"), "m_webView");
        ShadowWebView page = shadowOf(web);
        assertEquals("https://ad.test/b", page.getLastLoadedUrl());
        page.getWebViewClient().onPageFinished(web, "https://ad.test/b");

        ads.show();
        TestHost.idle();
        View box = (View)web.getParent();
        assertSame(m_activity.findViewById(android.R.id.content), box.getParent());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams)box.getLayoutParams()).gravity);
        assertEquals(640, web.getLayoutParams().width);
        assertEquals(100, web.getLayoutParams().height);

        // A link loaded from the page opens an activity with the link as its data and reports
        // "click".
        page.getWebViewClient().shouldOverrideUrlLoading(web, request("https://ad.test/go"));
        assertEquals(Uri.parse("https://ad.test/go"), shadowOf(m_activity).getNextStartedActivity().getData());
        WebViewAd.AdBridge bridge = (WebViewAd.AdBridge)page.getJavascriptInterface("CydevanAd");
        // Bridge calls from the page's script are delivered to the listener after the looper is
        // idled, as "expanded" and "collapsed".
        bridge.expand();
        bridge.collapse();
        TestHost.idle();
        // hide detaches the container from the content view and reports "hidden false".
        ads.hide();
        TestHost.idle();
        assertNull(box.getParent());
        ads.show();
        // Pausing and resuming through Globals pauses and resumes the banner's WebView, and poke
        // causes exactly one reload.
        Globals.onPause();
        Globals.onResume();
        ads.poke();
        TestHost.idle();
        assertTrue(page.wasOnPauseCalled() && page.wasOnResumeCalled());
        assertEquals(1, page.getReloadInvocations());

        // After destroy, the WebView is destroyed and the container is detached. A later load adds
        // no events, not even the missing-url error that a live banner reports.
        ads.destroy();
        TestHost.idle();
        assertTrue(page.wasDestroyCalled());
        assertNull(box.getParent());
        ads.load("{}");
        TestHost.idle();
        assertEquals(List.of("ready", "shown", "size 320x50", "click", "expanded", "collapsed", "hidden false",
                             "shown", "size 320x50"), m_events);
    }

    @Test
    public void bannerWithoutSizeSpansTheScreenAtLeaderHeightAndMovesWhenReloadedWhileShown() throws Exception
    {
        // Gravity 8 becomes TOP | LEFT here. With no size given, the banner takes the screen width
        // in dp and a height of 90 dp, that is 180 pixels. No "ready" is recorded because the page
        // never finishes, and each show while shown reports "shown" and a size again.
        AdsSdk ads = load("Banner", 1, "{\"url\":\"https://ad.test/b\",\"gravity\":8}");
        ads.show();
        ads.load("{\"url\":\"https://ad.test/c\"}");
        ads.show();
        TestHost.idle();
        WebView web = get(get(ads, "m_adsSdk"), "m_webView");
        View box = (View)web.getParent();
        assertEquals(Gravity.TOP | Gravity.LEFT, ((FrameLayout.LayoutParams)box.getLayoutParams()).gravity);
        int width = m_activity.getResources().getConfiguration().screenWidthDp;
        assertEquals(2 * width, web.getLayoutParams().width);
        assertEquals(180, web.getLayoutParams().height);
        assertEquals(List.of("shown", "size " + width + "x90", "shown", "size " + width + "x90"), m_events);
    }

    @Test
    public void rewardedVideoWatchedToTheEndIsMeasured() throws Exception
    {
        OMInitializer.initialize("1.0", "omid.js");
        TestHost.idle();
        // The duration is 20000 ms, so seeks to 5000, 10000 and 15000 cross a quarter, a half and
        // three quarters of the video, giving firstQuartile, midpoint and thirdQuartile. "start
        // 20.0" is that duration in seconds.
        AdsSdk ads = load("VideoAds", 2, VIDEO + "\"metadata\":{\"rewardable\":true}" + OM);
        VideoView player = get(get(ads, "m_adsSdk"), "m_player");
        ShadowVideoView video = play(ads, player);
        assertEquals("https://ad.test/v.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        seek(player, 5000);
        Globals.onPause();
        TestHost.idle();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        Globals.onResume();
        // Child 1 of the player's parent is the overlay; tapping it shows the progress toolbar,
        // and the goto button starts an ACTION_VIEW activity and reports "click".
        View ui = ((ViewGroup)player.getParent()).getChildAt(1);
        ui.performClick();
        assertEquals(View.VISIBLE, ui.findViewWithTag("progress_toolbar").getVisibility());
        ui.findViewWithTag("goto_btn").performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(m_activity).getNextStartedActivity().getAction());
        seek(player, 10000);
        seek(player, 15000);
        // Completion reports "hidden true" and ends the OM session with complete and finish, after
        // the "rewardable" ad played to its end.
        video.getOnCompletionListener().onCompletion(null);

        // The player's container is removed from its parent once the video ends.
        assertNull(player.getParent().getParent());
        assertEquals(List.of("ready", "shown", "click", "hidden true"), m_events);
        assertEquals(List.of("created VIDEO", "ad view VideoView", "start",
                             "loaded non-skippable, autoplay true, STANDALONE", "start 20.0, volume 1.0", "impression",
                             "firstQuartile", "pause", "resume", "adUserInteraction CLICK", "midpoint", "thirdQuartile",
                             "complete", "finish"), omLog());
    }

    @Test
    public void videoIsSkippedByTheBackKeyOnlyAfterTheCountdown() throws Exception
    {
        OMInitializer.initialize("1.0", "omid.js");
        TestHost.idle();
        // With "userClosable" and a 5 second "minViewTimeSeconds", back presses at 0 and 4000 ms
        // are ignored. The press at 5000 ms closes the ad with "hidden false" and OM "skipped".
        AdsSdk ads = load("VideoAds", 3, VIDEO + "\"metadata\":{\"userClosable\":true,\"minViewTimeSeconds\":5}" + OM);
        VideoView player = get(get(ads, "m_adsSdk"), "m_player");
        // On a device the VideoView prepares its video only once it is shown.
        ads.show();
        TestHost.idle();
        shadowOf(player).setDuration(20000);
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        back();
        seek(player, 4000);
        back();
        assertEquals(List.of("shown", "ready"), m_events);
        seek(player, 5000);
        back();

        assertNull(player.getParent().getParent());
        assertEquals(List.of("shown", "ready", "hidden false"), m_events);
        assertEquals(List.of("created VIDEO", "ad view VideoView", "start",
                             "loaded skippable after 5.0, autoplay true, STANDALONE", "start 20.0, volume 1.0", "impression",
                             "firstQuartile", "skipped", "finish"), omLog());
    }

    /**
     * A banner without "url" and a video without "video" each report error 1. A page error
     * followed by a finished page reports error 2, and a player error after showing reports error
     * 3 and removes the player's container.
     */
    @Test
    public void missingContentFailedPageAndFailedVideoReportErrors() throws Exception
    {
        load("Banner", 1, "{\"width\":320}");
        load("VideoAds", 0, "{\"link\":\"https://ad.test/go\"}");
        AdsSdk banner = load("Banner", 1, "{\"url\":\"https://ad.test/gone\"}");
        WebView web = get(get(banner, "m_adsSdk"), "m_webView");
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "https://ad.test/gone", null);
        client.onReceivedError(web, request("https://ad.test/gone"), null);
        client.onPageFinished(web, "https://ad.test/gone");

        AdsSdk ads = load("VideoAds", 0, VIDEO + "\"metadata\":{}}");
        VideoView player = get(get(ads, "m_adsSdk"), "m_player");
        play(ads, player);
        shadowOf(player).getOnErrorListener().onError(null, 1, 0);
        assertNull(player.getParent().getParent());
        assertEquals(List.of("error 1", "error 1", "error 2", "ready", "shown", "error 3"), m_events);
    }

    /**
     * The name is resolved to an implementation class, and a name with none throws
     * ClassNotFoundException.
     */
    @Test(expected = ClassNotFoundException.class)
    public void nameWithoutImplementationThrows() throws Exception
    {
        new AdsSdk("Interstitial", 0);
    }

    /**
     * Idles the looper after load so that events load posts to the UI thread have reached the
     * listener.
     */
    private AdsSdk load(String name, int type, String config) throws Exception
    {
        AdsSdk ads = new AdsSdk(name, type);
        ads.setListener(this);
        ads.load(config);
        TestHost.idle();
        return ads;
    }

    /**
     * Sets a 20000 ms duration and fires the prepared callback before show, like a video that is
     * already prepared.
     */
    private ShadowVideoView play(AdsSdk ads, VideoView player)
    {
        ShadowVideoView video = shadowOf(player);
        video.setDuration(20000);
        video.getOnPreparedListener().onPrepared(null);
        ads.show();
        TestHost.idle();
        return video;
    }

    /**
     * Advances the main looper by 100 ms after seeking, so delayed work the ad posted can run and
     * see the new position.
     */
    private static void seek(VideoView player, int position)
    {
        player.seekTo(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Only the key-down event is sent, which is enough for the skip handling in these tests.
     */
    private void back()
    {
        m_activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Removes the "session N: " prefix so entries compare equal whatever session number the OM log
     * used.
     */
    private static List<String> omLog()
    {
        List<String> log = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OMSDK")) {
            log.add(item.msg.replaceFirst("session \\d+: ", ""));
        }
        return log;
    }

    /** A request for the main frame that the user's tap started. */
    private static WebResourceRequest request(String url)
    {
        // The proxy returns the parsed URL for getUrl and true for every other call, so boolean
        // queries such as hasGesture and isForMainFrame report true.
        return (WebResourceRequest)Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
            new Class<?>[] { WebResourceRequest.class },
            (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : true);
    }

    /**
     * Looks only at fields declared on the object's own class, not on its superclasses.
     */
    @SuppressWarnings("unchecked")
    private static <T> T get(Object object, String field) throws Exception
    {
        Field f = object.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (T)f.get(object);
    }

    /**
     * Each callback records a short string; the prefetch flag of onAdReady and the error message
     * are not recorded.
     */
    @Override public void onAdCollapsed() { m_events.add("collapsed"); }
    @Override public void onAdError(int errorCode, String errorMessage) { m_events.add("error " + errorCode); }
    @Override public void onAdExpanded() { m_events.add("expanded"); }
    @Override public void onAdHidden(boolean complete) { m_events.add("hidden " + complete); }
    @Override public void onAdReady(boolean prefetch) { m_events.add("ready"); }
    @Override public void onAdSizeChanged(int width, int height) { m_events.add("size " + width + "x" + height); }
    @Override public void onAdShown() { m_events.add("shown"); }
    @Override public void onClick() { m_events.add("click"); }
}
