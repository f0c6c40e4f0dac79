// Stand-in for the Tencent GDT SDK's banner size constant.
package com.qq.e.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
