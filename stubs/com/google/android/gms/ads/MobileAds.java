// Stand-in for Play services ads (see AdView).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing, unlike Play services, which starts the ads SDK.
     */
    public static void initialize(Context context, String appId) {
    }
}
