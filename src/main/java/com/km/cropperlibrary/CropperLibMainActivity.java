/*
 * Configures and runs a crop: reads icons, colours, title and crop constraints from its launching
 * intent, hosts a CropFragment in container1 and sends toolbar clicks to it. The fragment
 * registers itself through setCropFragment when it attaches. Its pushSettings calls back into
 * applyCropSettings, where the intent's aspect ratio and shape options override the view's
 * settings and are applied back. Ratio and shape buttons change the cached cropSettings and push
 * the whole object to the fragment. When a crop succeeds the fragment calls onCropFinished, which
 * finishes with RESULT_OK and leaves the bitmap in CropFragment.croppedBitmap.
 */
package com.km.cropperlibrary;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.km.camera3d.R;

import com.km.cropperlibrary.cropper.CropImage;
import com.km.cropperlibrary.cropper.CropImageView;

import app.ads.manager.AdManager;

public class CropperLibMainActivity extends AppCompatActivity implements CropResultListener {

    /**
     * Set only by setCropFragment. Until the fragment attaches it is null, and every handler that
     * uses it would throw.
     */
    private CropFragment cropFragment;
    /**
     * Cached copy of the view's settings: replaced whole by applyCropSettings and changed field by
     * field by the click handlers before being resent.
     */
    private CropSettings cropSettings = new CropSettings();
    /**
     * Holds a picked URI while the read-storage permission for request 201 is pending.
     */
    private Uri imageUri;
    private TextView titleView;
    private ImageView shapeRectangleView;
    private ImageView ovalView;
    private ImageView rotateView;
    private ImageView doneButton;
    private ImageView backButton;
    private int backIcon;
    private int shapeRectangleIcon;
    private int ovalIcon;
    private int buttonBackground;
    private int rotateIcon;
    private String title;
    private int doneIcon;
    private int topBarColor;

    RelativeLayout topBarContainer;
    /**
     * Both default to 1 when the intent has no ASPECT_WIDTH or ASPECT_HEIGHT extra, which counts
     * as no override in applyCropSettings.
     */
    private int aspectWidth = 1;
    private int aspectHeight = 1;
    private String ratioText;
    private boolean showRectangle;
    private boolean showOval;


