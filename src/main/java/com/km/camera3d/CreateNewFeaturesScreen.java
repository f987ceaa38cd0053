/*
 * A feature menu: each button leads, through an optional permission check, to a gallery pick, and
 * the pick's result decides the next screen. Codes 191, 194 and 195 name the action across
 * requestPermissionsAndRun, dispatchRequestCode and onRequestPermissionsResult. Codes 1, 2 and 111
 * name the picker and cropper results read in onActivityResult. A single pick (1) goes to the
 * cropper (111), whose bitmap reaches PhotoMirrorEffectScreen through static fields. A multi-pick
 * (2) goes to GridCollageStickerActivity as ClipData.
 */
package com.km.camera3d;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.km.aicut.utils.AiCutUtils;
import com.km.aicut.utils.ImageStorageHelper;
import com.km.camera3d.crazaart.utils.PackageUtils;
import com.km.camera3d.effect.EffectStorage;
import com.km.camera3d.threedmirrors.mirror.PhotoMirrorEffectScreen;
import com.km.cropperlibrary.CropFragment;
import com.km.cropperlibrary.CropperLibMainActivity;
import com.km.inapppurchase.PurchaseHelper;

import app.ads.manager.AdManager;
import app.ads.manager.BannerAds;

public class CreateNewFeaturesScreen extends AppCompatActivity {


    /**
     * Prefers the Google Photos picker when it is installed and AiCutUtils.skipGooglePhotos is
     * false, else any app that handles image GET_CONTENT. Both allow multiple selection and report
     * under request code 2.
     */
    private void pickImageFromGallery() {
        if (PackageUtils.isPackageInstalled(getApplicationContext(), "com.google.android.apps.photos") && !AiCutUtils.skipGooglePhotos(this)) {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setPackage("com.google.android.apps.photos");
            i.setType("image/*");
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            // If no app resolves the intent, nothing is started.
            if (i.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(i, 2);
            }
        } else {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("image/*");
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            if (i.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(i, 2);
            }
        }
    }

