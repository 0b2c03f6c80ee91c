/*
 * Tests Globals' lifecycle flags, its activity listener dispatch and its root view group on a host
 * activity started by TestHost. Each recorder listener appends its name, the callback and whether
 * it ran on the main looper to m_calls. TestHost.idle drains the main looper, so callbacks that
 * Globals posts there run at that point.
 */
package com.cydevan.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.ViewGroup;

import com.cydevan.example.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlobalsTest
{
    private final List<String> m_calls = new ArrayList<>();

    /**
     * Adds "on ui" to each entry when the callback runs on the main looper, which lets the tests
     * check the thread that listeners are called on.
     */
    private IActivityListener recorder(final String name)
    {
        return new IActivityListener() {
            public void onPause() { record("pause"); }
            public void onResume() { record("resume"); }
            private void record(String what) {
                m_calls.add(name + " " + what + (Looper.myLooper() == Looper.getMainLooper() ? " on ui" : " elsewhere"));
            }
        };
    }

    /**
     * The listener is registered after the host has resumed, so it sees pause, resume and pause.
     * Stopping the host adds no entry and clears both started and paused.
     */
    @Test
    public void hostLifecycleReachesStateAndListeners() throws Exception
    {
        ActivityController<HostActivity> host = TestHost.start();
        assertTrue(Globals.isResumed() && Globals.isStarted());
        Globals.registerActivityListener(recorder("a"));

        host.pause();
        assertTrue(Globals.isPaused() && Globals.isStarted());
        host.resume();
        host.pause().stop();
        assertTrue(Globals.isStopped());
        assertFalse(Globals.isStarted() || Globals.isPaused());
        TestHost.idle();

        assertEquals(List.of("a pause on ui", "a resume on ui", "a pause on ui"), m_calls);
    }

    @Test
    public void listenersRunLaterOnTheUiThreadAndOnlyWhileRegistered() throws Exception
    {
        TestHost.start();
        IActivityListener a = recorder("a");
        Globals.registerActivityListener(a);
        // A null registration is accepted and does not stop later listeners from being called.
        Globals.registerActivityListener(null);
        Globals.registerActivityListener(recorder("b"));

        // onPause called from another thread sets the paused flag at once. Listener calls are
        // posted to the UI thread, so m_calls stays empty until the looper is idled.
        Thread game = new Thread(Globals::onPause);
        game.start();
        game.join();
        assertTrue(Globals.isPaused());
        assertTrue(m_calls.isEmpty());
        TestHost.idle();

        // Once unregistered, "a" still has its earlier pause entry but gets no resume, while "b"
        // gets both.
        Globals.unregisterActivityListener(a);
        Globals.onResume();
        TestHost.idle();
        assertEquals(List.of("a pause on ui", "b pause on ui", "b resume on ui"), m_calls);
    }

    /**
     * Two calls return the same view group, which is placed directly in the activity's content
     * view as its only child.
     */
    @Test
    public void rootViewGroupIsOneOverlayOnTheActivityContent() throws Exception
    {
        HostActivity activity = TestHost.start().get();
        ViewGroup root = Globals.getRootViewGroup();
        assertSame(root, Globals.getRootViewGroup());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(content, root.getParent());
        assertEquals(1, content.getChildCount());
    }
}
