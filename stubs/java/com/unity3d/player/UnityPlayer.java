package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player class, which the Unity host provides in the game. Unity's activity
 * sets currentActivity; the plug-in only reads it.
 */
public class UnityPlayer
{
    public static Activity currentActivity;
}
