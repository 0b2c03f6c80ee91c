/*
 * Tracks the host activity's lifecycle state and fans pause and resume events out to registered
 * listeners, alongside lookups for the current Unity activity, the API level and a shared overlay
 * view. The lifecycle methods write a shared state field that the is* queries read. onPause and
 * onResume also post listener callbacks to the UI thread, so callbacks can run after the state
 * already changed. onStart and onStop only update the state and notify no one. The listener list
 * is guarded by its own monitor, and the overlay view is built lazily on first request and then
 * cached.
 */
package com.cydevan.beacon;

import android.app.Activity;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class Globals
{
    //
    // public
    //

    public static final boolean IS_DEBUG_BUILD = false;

    public static int getAPILevel()
    {
        return Build.VERSION.SDK_INT;
    }

    public static Activity getActivity()
    {
        return UnityPlayer.currentActivity;
    }

    /**
     * Creates a RelativeLayout on first call and adds it over the activity content at full width
     * and height; later calls return the same view, so views added to it share one layer.
     */
    public static ViewGroup getRootViewGroup()
    {
        if (m_rootViewGroup == null) {
            final Activity activity = getActivity();

            m_rootViewGroup = new RelativeLayout(activity);
            activity.addContentView(m_rootViewGroup, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ));
        }
        return m_rootViewGroup;
    }

    public static boolean isPaused()
    {
        return m_activityState == ActivityState.PAUSED;
    }

    public static boolean isResumed()
    {
        return m_activityState == ActivityState.RESUMED;
    }

    /**
     * STARTED, RESUMED and PAUSED all count as started; CREATED, STOPPED and DESTROYED do not.
     */
    public static boolean isStarted()
    {
        switch (m_activityState) {
            case STARTED:
            case RESUMED:
            case PAUSED:
                return true;
            default:
                return false;
        }
    }

    public static boolean isStopped()
    {
        return m_activityState == ActivityState.STOPPED;
    }

    /**
     * Null is ignored; the same listener registered twice is stored twice and then receives each
     * callback twice.
     */
    public static void registerActivityListener(IActivityListener _listener)
    {
        if (_listener != null) {
            synchronized (m_activityListeners) {
                m_activityListeners.add(_listener);
            }
        }
    }

    public static void runOnUiThread(final Runnable runnable)
    {
        getActivity().runOnUiThread(runnable);
    }

    /**
     * ArrayList.remove drops only the first matching entry, so a listener registered twice needs
     * two calls; null or an unknown listener leaves the list unchanged.
     */
    public static void unregisterActivityListener(IActivityListener _listener)
    {
        synchronized (m_activityListeners) {
            m_activityListeners.remove(_listener);
        }
    }

    /**
     * The state changes at once, but listeners run later on the UI thread, so a listener may see
     * isPaused() already true or already overwritten.
     */
    public static void onPause()
    {
        m_activityState = ActivityState.PAUSED;
        invokeActivityListeners(new InvokeListener() {
            @Override
            public void invoke(IActivityListener listener) {
                listener.onPause();
            }
        });
    }

    public static void onResume()
    {
        m_activityState = ActivityState.RESUMED;
        invokeActivityListeners(new InvokeListener() {
            @Override
            public void invoke(IActivityListener listener) {
                listener.onResume();
            }
        });
    }

    /**
     * Unlike onPause and onResume, no listener is notified of start or stop.
     */
    public static void onStart()
    {
        m_activityState = ActivityState.STARTED;
    }

    public static void onStop()
    {
        m_activityState = ActivityState.STOPPED;
    }

    //
    // private
    //

    private interface InvokeListener
    {
        void invoke(IActivityListener listener);
    }

    private enum ActivityState
    {
        CREATED, STARTED, RESUMED, PAUSED, STOPPED, DESTROYED
    }

    private static ActivityState            m_activityState     = ActivityState.CREATED;
    private static ArrayList<IActivityListener> m_activityListeners = new ArrayList<IActivityListener>();
    private static ViewGroup                m_rootViewGroup;

    /**
     * Copies the listeners into an array under the lock and invokes them outside it, so a listener
     * that registers or unregisters during its callback neither blocks on the lock nor disturbs
     * the loop.
     */
    private static void invokeActivityListeners(final InvokeListener action)
    {
        runOnUiThread(() -> {
            IActivityListener[] listeners;
            synchronized (m_activityListeners) {
                listeners = new IActivityListener[m_activityListeners.size()];
                m_activityListeners.toArray(listeners);
            }
            for (int i = 0, size = listeners.length; i < size; ++i) {
                action.invoke(listeners[i]);
            }
        });
    }
}
