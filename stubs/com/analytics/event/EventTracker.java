// Stand-in for the analytics SDK's agent (as used by com.hy.util): records and sends nothing.
package com.analytics.event;

import android.content.Context;

public class EventTracker {
    public static void onEvent(Context context, String event, String label) {
    }

    public static void report(Context context, int value) {
    }
}
