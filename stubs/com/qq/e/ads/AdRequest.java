// Stand-in for the Tencent GDT SDK's banner request: holds nothing.
package com.qq.e.ads;

public class AdRequest {
    public void setShowCloseBtn(boolean show) {
    }
}
