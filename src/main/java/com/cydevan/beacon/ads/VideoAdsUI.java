/*
 * Builds the on-screen overlay for a video ad. It reads a metadata JSON string to decide whether
 * skipping is allowed and after how long, whether the link button shows, and whether the skip
 * button uses the close image. It forwards link and skip clicks to runnables the caller sets. Once
 * startTimers is called, a self-reposting runnable polls the player position to count down the
 * skip label and to refresh the remaining-time label and progress bar. changeVisibility fades the
 * toolbar in or out, and detaching from the window stops the polling.
 */
package com.cydevan.beacon.ads;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import org.json.JSONException;
import org.json.JSONObject;

class VideoAdsUI extends RelativeLayout 
{
    /**
     * Minimum view time in milliseconds before skipping is allowed; -1 means never skippable, and
     * 0 means skippable at once.
     */
    private int m_skipInterval;
    /**
     * Milliseconds still to wait before the skip button appears.
     */
    private int m_skipTimer;
    
    private VideoView m_player;

    private View m_toolbar;
    private TextView m_timerLabel;
    private ProgressBar m_progressBar; 

    private TextView  m_skipLabel;
    private ImageButton m_skipButton;
    
    private Runnable m_linkClickRunnable;
    private Runnable m_skipClickRunnable;
    
    private Runnable m_updateRunnable;

    private AlphaAnimation m_toolbarAnimation;
    /**
     * Holds the state the toolbar is heading to, which may differ from what is shown while a fade
     * is still running.
     */
    private boolean m_toolbarHidden; 

