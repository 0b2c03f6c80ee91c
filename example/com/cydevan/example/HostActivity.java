package com.cydevan.example;

import android.app.Activity;
import android.os.Bundle;

import com.cydevan.beacon.Globals;
import com.unity3d.player.UnityPlayer;

/**
 * Stands in for Unity's activity: it sets UnityPlayer.currentActivity and forwards its lifecycle
 * to Globals, as the Unity host does for the plug-in.
 */
public class HostActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Globals.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Globals.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Globals.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Globals.onStop();
    }
}
