// Stand-in for Crashlytics Answers (not served): events are written to the log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    /**
     * Only logs, while Crashlytics Answers reports the event to its service.
     */
    public void logCustom(CustomEvent event) {
        Log.i("Answers", "custom: " + event.name);
    }

    public void logStartCheckout(StartCheckoutEvent event) {
        Log.i("Answers", "start checkout");
    }

    public void logPurchase(PurchaseEvent event) {
        Log.i("Answers", "purchase");
    }
}
