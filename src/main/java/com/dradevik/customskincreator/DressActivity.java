/*
 * Lets the user dress a character skin by stacking asset-based layers from eight categories over a
 * base skin, previewed live in an OpenGL view, and then share, save, upload or replace it. Tab and
 * arrow handlers update the per-category name fields and the static AppConfig indices. composeSkin
 * then runs SkinComposeTask, which draws the layers into editedSkin and passes it to
 * loadCurrentSkin. The skinNeedsReload flag decides whether loadCurrentSkin reloads the base skin
 * or shows editedSkin. Exports are counted against a limit that a rewarded path, a billing
 * subscription or the startup verification response can lift.
 */
package com.dradevik.customskincreator;

import android.Manifest.permission;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adincube.sdk.d_2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.dradevik.customskincreator.minecraftskinrender.SkinGLSurfaceView;
import com.dradevik.customskincreator.minecraftskinrender.SkinRenderer;
import com.dradevik.customskincreator.minecraftskinrender.SkinUtils;
import com.dradevik.customskincreator.result.UploadImageResult;
import com.dradevik.customskincreator.result.VerificationResult;
import com.dradevik.customskincreator.service.Service;
import com.dradevik.customskincreator.utils.AppConfig;
import com.dradevik.customskincreator.utils.FileUtils;
import com.dradevik.customskincreator.utils.SquareImageView;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Fields such as preferences and application, and helpers such as refreshAdState,
 * showErrorSnackbar, saveSkinToGallery and copyTo64x32, are not declared in this class, so they
 * are inherited. Their behaviour is not shown here.
 */
public class DressActivity extends BaseSkinActivity {

    /**
     * Root layout used as the anchor for every error snackbar in this activity, including
     * snackbars raised from the network and Glide callbacks.
     */
    RelativeLayout mainLayout;

    /**
     * setLoading hides this together with skinView while a purchase or an owned-items query is
     * pending, and shows waitLayout in their place.
     */
    RelativeLayout fullLayout;
    LinearLayout waitLayout;
    /**
     * Main live 3D preview; its renderer receives skinBitmap through loadCurrentSkin whenever the
     * skin changes.
     */
    private SkinGLSurfaceView skinView;
    private SkinRenderer skinRenderer;
    LinearLayout backLayout;
    LinearLayout importLayout;
    LinearLayout saveLayout;
    LinearLayout resetLayout;
    LinearLayout removeAdsLayout;
    LinearLayout moreLayout;
    LinearLayout autoLayout;
    LinearLayout previewLayout;
    RelativeLayout bottomLayout;

    ImageView backArrow;
    ImageView nextArrow;
    /**
     * Shows the position in the current category as index/count, for example 3/12. Index 0 means
     * nothing from that category is applied.
     */
    TextView numberLabel;
    /**
     * Icon of the item selected in the current category. updateEffectPreview sets it from a
     * drawable named after AppConfig.category and the stored index.
     */
    ImageView effectImage;
    RelativeLayout cancelEffectLayout;
    /**
     * Category tab labels. resetTabColors paints them all white, and each tab handler then paints
     * its own label green to mark AppConfig.category.
     */
    TextView skinColorLabel;
    TextView eyeLabel;
    TextView glassLabel;
    TextView hatLabel;
    TextView hairLabel;
    TextView faceLabel;
    TextView jacketLabel;
    TextView pantLabel;

    Drawable skinDrawable;

    /**
     * Counts taps on editing controls, starting at 1. incrementAdCounter refreshes the ad state
     * each time the count reaches a multiple of the stored ads count.
     */
    private int clickCount = 1;

    /**
     * Request codes for the runtime permission prompts. onRequestPermissionsResult switches on
     * them to open the save or load dialog once access is granted.
     */
    private final int writePermissionCode = 1;
    private final int readPermissionCode = 2;
    /**
     * Request code for the image picker started in showLoadDialog and matched in onActivityResult.
     */
    public static final int GALLERY_REQUEST_CODE = 111;

    /**
     * When true, loadCurrentSkin reloads the base skin from the launch intent or the bundled
     * asset; once it is false, loadCurrentSkin shows editedSkin instead. It starts true so that
     * the first load in onCreate fetches the base.
     */
    boolean skinNeedsReload = true;
    /**
     * When there is no dressIntent extra, the base skin is read from the asset
     * skins/<characterName>.glx.
     */
    String characterName = "character";
    /**
     * Selected item per category: either "empty" or a prefix plus an index, such as eye4.
     * SkinComposeTask turns each name into the asset path effect/<category>/<name>.glx, so "empty"
     * also loads a file.
     */
    String eyeName = "empty";
    String glassName = "empty";
    String skinPartName = "empty";
    String hatName = "empty";
    String hairName = "empty";
    String faceName = "empty";
    String jacketName = "empty";
    String pantName = "empty";

    int spriteSizeSmall = 14;
    int spriteSizeMedium = 16;
    int spriteSizeLarge = 32;

    /**
     * Skin currently shown and used by preview, share, save and upload. It points to originalSkin
     * after a base load and to editedSkin after a compose or an import.
     */
    Bitmap skinBitmap;
    /**
     * Base layer that composeLayers draws when no skin part is chosen. It is set on base loads and
     * replaced by gallery or online imports.
     */
    Bitmap originalSkin;
    /**
     * Layer bitmaps loaded in SkinComposeTask.onPreExecute and read in composeLayers, both while
     * holding the activity lock.
     */
    Bitmap skinEffect;
    Bitmap eyeEffect;
    Bitmap jacketEffect;
    Bitmap hairEffect;
    Bitmap pantEffect;
    Bitmap glassEffect;
    Bitmap hatEffect;
    Bitmap faceEffect;
    /**
     * Result of the last compose, or the imported bitmap. loadCurrentSkin shows it whenever
     * skinNeedsReload is false.
     */
    Bitmap editedSkin;
    /**
     * Shared by downloadSkin, uploadSkin and verifyUser. Each call replaces it with a new dialog,
     * so the callbacks dismiss whichever dialog was created last.
     */
    Dialog progressDialog;

    /**
     * Whether ads and export limits are lifted. The billing callbacks set it, and after the
     * verification response it is overwritten with the stored premium flag, so whichever finishes
     * last decides the value.
     */
    boolean adFree = false;
    /**
     * Holds the export choice made in shareSkinOnline. uploadSkin takes no argument and may run
     * later from the verification callback, so it reads this field to decide whether to convert to
     * 64x32 first.
     */
    boolean universalMode = false;

    /**
     * Null until the billing connection is established, and null again after it drops.
     * showPremiumDialog does nothing while it is null, and onDestroy unbinds only when it is set.
     */
    com.a.a.a.a_2 billingService;
    /**
     * Connection for the billing service bound at the end of onCreate. Its connected callback
     * syncs adFree with what the returned item lists report as owned.
     */
    ServiceConnection billingConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = com.a.a.a.a_2.a_3.a(service);
            try {
                // The returned Bundle is read with in-app billing keys. A RESPONSE_CODE other than
                // 0 skips the list handling, and adFree keeps its previous value when it is stored
                // below.
                Bundle ownedItems = billingService.a(3, getPackageName(), "inapp", null);
                int response = ownedItems.getInt("RESPONSE_CODE");
                if (response == 0) {
                    ArrayList purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    ArrayList<String> skuList = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                    // An empty purchase list forces adFree to false. A non-empty list without the
                    // subscription SKU leaves adFree unchanged.
                    if (purchaseDataList.size() < 1) {
                        adFree = false;
                    }
                    Log.e("purchaseDataList.size()", "" + purchaseDataList.size());
                    // The signature and SKU lists are indexed in step with the purchase data list,
                    // so all three must have the same length. The subscription counts as owned
                    // when any SKU matches the whole literal name.
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String signature = signatureList.get(i);
                        String sku = skuList.get(i);
                        Log.e("signature", "" + signature);
                        Log.e("sku", "" + sku);
                        if (sku.matches("no_ads_monthly_custom_skin")) {
                            adFree = true;
                        }
                    }
                }

