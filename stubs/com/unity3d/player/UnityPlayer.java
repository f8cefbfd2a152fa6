// Stand-in for the Unity engine's UnityPlayer, which can't run here: it logs (tag "Unity") each
// message that the game would receive.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String objName, String methodName, String msg) {
        Log.i("Unity", objName + "." + methodName + ": " + msg);
    }
}
