/*
 * Lets the user pick a photo from a grid of recent results, the gallery or the camera, and hands
 * it to AICutScreen for cutting. When a path comes back and the screen type is SCENE_MAKER, the
 * path is placed into the shared collage template and the collage editor opens. The activity also
 * drives in-app billing. If AICutScreen reports its limit is over for a tier1 user, the purchase
 * options screen opens and its choice launches a purchase flow. A successful acknowledgement marks
 * the app purchased and restarts it from SplashScreen. onCreate must run first, because it sets
 * screenType and billingClient, which the result and billing handlers read.
 */
package com.km.camera3d;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.snackbar.Snackbar;
import com.km.aicut.AICutScreen;
import com.km.aicut.utils.AiCutUtils;
import com.km.aicut.utils.ImageStorageHelper;
import com.km.camera3d.adapter.RecentImagesAdapter;
import com.km.camera3d.common.CameraMode;
import com.km.camera3d.crazaart.collageedit.EditCollageScreen;
import com.km.camera3d.crazaart.jsonutil.ImageObjectTemplate;
import com.km.camera3d.crazaart.jsonutil.TemplateStyle;
import com.km.camera3d.crazaart.utils.PackageUtils;
import com.km.camera3d.crazaart.manager.TemplateManager;
import com.km.camera3d.receivers.AlarmScheduler;
import com.km.camera3d.utils.AlarmPrefs;
import com.km.camera3d.utils.AppDirectories;
import com.km.inapppurchase.InAppPurchaseOptionsActivityNew;
import com.km.inapppurchase.PurchaseHelper;

import app.ads.manager.AdManager;
import app.ads.manager.BannerAds;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Implements both billing listener interfaces so the BillingClient built in setupBilling reports
 * purchase updates and acknowledgements straight back to this activity.
 */
