// Stand-in for the (obfuscated) analytics SDK's agent com.b.a.a (as used by ui.Login*): records and sends nothing.
package com.b.a;

import android.content.Context;

public class a_2 {
    public static void a(Context context, int value) {
    }

    public static void a(Context context, String event, String label) {
    }

    public static void a(Context context, String event) {
    }
}
