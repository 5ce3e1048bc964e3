/*
 * Sets up the device side the app needs under Robolectric and gives the tests user-like actions.
 * prepare must run before an activity is built: it zeroes AppConfig's indices, makes Retrofit pick
 * its platform while the VM is named Dalvik, marks the network online, and binds the billing
 * intent to the BillingServiceStandIn it returns. The other methods drive the app or read what it
 * shows by walking view trees through texts, and they idle the main looper so that posted work has
 * run first.
 */
package com.dradevik.customskincreator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.dradevik.customskincreator.utils.AppConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The phone's part when the app runs under Robolectric: the store's billing service bound to the
 * app's bind intent, Retrofit answering on the main thread as on a device, named WIFI and MOBILE
 * networks, and a main looper that is run until what the app waits for has come.
 */
public class Host {

    public static BillingServiceStandIn prepare() {
        // a fresh process: the editor's static indices start at 0 again
        for (java.lang.reflect.Field field : AppConfig.class.getFields()) {
            try {
                if (field.getName().endsWith("Index")) field.setInt(null, 0);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // Retrofit picks its platform once, by the VM's name: on a device its callbacks run on the
        // main thread. Robolectric's JVM is not named Dalvik, so the name is lent while it picks.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Passing true runs the static initializer now, while the property reads Dalvik. A
            // class that is already initialized in this class loader is not initialized again, so
            // the first choice stays.
            Class.forName("retrofit2.Platform", true, Host.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            // Restored in finally, so the rest of the JVM sees its real name even when loading
            // fails.
            System.setProperty("java.vm.name", vm);
        }
        setOnline(true);
        BillingServiceStandIn billing = new BillingServiceStandIn(RuntimeEnvironment.getApplication());
        // bindService with an intent equal to this one, BIND_ACTION aimed at the store's package,
        // is connected to billing.
        Intent bind = new Intent(BillingServiceStandIn.BIND_ACTION).setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "BillingService"), billing);
        return billing;
    }

    /** WIFI connected or not; MOBILE never. */
    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", online));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
    }

    private static NetworkInfo network(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // Set by reflection so that getTypeName on this info returns WIFI or MOBILE.
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // The looper is always idled and the condition checked before the deadline is tested. A
        // failure therefore comes only after a false check more than 10000 ms in, and the 20 ms
        // sleeps space out the checks.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Answers the activity's last permission request, which must be for this permission, as the user would. */
    public static void answerPermission(Activity activity, String permission, int code, boolean grant) {
        // Fails if the last request was for another permission; only element 0 of the request is
        // compared.
        assertEquals(permission, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is made on the application's shadow before the callback runs, so permission
        // checks inside the callback already see it.
        if (grant) shadowOf(activity.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(code, new String[]{permission},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /** Clicks a view of the dialog shown last, as the user would tap it. */
    public static Dialog click(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An id that is not in the dialog makes findViewById return null and performClick throw.
        // Idling afterwards lets anything the click posted appear before this returns.
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The text of the snackbar shown last in the activity, or null. */
    public static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        String found = null;
        // Every TextView with the snackbar_text id is visited and the last one in tree order wins.
        for (TextView view : texts(activity.getWindow().getDecorView(), new ArrayList<>())) {
            if (view.getId() == R.id.snackbar_text) found = view.getText().toString();
        }
        return found;
    }

    /** Whether the dialog shown last is showing and holds this text. */
    public static boolean dialogSays(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog says nothing, and the text must match whole, not as a substring.
        if (dialog == null || !dialog.isShowing()) return false;
        for (TextView view : texts(dialog.getWindow().getDecorView(), new ArrayList<>())) {
            if (view.getText().toString().equals(text)) return true;
        }
        return false;
    }

    /**
     * Depth-first walk that adds each view before its children to the one shared list and returns
     * that same list.
     */
    private static List<TextView> texts(View view, List<TextView> found) {
        if (view instanceof TextView) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }
}
