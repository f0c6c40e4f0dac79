// Stand-in for the Tencent GDT SDK's grid app wall listener.
package com.qq.e.gridappwall;

public interface GridAppWallListener {
    void onAdDismissed();

    void onAdFailed(int errorCode);

    void onAdPresent();
}
