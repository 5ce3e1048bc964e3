/*
 * Checks premium, ads, the rating prompt and the more, rate, share and exit actions of the editor.
 * Each test calls start, which runs Host.prepare, goes offline, stores an open count before the
 * activity is built, and waits until billing has connected. The tests read the shared
 * AppPreferences back to see what the activity stored, and use the BillingServiceStandIn from
 * prepare to set what the store reports as owned.
 */
package com.dradevik.customskincreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.android.vending.billing.BillingServiceStandIn;
import com.dradevik.customskincreator.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Premium purchase, ads, the rating schedule, rate, more and exit. */
@RunWith(RobolectricTestRunner.class)
public class PremiumAdsRatingTest {
    /**
     * Product id that the purchase result carries and that setOwned marks as owned.
     */
    static final String PRODUCT = "no_ads_monthly_custom_skin";
    private BillingServiceStandIn billing;
    private AppPreferences preferences;

    private DressActivity start(int openCount) {
        billing = Host.prepare();
        Host.setOnline(false);
        preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        // Written before the activity is created, because setup reads the count and raises it, as
        // ratingSchedule shows.
        preferences.setOpenCount(openCount);
        DressActivity activity = Robolectric.buildActivity(DressActivity.class).setup().get();
        // billingService is set only once the bind has connected, so the main looper must run
        // before purchases can be tested.
        Host.waitFor(() -> activity.billingService != null);
        return activity;
    }

    private static boolean bannersGone(DressActivity activity) {
        return activity.adMobBanner.getVisibility() == View.GONE && activity.adinCubeBanner.getVisibility() == View.GONE;
    }

    @Test
    public void ownedProductMakesTheUserPremiumAtStart() {
        DressActivity free = start(1);
        assertFalse(preferences.isPremium());
        // A free user sees the AdMob banner, while the AdinCube banner stays hidden.
        assertEquals(View.VISIBLE, free.adMobBanner.getVisibility());
        assertEquals(View.GONE, free.adinCubeBanner.getVisibility());

        billing.setOwned(PRODUCT);
        // A non-zero count lets the test see the premium start reset it to 0.
        preferences.setExportCount(3);
        // A second activity is built so that its start finds the owned product.
        DressActivity premium = Robolectric.buildActivity(DressActivity.class).setup().get();
        Host.waitFor(() -> preferences.isPremium());
        assertTrue(bannersGone(premium));
        assertEquals(0, preferences.getExportCount());
    }

    @Test
    public void buyingPremium() {
        DressActivity activity = start(1);
        activity.removeAdsLayout.performClick();
        Host.click(R.id.buttonRemoveAds);
        assertEquals(View.VISIBLE, activity.waitLayout.getVisibility());
        // The purchase goes out as an intent sender with request code 1001, which the results
        // below must reuse.
        assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // A cancelled result hides the wait layout and leaves the user free.
        activity.onActivityResult(1001, Activity.RESULT_CANCELED, new Intent());
        assertEquals(View.GONE, activity.waitLayout.getVisibility());
        assertFalse(preferences.isPremium());

        activity.removeAdsLayout.performClick();
        Host.click(R.id.buttonRemoveAds);
        activity.onActivityResult(1001, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + PRODUCT + "\"}"));
        assertTrue(preferences.isPremium());
        assertTrue(bannersGone(activity));

        // With the product owned, a further purchase attempt ends in the already-owned snackbar.
        billing.setOwned(PRODUCT);
        activity.removeAdsLayout.performClick();
        Host.click(R.id.buttonRemoveAds);
        assertEquals("Purchase item is already owned", Host.snackbar(activity));
    }

    @Test
    public void interstitialEveryAdsCountClicks() {
        DressActivity activity = start(1);
        Host.setOnline(true);
        // With getAdsCount returning n, clicks 1 to 2n are made, and click / n in integer division
        // gives the interstitials logged. For example, with n = 3, clicks 1 and 2 expect 0, clicks
        // 3 to 5 expect 1, and click 6 expects 2.
        for (int click = 1; click <= 2 * preferences.getAdsCount(); click++) {
            activity.autoLayout.performClick();
            int expected = click / preferences.getAdsCount();
            assertEquals(expected, ShadowLog.getLogsForTag("AdMobStandIn").size());
        }
    }

    @Test
    public void ratingSchedule() {
        // Building at 19 raises the count to 20 without a prompt. The next start, at 20, shows the
        // rating question and stores 21.
        start(19);
        assertEquals(20, preferences.getOpenCount());
        assertFalse(Host.dialogSays("Do you like this app?"));
        Robolectric.buildActivity(DressActivity.class).setup();
        assertTrue(Host.dialogSays("Do you like this app?"));
        assertEquals(21, preferences.getOpenCount());

        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        // Once the app is rated, a start at 20 shows no rating question.
        preferences.setRated(true);
        preferences.setOpenCount(20);
        Robolectric.buildActivity(DressActivity.class).setup();
        assertFalse(Host.dialogSays("Do you like this app?"));

        // At 40 the premium offer is shown instead, and the count wraps to 1.
        preferences.setOpenCount(40);
        Robolectric.buildActivity(DressActivity.class).setup();
        assertTrue(Host.dialogSays("Premium: no ads and unlimited export"));
        assertEquals(1, preferences.getOpenCount());
    }

    @Test
    public void rateOpensTheStoreOrTheFeedbackMail() {
        DressActivity activity = start(1);
        activity.moreLayout.performClick();
        Host.click(R.id.rateApp);
        // Yes to the like question, then yes again, opens the store listing and marks the app
        // rated.
        Host.click(R.id.btnYes);
        Host.click(R.id.btnYes);
        assertEquals("market://details?id=com.dradevik.customskincreator", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(preferences.isRated());

        preferences.setRated(false);
        activity.moreLayout.performClick();
        Host.click(R.id.rateApp);
        // No to the like question, then yes, starts a feedback mail with a bare mailto and also
        // counts as rated.
        Host.click(R.id.btnNo);
        Host.click(R.id.btnYes);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertTrue(preferences.isRated());
    }

    @Test
    public void moreAppsAndShareApp() {
        DressActivity activity = start(1);
        activity.moreLayout.performClick();
        Host.click(R.id.moreApp);
        assertEquals("market://details?id=com.dradevik.skineditorlite", shadowOf(activity).getNextStartedActivity().getDataString());

        String other = "com.dradevik.skineditorlite";
        PackageInfo info = new PackageInfo();
        info.packageName = other;
        // Once the package is installed with a launcher ResolveInfo, the same click launches its
        // .Main activity instead of the listing.
        shadowOf(activity.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = other;
        launcher.activityInfo.name = other + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(other), launcher);
        activity.moreLayout.performClick();
        Host.click(R.id.moreApp);
        assertEquals(other + ".Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.moreLayout.performClick();
        Host.click(R.id.shareApp);
        // The chooser wraps a send intent whose text is the share string, a newline and the web
        // listing URL.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_app_text)
                        + "\nhttp://play.google.com/store/apps/details?id=com.dradevik.customskincreator",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backAsksBeforeExit() {
        DressActivity activity = start(1);
        activity.onBackPressed();
        // No keeps the activity running, and yes finishes it.
        Host.click(R.id.btnNo);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        Host.click(R.id.btnYes);
        assertTrue(activity.isFinishing());
    }
}