public class ImageSelectionScreen extends AppCompatActivity implements PurchasesUpdatedListener,
        AcknowledgePurchaseResponseListener {
    /**
     * MediaStore row created in openCamera; the capture intent writes into it, and
     * onActivityResult reads it back for request 0x6f.
     */
    private Uri cameraOutputUri;
    private File cameraImageFile;
    private boolean imageSelected;
    private GlideRequests requestManager;
    private RecyclerView recyclerView;
    private RecentImagesAdapter imageAdapter;
    /**
     * Taken from the "type" intent extra and compared against CameraMode names in onImageChosen,
     * which expects it to be set.
     */
    private String screenType;
    private String beforeId;
    private ImageView splitImage2;
    private ImageView splitImage1;
    private String afterId;
    private Uri selectedUri;
    private FrameLayout adView;
    private TextView privacyPolicyText;
    private BillingClient billingClient;
    /**
     * Last response code seen in onPurchasesUpdated; both ReportTask calls in
     * onAcknowledgePurchaseResponse send it along.
     */
    private int billingResponseCode;
    /**
     * Set once a non-empty purchase list arrives. onAcknowledgePurchaseResponse then treats the
     * acknowledgement as a success even if its own code is not OK.
     */
    private boolean hasPurchases;

    /**
     * Fills a three-column grid with files from resultDir, newest first. If the folder is missing
     * or nothing matches, no adapter is set, so the grid keeps whatever it showed before.
     */
    private void loadRecentImages() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        AppDirectories directories = AppDirectories.getInstance(this);
        String imgDir = directories.resultDir;
        File imageDir = new File(imgDir);
        if (imageDir.exists()) {
            // The filter tests the lowercased name, so matching ignores case only as far as
            // TRIMMED_SUFFIX is itself lowercase.
            File[] files = imageDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    String lowerName = name.toLowerCase();
                    AppDirectories.getInstance(ImageSelectionScreen.this);
                    return lowerName.contains(AppDirectories.TRIMMED_SUFFIX) &&
                            new File(dir, name).exists();
                }
            });
            // listFiles returns null when the folder cannot be read, hence the null check before
            // sorting.
            if (files != null && files.length > 0) {
                // newest first
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File lhs, File rhs) {
                        // Comparing rhs against lhs gives descending order. A file modified at 200
                        // sorts before one modified at 100.
                        return Long.valueOf(rhs.lastModified()).compareTo(
                                lhs.lastModified());
                    }
                });
                imageAdapter = new RecentImagesAdapter(this, files);
                recyclerView.setAdapter(imageAdapter);
                // Tapping a recent result skips AICutScreen and goes straight to onImageChosen
                // with the file path.
                imageAdapter.setOnItemClickListener(new RecentImagesAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int index, String path) {
                        imageSelected = true;
                        if (path != null) {
                            onImageChosen(path);
                        }
                    }
                });
            }
        }
    }

    /**
     * Prefers the photos package named in the string unless AiCutUtils.skipPhotosApp says
     * otherwise; both branches use request code 0x146. If no activity resolves the intent, the tap
     * does nothing and the other branch is not tried.
     */
    private void openGallery(int type) {

        if (PackageUtils.isPackageInstalled(getApplicationContext(), "com.google.android.apps.photos") && !(AiCutUtils.skipPhotosApp(this))) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setPackage("com.google.android.apps.photos");
            intent.setType("image/*");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 0x146);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 0x146);
            }
        }
    }

    /**
     * The type argument doubles as the permission request code, and onRequestPermissionsResult
     * acts only on 0x00c3. When a rationale is due, an indefinite snackbar asks again only after
     * its button is pressed. Otherwise the request is made at once.
     */
    private void checkStoragePermission(final int type) {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                Snackbar snackbar = Snackbar.make(
                        findViewById(R.id.root_view),
                        getString(R.string.permissions_not_granted_rw),
                        Snackbar.LENGTH_INDEFINITE);

                snackbar.setAction(getString(R.string.done), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ActivityCompat.requestPermissions(
                                ImageSelectionScreen.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                type);

                    }
                });
                snackbar.show();

            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }

        } else {
            onPermissionGranted(type);
        }
    }

    /**
     * Only 0x00c3 maps to an action, opening the camera; any other value is ignored.
     */
    private void onPermissionGranted(int type) {
        switch (type) {
            case 0x00c3:
                openCamera();
                break;
        }

    }

    private TemplateStyle applyImagePathToStyle(String path) {
        TemplateStyle templateStyle = TemplateManager.getInstance().getTemplateStyle();
        if (templateStyle != null) {
            if (templateStyle.getObjects() != null) {
                for (int j = 0; j < templateStyle.getObjects().size(); j++) {
                    ImageObjectTemplate imageObjectTemplate =
                            (ImageObjectTemplate) templateStyle.getObjects().get(j);
                    if (imageObjectTemplate.isSwapPhoto()) {
                        imageObjectTemplate.setImagePath("file://" + path);
                        templateStyle.getObjects().set(j, imageObjectTemplate);
                        TemplateManager.getInstance().setTemplateStyle(templateStyle);
                    }
                }
                return templateStyle;
            }
        }

        return null;
    }

    /**
     * A tier2 user is always flagged paid; anyone else takes PurchaseHelper's stored state. The
     * result comes back as request 0x247, carrying a "path" or an "isLimitOver" flag.
     */
    private void openAICut(Uri uri) {
        Intent intent = new Intent(this, AICutScreen.class);
        intent.putExtra("result_return", true);
        if (AlarmPrefs.getUserTier(this).equals("tier2")) {
            intent.putExtra("paid_user", true);
        } else
            intent.putExtra("paid_user", PurchaseHelper.isPurchased(this));
        intent.putExtra("total_count", 3);
        intent.setData(uri);
        startActivityForResult(intent, 0x247);
    }

    /**
     * The activity finishes even when no template style exists, so the user returns to the
     * previous screen without an editor opening.
     */
    private void openCollageEditor(String path) {
        TemplateStyle templateStyle = applyImagePathToStyle(path);
        if (templateStyle != null) {
            Intent intentEdit = new Intent(this, EditCollageScreen.class);
            intentEdit.putExtra("template_style", templateStyle);
            startActivity(intentEdit);
        }
        ImageSelectionScreen.this.finish();
    }

    /**
     * Only SCENE_MAKER leads anywhere; any other screen type leaves the chosen path unused.
     */
    private void onImageChosen(String path) {
        screenType.equals(CameraMode.THREEDCAMERA.toString());
        if (screenType.equals(CameraMode.SCENE_MAKER.toString())) {
            openCollageEditor(path);
        }
    }


    /**
     * Looks up the MIME type from the URL's extension, e.g. ".../x.jpg" gives "jpg" and then
     * "image/jpeg". It returns null when the extension is not recognised.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Acts only while developerPayload holds this class's simple name, which setupBilling sets. If
     * another screen has since stored its own name, this callback returns early.
     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        if (!PurchaseHelper.developerPayload.equals(ImageSelectionScreen.class.getSimpleName())) {
            return;
        }

        int responseCode = result.getResponseCode();
        String debugMessage = "onAcknowledgePurchaseResponse: responseCode:" + responseCode + ",debugMessage" + result
                .getDebugMessage();
        if (result.getResponseCode() == BillingResponseCode.OK || hasPurchases) {
            new PurchaseHelper.ReportTask(this, billingResponseCode, responseCode, true)
                    .execute();
            PurchaseHelper.setPurchased(this, true);
            Intent mStartActivity = new Intent(this, SplashScreen.class);
            // CLEAR_TASK with NEW_TASK drops the whole back stack, so the app restarts from
            // SplashScreen with the purchased flag already saved.
            mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mStartActivity);
            finish();
        } else {
            new PurchaseHelper.ReportTask(this, billingResponseCode, responseCode, false)
                    .execute();
        }
    }

    /**
     * Names the file from app_name plus the current milliseconds. Below Android Q it goes in the
     * public pictures folder, which is why onClickCamera asks for storage permission on those
     * versions. Any exception is caught, and the tap then has no visible effect.
     */
    public void openCamera() {
        try {
            String baseName = getString(R.string.app_name) + System.currentTimeMillis();
            cameraImageFile = new File(AppDirectories.getInstance(this).cameraOutputDir, baseName + ".jpg");
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                cameraImageFile = new File(PackageUtils.getPicturesDir(), baseName + ".jpg");
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(getPackageManager()) != null) {
                // Sized for the two entries put next: the file path and its MIME type.
                ContentValues values = new ContentValues(2);

                values.put(MediaStore.Images.Media.DATA, cameraImageFile.getAbsolutePath());
                values.put(MediaStore.Images.Media.MIME_TYPE, getMimeType(cameraImageFile.getAbsolutePath()));
                // Inserting the row first gives the camera app a content URI to write into, and
                // the same URI is kept for the result handler.
                cameraOutputUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                getContentResolver().notifyChange(cameraOutputUri, null);

                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutputUri);
                // The camera app needs read and write grants on the URI to save the picture into
                // it.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                startActivityForResult(intent, 0x6f);
            }
        } catch (Exception e) {
        }
    }

    public void onUriSelected(Uri uri) {
        openAICut(uri);
    }

    /**
     * A null result is logged and dropped. Otherwise the code is stored for later reports. Only OK
     * does any work, passing purchases on to processPurchases even when the list is null. The
     * other listed codes are only logged, and codes not listed do nothing.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult == null) {
            Log.wtf("km", "onPurchasesUpdated: null BillingResult");
            return;
        }

        billingResponseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        String stringBuilder = "onPurchasesUpdated: responseCode:" + billingResponseCode + ",debugMessage" + debugMessage;

        switch (billingResponseCode) {
            case BillingResponseCode.OK:
                if (purchases == null) {
                    PurchaseHelper.processPurchases(billingClient, null, this);
                } else {
                    if (purchases.size() > 0) {
                        hasPurchases = true;
                    }
                    PurchaseHelper.processPurchases(billingClient, purchases, this);

                }
                break;
            case BillingResponseCode.USER_CANCELED:
                Log.i("km", "onPurchasesUpdated: User canceled the purchase");

                break;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i("km", "onPurchasesUpdated: The user already owns this item");

                break;
            case BillingResponseCode.DEVELOPER_ERROR:
                Log.e("km", "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );

                break;

            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                Log.i("km", "onPurchasesUpdated: The feature is not supported");

                break;
            case BillingResponseCode.ITEM_NOT_OWNED:
                Log.i("km", "onPurchasesUpdated: The user does not own this item");

                break;
        }
    }

    /**
     * Only RESULT_OK results are handled; a cancelled pick, capture or purchase screen leaves this
     * activity as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A gallery pick is recorded in AlarmPrefs and then sent to AICutScreen. A null
                // intent instead sets RESULT_CANCELED as this activity's own result.
                case 0x146:
                    if (data != null) {
                        selectedUri = data.getData();
                        AlarmPrefs.recordImagePicked(this);
                        onUriSelected(selectedUri);
                    } else {
                        setResult(RESULT_CANCELED);
                    }
                    break;
                // Result from InAppPurchaseOptionsActivityNew. It reads the product id from the
                // "purcaseType" extra, falls back to "threedcamera.onetime01", and launches the
                // flow; the outcome arrives in onPurchasesUpdated.
                case 0x68: //billing
                    if (data != null) {
                        String purchase = data.getStringExtra("purcaseType");
                        if (purchase == null) purchase = "threedcamera.onetime01"; //default option
                        String s = "Got Purchase result :" + purchase;
                        PurchaseHelper.launchPurchaseFlow(billingClient, this, purchase, this);
                    }
                    break;
                // Result from AICutScreen. A tier1 user over the limit gets both offer alarms
                // scheduled and the purchase options screen, and the path is not used. Every other
                // user goes on to onImageChosen if the path is non-empty.
                case 0x247:
                    String path = data.getStringExtra("path");
                    boolean limitOver = data.getBooleanExtra("isLimitOver", false);
                    if (limitOver && AlarmPrefs.getUserTier(this).equals("tier1")) {
                        AlarmScheduler.scheduleImmediateOffer(this);
                        AlarmScheduler.scheduleDelayedOffer(this);
                        Intent intent = new Intent(this, InAppPurchaseOptionsActivityNew.class);
                        startActivityForResult(intent, 0x68);
                    } else if (path != null && !path.equals("")) {
                        onImageChosen(path);
                    }
                    break;
                // The camera has written into cameraOutputUri, so that URI goes to AICutScreen
                // exactly like a gallery pick.
                case 0x6f:
                    onUriSelected(cameraOutputUri);
                    break;
            }
        }
    }

    /**
     * When an interstitial is ready it is shown and the back press is consumed, so leaving takes
     * another press.
     */
    @Override
    public void onBackPressed() {
        if (AdManager.isInterstitialReady(this.getApplication())) {
            AdManager.showInterstitial();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * From Android Q the MediaStore insert needs no storage permission. Older versions request
     * WRITE_EXTERNAL_STORAGE with code 0x00c3 first.
     */
    public void onClickCamera(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            openCamera();
        } else {
            checkStoragePermission(0x00c3);
        }
    }

    public void onClickGallery(View view) {
        openGallery(0x146);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split_effect_screen);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getString(R.string.txt_select_image));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        adView = findViewById(R.id.adView);
        // The banner appears only after the first launch and only for users without a purchase.
        if (AlarmPrefs.getLaunchCount(this) > 1 && !PurchaseHelper.isPurchased(this)) {
            adView.setVisibility(View.VISIBLE);
            BannerAds.showBanner(adView, this);
        }

        privacyPolicyText = findViewById(R.id.txt_privacy_policy);
        privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());

        requestManager = GlideHelper.with(this);
        screenType = getIntent().getStringExtra("type");
        beforeId = getIntent().getStringExtra("before_id");
        afterId = getIntent().getStringExtra("after_id");
        recyclerView = findViewById(R.id.recycler_view_recent);


        splitImage2 = findViewById(R.id.split_image_2);
        splitImage1 = findViewById(R.id.split_image_1);

        // Both split images skip the memory cache and keep only source data on disk, so each visit
        // reloads them from the files.
        requestManager
                .load("file:///" + afterId)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .skipMemoryCache(true)
                .into(splitImage2);
        requestManager
                .load("file:///" + beforeId)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .skipMemoryCache(true)
                .into(splitImage1);

        // The whole camera and gallery layouts act as buttons; the View argument is unused, so
        // null is passed.
        findViewById(R.id.layout_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCamera(null);
            }
        });
        findViewById(R.id.layout_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGallery(null);
            }
        });
        // Billing is connected on every creation, which also resets developerPayload to this
        // screen.
        setupBilling();
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The toolbar's home arrow goes through onBackPressed, so it follows the same interstitial
     * rule.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * For code 0x00c3, a grant opens the camera. A denial shows an indefinite snackbar whose
     * button opens the app settings page. Other codes pass straight to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        if (requestCode == 0x00c3) {

            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Snackbar snackbar = Snackbar.make(
                        findViewById(R.id.root_view),
                        getString(R.string.camera_permissions_not_granted),
                        Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(getString(R.string.goToPermissionSetting), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageStorageHelper.openAppSettings(ImageSelectionScreen.this);
                    }
                });
                snackbar.show();
            }
        }

        super.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults);
    }

    /**
     * Reloading on every resume makes results saved by AICutScreen or the collage editor appear
     * without restarting the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.loadRecentImages();
    }

    /**
     * Builds the client with this activity as purchase listener and pending purchases enabled. The
     * connection callbacks take no action on setup or disconnection. Purchase flows launched later
     * use this client as it stands.
     */
    public void setupBilling() {
        PurchaseHelper.developerPayload = ImageSelectionScreen.class.getSimpleName();
        BillingClient.Builder billingClientBuilder = BillingClient.newBuilder(this);

        billingClientBuilder.enablePendingPurchases();
        billingClientBuilder.setListener(this);
        billingClient = billingClientBuilder.build();
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult responseCode) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

}
