// Stand-in for the Unity engine (not rebuilt): logs each message sent to the game and keeps it.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Unity's own is a FrameLayout.
 */
public class UnityPlayer {
	public static final List<String> messages = new ArrayList<String>();

	public static void UnitySendMessage(String object, String method, String text) {
		String message = object + "." + method + "(" + text + ")";
		Log.i("UnityPlayer", message);
		messages.add(message);
	}
}
