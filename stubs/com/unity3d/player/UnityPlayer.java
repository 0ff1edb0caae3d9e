package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's message bridge. The game that would receive the messages is
 * not part of this project, so each message is logged under the tag "UnityPlayer".
 */
public class UnityPlayer {

	public static void UnitySendMessage(String object, String method, String message) {
		Log.i("UnityPlayer", object + "." + method + "(" + message + ")");
	}
}
