// Stand-in for the Unity engine's UnityPlayer: the real engine is not rebuilt here. Each message
// meant for the game's C# is written to the Android log under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String text) {
		Log.i("Unity", gameObject + "/" + method + ": " + text);
	}
}
