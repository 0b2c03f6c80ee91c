package com.cydevan.beacon.ads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.cydevan.beacon.Globals;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * A full-screen video ad: the video that the config names in a VideoView with VideoAdsUI over it.
 * Config keys: "video" the video's URI, "link" the URI that the link button opens, "metadata"
 * VideoAdsUI's JSON, "verifications" the OM verification resources (a JSON array, see
 * OMVerification); with those and an initialized OMInitializer, an OMVideoSession measures it.
 */
class VideoAdsSdk extends AdsSdkBase
{
    private static final int QUARTILE_POLL_MS = 100;
    private static final OMVideoSession.Event[] QUARTILES = {
        OMVideoSession.Event.FirstQuartile, OMVideoSession.Event.Midpoint, OMVideoSession.Event.ThirdQuartile
    };

    public static AdsSdkBase createSdk(AdsSdk.AdType _adType)
    {
        return new VideoAdsSdk();
    }

    private FrameLayout m_layout;
    private VideoView m_player;
    private VideoAdsUI m_ui;
    private String m_link;
    private int m_skipOffset;
    private OMVideoSession m_omSession;
    private int m_quartiles;
    private boolean m_prepared;
    private boolean m_shown;

    /**
     * Reports each quartile that playback has passed and polls again until all three are reported.
     */
    private final Runnable m_quartilePoll = new Runnable() {
        @Override
        public void run() {
            int duration = m_player.getDuration();
            while (m_quartiles < QUARTILES.length
                   && m_player.getCurrentPosition() >= duration * (m_quartiles + 1) / 4) {
                m_omSession.onVideoEvent(QUARTILES[m_quartiles]);
                m_quartiles++;
            }
            if (m_quartiles < QUARTILES.length) {
                m_layout.postDelayed(this, QUARTILE_POLL_MS);
            }
        }
    };

    @Override
    void load(Map<String, String> _config)
    {
        String video = _config.get("video");
        if (video == null || video.isEmpty()) {
            if (m_listener != null) m_listener.onAdError(AdsSdkConstants.Error.NO_CONTENT);
            return;
        }

        String metadata = _config.get("metadata");
        if (metadata == null) {
            // No metadata reads as metadata without keys.
            metadata = "{}";
        }

        Activity activity = Globals.getActivity();
        m_link = _config.get("link");
        m_skipOffset = skipOffset(metadata);
        m_quartiles = 0;
        m_prepared = false;
        m_player = new VideoView(activity);
        m_ui = new VideoAdsUI(activity, m_player, metadata);

        m_player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                m_prepared = true;
                m_ui.startTimers();
                if (m_omSession != null) m_omSession.onAdLoadedWithSkipOffset(m_skipOffset);
                if (m_listener != null) m_listener.onAdReady(false);
                startMeasuredPlayback();
            }
        });
        m_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (m_omSession != null) m_omSession.onVideoEvent(OMVideoSession.Event.Complete);
                close(true);
            }
        });
        m_player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                removeAd();
                if (m_listener != null) m_listener.onAdError(AdsSdkConstants.Error.PLAYBACK_FAILED);
                // Handled, so VideoView shows no error dialog of its own.
                return true;
            }
        });

        m_ui.setOnSkipRunnable(new Runnable() {
            @Override
            public void run() {
                if (m_omSession != null) m_omSession.onVideoEvent(OMVideoSession.Event.Skipped);
                close(false);
            }
        });
        m_ui.setOnLinkRunnable(new Runnable() {
            @Override
            public void run() {
                if (m_omSession != null) m_omSession.onAdClicked();
                if (m_listener != null) m_listener.onClick();
                Globals.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(m_link)));
            }
        });
        m_ui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_ui.changeVisibility();
            }
        });

        m_layout = new FrameLayout(activity);
        m_layout.setBackgroundColor(Color.BLACK);
        m_layout.addView(m_player, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                                FrameLayout.LayoutParams.MATCH_PARENT,
                                                                Gravity.CENTER));
        m_layout.addView(m_ui, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                            FrameLayout.LayoutParams.MATCH_PARENT));

        m_omSession = null;
        String verifications = _config.get("verifications");
        if (verifications != null && OMInitializer.isInitialized()) {
            OMVerification verification = OMVerification.create(verifications, video, null);
            if (verification != null) {
                m_omSession = OMVideoSession.create(verification.getResources(), null);
                m_omSession.setMainView(m_player);
                m_omSession.start();
            }
        }

        m_player.setVideoURI(Uri.parse(video));
    }

    @Override
    void show()
    {
        Globals.getActivity().addContentView(m_layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                  ViewGroup.LayoutParams.MATCH_PARENT));
        m_shown = true;
        m_player.start();
        startMeasuredPlayback();
        if (m_listener != null) m_listener.onAdShown();
    }

    /**
     * Ends the ad as not watched to the end.
     */
    @Override
    void hide()
    {
        close(false);
    }

    /**
     * A video has nothing to refresh.
     */
    @Override
    void poke()
    {
    }

    /**
     * Pause, resume and destroy can come before any load.
     */
    @Override
    void destroy()
    {
        if (m_player != null) {
            removeAd();
        }
    }

    @Override
    void onPause()
    {
        if (m_shown) {
            m_player.pause();
            if (m_omSession != null) m_omSession.onVideoEvent(OMVideoSession.Event.Pause);
        }
    }

    @Override
    void onResume()
    {
        if (m_shown) {
            m_player.start();
            if (m_omSession != null) m_omSession.onVideoEvent(OMVideoSession.Event.Resume);
        }
    }

    /**
     * Measured playback starts once the video is both shown and prepared, whichever comes last: a
     * VideoView opens its video only when it is on the screen.
     */
    private void startMeasuredPlayback()
    {
        if (m_omSession == null || !m_shown || !m_prepared) {
            return;
        }
        // OM takes the duration in seconds; the player plays at full volume.
        m_omSession.onVideoStart(m_player.getDuration() / 1000f, 1f);
        m_omSession.onAdImpression();
        m_layout.postDelayed(m_quartilePoll, QUARTILE_POLL_MS);
    }

    private void close(boolean _complete)
    {
        removeAd();
        if (m_listener != null) m_listener.onAdHidden(_complete);
    }

    /**
     * Stops playback and measurement and takes the ad off the screen.
     */
    private void removeAd()
    {
        m_shown = false;
        m_layout.removeCallbacks(m_quartilePoll);
        ViewGroup parent = (ViewGroup)m_layout.getParent();
        if (parent != null) {
            parent.removeView(m_layout);
        }
        m_player.stopPlayback();
        if (m_omSession != null) {
            m_omSession.stop();
            m_omSession = null;
        }
    }

    /**
     * The OM skip offset in seconds, read as VideoAdsUI reads the metadata: minViewTimeSeconds for
     * a userClosable ad, otherwise -1 (not skippable); metadata that is not JSON skips at once.
     */
    private static int skipOffset(String _metadata)
    {
        try {
            JSONObject obj = new JSONObject(_metadata);
            return obj.optBoolean("userClosable") ? obj.optInt("minViewTimeSeconds") : -1;
        } catch (JSONException e) {
            return 0;
        }
    }
}
