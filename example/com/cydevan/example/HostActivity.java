package com.cydevan.example;

import android.app.Activity;
import android.os.Bundle;

import com.cydevan.beacon.Globals;
import com.unity3d.player.UnityPlayer;

import java.io.File;

/**
 * Stands in for Unity's activity: it sets UnityPlayer.currentActivity and forwards its lifecycle
 * to Globals, as the Unity host does for the plug-in. Like the game, it loads the native library
 * that receives the consent callbacks.
 */
public class HostActivity extends Activity
{
    static {
        // The game's native library, here the stand-in that the build compiles from stubs/native.
        System.load(new File("target/native/libconsentnative.so").getAbsolutePath());
    }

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