    VideoAdsUI(Context context, VideoView player, String metadata)
    {
        super(context);

        m_skipInterval = 0;
        m_skipTimer = 0;
        m_toolbarHidden = true;
        m_toolbarAnimation = null;
        m_player = player;
        
        boolean rewardable = false;
        boolean linkdisable = false;
        m_skipInterval = 0;
        
        try
        {
            JSONObject obj = new JSONObject(metadata);
            
            boolean closable = false;
            if(obj.has("userClosable"))
            {
                closable = obj.getBoolean("userClosable");
            }
            
            if(obj.has("linkDisabled"))
            {
                linkdisable = obj.getBoolean("linkDisabled");
            }
            
            // A closable ad with no minViewTimeSeconds keeps 0 and can be skipped at once; for
            // example, 5 seconds becomes 5000. A missing or false userClosable makes the ad
            // unskippable.
            if(closable)
            {
                if(obj.has("minViewTimeSeconds"))
                {
                    m_skipInterval = obj.getInt("minViewTimeSeconds") * 1000;
                }
            }
            else
            {
                m_skipInterval = -1;
            }
            
            if(obj.has("rewardable"))
            {
                rewardable = obj.getBoolean("rewardable");
            }
        }
        catch(JSONException e)
        {
            // Ignore json parse errors
        }
        
        // If the JSON fails to parse before the closable check, m_skipInterval is still 0, so the
        // constructor enables skipping immediately.
        m_skipTimer = m_skipInterval;
        // The layout is looked up by name at runtime, so the app package must contain a layout
        // with this name. Its children are then found by tag rather than by id.
        int layout = getContext().getResources().getIdentifier( "cydevan_ads_video_layout", "layout", getContext().getPackageName() );
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(layout, this, true);
        
        ImageButton linkButton = findViewWithTag("goto_btn");
        if(!linkdisable)
        {
            linkButton.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v) 
                {
                    if(m_linkClickRunnable != null)
                    {
                        m_linkClickRunnable.run();
                    }
                }
            });
        }
        else
        {
            linkButton.setVisibility(View.GONE);
            removeView(linkButton);
        }
        
        m_toolbar = findViewWithTag("progress_toolbar");
        m_timerLabel = m_toolbar.findViewWithTag("progress_timer" );
        m_progressBar = m_toolbar.findViewWithTag("progress_bar");
        
        m_skipButton = findViewWithTag("skip_btn");
        m_skipLabel = findViewWithTag("skip_timer");
        
        // Rewardable ads show the close-button image on the skip button instead of its default
        // image.
        if(rewardable)
        {
            int res = getContext().getResources().getIdentifier( "cydevan_ads_close_btn_selector", "drawable", getContext().getPackageName());
            m_skipButton.setImageResource(res);
        }


        if(m_skipInterval >= 0) // negative m_skipInterval means that the video is non skippable
        {
            m_skipButton.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v) 
                {
                    if(m_skipClickRunnable != null)
                    {
                        m_skipClickRunnable.run();
                    }
                }
            });
        }
        else
        {
            // A null m_skipLabel tells the update loop and enableSkip that there is no countdown
            // left to run.
            m_skipLabel.setVisibility(View.GONE);
            removeView(m_skipLabel);
            m_skipLabel = null;
        }
        
        m_updateRunnable = new Runnable()
        {
            @Override
            public void run() 
            {
                try
                {
                    int position = m_player.getCurrentPosition();
                    if(m_skipLabel != null)
                    {
                        // Taking the minimum stops the countdown from growing again if the
                        // position moves backwards. For example, with an interval of 5000 and a
                        // position of 3200, the timer drops to 1800.
                        m_skipTimer = Math.min(m_skipTimer, m_skipInterval - position);
                        if(m_skipTimer <= 0)
                        {
                            enableSkip();
                        }
                        updateSkipLabel();
                    }
                    
                    updateTimer();
                    // The runnable reposts itself. It stops only when onDetachedFromWindow removes
                    // it, or when a player call throws and the catch hides the overlay without
                    // reposting.
                    postDelayed(m_updateRunnable, getUpdateRate());
                }
                catch(IllegalStateException e)
                {
                    VideoAdsUI.this.setVisibility(View.GONE);
                }
            }
        };

        // The overlay takes focus so that onKeyDown receives the back key.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.requestFocus();
        
        // A positive interval shows the first countdown value, and 0 reveals the skip button
        // straight away. An unskippable ad's label is already gone.
        if(m_skipInterval > 0)
        {
            updateSkipLabel();
        }
        else if(m_skipInterval == 0)
        {
            enableSkip();
        }
    }
    
    /**
     * Polls every 50 ms while the toolbar is visible so the progress bar moves smoothly, and every
     * 100 ms otherwise.
     */
    private int getUpdateRate()
    {
        if(m_toolbar.getVisibility() == VISIBLE)
        {
            return 50;
        }
        return 100;
    }
    
    private void updateSkipLabel()
    {
        if(m_skipLabel != null && m_skipTimer > 0)
        {
            // Rounds to the nearest second: 1800 ms shows "2" and 1400 ms shows "1". Once the
            // timer reaches zero the label is no longer updated.
            double seconds = m_skipTimer / 1000.0;
            m_skipLabel.setText(Long.toString(Math.round( seconds )));
        }
    }
    
    private void updateTimer()
    {
        if(m_toolbar.getVisibility() != View.VISIBLE)
        {
            return;
        }
        
        int duration = m_player.getDuration();
        if(duration <= 0)
        {
            return;
        }
        
        int pos = m_player.getCurrentPosition();
        // Integer division truncates the remaining time. For example, a duration of 30000 and a
        // position of 12500 leave 17500 ms, shown as "0:17", and the progress is set to 416.
        int seconds = (duration - pos) / 1000;
        String progressLabel = String.format("%d:%02d", seconds/60, seconds%60);
        m_timerLabel.setText(progressLabel);
        m_progressBar.setProgress((int)(pos/((double)duration) * 1000));
    }
    
    /**
     * The skip button's visibility is the state that the back-key handling relies on.
     */
    boolean canSkip()
    {
        return m_skipButton.getVisibility() == VISIBLE;
    }
    
    void changeVisibility()
    {
        // Showing the toolbar is refused until the player reports a duration, but hiding is always
        // allowed.
        if(m_toolbarHidden && m_player.getDuration() <= 0)
        {
            // Don't show until media is loaded
            return;
        }
        
        float begin = 0f;
        float end = 1f;
        
        if(m_toolbarHidden)
        {
            m_toolbarHidden = false;
        }
        else
        {
            begin = 1f;
            end = 0f;
            m_toolbarHidden = true;
        }
        
        // While a fade is still running, its listener is removed so that its end handler cannot
        // hide the toolbar. The new fade then starts from the current alpha, so a fade-out
        // reversed at 0.6 fades back in from 0.6 to 1 without a jump.
        if(m_toolbarAnimation != null)
        {
            m_toolbarAnimation.setAnimationListener(null);

            Transformation t = new Transformation();
            m_toolbarAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), t);
            begin = t.getAlpha();
            m_toolbarAnimation.cancel();
        }
        
        m_toolbarAnimation = new AlphaAnimation(begin, end);
        m_toolbarAnimation.setDuration(200);

        m_toolbarAnimation.setAnimationListener(new Animation.AnimationListener() 
        {
            @Override
            public void onAnimationStart(Animation animation) {}
            
            @Override
            public void onAnimationRepeat(Animation animation) {}
            
            @Override
            public void onAnimationEnd(Animation a) 
            {
                if(m_toolbarHidden)
                {
                    // INVISIBLE keeps the toolbar's layout space. It also slows the polling rate
                    // and makes updateTimer return early.
                    m_toolbar.setVisibility(View.INVISIBLE);
                }
                
                m_toolbarAnimation = null;
            }
        });
        
        if(!m_toolbarHidden)
        {
            // The toolbar must be visible before the fade-in starts, or the animation would not be
            // seen.
            m_toolbar.setVisibility(View.VISIBLE);
            updateTimer(); // Fix progress if hidden and clicked
        }
        
        m_toolbar.startAnimation(m_toolbarAnimation);
    }

    void enableSkip()
    {
        // Repeated calls do nothing, because the first call removes the label and sets it to null.
        if(m_skipLabel == null)
        {
            return;
        }
        m_skipLabel.setVisibility(View.GONE);
        removeView(m_skipLabel);
        m_skipLabel = null;

        m_skipButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow()  
    {
        // Ends the polling loop so that it no longer touches the player after the view leaves the
        // window.
        this.removeCallbacks( m_updateRunnable);
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Ignore back button until skip button is shown 
        if ((keyCode == KeyEvent.KEYCODE_BACK)) 
        {
            // The back key is always consumed, and it only acts as a skip once the skip button is
            // showing.
            if( canSkip() &&  m_skipClickRunnable != null)
            {
                m_skipClickRunnable.run();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    
    void setOnLinkRunnable(Runnable runnable)
    {
        m_linkClickRunnable = runnable;
    }
    
    void setOnSkipRunnable(Runnable runnable)
    {
        m_skipClickRunnable = runnable;
    }
    
    /**
     * Meant to be called once the player knows its duration. The skip interval is capped at that
     * duration (an interval of 10000 on an 8000 ms video becomes 8000), and the countdown restarts
     * from the full interval.
     */
    public void startTimers()
    {
        m_skipInterval = Math.min(m_player.getDuration(), m_skipInterval);
        m_skipTimer = m_skipInterval;
        if (m_skipTimer > 0)
        {
            updateSkipLabel();
        }
        // Starts the polling loop that updates the skip countdown and the progress display.
        postDelayed(m_updateRunnable, getUpdateRate());
    }
}
