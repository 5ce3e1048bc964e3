// Stand-in for Play services ads (see AdView): ad events.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }
}
