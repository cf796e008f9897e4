// Stand-in for the ad SDK, which no registry serves: no ads are fetched.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing; the SDK starts its ad services here.
     */
    public static void initialize(Context context, String appId) {
    }
}
