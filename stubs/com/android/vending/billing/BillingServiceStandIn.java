// Stand-in for the Play store's billing service (a host service, not rebuilt): it answers unpaid.
// Owned items are empty unless a test's own call to setOwned marks a product owned; a buy intent
// is the store's purchase screen, whose result the host delivers to the app's request 1001.
// Whoever starts the app under Robolectric registers it for the app's bind intent.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.a.a.a.a_2;

import java.util.ArrayList;

public class BillingServiceStandIn extends a_2.a_3 {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";
    private final Context context;
    private final ArrayList<String> owned = new ArrayList<>();

    public BillingServiceStandIn(Context context) {
        this.context = context;
    }

    public void setOwned(String sku) {
        owned.add(sku);
    }

    @Override
    public Bundle a(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        // Type and continuationToken are ignored, so every owned product is listed on one page for
        // any type, and each signature is empty. Play billing filters by type, pages results and
        // signs each purchase.
        for (String sku : owned) {
            data.add("{\"productId\":\"" + sku + "\",\"packageName\":\"" + packageName + "\"}");
            signatures.add("");
        }
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned));
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        if (owned.contains(sku)) {
            bundle.putInt("RESPONSE_CODE", 7);
            return bundle;
        }
        Intent purchase = new Intent(PURCHASE_ACTION).putExtra("productId", sku).putExtra("type", type);
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }
}
