/*
 * Two constant ad ids; being static final String literals, they are compiled into every class that
 * reads them.
 */
package com.evrario.sazbaglama;

/**
 * Ad ids: admob_unitid is handed to MobileAds.initialize, admob_inter is the interstitial's unit.
 * The values are placeholders; the stand-in ad SDK in stubs/ serves no real ads.
 */
public class AdmobUnits {
    public static final String admob_unitid = "ca-app-pub-0000000000000000~0000000000";
    public static final String admob_inter = "ca-app-pub-0000000000000000/0000000000";
}
