package com.cydevan.beacon;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydevan.example.HostActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Starts the host activity for a test. Globals keeps its root layout and listeners for the
 * process, as the game has one activity; each test starts from a fresh host.
 */
public final class TestHost
{
    public static ActivityController<HostActivity> start() throws Exception
    {
        Field root = Globals.class.getDeclaredField("m_rootViewGroup");
        root.setAccessible(true);
        root.set(null, null);
        Field listeners = Globals.class.getDeclaredField("m_activityListeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
        return Robolectric.buildActivity(HostActivity.class).setup();
    }

    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
