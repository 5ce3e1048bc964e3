// Stand-in for Play services ads (see AdView): an interstitial of a network with no fill. A load
// is logged and never completes.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
        Log.i("AdMobStandIn", "interstitial load: no fill");
    }

    /**
     * Always false here, while Play services returns true once an ad has loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
