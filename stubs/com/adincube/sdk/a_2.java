// Stand-in for the AdinCube ads SDK (not served): an ad network with no fill. Nothing loads and
// no rewarded ad is ever ready, so the app's own fallbacks run.
package com.adincube.sdk;

import android.app.Activity;
import android.util.Log;

public class a_2 {
    private static final String TAG = "AdinCubeStandIn";

    /** Initialises the SDK with the app key. */
    public static void a(String appKey) {
        Log.i(TAG, "init " + appKey);
    }

    /** Banner. */
    public static class a_3 {
        public static void a(BannerView bannerView) {
            Log.i(TAG, "banner load: no fill");
        }
    }

    /** Interstitial. */
    public static class b_2 {
        public static void a(Activity activity) {
            Log.i(TAG, "interstitial init");
        }

        public static void b(Activity activity) {
            Log.i(TAG, "interstitial show: no fill");
        }
    }

    /** Rewarded video. */
    public static class c_2 {
        private static d_2 listener;

        public static void a(Activity activity) {
            Log.i(TAG, "rewarded fetch: no fill");
        }

        public static void a(d_2 rewardedListener) {
            listener = rewardedListener;
        }

        /** Whether a rewarded video is ready: never, with no fill. */
        public static boolean b(Activity activity) {
            return false;
        }

        public static void c(Activity activity) {
            if (listener != null) listener.b("no fill");
        }
    }
}
