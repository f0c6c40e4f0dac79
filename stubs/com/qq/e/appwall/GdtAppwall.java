// Stand-in for the Tencent GDT SDK's app wall: shows nothing.
package com.qq.e.appwall;

import android.app.Activity;

public class GdtAppwall {
    public GdtAppwall(Activity activity, String appId, String posId, boolean testMode) {
    }

    public void doShowAppWall() {
    }
}
