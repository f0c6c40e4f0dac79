// Stand-in for the Tencent GDT SDK's grid app wall: shows nothing and reports no ad.
package com.qq.e.gridappwall;

import android.app.Activity;
import android.view.View;

public class GridAppWall {
    private final GridAppWallListener listener;

    public GridAppWall(String appId, String posId, Activity activity, GridAppWallListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (listener != null) {
            listener.onAdFailed(0);
        }
    }

    public void showRelativeTo(View anchor) {
        show();
    }
}
