package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player class, which the game brings: only the field that the
 * plug-in reads. Unity sets it to the game's activity.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
