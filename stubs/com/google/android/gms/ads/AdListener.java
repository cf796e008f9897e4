// Stand-in for the ad SDK, which no registry serves.
package com.google.android.gms.ads;

public class AdListener {
    /**
     * The SDK's listener also has load and failure callbacks.
     */
    public void onAdClosed() {
    }
}
