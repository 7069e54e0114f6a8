package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player activity, which the Unity engine ships and no registry serves: a
 * plain Activity, so that the plug-in's MainActivity runs without the engine.
 */
public class UnityPlayerActivity extends Activity {
}
