/*
 * Supplies the shared base for the app's skin screens: ad setup and visibility, styled snackbars
 * and dialogs, a network check, conversion of skin bitmaps between the 64x32 and 64x64 layouts,
 * Base64 helpers, and saving PNGs to shared storage or the cache. Subclasses must call
 * setContentView, then initServices, before anything else here, because initServices looks up the
 * banner views and creates the preferences that most other methods read. updateAdVisibility must
 * run before refreshAdState, since only updateAdVisibility creates the interstitial that
 * refreshAdState loads. The dialogs chain together: the question dialog leads to the rating or the
 * feedback dialog, and both of those mark the app as rated.
 */
package com.dradevik.customskincreator;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adincube.sdk.BannerView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.dradevik.customskincreator.application.MyApplication;
import com.dradevik.customskincreator.utils.AppConfig;
import com.dradevik.customskincreator.utils.AppPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class BaseSkinActivity extends AppCompatActivity {
    Gson gson;
    AdView adMobBanner;
    MyApplication application;
    /**
     * Assigned only in the AdMob branch of updateAdVisibility, so it stays null when the app is
     * premium, when ads are disabled, or when the other ad network is selected.
     */
    InterstitialAd interstitialAd;
    AppPreferences preferences;
    BannerView adinCubeBanner;
    String iapTag = "IAP";
    /**
     * Filled from the secure settings in initServices and empty until then.
     */
    String androidId = "";

    /**
     * Premium hides both banners. Otherwise preferences.useAdMob() picks exactly one banner to
     * show. With AppConfig.adsEnabled false, neither ad branch runs and both banners keep the
     * visibility the layout gave them.
     */
    public void updateAdVisibility(boolean isPremium) {
        if (isPremium) {
            adinCubeBanner.setVisibility(View.GONE);
            adMobBanner.setVisibility(View.GONE);
        } else if (AppConfig.adsEnabled && (!preferences.useAdMob())) {
            adMobBanner.setVisibility(View.GONE);
            adinCubeBanner.setVisibility(View.VISIBLE);

            com.adincube.sdk.a_2.a_3.a(adinCubeBanner);
        } else if (AppConfig.adsEnabled && preferences.useAdMob()) {
            adMobBanner.setVisibility(View.VISIBLE);
            adinCubeBanner.setVisibility(View.GONE);

            // The listener shows the interstitial the moment a load completes, so each successful
            // load started by refreshAdState puts it on screen right away.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_id));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            });
            // Both the banner request and the interstitial request carry the families extra and
            // child-directed tagging, and the two must be kept in step.
            Bundle extras = new Bundle();
            extras.putBoolean("is_designed_for_families", true);
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .tagForChildDirectedTreatment(true)
                    .build();
            adMobBanner.loadAd(adRequest);
        }

    }

    /**
     * Does nothing for premium users or when offline. In the AdMob case it dereferences
     * interstitialAd, so updateAdVisibility(false) with AdMob selected must already have run, or
     * this throws a NullPointerException.
     */
    public void refreshAdState(boolean isPremium) {
        if (!isPremium) {
            if (AppConfig.adsEnabled && (!preferences.useAdMob())) {
                if (isNetworkConnected()) {
                    com.adincube.sdk.a_2.b_2.b(this);
                }
            } else if (AppConfig.adsEnabled && preferences.useAdMob()) {
                if (isNetworkConnected()) {
                    Bundle extras = new Bundle();
                    extras.putBoolean("is_designed_for_families", true);
                    AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .tagForChildDirectedTreatment(true)
                            .build();
                    interstitialAd.loadAd(adRequest);
                }
            }
        }
    }

    /**
     * Must run after setContentView, because findViewById would return null for both banners
     * before the layout exists. The ad SDKs are initialised before the banners are looked up.
     */
    public void initServices() {
        gson = new Gson();
        preferences = new AppPreferences(this);
        application = (MyApplication) getApplication();
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        com.adincube.sdk.a_2.a("YOUR_ADINCUBE_APP_KEY");

        adinCubeBanner = findViewById(R.id.bannerView);
        adMobBanner = findViewById(R.id.adView);
        com.adincube.sdk.a_2.b_2.a(this);
        com.adincube.sdk.a_2.c_2.a(this);
    }

    // Base64-encodes the value twice.
    public String encodeBase64(String value) {

        // Starts empty, so if the first getBytes throws the method returns "", and if the second
        // throws it returns the single-encoded text. Example: "ab" becomes "YWI=\n"
        // (Base64.DEFAULT ends with a newline), and that in turn becomes "WVdJPQo=\n".
        String base64 = "";
        try {
            byte[] data = Base64.encode(value.getBytes("CP1252"), Base64.DEFAULT);
            base64 = new String(data, "CP1252");
            byte[] data2 = Base64.encode(base64.getBytes("UTF-8"), Base64.DEFAULT);
            base64 = new String(data2, "UTF-8");
            return base64;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return base64;

    }

    public void showErrorSnackbar(View view, String msg) {
        // Uses the design library's snackbar_text id to reach the message view so it can be
        // restyled with a red background, white text and the custom font.
        Snackbar snack = Snackbar.make(view, msg, Snackbar.LENGTH_SHORT);
        View view2 = snack.getView();
        view2.setBackgroundColor(getResources().getColor(R.color.red));
        TextView tv = view2.findViewById(R.id.snackbar_text);
        setAllTypefaceMinecraftia(tv);
        tv.setTextColor(getResources().getColor(R.color.white));
        snack.show();
    }

    /**
     * The package name is compared exactly against every installed application.
     */
    public boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        // Flag 0 asks for no extra metadata. If the list is empty the loop never runs and the
        // result is false.
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            String packname = packageInfo.packageName;
            if (packname.equals(packageName)) {
                app_installed = true;
                break;
            }
        }
        return app_installed;
    }

    /**
     * Full-screen, untitled dialog with a transparent background. The same window setup is
     * repeated in showFeedbackDialog and showQuestionDialog.
     */
    public void showRatingDialog() {
        final Dialog dialog = new Dialog(BaseSkinActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_request_rating);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setCancelable(true);
        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));
        Button no = dialog.findViewById(R.id.btnNo);
        Button yes = dialog.findViewById(R.id.btnYes);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The rated flag is stored before the store opens, so it stays set even if neither
                // store link can be handled.
                preferences.setRated(true);
                // Tries the Play Store app's market URI first. If no activity can handle it,
                // ActivityNotFoundException triggers the web URL instead. That second
                // startActivity has no catch of its own.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
            }
        });

        dialog.show();
    }

    public void showFeedbackDialog() {
        final Dialog dialog = new Dialog(BaseSkinActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_feedback);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setCancelable(true);
        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));

        Button no = dialog.findViewById(R.id.btnNo);
        Button yes = dialog.findViewById(R.id.btnYes);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The feedback path also marks the app as rated, so choosing either path out of
                // the question dialog counts.
                preferences.setRated(true);
                // Any failure, including having no mail app, is caught and only logged, and the
                // dialog has already been dismissed by then.
                try {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(emailIntent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

        dialog.show();
    }

    /**
     * Entry point of the chain: "no" opens the feedback dialog and "yes" opens the rating dialog,
     * each after this dialog is dismissed.
     */
    public void showQuestionDialog() {
        final Dialog dialog = new Dialog(BaseSkinActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_question);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setCancelable(true);
        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));
        Button no = dialog.findViewById(R.id.btnNo);
        Button yes = dialog.findViewById(R.id.btnYes);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                showFeedbackDialog();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showRatingDialog();
            }
        });
        dialog.show();
    }

    /**
     * Walks the view tree depth-first and sets the asset font on every leaf TextView. A new
     * Typeface is loaded from assets for each leaf.
     */
    public void setAllTypefaceMinecraftia(View view) {
        boolean isViewGroup = view instanceof ViewGroup;
        // A ViewGroup that has children is not styled itself, only its descendants are. A
        // ViewGroup with no children falls through to the leaf checks.
        if (isViewGroup && ((ViewGroup) view).getChildCount() != 0) {
            int viewCount = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < viewCount; i++) {
                View nextChild = ((ViewGroup) view).getChildAt(i);
                setAllTypefaceMinecraftia(nextChild);
            }
        } else {
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(Typeface.createFromAsset(getAssets(), "minecraftia/minecraftia.ttf"));
            } else if (view instanceof Button) {
                ((Button) view).setTypeface(Typeface.createFromAsset(getAssets(), "minecraftia/minecraftia.ttf"));
            }
        }
    }

    /**
     * Returns true only if a network whose type name is WIFI or MOBILE (compared without case)
     * reports connected. Other network types never count. Both flags are logged on every call.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveConnectedMobile = true;
        }
        Log.i("haveConnectedWifi", "" + haveConnectedWifi);
        Log.i("haveConnectedMobile", "" + haveConnectedMobile);
        return haveConnectedWifi || haveConnectedMobile;
    }

    public Bitmap copyTo64x32(Bitmap bitmap) {
        // The result is always 64x32 and starts fully transparent. ARGB_4444 keeps 4 bits per
        // channel, so colours in the copy lose precision.
        Bitmap newBitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_4444);
        newBitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(0x00000000);
        try {
            // Copies only the top-left 64x32 region, so a 64x64 skin keeps just its upper half. A
            // source narrower than 64 or shorter than 32 makes createBitmap throw, and the
            // transparent canvas is returned unchanged.
            Bitmap clip = Bitmap.createBitmap(bitmap, 0, 0, 64, 32);
            canvas.drawBitmap(clip, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newBitmap;
    }

    // Converts a 64x32 skin to the 64x64 layout, mirroring the leg and arm strips into the lower row.
    public Bitmap convertLegacySkin(Bitmap bitmap) {
        Bitmap newBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_4444);
        newBitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(0x00000000);
        try {
            // The whole legacy image lands in the upper half. Rows 32 to 63 stay transparent
            // except for the strips drawn below.
            canvas.drawBitmap(bitmap, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The 16x16 leg block at (0,16) is cut into four 4x16 columns. Each column is mirrored on
        // its own, so the columns keep their left-to-right order, and they are placed at x=16, 20,
        // 24 and 28 on row 48. This try is separate from the arm try, so a failure here does not
        // skip the arms.
        try {
            Bitmap leftLeg = Bitmap.createBitmap(bitmap, 0, 16, 4, 16);
            Bitmap newLeftLeg = flipHorizontal(leftLeg);
            canvas.drawBitmap(newLeftLeg, 16, 48, null);
            Bitmap leftLeg1 = Bitmap.createBitmap(bitmap, 4, 16, 4, 16);
            Bitmap newLeftLeg1 = flipHorizontal(leftLeg1);
            canvas.drawBitmap(newLeftLeg1, 20, 48, null);
            Bitmap leftLeg2 = Bitmap.createBitmap(bitmap, 8, 16, 4, 16);
            Bitmap newLeftLeg2 = flipHorizontal(leftLeg2);
            canvas.drawBitmap(newLeftLeg2, 24, 48, null);
            Bitmap leftLeg3 = Bitmap.createBitmap(bitmap, 12, 16, 4, 16);
            Bitmap newLeftLeg3 = flipHorizontal(leftLeg3);
            canvas.drawBitmap(newLeftLeg3, 28, 48, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same treatment for the arm block at (40,16): its columns at x=40, 44, 48 and 52 are
        // mirrored one by one and drawn at x=32, 36, 40 and 44 on row 48.
        try {
            Bitmap leftArm = Bitmap.createBitmap(bitmap, 40, 16, 4, 16);
            Bitmap newLeftArm = flipHorizontal(leftArm);
            canvas.drawBitmap(newLeftArm, 32, 48, null);
            Bitmap leftArm1 = Bitmap.createBitmap(bitmap, 44, 16, 4, 16);
            Bitmap newLeftArm1 = flipHorizontal(leftArm1);
            canvas.drawBitmap(newLeftArm1, 36, 48, null);
            Bitmap leftArm2 = Bitmap.createBitmap(bitmap, 48, 16, 4, 16);
            Bitmap newLeftArm2 = flipHorizontal(leftArm2);
            canvas.drawBitmap(newLeftArm2, 40, 48, null);
            Bitmap leftArm3 = Bitmap.createBitmap(bitmap, 52, 16, 4, 16);
            Bitmap newLeftArm3 = flipHorizontal(leftArm3);
            canvas.drawBitmap(newLeftArm3, 44, 48, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newBitmap;

    }

    public Bitmap flipHorizontal(Bitmap src) {
        Matrix m = new Matrix();
        // Scaling x by -1 mirrors the image. createBitmap shifts the result back into positive
        // coordinates, so the output has the same width and height as src. Filtering is on.
        m.preScale(-1, 1);
        Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
        return dst;
    }

    /**
     * Returns null for null input, and BitmapFactory returns null when the bytes are not a
     * decodable image. Input that is not valid Base64 makes Base64.decode throw
     * IllegalArgumentException.
     */
    public static Bitmap decodeBase64Bitmap(String string) {
        if (string == null) return null;
        byte[] bytedecoded = Base64.decode(string, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytedecoded, 0, bytedecoded.length);
        return bitmap;
    }

    public File saveSkinToGallery(Bitmap src, String name, RelativeLayout viewObj) {
        // Writes to a SkinCreator folder at the root of external storage. mkdirs is called on
        // every save, and its result is not checked.
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/SkinCreator");
        myDir.mkdirs();
        // An empty name becomes "SkinCreator" plus the current time in whole seconds. For example,
        // a currentTimeMillis of 1234567 gives "SkinCreator1234", and ".png" is always appended.
        if (name.length() < 1) {
            name = "SkinCreator" + System.currentTimeMillis() / 1000;
        }
        name = name + ".png";
        File file = null;
        try {
            file = new File(myDir, name);
            // A file with the same name is deleted first, so saving under an existing name
            // replaces that file.
            if (file.exists()) file.delete();
            try (FileOutputStream out = new FileOutputStream(file)) {
                src.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            }
            showErrorSnackbar(viewObj, getString(R.string.skin_saved_to_gallery));
            // The media scan makes the new PNG appear in gallery apps. The completion callback
            // does nothing.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception is logged, but the File is returned anyway once it has been constructed,
        // so a non-null result does not prove the PNG was written.
        return file;
    }

    /**
     * Same PNG write as saveSkinToGallery, but into a SkinCreator folder under the app's cache
     * directory, with no snackbar and no media scan.
     */
    public File saveSkinToCache(Bitmap src, String name) {

        String root = getCacheDir().toString();
        File myDir = new File(root + "/SkinCreator");
        myDir.mkdirs();

        // The name is always rebuilt from the current second, so two saves within the same second
        // target the same file, and the later one replaces the earlier.
        name = "SkinCreator" + System.currentTimeMillis() / 1000 + ".png";
        File file = null;
        try {
            file = new File(myDir, name);
            if (file.exists()) file.delete();
            try (FileOutputStream out = new FileOutputStream(file)) {
                src.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    // Removes the character at index length % 10.
    public static String removeCharAt(String s) {
        // The index must be less than the length, so the string needs at least 10 characters. For
        // example, a 23-character string loses its character at index 3, while a 9-character
        // string gives index 9 and deleteCharAt throws.
        int newpos = s.length() % 10;
        StringBuffer sb = new StringBuffer(s);
        sb.deleteCharAt(newpos);

        return sb.toString();
    }
}
