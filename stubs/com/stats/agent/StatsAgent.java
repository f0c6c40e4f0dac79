// Stand-in for the analytics SDK's agent (as used by com.ads): records and sends nothing.
package com.stats.agent;

import android.content.Context;

public class StatsAgent {
    public static void onEvent(Context context, String event, String label) {
    }

    public static void onAdClick(Context context, int value) {
    }
}
