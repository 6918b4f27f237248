/*
 * Stand-in for the Umeng analytics SDK (a closed service this project cannot reach): it logs each
 * event under the tag "MobclickAgent" instead of sending it.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "event " + eventId + " " + label);
    }

    public static void onEventDuration(Context context, String eventId, String label, long duration) {
        Log.i(TAG, "event " + eventId + " " + label + " " + duration + "ms");
    }
}