    /**
     * Clears the highlight on all five ratio buttons so onClick can mark exactly one.
     */
    private void resetRatioButtons() {
        findViewById(R.id.textview_onebyone).setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.textview_foutbythree).setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.textview_free_size).setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.textview_sixtinbynine).setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.textview_ninebysixtin).setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Called in onCreate before setContentView, when the intent's IS_LANDSCAPE extra is true.
     */
    public static void lockLandscape(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void showCropFragment(CropPreset preset) {

        FragmentManager fm = getSupportFragmentManager();
        // The field is assigned only through setCropFragment, which the fragment calls from
        // onAttach.
        CropFragment fragment = CropFragment.newInstance(preset);
        fragment.setResultListener(this);
        FragmentTransaction ft = fm.beginTransaction();
        // replace drops any fragment already in container1. The commit is asynchronous, so
        // onAttach, and with it setCropFragment, runs only when the manager executes pending
        // transactions during the activity's start.
        ft.replace(R.id.container1, fragment);
        ft.commit();
    }

    @Override
    public void onCropFinished() {
        // No data Intent is set; the caller gets the image from CropFragment.croppedBitmap.
        setResult(RESULT_OK);
        finish();
    }

    @SuppressLint({"NewApi"})
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 200 is the image-picker result. When reading the URI needs a permission, the URI
        // is kept and loading waits for request 201 in onRequestPermissionsResult.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                this.imageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
            } else {
                // The fragment's view exists by now, so setImageUri loads the image at once.
                this.cropFragment.setImageUri(imageUri);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // The interstitial is shown only when ready. Back navigation goes ahead either way.
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial();
        }
        super.onBackPressed();
    }

    /**
     * Every tap first sets fixAspectRatio to true and clears all highlights; only the free-size
     * button turns it off. Free size leaves aspectRatio at its previous pair. Example: tapping the
     * 16:9 button gives Pair(16, 9) with the ratio fixed, then the whole settings object goes to
     * the fragment.
     */
    public void onClick(View v) {
        int id = v.getId();
        resetRatioButtons();
        cropSettings.fixAspectRatio = true;
        if(id == R.id.textview_onebyone) {
            findViewById(R.id.textview_onebyone).setBackgroundResource(R.drawable.bg_roundrect);
            cropSettings.aspectRatio = new Pair<>(1, 1);
        } else if(id == R.id.textview_foutbythree) {
            findViewById(R.id.textview_foutbythree).setBackgroundResource(R.drawable.bg_roundrect);
            cropSettings.aspectRatio = new Pair<>(4, 3);
        } else if(id == R.id.textview_free_size) {
            findViewById(R.id.textview_free_size).setBackgroundResource(R.drawable.bg_roundrect);
            cropSettings.fixAspectRatio = false;
        } else if(id == R.id.textview_sixtinbynine) {
            findViewById(R.id.textview_sixtinbynine).setBackgroundResource(R.drawable.bg_roundrect);
            cropSettings.aspectRatio = new Pair<>(16, 9);
        } else if(id == R.id.textview_ninebysixtin) {
            findViewById(R.id.textview_ninebysixtin).setBackgroundResource(R.drawable.bg_roundrect);
            cropSettings.aspectRatio = new Pair<>(9, 16);
        }
        cropFragment.applyCropSettings(cropSettings);
    }

    public void onClickBackButton(View v) {
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial();
        }
        // onDetach is called directly so the view listeners are dropped at once, before the
        // fragment is really detached.
        finish();
        cropFragment.onDetach();

    }

    public void onClickCropDone(View view) {
        // The bitmap comes back through onCropImageComplete and handleCropResult, which calls
        // onCropFinished and closes this screen.
        cropFragment.cropImage();
    }

    public void onClickRotate(View view) {
        cropFragment.rotateImage();
    }

    public void onClickShapeOval(View view) {
        // Only the shape changes; the other cached settings are resent as they are.
        // handleCropResult reads this shape from the view and masks the result to an oval.
        cropSettings.cropShape = CropImageView.CropShape.OVAL;
        cropFragment.applyCropSettings(cropSettings);
    }

    public void onClickShapeRectangle(View view) {
        // Switching back to RECTANGLE also means handleCropResult keeps the cropped bitmap
        // unmasked.
        cropSettings.cropShape = CropImageView.CropShape.RECTANGLE;
        cropFragment.applyCropSettings(cropSettings);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getBooleanExtra("IS_LANDSCAPE", false)) {
            lockLandscape(this);
        }
        setContentView(R.layout.cropper_activity);
        imageUri = getIntent().getData();
        // Each extra falls back to a bundled drawable when the caller did not supply it.
        shapeRectangleIcon = getIntent().getIntExtra("icon for shape rectangle", R.drawable.ic_reactangle);
        ovalIcon = getIntent().getIntExtra("icon for shape oval", R.drawable.ic_oval);
        rotateIcon = getIntent().getIntExtra("icon for shape rotate", R.drawable.ic_rotate);
        buttonBackground = getIntent().getIntExtra("background color for shape", R.drawable.cropper_lib_selector_main_button);
        title = getIntent().getStringExtra("title name");
        doneIcon = getIntent().getIntExtra("icon for done button", R.drawable.cropper_lib_ic_done);
        backIcon = getIntent().getIntExtra("icon for back button", R.drawable.cropper_lib_ic_back);
        topBarColor = getIntent().getIntExtra("top bar background", getResources().getColor(ColorRes.uppar_background));
        // On recreation the fragment manager restores the existing fragment, so adding a new one
        // would stack a second copy.
        if (savedInstanceState == null) {
            showCropFragment(CropPreset.CUSTOM);
        }


        titleView = findViewById(R.id.txtTitle);
        shapeRectangleView = findViewById(R.id.imgView_shape_rectangle);
        ovalView = findViewById(R.id.imgView_oval);
        rotateView = findViewById(R.id.imgView_rotate);
        backButton = findViewById(R.id.btn_back);
        doneButton = findViewById(R.id.btn_done);
        topBarContainer = findViewById(R.id.topbar_container);
        topBarContainer.setBackgroundColor(topBarColor);
        shapeRectangleView.setBackgroundResource(buttonBackground);
        shapeRectangleView.setImageResource(shapeRectangleIcon);
        ovalView.setBackgroundResource(buttonBackground);
        ovalView.setImageResource(ovalIcon);
        rotateView.setBackgroundResource(buttonBackground);
        rotateView.setImageResource(rotateIcon);
        doneButton.setImageResource(doneIcon);
        backButton.setImageResource(backIcon);
        if (title != null) {
            titleView.setText(title);
        }
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Needs cropFragment set and its view created, both done once the pending transaction has
        // run. On a fresh start onViewCreated has already pushed once; pushing again reads the
        // already overridden view state and reapplies the same overrides, giving the same result.
        this.cropFragment.pushSettings();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2011) {
            // An empty grantResults, as when the request is cancelled, counts as a denial.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            } else {
                // A grant for request 2011 opens the image picker through
                // CropImage.startPickImageActivity.
                CropImage.startPickImageActivity(this);
            }
        }
        if (requestCode == 201) {
            Uri uri = this.imageUri;
            // Loads the URI that onActivityResult stored before asking for the permission. Without
            // it, or without the grant, nothing is loaded.
            if (uri == null || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            } else {
                this.cropFragment.setImageUri(uri);
            }
        }
    }

    /**
     * Called from the fragment's onAttach, before its view exists. The URI passed here is the one
     * onViewCreated loads. A fragment restored after recreation attaches inside super.onCreate,
     * so the URI and the listener are taken here rather than from onCreate.
     */
    public void setCropFragment(CropFragment fragment) {
        this.cropFragment = fragment;
        this.cropFragment.setResultListener(this);
        this.cropFragment.setImageUri(getIntent().getData());
    }

    /**
     * Entered from CropFragment.pushSettings with the view's current state. Intent extras then
     * override it in this order: an explicit width and height, otherwise a ratio string, and
     * finally the shape options. Whenever a ratio is forced, the ratio bar is hidden so the user
     * cannot change it.
     */
    public void applyCropSettings(CropSettings settings) {
        this.cropSettings = settings;
        aspectWidth = getIntent().getIntExtra("ASPECT_WIDTH", 1);
        aspectHeight = getIntent().getIntExtra("ASPECT_HEIGHT", 1);
        Log.e("AD", "aspectWidth: " + aspectWidth);
        Log.e("AD", "aspectHeight: " + aspectHeight);
        // Both values must differ from 1 to count. Example: ASPECT_WIDTH 4 and ASPECT_HEIGHT 3 fix
        // a 4:3 crop, but 2 and 1 fail the test because the height is 1, so control falls through
        // to the ratio string.
        if (aspectWidth != 1 && aspectHeight != 1) {
            findViewById(R.id.layout_ratio).setVisibility(View.GONE);
            cropSettings.fixAspectRatio = true;
            cropSettings.aspectRatio = new Pair<>(aspectWidth, aspectHeight);
            cropFragment.applyCropSettings(cropSettings);
            Log.e("AD", "Here: ");
        } else {
            ratioText = getIntent().getStringExtra("extra_cropper_ratio");
            if (ratioText != null) {
                findViewById(R.id.layout_ratio).setVisibility(View.GONE);
                this.cropSettings.fixAspectRatio = true;

                // A string matching no case keeps fixAspectRatio true with the view's current
                // pair. "FREE" keeps the old pair but unfixes it.
                switch (ratioText) {
                    case "1:1":
                        this.cropSettings.aspectRatio = new Pair<>(1, 1);
                        break;
                    case "4:3":
                        this.cropSettings.aspectRatio = new Pair<>(4, 3);
                        break;
                    case "FREE":
                        this.cropSettings.fixAspectRatio = false;
                        break;
                    case "16:9":
                        this.cropSettings.aspectRatio = new Pair<>(16, 9);
                        break;
                    case "9:16":
                        this.cropSettings.aspectRatio = new Pair<>(9, 16);
                        break;
                }
                cropFragment.applyCropSettings(cropSettings);

            }
        }

        showRectangle = getIntent().getBooleanExtra("extra_cropper_rect", false);
        showOval = getIntent().getBooleanExtra("extra_cropper_oval", false);
        // The rectangle extra wins if both are set, and it only shows its button without changing
        // the shape. The oval extra also forces OVAL and applies it. With neither extra both shape
        // buttons are hidden, and if no ratio override applied either, the settings are only
        // cached, since they already equal the view's state.
        if (showRectangle) {
            findViewById(R.id.imgView_shape_rectangle).setVisibility(View.VISIBLE);
            findViewById(R.id.imgView_oval).setVisibility(View.GONE);
        } else if (showOval) {
            findViewById(R.id.imgView_shape_rectangle).setVisibility(View.GONE);
            findViewById(R.id.imgView_oval).setVisibility(View.VISIBLE);
            cropSettings.cropShape = CropImageView.CropShape.OVAL;
            cropFragment.applyCropSettings(cropSettings);
        } else {
            findViewById(R.id.imgView_shape_rectangle).setVisibility(View.GONE);
            findViewById(R.id.imgView_oval).setVisibility(View.GONE);
        }
    }
}