    /**
     * Runs the action at once when both camera and storage write are granted. Otherwise it shows a
     * snackbar whose button requests both, when the system says a rationale is due, or requests
     * both directly. The answer reaches onRequestPermissionsResult with the same requestCode.
     */
    private void requestPermissionsAndRun(final int requestCode) {

        // Below Honeycomb the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                dispatchRequest(requestCode);
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Snackbar.make(findViewById(R.id.root_view_create_new_feature), R.string.permissions_not_granted_camera, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.done, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ActivityCompat.requestPermissions(CreateNewFeaturesScreen.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                                }
                            })
                            .show();
                } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Reached when no rationale is due. The outer else already found a permission
                    // missing, so the request is made here.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                }
            }
        }
    }

    private void dispatchRequest(int requestCode) {
        dispatchRequestCode(requestCode);
    }

    /**
     * Codes other than 191, 194 and 195 are ignored, and 191 ends in the empty noOp.
     */
    private void dispatchRequestCode(int requestCode) {
        switch (requestCode) {
            case 191:
                noOp();
                break;
            case 194:
                pickImageFromGallery();
                break;
            case 195:
                openImagePicker();
                break;
        }
    }

    private void noOp() {
    }

    /**
     * These use checkCallingOrSelfPermission, while requestPermissionsAndRun uses
     * ContextCompat.checkSelfPermission.
     */
    private boolean hasCameraPermission() {
        return checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasStoragePermission() {
        return checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Clears EffectStorage.initialized and cutEnabled before a new pick. It then chooses the
     * picker as pickImageFromGallery does, but takes a single image and reports under request code
     * 1.
     */
    private void openImagePicker() {
        EffectStorage.initialized = false;
        EffectStorage.cutEnabled = false;
        if (PackageUtils.isPackageInstalled(getApplicationContext(), "com.google.android.apps.photos") && !AiCutUtils.skipGooglePhotos(this)) {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setPackage("com.google.android.apps.photos");
            i.setType("image/*");
            if (i.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(i, 1);
            }
        } else {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("image/*");
            if (i.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(i, 1);
            }
        }
    }

    /**
     * Same as ImageStorageHelper.openAppSettings. The 194 and 195 denial snackbars call this copy;
     * the 191 one calls the helper.
     */
    public static void openAppSettings(final Activity context) {
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
                .fromParts("package", context.getPackageName(), null));
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

    }

    /**
     * Only this button goes through the permission flow; the mirror and grid buttons call
     * dispatchRequest directly.
     */
    public void on3DCameraClick(View view) {
        requestPermissionsAndRun(191);
    }

    public void on3DMirrorsClick(View view) {
        dispatchRequest(195);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // A reply with no data URI ends here.
                Uri myuri = data.getData();
                if (myuri != null) {
                    try {

                        // The extras ask for a free-ratio crop with neither the rect nor the oval
                        // flag, and set the cropper's title, bar colour and done icon.
                        Intent intent = new Intent(this, CropperLibMainActivity.class);
                        intent.putExtra("extra_cropper_rect", false);
                        intent.putExtra("extra_cropper_oval", false);
                        intent.putExtra("extra_cropper_ratio", "FREE");
                        intent.putExtra("title name", "Crop Image");
                        intent.setData(myuri);
                        intent.putExtra("top bar background", getResources().getColor(R.color.colorPrimary));
                        intent.putExtra("icon for done button", R.drawable.ic_done);
                        startActivityForResult(intent, 111);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == 2) {
                // A single pick comes back as data without ClipData and goes as a one-item ClipData.
                if (data.getClipData() != null || data.getData() != null) {
                    Intent grid = new Intent(CreateNewFeaturesScreen.this, GridCollageStickerActivity.class);
                    grid.setClipData(data.getClipData() != null ? data.getClipData() : ClipData.newRawUri(null, data.getData()));
                    startActivity(grid);
                }


            } else if (requestCode == 111) {
                // The crop is read from CropFragment's static croppedBitmap, not from the result
                // intent, and handed on through another static field. finish keeps this screen out
                // of the back stack.
                PhotoMirrorEffectScreen.mirrorBitmap = CropFragment.croppedBitmap;
                startActivity(new Intent(CreateNewFeaturesScreen.this, PhotoMirrorEffectScreen.class));
                finish();
            }
        }
    }


    @Override
    public void onBackPressed() {
        // super still runs after the interstitial, so the screen closes either way.
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_features_screen);
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial();
        }
        FrameLayout adView = findViewById(R.id.adViewBottom);
        // The adViewBottom frame is passed to BannerAds.showBanner only while PurchaseHelper.isPurchased
        // returns false.
        if (!PurchaseHelper.isPurchased(this)) {
            BannerAds.showBanner(adView, this);
        }
    }

    public void onMovingGridsClick(View view) {
        dispatchRequest(194);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each case rechecks the live permission state instead of grantResults. A grant runs the
        // same step as dispatchRequestCode; a denial shows an indefinite snackbar that leads to
        // app settings.
        switch (requestCode) {
            case 191:
                if (hasCameraPermission() && hasStoragePermission()) {
                    noOp();
                } else {
                    Snackbar.make(findViewById(R.id.root_view_create_new_feature), R.string.permissions_not_granted_camera, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ImageStorageHelper.openAppSettings(CreateNewFeaturesScreen.this);
                                }
                            })
                            .show();
                }
                break;
            case 194:
                if (hasStoragePermission()) {
                    pickImageFromGallery();
                } else {
                    Snackbar.make(findViewById(R.id.root_view_create_new_feature), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openAppSettings(CreateNewFeaturesScreen.this);
                                }
                            })
                            .show();
                }
                break;
            case 195:
                if (hasStoragePermission()) {
                    openImagePicker();
                } else {
                    Snackbar.make(findViewById(R.id.root_view_create_new_feature), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openAppSettings(CreateNewFeaturesScreen.this);
                                }
                            })
                            .show();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