                // Runs for every response code. It clears the wait view, persists adFree and
                // updates the ad views; for a subscriber it also zeroes the export count so the
                // save gate never trips.
                setLoading(false);
                preferences.setPremium(adFree);
                updateAdVisibility(adFree);
                if (adFree)
                    preferences.setExportCount(0);
            } catch (RemoteException e) {
                e.printStackTrace();
                setLoading(false);
            }

        }
    };


    /**
     * Every call advances clickCount. When the value before the increment is a multiple of
     * preferences.getAdsCount, the ad state is refreshed; with an ads count of 5 that happens on
     * the 5th, 10th and 15th tap. The ads count is used as a divisor, so it must be positive.
     */
    public void incrementAdCounter() {
        Log.i("counter", "" + clickCount);
        if (clickCount % preferences.getAdsCount() == 0) {
            refreshAdState(adFree);
        }
        clickCount++;
    }

    /**
     * The order of setup matters. Views and the GL preview are set up before loadCurrentSkin
     * pushes the first bitmap to the renderer. The category is set before updateEffectPreview
     * reads it. The billing bind and the verification request come last because their callbacks
     * touch the views and adFree.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dress_up);
        initServices();
        // Notification channels exist only from API level O. Creating a channel with an existing
        // id just updates it, so this runs safely on every start.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_HIGH));
        }
        // Applies the app font to every text view under the content root. Views created later,
        // such as dialogs, get the same call separately.
        setAllTypefaceMinecraftia(this.getWindow().getDecorView().findViewById(android.R.id.content));
        Answers.getInstance().logCustom(new CustomEvent("Dressing"));
        mainLayout = findViewById(R.id.relativeMain);
        fullLayout = findViewById(R.id.relativeFull);
        waitLayout = findViewById(R.id.linearWait);
        bottomLayout = findViewById(R.id.relativeLayoutBottom);
        backLayout = findViewById(R.id.linearLayoutBack);
        importLayout = findViewById(R.id.linearLayoutImport);
        saveLayout = findViewById(R.id.linearLayoutSave);
        resetLayout = findViewById(R.id.linearLayoutReset);
        removeAdsLayout = findViewById(R.id.linearLayoutRemoveAds);
        moreLayout = findViewById(R.id.linearLayoutMore);
        autoLayout = findViewById(R.id.linearLayoutAuto);
        previewLayout = findViewById(R.id.linearLayoutPreview);
        effectImage = findViewById(R.id.imageViewEffect);
        backArrow = findViewById(R.id.imageButtonBackArrow);
        nextArrow = findViewById(R.id.imageButtonNextArrow);
        numberLabel = findViewById(R.id.textViewNumber);
        cancelEffectLayout = findViewById(R.id.relativeLayoutCancelEffect);
        skinColorLabel = findViewById(R.id.textViewSkinColor);
        eyeLabel = findViewById(R.id.textViewEye);
        glassLabel = findViewById(R.id.textViewGlass);
        hatLabel = findViewById(R.id.textViewHat);
        hairLabel = findViewById(R.id.textViewHair);
        faceLabel = findViewById(R.id.textViewFace);
        jacketLabel = findViewById(R.id.textViewJacket);
        pantLabel = findViewById(R.id.textViewPant);

        this.skinView = findViewById(R.id.skins);
        this.skinRenderer = new SkinRenderer(this, R.raw.nullchar, false);
        // Requests 8 bits per colour channel including alpha, a 16-bit depth buffer and no
        // stencil. With the translucent holder format and setZOrderOnTop, the transparent parts of
        // the rendered frame let the layout behind show through.
        this.skinView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        this.skinView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        this.skinView.setZOrderOnTop(true);
        this.skinView.initRenderer(this.skinRenderer, getResources().getDisplayMetrics().density);
        // Continuous mode redraws every frame, so no explicit requestRender call is needed after a
        // skin change.
        this.skinView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        this.skinRenderer.model.setEnabled(true);

        // The preview is a square whose side is 90% of the screen height; a display 1920 pixels
        // tall gives 1728 by 1728. The new params are then read back to add CENTER_HORIZONTAL,
        // which needs the RelativeLayout params to be in place first.
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        this.skinView.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        (int) Math.round(height * 0.9),
                        (int) Math.round(height * 0.9))
        );
        RelativeLayout.LayoutParams skinViewlayoutParams = (RelativeLayout.LayoutParams) this.skinView.getLayoutParams();
        skinViewlayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.skinView.setLayoutParams(skinViewlayoutParams);

        // skinNeedsReload is still true here, so this loads the base skin and leaves the flag
        // false for all later calls.
        loadCurrentSkin();
        // Starts on the skin category tab, with the same steps the skin tab handler performs.
        resetTabColors();
        skinColorLabel.setTextColor(getResources().getColor(R.color.green));
        AppConfig.category = "ic_skin";

        updateEffectPreview();
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Without read access, the runtime permission prompt is shown, and
        // onRequestPermissionsResult opens the load dialog if access is granted.
        importLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasReadPermission()) {
                    showLoadDialog();
                } else {
                    ActivityCompat.requestPermissions(DressActivity.this, new String[]{permission.READ_EXTERNAL_STORAGE}, readPermissionCode);
                }
            }
        });
        // Without write access, the runtime permission prompt is shown, and
        // onRequestPermissionsResult opens the save dialog if access is granted.
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasWritePermission()) {
                    showSaveDialog();
                } else {
                    ActivityCompat.requestPermissions(DressActivity.this, new String[]{permission.WRITE_EXTERNAL_STORAGE}, writePermissionCode);
                }
            }
        });
        resetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementAdCounter();
                showResetDialog();
            }
        });
        removeAdsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPremiumDialog();
            }
        });
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementAdCounter();
                showMoreDialog();
            }
        });
        previewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when no skin is loaded. SkinUtils.checkSkin chooses the model for
                // the full preview: a true result opens it with slim false, a false result with
                // slim true.
                if (skinBitmap != null) {
                    if (SkinUtils.checkSkin(skinBitmap)) {
                        showFullSkin(false);
                    } else {
                        showFullSkin(true);
                    }
                }
            }
        });
        autoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks an index from 1 to the category count for every category, so the random
                // outfit never leaves a category at "empty". Only the name fields change; the
                // AppConfig indices and numberLabel keep their previous values.
                incrementAdCounter();
                skinPartName = "skin" + randomInt(AppConfig.skinCount);
                eyeName = "eye" + randomInt(AppConfig.eyeCount);
                glassName = "glass" + randomInt(AppConfig.glassCount);
                hairName = "hair" + randomInt(AppConfig.hairCount);
                hatName = "hat" + randomInt(AppConfig.hatCount);
                faceName = "face" + randomInt(AppConfig.faceCount);
                jacketName = "jacket" + randomInt(AppConfig.jacketCount);
                pantName = "pant" + randomInt(AppConfig.pantCount);
                composeSkin();
            }
        });
        // Every tab handler follows the same steps. It counts the tap, repaints the labels, marks
        // its own label, sets AppConfig.category to its drawable prefix, and refreshes the counter
        // and icon for that category's stored index.
        findViewById(R.id.linearLayoutSkinColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementAdCounter();
                resetTabColors();
                skinColorLabel.setTextColor(getResources().getColor(R.color.green));
                AppConfig.category = "ic_skin";
                updateEffectPreview();

            }
        });
        findViewById(R.id.linearLayoutEye).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementAdCounter();
                resetTabColors();
                eyeLabel.setTextColor(getResources().getColor(R.color.green));
                AppConfig.category = "ic_eye";
                updateEffectPreview();

            }
        });
        findViewById(R.id.linearLayoutGlass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementAdCounter();
                resetTabColors();
                glassLabel.setTextColor(getResources().getColor(R.color.green));
                AppConfig.category = "ic_glass";
                updateEffectPreview();

            }
        });
        findViewById(R.id.linearLayoutHat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementAdCounter();
                resetTabColors();
                hatLabel.setTextColor(getResources().getColor(R.color.green));
                AppConfig.category = "ic_hat";
                updateEffectPreview();

            }
        });
        findViewById(R.id.linearLayoutHair).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementAdCounter();
                resetTabColors();
                hairLabel.setTextColor(getResources().getColor(R.color.green));
                AppConfig.category = "ic_hair";
                updateEffectPreview();

            }
        });
        findViewById(R.id.linearLayoutFace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementAdCounter();
                resetTabColors();
                faceLabel.setTextColor(getResources().getColor(R.color.green));
                AppConfig.category = "ic_face";
                updateEffectPreview();

            }
        });
        findViewById(R.id.linearLayoutJacket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementAdCounter();
                resetTabColors();
                jacketLabel.setTextColor(getResources().getColor(R.color.green));
                AppConfig.category = "ic_jacket";
                updateEffectPreview();

            }
        });
        findViewById(R.id.linearLayoutPant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementAdCounter();
                resetTabColors();
                pantLabel.setTextColor(getResources().getColor(R.color.green));
                AppConfig.category = "ic_pant";
                updateEffectPreview();

            }
        });
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementAdCounter();
                // Steps the current category back one place over the range 0 to count, wrapping
                // from 0 to count. With 10 eyes, index 3 becomes 2 and index 0 becomes 10. Index 0
                // maps to "empty"; any other index maps to the prefix plus the number.
                switch (AppConfig.category) {
                    case "ic_skin":
                        if (AppConfig.skinIndex > 0) {
                            AppConfig.skinIndex--;
                        } else {
                            AppConfig.skinIndex = AppConfig.skinCount;
                        }
                        AppConfig.currentIndex = AppConfig.skinIndex;
                        if (AppConfig.currentIndex == 0) {
                            skinPartName = "empty";
                        } else skinPartName = "skin" + AppConfig.skinIndex;
                        numberLabel.setText(AppConfig.skinIndex + "/" + AppConfig.skinCount);
                        break;
                    case "ic_eye":
                        if (AppConfig.eyeIndex > 0) {
                            AppConfig.eyeIndex--;
                        } else {
                            AppConfig.eyeIndex = AppConfig.eyeCount;
                        }
                        AppConfig.currentIndex = AppConfig.eyeIndex;
                        if (AppConfig.currentIndex == 0) {
                            eyeName = "empty";
                        } else eyeName = "eye" + AppConfig.eyeIndex;
                        numberLabel.setText(AppConfig.eyeIndex + "/" + AppConfig.eyeCount);
                        break;
                    case "ic_glass":
                        if (AppConfig.glassIndex > 0) {
                            AppConfig.glassIndex--;
                        } else {
                            AppConfig.glassIndex = AppConfig.glassCount;
                        }
                        AppConfig.currentIndex = AppConfig.glassIndex;
                        if (AppConfig.currentIndex == 0) {
                            glassName = "empty";
                        } else glassName = "glass" + AppConfig.glassIndex;
                        numberLabel.setText(AppConfig.glassIndex + "/" + AppConfig.glassCount);
                        break;
                    case "ic_face":
                        if (AppConfig.faceIndex > 0) {
                            AppConfig.faceIndex--;
                        } else {
                            AppConfig.faceIndex = AppConfig.faceCount;
                        }
                        AppConfig.currentIndex = AppConfig.faceIndex;
                        if (AppConfig.currentIndex == 0) {
                            faceName = "empty";
                        } else faceName = "face" + AppConfig.faceIndex;
                        numberLabel.setText(AppConfig.faceIndex + "/" + AppConfig.faceCount);
                        break;
                    case "ic_hat":
                        if (AppConfig.hatIndex > 0) {
                            AppConfig.hatIndex--;
                        } else {
                            AppConfig.hatIndex = AppConfig.hatCount;
                        }
                        AppConfig.currentIndex = AppConfig.hatIndex;
                        if (AppConfig.currentIndex == 0) {
                            hatName = "empty";
                        } else hatName = "hat" + AppConfig.hatIndex;
                        numberLabel.setText(AppConfig.hatIndex + "/" + AppConfig.hatCount);
                        break;
                    case "ic_hair":
                        if (AppConfig.hairIndex > 0) {
                            AppConfig.hairIndex--;
                        } else {
                            AppConfig.hairIndex = AppConfig.hairCount;
                        }
                        AppConfig.currentIndex = AppConfig.hairIndex;
                        if (AppConfig.currentIndex == 0) {
                            hairName = "empty";
                        } else hairName = "hair" + AppConfig.hairIndex;
                        numberLabel.setText(AppConfig.hairIndex + "/" + AppConfig.hairCount);
                        break;
                    case "ic_jacket":
                        if (AppConfig.jacketIndex > 0) {
                            AppConfig.jacketIndex--;
                        } else {
                            AppConfig.jacketIndex = AppConfig.jacketCount;
                        }
                        AppConfig.currentIndex = AppConfig.jacketIndex;
                        if (AppConfig.currentIndex == 0) {
                            jacketName = "empty";
                        } else jacketName = "jacket" + AppConfig.jacketIndex;
                        numberLabel.setText(AppConfig.jacketIndex + "/" + AppConfig.jacketCount);
                        break;
                    case "ic_pant":
                        if (AppConfig.pantIndex > 0) {
                            AppConfig.pantIndex--;
                        } else {
                            AppConfig.pantIndex = AppConfig.pantCount;
                        }
                        AppConfig.currentIndex = AppConfig.pantIndex;
                        if (AppConfig.currentIndex == 0) {
                            pantName = "empty";
                        } else pantName = "pant" + AppConfig.pantIndex;
                        numberLabel.setText(AppConfig.pantIndex + "/" + AppConfig.pantCount);
                        break;
                }
                // The icon is refreshed first, then a new compose task redraws the skin with the
                // changed name.
                updateEffectPreview();
                composeSkin();
            }
        });
        nextArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementAdCounter();
                // Mirrors the back arrow: it steps forward and wraps from count to 0. With 10
                // eyes, index 10 becomes 0, which clears that category.
                switch (AppConfig.category) {
                    case "ic_skin":
                        if (AppConfig.skinIndex < AppConfig.skinCount) {
                            AppConfig.skinIndex++;
                        } else {
                            AppConfig.skinIndex = 0;
                        }
                        AppConfig.currentIndex = AppConfig.skinIndex;
                        if (AppConfig.currentIndex == 0) {
                            skinPartName = "empty";
                        } else skinPartName = "skin" + AppConfig.skinIndex;
                        numberLabel.setText(AppConfig.skinIndex + "/" + AppConfig.skinCount);
                        break;
                    case "ic_eye":
                        if (AppConfig.eyeIndex < AppConfig.eyeCount) {
                            AppConfig.eyeIndex++;
                        } else {
                            AppConfig.eyeIndex = 0;
                        }
                        AppConfig.currentIndex = AppConfig.eyeIndex;
                        if (AppConfig.currentIndex == 0) {
                            eyeName = "empty";
                        } else eyeName = "eye" + AppConfig.eyeIndex;
                        numberLabel.setText(AppConfig.eyeIndex + "/" + AppConfig.eyeCount);
                        break;
                    case "ic_glass":
                        if (AppConfig.glassIndex < AppConfig.glassCount) {
                            AppConfig.glassIndex++;
                        } else {
                            AppConfig.glassIndex = 0;
                        }
                        AppConfig.currentIndex = AppConfig.glassIndex;
                        if (AppConfig.currentIndex == 0) {
                            glassName = "empty";
                        } else glassName = "glass" + AppConfig.glassIndex;
                        numberLabel.setText(AppConfig.glassIndex + "/" + AppConfig.glassCount);
                        break;
                    case "ic_face":
                        if (AppConfig.faceIndex < AppConfig.faceCount) {
                            AppConfig.faceIndex++;
                        } else {
                            AppConfig.faceIndex = 0;
                        }
                        AppConfig.currentIndex = AppConfig.faceIndex;
                        if (AppConfig.currentIndex == 0) {
                            faceName = "empty";
                        } else faceName = "face" + AppConfig.faceIndex;
                        numberLabel.setText(AppConfig.faceIndex + "/" + AppConfig.faceCount);
                        break;
                    case "ic_hair":
                        if (AppConfig.hairIndex < AppConfig.hairCount) {
                            AppConfig.hairIndex++;
                        } else {
                            AppConfig.hairIndex = 0;
                        }
                        AppConfig.currentIndex = AppConfig.hairIndex;
                        if (AppConfig.currentIndex == 0) {
                            hairName = "empty";
                        } else hairName = "hair" + AppConfig.hairIndex;
                        numberLabel.setText(AppConfig.hairIndex + "/" + AppConfig.hairCount);
                        break;
                    case "ic_hat":
                        if (AppConfig.hatIndex < AppConfig.hatCount) {
                            AppConfig.hatIndex++;
                        } else {
                            AppConfig.hatIndex = 0;
                        }
                        AppConfig.currentIndex = AppConfig.hatIndex;
                        if (AppConfig.currentIndex == 0) {
                            hatName = "empty";
                        } else hatName = "hat" + AppConfig.hatIndex;
                        numberLabel.setText(AppConfig.hatIndex + "/" + AppConfig.hatCount);
                        break;
                    case "ic_jacket":
                        if (AppConfig.jacketIndex < AppConfig.jacketCount) {
                            AppConfig.jacketIndex++;
                        } else {
                            AppConfig.jacketIndex = 0;
                        }
                        AppConfig.currentIndex = AppConfig.jacketIndex;
                        if (AppConfig.currentIndex == 0) {
                            jacketName = "empty";
                        } else jacketName = "jacket" + AppConfig.jacketIndex;
                        numberLabel.setText(AppConfig.jacketIndex + "/" + AppConfig.jacketCount);
                        break;
                    case "ic_pant":
                        if (AppConfig.pantIndex < AppConfig.pantCount) {
                            AppConfig.pantIndex++;
                        } else {
                            AppConfig.pantIndex = 0;
                        }
                        AppConfig.currentIndex = AppConfig.pantIndex;
                        if (AppConfig.currentIndex == 0) {
                            pantName = "empty";
                        } else pantName = "pant" + AppConfig.pantIndex;
                        numberLabel.setText(AppConfig.pantIndex + "/" + AppConfig.pantCount);
                        break;
                }
                updateEffectPreview();
                composeSkin();
            }
        });
        cancelEffectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementAdCounter();
                // Clears only the current category. Both its name and its stored index are reset,
                // so the arrows restart from 0.
                switch (AppConfig.category) {
                    case "ic_skin":
                        skinPartName = "empty";
                        AppConfig.skinIndex = 0;
                        break;
                    case "ic_eye":
                        eyeName = "empty";
                        AppConfig.eyeIndex = 0;
                        break;
                    case "ic_glass":
                        glassName = "empty";
                        AppConfig.glassIndex = 0;
                        break;
                    case "ic_face":
                        faceName = "empty";
                        AppConfig.faceIndex = 0;
                        break;
                    case "ic_hair":
                        hairName = "empty";
                        AppConfig.hairIndex = 0;
                        break;
                    case "ic_hat":
                        hatName = "empty";
                        AppConfig.hatIndex = 0;
                        break;
                    case "ic_jacket":
                        jacketName = "empty";
                        AppConfig.jacketIndex = 0;
                        break;
                    case "ic_pant":
                        pantName = "empty";
                        AppConfig.pantIndex = 0;
                        break;
                }
                updateEffectPreview();
                composeSkin();
            }
        });
        // When this listener's c() runs, it calls com.adincube.sdk.a_2.c_2.a with the activity and
        // then grantReward. If either call throws, the exception is printed and the rest of the
        // block is skipped.
        com.adincube.sdk.a_2.c_2.a(new d_2() {
            @Override
            public void c() {
                try {
                    com.adincube.sdk.a_2.c_2.a(DressActivity.this);
                    grantReward();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void b(String s) {
                // Only delegates to the parent listener.
                super.b(s);
            }
        });

        Intent intent = getIntent();

        // A launch intent carrying isDownload opens the promotional dialog, filled from its pkg,
        // img, textmessage, title and isonlymessage extras.
        if (intent.hasExtra("isDownload")) {
            showDownloadDialog(intent.getStringExtra("pkg"), intent.getStringExtra("img"), intent.getStringExtra("textmessage"), intent.getStringExtra("title"), intent.getStringExtra("isonlymessage"));
        }

        // The intent names the store package explicitly because bindService rejects implicit
        // service intents from Lollipop on. The connection callback runs later on the main thread.
        Intent iap = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        iap.setPackage("com.android.vending");
        bindService(iap, billingConnection, Context.BIND_AUTO_CREATE);
        // Online, verifyUser runs checkAdSchedule from its callbacks unless an update is required.
        // Offline, the schedule is checked now, and adFree (false unless the billing callback
        // already ran) is stored and applied.
        if (isNetworkConnected()) {
            verifyUser(false);
        } else {
            checkAdSchedule();
            preferences.setPremium(adFree);
            updateAdVisibility(adFree);
            showErrorSnackbar(mainLayout, getString(R.string.internet_not_available));
        }
    }

    /**
     * img and isonlymessage must be non-null because length() and matches() are called on them. An
     * empty img hides the image, and the text "true" hides the store button, leaving a
     * message-only dialog.
     */
    public void showDownloadDialog(final String pkg, String img, String textmessage, String title, String isonlymessage) {
        final Dialog dialogdownload = new Dialog(this);
        dialogdownload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogdownload.setContentView(R.layout.dialog_download_our_app);

        TextView text = dialogdownload.findViewById(R.id.textmessage);
        TextView titletxt = dialogdownload.findViewById(R.id.title);
        Button notnow = dialogdownload.findViewById(R.id.notnow);
        Button playstore = dialogdownload.findViewById(R.id.playstore);
        SquareImageView ivImage = dialogdownload.findViewById(R.id.image);
        text.setText(textmessage);
        titletxt.setText(title);

        if (img.length() != 0) {
            ivImage.setVisibility(View.VISIBLE);
            Glide.with(this).load(img).into(ivImage);
        } else {
            ivImage.setVisibility(View.GONE);
        }


        setAllTypefaceMinecraftia(dialogdownload.getWindow().getDecorView().findViewById(android.R.id.content));

        if (isonlymessage.matches("true")) {
            playstore.setVisibility(View.GONE);
        } else {
            playstore.setVisibility(View.VISIBLE);
        }

        playstore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the store app first and falls back to the web listing when no activity
                // handles the market scheme. The flags open the listing as a separate document
                // task that is not kept in history.
                Uri uri = Uri.parse("market://details?id=" + pkg);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkg)));
                }
            }
        });
        notnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogdownload.dismiss();
            }
        });
        dialogdownload.show();

    }

    /**
     * Shown when the export limit is reached. Watching leads to showAdIfAllowed and its reward
     * path; the other button opens the subscription dialog.
     */
    public void showRewardVideoDialog() {
        final Dialog dialogVideo = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialogVideo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogVideo.setContentView(R.layout.dialog_reward_video);
        dialogVideo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogVideo.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialogVideo.setCancelable(true);

        setAllTypefaceMinecraftia(dialogVideo.getWindow().getDecorView().findViewById(android.R.id.content));
        LinearLayout watchVideo = dialogVideo.findViewById(R.id.watchVideo);
        LinearLayout getPremium = dialogVideo.findViewById(R.id.getPremium);
        dialogVideo.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogVideo.dismiss();
            }
        });
        watchVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogVideo.dismiss();
                showAdIfAllowed(adFree);
            }
        });

        getPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogVideo.dismiss();
                showPremiumDialog();

            }
        });

        dialogVideo.show();
    }

    /**
     * Does nothing, and tells the user nothing, for ad-free users, when AppConfig.rewardedEnabled
     * is false, or when offline. When com.adincube.sdk.a_2.c_2.b returns true it calls c_2.c;
     * otherwise it refreshes the ad state and grants the reward at once.
     */
    public void showAdIfAllowed(boolean isAdFree) {
        if (!isAdFree && AppConfig.rewardedEnabled) {
            if (isNetworkConnected()) {
                if (com.adincube.sdk.a_2.c_2.b(this))
                    com.adincube.sdk.a_2.c_2.c(this);
                else {
                    refreshAdState(adFree);
                    grantReward();
                }
            }
        }
    }

    /**
     * Zeroing the export count reopens the gate in showSaveDialog, which blocks at 5, so five more
     * exports are allowed before the limit returns. The save dialog is reopened so the user can
     * continue from where they stopped.
     */
    public void grantReward() {
        preferences.setExportCount(0);
        showSaveDialog();
        Toast.makeText(DressActivity.this, getString(R.string.congratulation_you_get_5_more_slots_for_export_save_and_share), Toast.LENGTH_LONG).show();
        Answers.getInstance().logCustom(new CustomEvent("Rewarded"));
    }


    public void showResetDialog() {
        final Dialog dialogReset = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialogReset.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReset.setContentView(R.layout.dialog_reset_work);
        dialogReset.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogReset.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialogReset.setCancelable(true);

        setAllTypefaceMinecraftia(dialogReset.getWindow().getDecorView().findViewById(android.R.id.content));
        dialogReset.findViewById(R.id.buttonNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogReset.dismiss();
            }
        });
        dialogReset.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogReset.dismiss();
                // Setting skinNeedsReload makes loadCurrentSkin reload the base from the intent or
                // asset instead of showing editedSkin. All eight names go back to "empty" before
                // the reload.
                skinNeedsReload = true;
                skinPartName = "empty";
                eyeName = "empty";
                glassName = "empty";
                faceName = "empty";
                hatName = "empty";
                hairName = "empty";
                jacketName = "empty";
                pantName = "empty";
                loadCurrentSkin();
                resetTabColors();
                skinColorLabel.setTextColor(getResources().getColor(R.color.green));
                AppConfig.category = "ic_skin";
                updateEffectPreview();
            }
        });

        dialogReset.show();
    }

    public void showMoreDialog() {
        final Dialog dialogMore = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialogMore.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMore.setContentView(R.layout.dialog_more);
        dialogMore.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogMore.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialogMore.setCancelable(true);
        setAllTypefaceMinecraftia(dialogMore.getWindow().getDecorView().findViewById(android.R.id.content));
        dialogMore.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMore.dismiss();
            }
        });

        dialogMore.findViewById(R.id.moreApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMore.dismiss();
                // If the app is installed, its launch intent is started in a new task; a null
                // launch intent does nothing. An exception while launching falls back to the store
                // listing, as in the not-installed branch.
                boolean appInstalledOrNot = isAppInstalled("com.dradevik.skineditorlite");
                if (appInstalledOrNot) {
                    try {
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.dradevik.skineditorlite");
                        if (launchIntent != null) {
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(launchIntent);
                        }
                    } catch (Exception e) {
                        Uri uri = Uri.parse("market://details?id=" + "com.dradevik.skineditorlite");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.dradevik.skineditorlite")));
                        }
                    }
                } else {
                    Uri uri = Uri.parse("market://details?id=" + "com.dradevik.skineditorlite");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.dradevik.skineditorlite")));
                    }
                }

            }
        });


        dialogMore.findViewById(R.id.shareApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMore.dismiss();
                // The shared text ends with a store link built from this app's own package name.
                String shareBodyCustom = getString(R.string.share_app_text) + "\nhttp://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
                Intent shareCustom = new Intent(Intent.ACTION_SEND);
                shareCustom.setType("text/plain");
                shareCustom.putExtra(Intent.EXTRA_TEXT, shareBodyCustom + "");
                startActivity(Intent.createChooser(shareCustom, "Share using"));
            }
        });


        dialogMore.findViewById(R.id.rateApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMore.dismiss();
                // Sends the rating choice to the inherited question dialog.
                showQuestionDialog();

            }
        });
        dialogMore.show();
    }

    /**
     * Unbinding is skipped whenever billingService is null, whether the connection was never made
     * or has been lost.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the connection with GoogleService.
        if (billingService != null)
            unbindService(billingConnection);
    }

    /**
     * Swaps the preview and editing layout for the wait layout. setLoading(true) is paired with a
     * later setLoading(false) from the billing callbacks or onActivityResult.
     */
    void setLoading(boolean isLoading) {
        skinView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        fullLayout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        waitLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Counts app opens in preferences and acts on every 20th. At 20, the rating question appears
     * unless already rated, and the count becomes 21. At 40, the premium dialog appears for
     * non-premium users and the count restarts at 1, giving a 40-open cycle. A stored 0 is also a
     * multiple of 20 and shows the question.
     */
    public void checkAdSchedule() {
        if (preferences.getOpenCount() % 20 == 0) {
            if (preferences.getOpenCount() == 40) {
                if (!preferences.isPremium())
                    showPremiumDialog();
                preferences.setOpenCount(1);
            } else {
                if (!preferences.isRated()) {
                    showQuestionDialog();
                }
                preferences.setOpenCount(preferences.getOpenCount() + 1);
            }
        } else {
            preferences.setOpenCount(preferences.getOpenCount() + 1);
        }
    }


    /**
     * Offers the subscription. The purchase starts only when billingService is connected;
     * otherwise the button just closes the dialog.
     */
    public void showPremiumDialog() {
        final Dialog dialogPremium = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialogPremium.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPremium.setContentView(R.layout.dialog_premium);
        dialogPremium.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogPremium.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialogPremium.setCancelable(true);
        setAllTypefaceMinecraftia(dialogPremium.getWindow().getDecorView().findViewById(android.R.id.content));
        Button removeAds = dialogPremium.findViewById(R.id.buttonRemoveAds);
        ImageView imgClose = dialogPremium.findViewById(R.id.imgClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPremium.dismiss();
            }
        });

        removeAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPremium.dismiss();

                try {
                    if (billingService != null) {
                        // The wait view goes up before the request. Response 0 with a pending
                        // intent starts the purchase screen under request code 1001, which
                        // onActivityResult finishes. Response 7 reports the item as already owned
                        // and clears the wait view.
                        setLoading(true);
                        Bundle bundle = billingService.a(3, getPackageName(),
                                "no_ads_monthly_custom_skin", "subs", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");

                        PendingIntent pendingIntent = bundle.getParcelable("BUY_INTENT");

                        int response = bundle.getInt("RESPONSE_CODE");
                        if (response == 0) {
                            if (pendingIntent != null) {
                                startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                            } else {
                                Log.e("Subscribe", "PendingIntent is null!");
                            }
                        } else if (response == 7) {
                            setLoading(false);
                            showErrorSnackbar(mainLayout, getString(R.string.purchase_item_is_already_owned));
                        }
                        // The checkout event is logged for every response code once the request
                        // has returned.
                        Answers.getInstance().logStartCheckout(new StartCheckoutEvent());
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    setLoading(false);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                    setLoading(false);
                }
            }
        });

        dialogPremium.show();
    }

    /**
     * Back never closes the activity directly. It opens a confirmation dialog, and only that
     * dialog's Yes button finishes the activity; the back control in the layout calls this too.
     */
    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setCancelable(true);
        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));

        dialog.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DressActivity.this.finish();
            }
        });
        dialog.show();
    }


    /**
     * Returns a value from 1 to aStart inclusive. For aStart 8, nextInt(8) gives 0 to 7, so the
     * result is 1 to 8. The range expression reduces to aStart, which must be positive because
     * nextInt throws IllegalArgumentException for a bound of 0 or less.
     */
    public int randomInt(int aStart) {
        Random aRandom = new Random();
        int range = aStart - 1 + 1;
        int fraction = aRandom.nextInt(range);
        int randomNumber = fraction + 1;
        return randomNumber;
    }


    /**
     * Callers always follow this by painting one label green, so exactly one tab looks selected.
     */
    public void resetTabColors() {
        skinColorLabel.setTextColor(getResources().getColor(R.color.white));
        eyeLabel.setTextColor(getResources().getColor(R.color.white));
        glassLabel.setTextColor(getResources().getColor(R.color.white));
        hatLabel.setTextColor(getResources().getColor(R.color.white));
        hairLabel.setTextColor(getResources().getColor(R.color.white));
        faceLabel.setTextColor(getResources().getColor(R.color.white));
        jacketLabel.setTextColor(getResources().getColor(R.color.white));
        pantLabel.setTextColor(getResources().getColor(R.color.white));
    }


    /**
     * Copies the stored index of AppConfig.category into AppConfig.currentIndex, updates the
     * counter and loads the matching icon. An unknown category leaves currentIndex and the label
     * unchanged.
     */
    public void updateEffectPreview() {
        switch (AppConfig.category) {
            case "ic_skin":
                AppConfig.currentIndex = AppConfig.skinIndex;
                numberLabel.setText(AppConfig.skinIndex + "/" + AppConfig.skinCount);
                break;
            case "ic_eye":
                AppConfig.currentIndex = AppConfig.eyeIndex;
                numberLabel.setText(AppConfig.eyeIndex + "/" + AppConfig.eyeCount);
                break;
            case "ic_glass":
                AppConfig.currentIndex = AppConfig.glassIndex;
                numberLabel.setText(AppConfig.glassIndex + "/" + AppConfig.glassCount);
                break;
            case "ic_face":
                AppConfig.currentIndex = AppConfig.faceIndex;
                numberLabel.setText(AppConfig.faceIndex + "/" + AppConfig.faceCount);
                break;
            case "ic_hair":
                AppConfig.currentIndex = AppConfig.hairIndex;
                numberLabel.setText(AppConfig.hairIndex + "/" + AppConfig.hairCount);
                break;
            case "ic_hat":
                AppConfig.currentIndex = AppConfig.hatIndex;
                numberLabel.setText(AppConfig.hatIndex + "/" + AppConfig.hatCount);
                break;
            case "ic_jacket":
                AppConfig.currentIndex = AppConfig.jacketIndex;
                numberLabel.setText(AppConfig.jacketIndex + "/" + AppConfig.jacketCount);
                break;
            case "ic_pant":
                AppConfig.currentIndex = AppConfig.pantIndex;
                numberLabel.setText(AppConfig.pantIndex + "/" + AppConfig.pantCount);
                break;
        }
        String mDrawableName;
        // Index 0 uses the drawable named empty; otherwise the name is the category prefix plus
        // the index, such as ic_hat5. getIdentifier returns 0 for a missing name, and getDrawable
        // then throws Resources.NotFoundException, so an icon must exist for every index from 1 to
        // each count.
        if (AppConfig.currentIndex == 0) {
            mDrawableName = "empty";
        } else mDrawableName = AppConfig.category + AppConfig.currentIndex;

        Log.i("mDrawableName", "" + mDrawableName);
        Resources res = getResources();
        int resID = res.getIdentifier(mDrawableName, "drawable", getPackageName());

        // The theme-aware overload exists from Lollipop on; older versions use the single-argument
        // form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            skinDrawable = res.getDrawable(resID, getApplicationContext().getTheme());
        } else {
            skinDrawable = res.getDrawable(resID);
        }
        effectImage.setImageDrawable(skinDrawable);
    }

    /**
     * With the flag false, this shows editedSkin, which is how compose results and imported skins
     * reach the renderer. With the flag true, it loads the base from the Base64 dressIntent extra
     * when present (an empty string leaves skinBitmap as it was), or else from the bundled
     * character asset. In the reload case the loaded bitmap becomes originalSkin and the flag is
     * cleared.
     */
    public void loadCurrentSkin() {
        if (!skinNeedsReload) {
            skinBitmap = editedSkin;
            skinRenderer.setSkinBitmap(skinBitmap);
        } else {
            if (getIntent().hasExtra("dressIntent")) {
                String skinString = getIntent().getStringExtra("dressIntent");
                if (skinString.length() > 0)
                    skinBitmap = decodeBase64Bitmap(skinString);
            } else {
                skinBitmap = loadSkinAsset(this, "skins/" + characterName + ".glx");
            }
            originalSkin = skinBitmap;
            skinRenderer.setSkinBitmap(originalSkin);
            skinNeedsReload = false;
        }
    }

    /**
     * Reads the whole asset as text, passes it through removeCharAt, Base64-decodes the result and
     * decodes the bytes as an image. A missing asset or a read error returns null, and
     * BitmapFactory also returns null for bytes it cannot decode. The buffer is sized by
     * available() and filled by a single read.
     */
    public static Bitmap loadSkinAsset(Context context, String assetPath) {
        AssetManager assets = context.getAssets();
        try {
            InputStream is = assets.open(assetPath);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String str = new String(buffer);
            str = removeCharAt(str);
            byte[] data = Base64.decode(str, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            return null;
        }
    }


    // Draws the selected effect layers over the base skin into a new 64x64 bitmap.
    class SkinComposeTask extends AsyncTask<String, Void, String> {
        /**
         * Runs on the main thread before the background step and loads all eight layer bitmaps,
         * including the file for every "empty" name. Holding the activity lock keeps these fields
         * from being replaced while an earlier task is still drawing them in doInBackground.
         */
        @Override
        protected void onPreExecute() {
            synchronized (DressActivity.this) {
                skinEffect = loadSkinAsset(getApplicationContext(), "effect/skin/" + skinPartName + ".glx");
                eyeEffect = loadSkinAsset(getApplicationContext(), "effect/eye/" + eyeName + ".glx");
                jacketEffect = loadSkinAsset(getApplicationContext(), "effect/jacket/" + jacketName + ".glx");
                hairEffect = loadSkinAsset(getApplicationContext(), "effect/hair/" + hairName + ".glx");
                pantEffect = loadSkinAsset(getApplicationContext(), "effect/pant/" + pantName + ".glx");
                glassEffect = loadSkinAsset(getApplicationContext(), "effect/glass/" + glassName + ".glx");
                faceEffect = loadSkinAsset(getApplicationContext(), "effect/face/" + faceName + ".glx");
                hatEffect = loadSkinAsset(getApplicationContext(), "effect/hat/" + hatName + ".glx");
            }
            super.onPreExecute();
        }

        /**
         * Tasks started with execute() run one after another on AsyncTask's serial executor. The
         * same lock as onPreExecute guards the shared bitmaps, and the String result is always
         * null.
         */
        @Override
        protected String doInBackground(String... urls) {
            synchronized (DressActivity.this) {
                return composeLayers(urls);
            }
        }

        protected String composeLayers(String... urls) {
            // Each compose starts from a fresh transparent 64x64 ARGB_8888 bitmap, so nothing
            // carries over from earlier composes. The base is skinEffect when a skin part is
            // chosen, and originalSkin otherwise.
            editedSkin = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            Canvas comboImage = new Canvas(editedSkin);
            if (!skinPartName.equalsIgnoreCase("empty")) {
                comboImage.drawBitmap(skinEffect, 0, 0, null);
            } else {
                comboImage.drawBitmap(originalSkin, 0, 0, null);
            }
            // Each layer is drawn over the earlier ones with the default paint, which blends by
            // alpha, so the order sets precedence: face, eye, jacket, hair, pant, glass, and hat
            // on top. Every layer bitmap must be non-null, so each effect asset, including the
            // empty ones, must decode.
            comboImage.drawBitmap(faceEffect, 0, 0, null);
            comboImage.drawBitmap(eyeEffect, 0, 0, null);
            comboImage.drawBitmap(jacketEffect, 0, 0, null);
            comboImage.drawBitmap(hairEffect, 0, 0, null);
            comboImage.drawBitmap(pantEffect, 0, 0, null);
            comboImage.drawBitmap(glassEffect, 0, 0, null);
            comboImage.drawBitmap(hatEffect, 0, 0, null);
            // skinBitmap switches to the new result here, on the background thread. The renderer
            // gets it only when onPostExecute calls loadCurrentSkin.
            skinBitmap = editedSkin;
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after doInBackground. The lock keeps a following task's
            // onPreExecute from swapping layers during the hand-off.
            synchronized (DressActivity.this) {
                applyComposedSkin(result);
            }
        }

        protected void applyComposedSkin(String result) {
            // skinNeedsReload is false after the first load, so this pushes editedSkin to the
            // renderer.
            loadCurrentSkin();
            super.onPostExecute(result);
        }
    }


    /**
     * An AsyncTask can run only once, so each change creates a new task. Quick successive taps
     * queue several composes, which finish in order.
     */
    public void composeSkin() {
        (new SkinComposeTask()).execute();
    }


    /**
     * checkCallingOrSelfPermission also counts this app's own grant, which is the one that matters
     * because no IPC caller is involved.
     */
    public boolean hasWritePermission() {
        if (checkCallingOrSelfPermission(permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    public boolean hasReadPermission() {
        if (checkCallingOrSelfPermission(permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * A cancelled request delivers an empty grantResults array, which is treated as a denial and
     * shows the permission snackbar.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case writePermissionCode: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showSaveDialog();
                } else {
                    showErrorSnackbar(mainLayout, getString(R.string.permission_denied));
                }
                return;
            }
            case readPermissionCode: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showLoadDialog();
                } else {
                    showErrorSnackbar(mainLayout, getString(R.string.permission_denied));
                }
                return;
            }
        }
    }


    /**
     * Offers share, export and save. Each option is gated by the same limit and then asks, through
     * the export option dialog, whether to use the skin as it is or the bitmap returned by
     * copyTo64x32.
     */
    public void showSaveDialog() {
        final Dialog dialogSave = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialogSave.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSave.setContentView(R.layout.dialog_save);
        dialogSave.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogSave.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialogSave.setCancelable(true);
        setAllTypefaceMinecraftia(dialogSave.getWindow().getDecorView().findViewById(android.R.id.content));
        dialogSave.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSave.dismiss();
            }
        });

        dialogSave.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSave.dismiss();
                // The limit applies to non-premium users without unlimited export. With 5 or more
                // counted exports, the reward dialog appears instead; at 4 the export goes ahead
                // and the count reaches 5.
                if (preferences.getExportCount() >= 5 && !preferences.isPremium() && !preferences.isUnlimitedExport())
                    showRewardVideoDialog();
                else {

                    final Dialog dialogScope = new Dialog(DressActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    dialogScope.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogScope.setContentView(R.layout.dialog_export_option);
                    dialogScope.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogScope.getWindow().setWindowAnimations(R.style.DialogAnimation);
                    dialogScope.setCancelable(true);

                    setAllTypefaceMinecraftia(dialogScope.getWindow().getDecorView().findViewById(android.R.id.content));


                    dialogScope.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogScope.dismiss();
                        }
                    });

                    dialogScope.findViewById(R.id.skinUpgrade).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogScope.dismiss();
                            // Writes the skin through saveSkinToGallery with an empty name and
                            // shares the returned file. A null file means the write failed and
                            // only the snackbar is shown.
                            File cacheFile = saveSkinToGallery(skinBitmap, "", mainLayout);

                            if (cacheFile != null) {
                                // The authority string must match the FileProvider declared by the
                                // app, and the file must lie in one of its configured paths;
                                // otherwise getUriForFile throws IllegalArgumentException.
                                Uri skinUri = FileProvider.getUriForFile(
                                        DressActivity.this,
                                        "com.dradevik.customskincreator.fileprovider",
                                        cacheFile);
                                Intent shareIt = new Intent(Intent.ACTION_SEND);
                                shareIt.setType("image/*");
                                shareIt.putExtra(Intent.EXTRA_TEXT, "Custom Skin Creator for Minecraft");
                                shareIt.putExtra(Intent.EXTRA_STREAM, skinUri);
                                // Request code 0 brings the user back through onActivityResult,
                                // which refreshes the ad state. The export is counted when the
                                // chooser opens, whether or not a target is picked.
                                startActivityForResult(Intent.createChooser(shareIt, "Share using"), 0);
                                incrementExportCount();
                            } else {
                                showErrorSnackbar(mainLayout, getString(R.string.something_went_wrong));
                            }
                        }
                    });

                    dialogScope.findViewById(R.id.skinUniversal).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogScope.dismiss();
                            // Same as the share above, but uses the bitmap returned by
                            // copyTo64x32.
                            File cacheFile = saveSkinToGallery(copyTo64x32(skinBitmap), "", mainLayout);
                            if (cacheFile != null) {
                                Uri skinUri = FileProvider.getUriForFile(
                                        DressActivity.this,
                                        "com.dradevik.customskincreator.fileprovider",
                                        cacheFile);
                                Intent shareIt = new Intent(Intent.ACTION_SEND);
                                shareIt.setType("image/*");
                                shareIt.putExtra(Intent.EXTRA_TEXT, "Custom Skin Creator for Minecraft");
                                shareIt.putExtra(Intent.EXTRA_STREAM, skinUri);
                                startActivityForResult(Intent.createChooser(shareIt, "Share using"), 0);
                                incrementExportCount();
                            } else {
                                showErrorSnackbar(mainLayout, getString(R.string.something_went_wrong));
                            }
                        }
                    });

                    dialogScope.show();
                }
            }
        });
        dialogSave.findViewById(R.id.exportToMineCraft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSave.dismiss();
                if (preferences.getExportCount() >= 5 && !preferences.isPremium() && !preferences.isUnlimitedExport()) {
                    showRewardVideoDialog();
                } else {
                    final Dialog dialogScope = new Dialog(DressActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    dialogScope.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogScope.setContentView(R.layout.dialog_export_option);
                    dialogScope.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogScope.getWindow().setWindowAnimations(R.style.DialogAnimation);
                    dialogScope.setCancelable(true);

                    setAllTypefaceMinecraftia(dialogScope.getWindow().getDecorView().findViewById(android.R.id.content));


                    dialogScope.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogScope.dismiss();
                        }
                    });

                    dialogScope.findViewById(R.id.skinUpgrade).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogScope.dismiss();
                            // Online export goes through shareSkinOnline, which runs verification
                            // first when needed and then uploads.
                            shareSkinOnline(false);
                        }
                    });

                    dialogScope.findViewById(R.id.skinUniversal).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogScope.dismiss();
                            shareSkinOnline(true);
                        }
                    });

                    dialogScope.show();
                }
            }
        });
        dialogSave.findViewById(R.id.saveToGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSave.dismiss();
                if (preferences.getExportCount() >= 5 && !preferences.isPremium() && !preferences.isUnlimitedExport()) {
                    showRewardVideoDialog();
                } else {
                    final Dialog dialogScope = new Dialog(DressActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    dialogScope.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogScope.setContentView(R.layout.dialog_export_option);
                    dialogScope.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogScope.getWindow().setWindowAnimations(R.style.DialogAnimation);
                    dialogScope.setCancelable(true);

                    setAllTypefaceMinecraftia(dialogScope.getWindow().getDecorView().findViewById(android.R.id.content));


                    dialogScope.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogScope.dismiss();
                        }
                    });

                    dialogScope.findViewById(R.id.skinUpgrade).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogScope.dismiss();
                            // Saving to the gallery asks for a file name first; the flag selects
                            // the copyTo64x32 variant.
                            showSaveFileNameDialog(false);
                        }
                    });

                    dialogScope.findViewById(R.id.skinUniversal).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogScope.dismiss();
                            showSaveFileNameDialog(true);
                        }
                    });

                    dialogScope.show();
                }
            }
        });
        dialogSave.show();
    }

    /**
     * The Done key and the save button run the same steps: save, close, count the export and
     * refresh the ad state. The emptiness check uses the untrimmed text while the saved name is
     * trimmed, so input of only spaces passes and reaches saveSkinToGallery as an empty name.
     */
    public void showSaveFileNameDialog(final boolean isUniversal) {
        final Dialog dialogSaveFileName = new Dialog(this);
        dialogSaveFileName.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSaveFileName.setContentView(R.layout.dialog_save_file_name);
        dialogSaveFileName.setCancelable(true);
        dialogSaveFileName.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialogSaveFileName.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAllTypefaceMinecraftia(dialogSaveFileName.getWindow().getDecorView().findViewById(android.R.id.content));

        // Copies the window's current attributes and widens the dialog to the full screen width,
        // with its height fitted to the content.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialogSaveFileName.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        final EditText editText = dialogSaveFileName.findViewById(R.id.et_file_name);

        dialogSaveFileName.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSaveFileName.dismiss();
            }
        });


        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed; other editor actions return false and keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (editText.getText().toString().length() > 0) {
                        if (isUniversal) {
                            saveSkinToGallery(copyTo64x32(skinBitmap), editText.getText().toString().trim(), mainLayout);
                        } else {
                            saveSkinToGallery(skinBitmap, editText.getText().toString().trim(), mainLayout);
                        }
                        dialogSaveFileName.dismiss();
                        incrementExportCount();
                        refreshAdState(adFree);
                    } else {
                        Toast.makeText(DressActivity.this, getString(R.string.please_enter_file_name), Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });

        dialogSaveFileName.findViewById(R.id.save_skin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getText().toString().length() > 0) {
                    if (isUniversal) {
                        saveSkinToGallery(copyTo64x32(skinBitmap), editText.getText().toString().trim(), mainLayout);
                    } else {
                        saveSkinToGallery(skinBitmap, editText.getText().toString().trim(), mainLayout);
                    }
                    dialogSaveFileName.dismiss();
                    incrementExportCount();
                    refreshAdState(adFree);
                } else {
                    Toast.makeText(DressActivity.this, getString(R.string.please_enter_file_name), Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialogSaveFileName.show();
    }


    public void showLoadDialog() {
        final Dialog dialogLoad = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialogLoad.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLoad.setContentView(R.layout.dialog_load);
        dialogLoad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogLoad.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialogLoad.setCancelable(true);
        setAllTypefaceMinecraftia(dialogLoad.getWindow().getDecorView().findViewById(android.R.id.content));
        dialogLoad.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogLoad.dismiss();
            }
        });

        dialogLoad.findViewById(R.id.searchOnline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the load dialog and opens a player-name search dialog, whose Search
                // key and button both call downloadSkin.
                dialogLoad.dismiss();

                final Dialog dialogSearchSkin = new Dialog(DressActivity.this);
                dialogSearchSkin.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogSearchSkin.setContentView(R.layout.dialog_search_skin);
                dialogSearchSkin.setCancelable(true);
                dialogSearchSkin.getWindow().setWindowAnimations(R.style.DialogAnimation);
                dialogSearchSkin.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                setAllTypefaceMinecraftia(dialogSearchSkin.getWindow().getDecorView().findViewById(android.R.id.content));
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                Window window = dialogSearchSkin.getWindow();
                layoutParams.copyFrom(window.getAttributes());
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(layoutParams);

                dialogSearchSkin.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogSearchSkin.dismiss();
                    }
                });

                final EditText text = dialogSearchSkin.findViewById(R.id.et_searchname);

                text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Offline, every editor action shows the network message and returns
                        // false. Online, only the Search action is handled, and an empty trimmed
                        // name shows a prompt instead of downloading.
                        if (isNetworkConnected()) {
                            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                if (text.getText().toString().trim().length() > 0) {
                                    downloadSkin(text.getText().toString().trim());
                                    dialogSearchSkin.dismiss();
                                } else {
                                    showErrorSnackbar(mainLayout, getString(R.string.please_enter_user_name));
                                }
                                return true;
                            }
                        } else {
                            showErrorSnackbar(mainLayout, getString(R.string.internet_not_available));
                        }
                        return false;
                    }
                });

                dialogSearchSkin.findViewById(R.id.search_skin).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isNetworkConnected()) {
                            if (text.getText().toString().trim().length() > 0) {
                                downloadSkin(text.getText().toString().trim());
                                dialogSearchSkin.dismiss();
                            } else {
                                showErrorSnackbar(mainLayout, getString(R.string.please_enter_user_name));
                            }
                        } else {
                            showErrorSnackbar(mainLayout, getString(R.string.internet_not_available));
                        }

                    }
                });

                dialogSearchSkin.show();
            }
        });
        dialogLoad.findViewById(R.id.fromGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Asks any app that handles image content for a file; the result arrives under
                    // GALLERY_REQUEST_CODE. If no such app can start, the snackbar says a picker
                    // is needed.
                    Intent i = new Intent();
                    i.setType("image/*");
                    i.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(i, GALLERY_REQUEST_CODE);
                } catch (Exception e) {
                    showErrorSnackbar(mainLayout, getString(R.string.you_need_to_install_file_picker));
                }

                dialogLoad.dismiss();
            }
        });
        dialogLoad.show();
    }

    /**
     * Fetches the skin image for a player name from AppConfig.skinUrl plus the name, with a
     * progress dialog shown while loading. If the image fits the skin format, it becomes both the
     * new base and the edit result.
     */
    public void downloadSkin(String name) {
        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = progressDialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        setAllTypefaceMinecraftia(progressDialog.getWindow().getDecorView().findViewById(android.R.id.content));
        progressDialog.show();
        String url = AppConfig.skinUrl + name;
        // SimpleTarget is given 64 by 64 as the requested size, and the handler below accepts only
        // results that are 64 pixels wide.
        Glide
                .with(this)
                .load(url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(64, 64) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation transition) {
                        Bitmap bitmap = resource;
                        // 64x64 images are used as they are, and 64x32 images go through
                        // convertLegacySkin first. Another height with width 64 shows not_found;
                        // any other width shows the image-format message.
                        if (bitmap.getWidth() == 64) {
                            Boolean isValid = false;

                            if (bitmap.getHeight() == 64) {
                                isValid = true;
                            } else if (bitmap.getWidth() == 64 && bitmap.getHeight() == 32) {
                                isValid = true;
                                bitmap = convertLegacySkin(bitmap);
                            }

                            if (isValid) {
                                // The layer names are cleared and both originalSkin and editedSkin
                                // point to the new bitmap. loadCurrentSkin then shows it with no
                                // layers, and later composes start from it.
                                skinPartName = "empty";
                                eyeName = "empty";
                                glassName = "empty";
                                hatName = "empty";
                                hairName = "empty";
                                jacketName = "empty";
                                pantName = "empty";
                                originalSkin = bitmap;
                                editedSkin = bitmap;
                                loadCurrentSkin();
                            } else
                                Toast.makeText(DressActivity.this, getString(R.string.not_found), Toast.LENGTH_SHORT).show();
                            refreshAdState(adFree);
                        } else {
                            showErrorSnackbar(mainLayout, getString(R.string.please_select_proper_image));
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // A failed load dismisses the progress dialog and reports that no skin
                        // exists for the name.
                        progressDialog.dismiss();
                        showErrorSnackbar(mainLayout, getString(R.string.no_skin_available));
                        super.onLoadFailed(e, errorDrawable);
                    }
                });
    }


    /**
     * Handles three request codes: GALLERY_REQUEST_CODE for imported images, 0 for returns from
     * the share chooser or browser, and 1001 for the purchase flow. Each branch swallows
     * exceptions, so a failure there leaves the screen unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case GALLERY_REQUEST_CODE:
                try {
                    if (resultCode == RESULT_OK) {
                        // Only a RESULT_OK pick is handled. The URI is turned into a File by
                        // FileUtils.fromUri and loaded with the same 64-wide checks as in
                        // downloadSkin.
                        File file = FileUtils.fromUri(this, data.getData());

                        if (file != null) {
                            Glide
                                    .with(this)
                                    .load(file)
                                    .asBitmap()
                                    .into(new SimpleTarget<Bitmap>(64, 64) {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation transition) {
                                            Bitmap bitmap = resource;
                                            if (bitmap.getWidth() == 64) {
                                                Boolean isValid = false;

                                                if (bitmap.getWidth() == 64 && bitmap.getHeight() == 64) {
                                                    isValid = true;
                                                } else if (bitmap.getWidth() == 64 && bitmap.getHeight() == 32) {
                                                    isValid = true;
                                                    bitmap = convertLegacySkin(bitmap);
                                                }

                                                if (isValid) {
                                                    skinPartName = "empty";
                                                    eyeName = "empty";
                                                    glassName = "empty";
                                                    hatName = "empty";
                                                    hairName = "empty";
                                                    jacketName = "empty";
                                                    pantName = "empty";
                                                    originalSkin = bitmap;
                                                    editedSkin = bitmap;
                                                    loadCurrentSkin();
                                                } else {
                                                    showErrorSnackbar(mainLayout, getString(R.string.please_select_proper_image));
                                                }
                                                refreshAdState(adFree);
                                            } else {
                                                showErrorSnackbar(mainLayout, getString(R.string.please_select_proper_image));
                                            }
                                        }
                                    });
                        } else {
                            showErrorSnackbar(mainLayout, getString(R.string.something_went_wrong));
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case 0:
                try {
                    // Returning from a share chooser or the upload browser refreshes the ad state.
                    refreshAdState(adFree);
                } catch (Exception e) {
                }
                break;

            case 1001:
                try {
                    data.getIntExtra("RESPONSE_CODE", 0);
                    // The purchase data is JSON, and its productId decides whether the
                    // subscription was bought. A match stores premium, updates the ad views,
                    // resets the export count and logs the purchase.
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    data.getStringExtra("INAPP_DATA_SIGNATURE");
                    if (resultCode == RESULT_OK) {
                        try {
                            JSONObject jo = new JSONObject(purchaseData);
                            String sku = jo.getString("productId");
                            Log.e("productId", "You have bought the " + sku + ". Excellent choice, adventurer!");
                            if (sku.matches("no_ads_monthly_custom_skin")) {
                                Log.e("SKU_REMOVE_ADS ", "" + sku);
                                setLoading(false);
                                adFree = true;
                                preferences.setPremium(adFree);
                                updateAdVisibility(adFree);
                                if (adFree)
                                    preferences.setExportCount(0);
                                Answers.getInstance().logPurchase(new PurchaseEvent());
                            }
                        } catch (JSONException e) {
                            Log.e("JSONException ", "Failed to parse purchase data.");
                            e.printStackTrace();
                            setLoading(false);
                        }
                    } else {
                        // A cancelled or failed purchase only clears the wait view set in
                        // showPremiumDialog.
                        setLoading(false);
                    }
                } catch (Exception e) {
                }
                break;
        }
    }


    /**
     * Needs a network connection. When the application is already verified, the upload starts at
     * once; otherwise verifyUser(true) runs first and calls uploadSkin from its callback.
     */
    public void shareSkinOnline(boolean isUniversal) {
        universalMode = isUniversal;
        if (isNetworkConnected()) {
            if (application.verified) {
                uploadSkin();
            } else {
                verifyUser(true);
            }
        } else {
            showErrorSnackbar(mainLayout, getString(R.string.internet_not_available));
        }
    }


    public void uploadSkin() {
        // The progress dialog cannot be cancelled, so it stays until one of the Retrofit callbacks
        // dismisses it. Those callbacks run on the main thread.
        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        progressDialog.setCancelable(false);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = progressDialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        setAllTypefaceMinecraftia(progressDialog.getWindow().getDecorView().findViewById(android.R.id.content));
        progressDialog.show();

        // Creating an object of our API interface
        Service api = new Retrofit.Builder()
                .baseUrl(AppConfig.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Service.class);

        // The skin is written to the cache by saveSkinToCache, passed through copyTo64x32 first in
        // universal mode. The returned file must be non-null because its name is read below.
        File cacheFile = null;
        if (universalMode)
            cacheFile = saveSkinToCache(copyTo64x32(skinBitmap), "");
        else
            cacheFile = saveSkinToCache(skinBitmap, "");
        // Builds three multipart parts: the form fields action and endpage with fixed values, and
        // the PNG file under the field name image.
        RequestBody action =
                RequestBody.create(MediaType.parse("multipart/form-data"), "upload");
        RequestBody endpage =
                RequestBody.create(MediaType.parse("multipart/form-data"), "0");
        RequestBody image =
                RequestBody.create(MediaType.parse("image/png"), cacheFile);
        MultipartBody.Part body = MultipartBody.Part.createFormData("image", cacheFile.getName(), image);
        Call<UploadImageResult> call = api.repoImageUploadContributors(action, endpage, body);

        call.enqueue(new Callback<UploadImageResult>() {
            @Override
            public void onResponse(Call<UploadImageResult> call, Response<UploadImageResult> response) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
                try {
                    Log.e("onResponse", "" + response.body().getSettings().getSuccess());
                    Log.e("onResponse Url:", "" + response.body().getData().get(0).getImage_url());

                    // On success, the export is counted and the first returned image URL is passed
                    // through encodeBase64. The result goes into the url parameter of a
                    // remote-skin web page, together with AppConfig.baseUrl and myimg.php/, and
                    // opens in a browser under request code 0. A false flag shows the server's
                    // message; a missing body or empty data list gives the generic error.
                    if (response.body().getSettings().getSuccess()) {

                        try {
                            incrementExportCount();
                            String tmpstr = encodeBase64(response.body().getData().get(0).getImage_url());

                            String url = "https://www.minecraft.net/profile/skin/remote?url=" + AppConfig.baseUrl + "myimg.php/" + tmpstr;

                            Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
                            launchBrowser.setData(Uri.parse(url));
                            startActivityForResult(launchBrowser, 0);
                        } catch (Exception e) {
                            showErrorSnackbar(mainLayout, "action not found");
                        }
                    } else {
                        showErrorSnackbar(mainLayout, response.body().getSettings().getErrormessage());
                    }
                } catch (Exception e) {
                    showErrorSnackbar(mainLayout, getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<UploadImageResult> call, Throwable t) {
                Log.i("onFailure", "" + t.getMessage());
                showErrorSnackbar(mainLayout, getString(R.string.something_went_wrong));
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Premium users are never counted, so their export gate stays open. For everyone else, this is
     * the count that showSaveDialog compares with 5.
     */
    public void incrementExportCount() {
        if (!preferences.isPremium())
            preferences.setExportCount(preferences.getExportCount() + 1);
    }

    /**
     * Sends the verification request with fixed arguments, then applies the stored ads count and
     * premium flag from the response.
     */
    public void verifyUser(final boolean isUpload) {
        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        progressDialog.setCancelable(false);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = progressDialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        setAllTypefaceMinecraftia(progressDialog.getWindow().getDecorView().findViewById(android.R.id.content));
        progressDialog.show();

        // Creating an object of our API interface
        Service api = new Retrofit.Builder()
                .baseUrl(AppConfig.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Service.class);

        Call<VerificationResult> call = api.repoVerificationvcode("verificationvcode", "" + 12);
        call.enqueue(new Callback<VerificationResult>() {
            @Override
            public void onResponse(Call<VerificationResult> call, Response<VerificationResult> response) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
                try {
                    Log.e("onResponse", "" + response.body().getSettings().getSuccess());
                    // A true success flag marks the application unverified and shows the
                    // non-cancelable update dialog, which ends the flow there. A false flag marks
                    // it verified and continues with uploadSkin or checkAdSchedule, depending on
                    // isUpload.
                    if (response.body().getSettings().getSuccess()) {
                        preferences.setAdsCount(response.body().getSettings().getAdscount());
                        preferences.setPremium(response.body().getSettings().getPojo());
                        application.setVerified(false);
                        showUpdateDialog(false);
                    } else {
                        preferences.setAdsCount(response.body().getSettings().getAdscount());
                        preferences.setPremium(response.body().getSettings().getPojo());
                        application.setVerified(true);
                        if (isUpload)
                            uploadSkin();
                        else
                            checkAdSchedule();
                    }
                    // adFree is taken from the premium flag just stored, which can override what
                    // the billing callback set. A null body throws before this line and leaves
                    // adFree unchanged.
                    adFree = preferences.isPremium();
                    updateAdVisibility(adFree);
                } catch (Exception e) {
                    Log.e("onResponseVersionUpdate", "" + e.getMessage());
                }

            }

            @Override
            public void onFailure(Call<VerificationResult> call, Throwable t) {
                // A network failure still runs the open-count schedule and applies the stored
                // premium flag, so startup behaves as it does offline apart from the error
                // snackbar.
                Log.i("onFailure", "" + t.getMessage());
                showErrorSnackbar(mainLayout, getString(R.string.something_went_wrong));
                try {
                    checkAdSchedule();
                    adFree = preferences.isPremium();
                    updateAdVisibility(adFree);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * With cancel false, as verifyUser passes it, the dialog ignores back presses and outside
     * taps. It stays open even after the store is opened, so the update button is the only action.
     */
    public void showUpdateDialog(final boolean cancel) {
        final Dialog dialogQuestion = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialogQuestion.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogQuestion.setContentView(R.layout.dialog_update_app);
        dialogQuestion.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogQuestion.getWindow().setWindowAnimations(R.style.DialogAnimation);
        setAllTypefaceMinecraftia(dialogQuestion.getWindow().getDecorView().findViewById(android.R.id.content));
        Button update = dialogQuestion.findViewById(R.id.buttonUpdate);
        dialogQuestion.setCancelable(cancel);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
            }
        });
        dialogQuestion.show();
    }


    /**
     * Opens a full-screen dialog with a second renderer, built with the given slim flag and fed
     * the current skinBitmap, over an animated background image. The bitmap is passed when the
     * dialog opens, so later changes do not reach it.
     */
    public void showFullSkin(boolean slim) {
        final Dialog dialog = new Dialog(DressActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_full_skin);
        Window wind = dialog.getWindow();
        WindowManager.LayoutParams windowAttributes = wind.getAttributes();
        windowAttributes.gravity = Gravity.CENTER;
        windowAttributes.flags &= WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        wind.setAttributes(windowAttributes);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The key listener consumes every key: back dismisses the dialog, and all other keys are
        // ignored.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return true;
            }
        });
        SkinGLSurfaceView skinView2 = dialog.findViewById(R.id.skins2);
        SkinRenderer skinRenderer2 = new SkinRenderer(this, R.raw.nullchar, slim);
        // Uses the same EGL and transparency settings as the main preview, so the background image
        // shows around the model.
        skinView2.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        skinView2.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        skinView2.setZOrderOnTop(true);
        skinView2.initRenderer(skinRenderer2, getResources().getDisplayMetrics().density);
        skinView2.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        skinRenderer2.model.setEnabled(true);
        skinRenderer2.setSkinBitmap(skinBitmap);

        KenBurnsView mKenBurns = dialog.findViewById(R.id.imageFull);
        mKenBurns.setImageResource(R.drawable.back_lake);

        dialog.show();
    }

}
