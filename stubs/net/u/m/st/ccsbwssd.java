// Stand-in for the (obfuscated) UM ad SDK's spot (interstitial) listener.
package net.u.m.st;

public interface ccsbwssd {
    /** Ad closed. */
    void ppebrssd();

    /** Ad shown. */
    void ppebqssd();

    /** Ad failed. */
    void ppebpssd();
}
