package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's host activity: a plain Activity, as the engine and its
 * rendering are not part of this project.
 */
public class UnityPlayerActivity extends Activity {
}
