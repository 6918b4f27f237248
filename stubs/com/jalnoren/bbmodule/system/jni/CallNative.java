/*
 * Stand-in for the game's JNI bridge (native code of the engine, not part of this project): a
 * notification to the game is logged under the tag "CallNative".
 */
package com.jalnoren.bbmodule.system.jni;

import android.util.Log;

public class CallNative {

    public static void postNotification(String name) {
        Log.i("CallNative", "postNotification " + name);
    }
}
