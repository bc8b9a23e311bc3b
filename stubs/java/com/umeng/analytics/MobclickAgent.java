/* Stand-in for the Umeng analytics SDK (an outside reporting service): events and page
 * sessions are accepted and written to the debug log; nothing is sent anywhere. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        Log.d(TAG, "event " + eventId + " " + attributes);
    }

    /**
     * An event that carries a number (e.g. a duration in milliseconds).
     */
    public static void onEvent(Context context, String eventId, Map<String, String> attributes,
                               int value) {
        Log.d(TAG, "event " + eventId + " " + attributes + " value=" + value);
    }

    /**
     * A page session starts; call from Activity.onResume.
     */
    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    /**
     * A page session ends; call from Activity.onPause.
     */
    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }
}
