/*
 * Edits one layer of the TemplateManager template on a copy: onCreate copies the selected
 * StickerImage, and every tool changes only that copy and a local layer list. The small preview
 * and the layer panel draw that local list. onClickDone then writes the copy into the template's
 * item list at the original's index. The bitmap field is the base that effects, flips and colour
 * adjustments render from. Effect choices and slider moves render from it onto the layer, while a
 * flip, a new background, a cut-out result or an applied adjustment replace it. Bottom-bar items
 * open bottom sheets with their own apply and cancel handlers, or start other screens whose
 * results come back through onActivityResult, where the cut-out path may go through a paywall and
 * the billing client first.
 */
package com.km.camera3d.crazaart;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.manager.AdManager;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.km.aicut.AICutScreen;
import com.km.aicut.utils.AiCutUtils;
import com.km.aicut.utils.BitmapLoader;
import com.km.camera3d.R;
import com.km.camera3d.crazaart.adapter.EffectAdapter;
import com.km.camera3d.crazaart.collageedit.core.StickerImage;
import com.km.camera3d.crazaart.effect.EffectEntry;
import com.km.camera3d.crazaart.effect.EffectRegistry;
import com.km.camera3d.crazaart.filter.AdjustmentFilters;
import com.km.camera3d.crazaart.filter.EffectProcessor;
import com.km.camera3d.crazaart.manager.TemplateManager;
import com.km.camera3d.crazaart.ui.BottomBar;
import com.km.camera3d.crazaart.ui.SelectedLayerView;
import com.km.camera3d.crazaart.ui.SmallPreviewView;
import com.km.camera3d.crazaart.ui.StickerViewEditLayer;
import com.km.camera3d.crazaart.utils.PackageUtils;
import com.km.camera3d.effect.FilterCatalog.FilterEffect;
import com.km.camera3d.utils.AccessChecker;
import com.km.camera3d.utils.AlarmPrefs;
import com.km.camera3d.utils.BitmapUtils;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.inapppurchase.InAppPurchaseOptionsActivityNew;
import com.km.inapppurchase.PurchaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditActivity extends AppCompatActivity implements EffectAdapter.OnEffectSelectedListener, StickerViewEditLayer.ViewUpdatedListener,
        PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    /**
     * Request codes that onActivityResult switches on; each screen started here uses its own code,
     * so its result reaches the matching case.
     */
    private static final int SELECT_NEW_BG = 121;
    private static final int ADD_IMAGE = 122;
    private static final int AICUT_ACTIVITY = 322;
    private static final int PURCHASE = 0x68;

    private StickerViewEditLayer stickerViewEditLayer;
    /**
     * Working copy of the template's selected layer; every tool edits this object, and the
     * template only receives it in onClickDone.
     */
    private StickerImage selectedStickerImage;
    /**
     * Root of the layer panel; it is shown by tapping the small preview and hidden by its OK
     * button, by onClickHideLayout or by the back key.
     */
    private RelativeLayout container;
    private BottomBar bottomBar;
    private SelectedLayerView selectedLayerView;
    /**
     * Copy of the template's items for the two preview views; refreshSelectedLayer swaps the
     * working copy in at the original's index, so previews show unsaved edits while the template
     * keeps its own list.
     */
    private List layers = new ArrayList();
    /**
     * Display size in pixels, used as the decode bound for picked backgrounds and cut-out results.
     */
    private Point screenSize;
    private SmallPreviewView smallPreviewView;
    private BottomSheetBehavior<View> opacitySheet;
    private SeekBar opacitySeekBar;
    private BottomSheetBehavior<View> adjustSheet;
    private SeekBar brightnessSeekBar;
    private SeekBar contrastSeekBar;
    private SeekBar saturationSeekBar;
    private BottomSheetBehavior<View> effectSheet;
    private EffectAdapter effectAdapter;
    private BillingClient billingClient;
    /**
     * Value that onOpacityCancel puts back on the slider and the layer.
     */
    private int opacity = 255;
    /**
     * effectKind is the effect currently rendered on the layer; oldEffectKind is the one last
     * confirmed by onEffectApply, and onEffectCancel goes back to it.
     */
    private FilterEffect effectKind = FilterEffect.Original;
    private FilterEffect oldEffectKind = FilterEffect.Original;
    /**
     * Base image for all effects and adjustments; the layer may show a filtered version of it, so
     * writing this field alone does not change what is drawn.
     */
    private Bitmap bitmap;
    /**
     * Slider values map as min + progress * step. brightnessDefault serves both as the upper bound
     * and as the starting progress: with min -100 the slider spans 0..200 and starts at 100, which
     * maps to 0.
     */
    private int brightnessDefault = 100;
    private int brightnessMin = -100;
    private int brightnessStep = 1;
    /**
     * brightness, contrast and saturation hold the applied values that the base bitmap lacks;
     * onAdjustApply puts them into it and sets them back to 0. They are used when another slider
     * moves and when adjustments are cancelled.
     */
    private int brightness = 0;
    /**
     * Contrast spans -1..100, so its slider max is 101 and progress 1 maps to 0.
     */
    private int contrastMax = 100;
    private int contrastMin = -1;
    private int contrastStep = 1;
    private int contrast = 0;
    /**
     * Saturation spans -100..100 on a 0..200 slider; initSeekBars starts it at saturationMax as a
     * progress value, 100, which maps to 0.
     */
    private int saturationMax = 100;
    private int saturationMin = -100;
    private int saturationStep = 1;
    private int saturation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation follows the template frame: wider than tall gives landscape, while square,
        // taller or no frame give portrait. Example: a 1200x800 frame gives landscape.
        if (TemplateManager.getInstance().getFrameRect() != null) {
            if (TemplateManager.getInstance().getFrameRect().width() > TemplateManager.getInstance().getFrameRect().height()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
        setContentView(R.layout.activity_edit);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        screenSize = getScreenSize();

        bottomBar = findViewById(R.id.bottom_bar);
        container = findViewById(R.id.rootlayout);
        stickerViewEditLayer = findViewById(R.id.stickerViewEditLayer);
        applyBackgroundMenu();
        bottomBar.setItemHorizontalTranslationEnabled(false);
        bottomBar.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                handleBottomMenuItem(menuItem);
                return true;
            }
        });
        // The layer is copied together with its layer data, so edits stay off the template's own
        // object until onClickDone swaps the copy in.
        if (TemplateManager.getInstance().getSelectedObject() instanceof StickerImage) {
            selectedStickerImage = new StickerImage((StickerImage) TemplateManager.getInstance().getSelectedObject());
            selectedStickerImage.copyLayerData(((StickerImage) TemplateManager.getInstance().getSelectedObject()).getLayerData());
            stickerViewEditLayer.setSelectedImageObject(selectedStickerImage);
        }
        loadLayerList();
        setupPreview();
        // Must come before initSeekBars, which builds the effect adapter's thumbnail from this
        // bitmap.
        bitmap = selectedStickerImage.getBitmap();
        initSeekBars();

        // The view container takes the frame size in pixels; resizeContainer is also where the
        // layer panel view and its OK button get bound.
        if (TemplateManager.getInstance().getFrameRect() != null)
            resizeContainer((int) TemplateManager.getInstance().getFrameRect().width(), (int) TemplateManager.getInstance().getFrameRect().height());

        // An interstitial is shown on entry only if one is already loaded.
        if (AdManager.isInterstitialReady(getApplication()))
            AdManager.showInterstitial();
    }

    private void applyBackgroundMenu() {
        // With the extra isbackground set to true, the bottom bar's menu is replaced by the
        // background menu; otherwise the layout's own menu stays.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("isbackground", false)) {
            bottomBar.getMenu().clear();
            bottomBar.inflateMenu(R.menu.menu_edit_background_bottombar_items);
        }
    }

    private Point getScreenSize() {
        Point point = new Point();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        point.x = displayMetrics.widthPixels;
        point.y = displayMetrics.heightPixels;
        return point;
    }

    private void handleBottomMenuItem(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The package-specific picker is used when that package is installed and AiCutUtils
            // does not ask for the system picker. If that package then cannot handle the intent,
            // nothing opens, because the break skips the generic picker below.
            case R.id.action_change_bg:
                if (PackageUtils.isPackageInstalled(getApplicationContext(), "com.google.android.apps.photos")) {
                    if (!AiCutUtils.shouldUseSystemPicker(this)) {
                        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        pickIntent.setPackage("com.google.android.apps.photos");
                        pickIntent.setType("image/*");
                        if (pickIntent.resolveActivity(getPackageManager()) != null) {
                            startActivityForResult(pickIntent, SELECT_NEW_BG);
                        }
                        break;
                    }
                }
                // Generic image picker; if no app resolves the intent, nothing happens.
                Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
                pickIntent.setType("image/*");
                if (pickIntent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(pickIntent, SELECT_NEW_BG);
                }
                break;
            case R.id.action_cut:
                showAddImageDialog();
                break;
            case R.id.action_opacity:
                opacitySheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            case R.id.action_flip:
                // A flip replaces the base bitmap with a mirrored copy, so later effects and
                // adjustments start from the flipped image.
                if (bitmap != null && !bitmap.isRecycled()) {
                    new AsyncTask<Object, Object, Void>() {
                        ProgressDialog progressDialog;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            progressDialog = new ProgressDialog(EditActivity.this);
                            progressDialog.setMessage(getString(R.string.applying_effect));
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        }

                        @Override
                        protected Void doInBackground(Object[] params) {
                            bitmap = flipBitmapHorizontal(bitmap);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                        }
                    }.execute();
                    // Both tasks use execute(), which runs AsyncTasks one after another, so this
                    // re-render of the current effect starts only after the flip task has written
                    // bitmap.
                    applyEffectInBackground();
                }
                break;
            case R.id.action_adjust:
                adjustSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            case R.id.action_effects:
                // The adapter gets the current base, so its thumbnails show each effect on the
                // image as it is now.
                effectAdapter.setSourceBitmap(bitmap);
                effectAdapter.loadThumbnails();
                effectSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_NEW_BG:
                // A new background replaces the base bitmap and is cover-fitted into the layer's
                // current bounds; the current effect is not rendered onto it here.
                if (resultCode == RESULT_OK && data != null) {
                    Uri selectedImg = data.getData();
                    // This local shadows the field; the field is replaced only when decoding
                    // succeeds.
                    Bitmap bitmap = BitmapLoader.load(this, selectedImg, screenSize.x, screenSize.y);
                    if (bitmap != null) {
                        this.bitmap = bitmap;
                        fitBitmapToLayer(bitmap);
                        stickerViewEditLayer.invalidate();
                        refreshSelectedLayer();
                    }
                }
                break;
            case ADD_IMAGE:
                if (resultCode == RESULT_OK && data != null) {
                    String imgPath = data.getStringExtra("path");
                    // Without a purchase or other access, the chosen image is dropped and the
                    // paywall opens; billing is set up first because the PURCHASE result launches
                    // the flow on billingClient.
                    if (!PurchaseHelper.isPurchased(this) && !AccessChecker.hasAccess(this)) {
                        setupBilling();
                        startActivityForResult(new Intent(this, InAppPurchaseOptionsActivityNew.class), PURCHASE);
                    } else {
                        Intent aiCutIntent = new Intent(EditActivity.this, AICutScreen.class);
                        aiCutIntent.putExtra("result_return", true);
                        aiCutIntent.putExtra("iscut", true);
                        aiCutIntent.setData(Uri.fromFile(new File(imgPath)));
                        // paid_user is true for tier2 users whatever the purchase state; otherwise
                        // it mirrors the purchase flag.
                        if (AlarmPrefs.getUserTier(this).equals("tier2")) {
                            aiCutIntent.putExtra("paid_user", true);
                        } else
                            aiCutIntent.putExtra("paid_user", PurchaseHelper.isPurchased(this));
                        aiCutIntent.putExtra("total_count", 3);
                        // licence is passed on only when the gallery returned one.
                        if (data.getStringExtra("licence") != null) {
                            aiCutIntent.putExtra("licence", data.getStringExtra("licence"));
                        }
                        startActivityForResult(aiCutIntent, AICUT_ACTIVITY);
                    }
                }
                break;
            case PURCHASE:
                // The paywall hands back the chosen product, which is bought through the store.
                if (resultCode == RESULT_OK && data != null) {
                    String purchase = data.getStringExtra("purcaseType");
                    // Falls back to a fixed product id when the paywall returns none.
                    if (purchase == null) purchase = "threedcamera.onetime01";
                    PurchaseHelper.launchPurchaseFlow(billingClient, this, purchase, this);
                }
                break;
            case AICUT_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    String imgPath = data.getStringExtra("path");
                    // The cut-out result is decoded within the screen size; if decoding fails, the
                    // layer and base stay as they were.
                    Bitmap bitmap = BitmapUtils.decodeSampledBitmap(this, screenSize.x, screenSize.y, true, null, imgPath);
                    if (bitmap != null) {
                        this.bitmap = bitmap;
                        selectedStickerImage.setBitmap(this.bitmap);
                        RectF rect = new RectF(
                                selectedStickerImage.getMinX(),
                                selectedStickerImage.getMinY(),
                                selectedStickerImage.getMaxX(),
                                selectedStickerImage.getMaxY());

                        // reshape the layer rect horizontally to the new image's aspect ratio
                        float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
                        // Keeps the height and the centre, so the width becomes height * ratio.
                        // Example: rect 50..200 x 0..100 with a 300x150 image (ratio 2) becomes
                        // 25..225 x 0..100.
                        Matrix matrix = new Matrix();
                        matrix.postScale(aspectRatio * rect.height() / rect.width(), 1f, rect.centerX(), rect.centerY());
                        matrix.mapRect(rect);

                        // The cut-out path sets the flipped flag and keeps the layer's angle.
                        // fitBitmapToLayer clears the flag instead.
                        selectedStickerImage.setFlipped(true);
                        selectedStickerImage.reload(getResources(), rect, true);
                        stickerViewEditLayer.invalidate();
                        refreshSelectedLayer();
                    }
                }
                break;
        }
    }

    /**
     * A new client is built each time the paywall is about to open, with this activity receiving
     * purchase updates. Both connection callbacks are empty; the purchase flow is started later
     * from the PURCHASE result.
     */
    private void setupBilling() {
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only a successful update is handed to PurchaseHelper, together with this activity.
        if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            PurchaseHelper.processPurchases(billingClient, purchases, this);
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // A successful acknowledgement sets the purchased flag in PurchaseHelper, the flag the
        // ADD_IMAGE branch checks before opening the cut-out screen.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            PurchaseHelper.setPurchased(this, true);
        }
    }

    /**
     * Cover-fits the image to the layer: scale to the layer width, and if that leaves it shorter
     * than the layer, scale to the layer height instead; then centre it. Example: a 200x100 layer
     * spanning 0..200 with a 400x100 image gives height 50 at width 200, so it becomes 400x100
     * spanning -100..300.
     */
    private void fitBitmapToLayer(Bitmap bitmap) {
        RectF rect = new RectF(
                selectedStickerImage.getMinX(),
                selectedStickerImage.getMinY(),
                selectedStickerImage.getMaxX(),
                selectedStickerImage.getMaxY());

        float scaledW = rect.width();
        float scaledH = (float) bitmap.getHeight() / bitmap.getWidth() * scaledW;
        if (scaledH < rect.height()) {
            scaledH = rect.height();
            scaledW = scaledH * ((float) bitmap.getWidth() / bitmap.getHeight());
        }

        // fitRect starts at the origin, so offsetting by the centre difference puts its centre on
        // the layer's centre.
        RectF fitRect = new RectF(0, 0, scaledW, scaledH);
        fitRect.offsetTo(
                rect.centerX() - fitRect.centerX(),
                rect.centerY() - fitRect.centerY());
        selectedStickerImage.setFlipped(false);
        selectedStickerImage.setBitmap(bitmap);
        selectedStickerImage.load(getResources(), fitRect);
    }

    private void initSeekBars() {
        View opacitySheetLayout = findViewById(R.id.opacitySheetLayout);
        opacitySheet = BottomSheetBehavior.from(opacitySheetLayout);
        opacitySeekBar = findViewById(R.id.seekbar_adjust_opacity);
        // Slider moves preview the opacity live. opacity starts as the layer's own, and only
        // onOpacityApply stores a new one in it.
        opacity = selectedStickerImage.getOpacity();
        opacitySeekBar.setProgress(opacity);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                selectedStickerImage.setOpacity(progress);
                stickerViewEditLayer.invalidate();
                refreshSelectedLayer();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        View sheetLayout = findViewById(R.id.adjustSheetLayout);
        adjustSheet = BottomSheetBehavior.from(sheetLayout);

        View effectLayout = findViewById(R.id.effectSheetLayout);
        effectSheet = BottomSheetBehavior.from(effectLayout);
        RecyclerView effectListView = findViewById(R.id.recycler_view_effect);
        effectListView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        effectListView.setLayoutManager(layoutManager);
        // The thumbnail comes from the base bitmap at creation; action_effects later hands the
        // adapter the current base for fresh thumbnails.
        effectAdapter = new EffectAdapter(this, createThumbnail(bitmap), buildEffectItems());
        effectListView.setAdapter(effectAdapter);
        effectAdapter.setListener(this);

        brightnessSeekBar = findViewById(R.id.seekbar_adjust_brightness);
        brightnessSeekBar.setMax((brightnessDefault - brightnessMin) / brightnessStep);
        brightnessSeekBar.setProgress(brightnessDefault);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Live preview of this slider combined with the applied contrast and saturation,
                // rendered from the base bitmap by the edit layer. Example: progress 130 gives
                // brightness 30.
                int liveBrightness = brightnessMin + (progress * brightnessStep);
                AdjustmentFilters.AdjustParams adjustParams = new AdjustmentFilters.AdjustParams();
                adjustParams.setBrightness(liveBrightness);
                adjustParams.setContrast(contrast);
                adjustParams.setSaturation(saturation);
                stickerViewEditLayer.applyColorFilter(bitmap, adjustParams.build());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        contrastSeekBar = findViewById(R.id.seekbar_adjust_contrast);
        contrastSeekBar.setMax((contrastMax - contrastMin) / contrastStep);
        // (0 - -1) / 1 = 1, the position that maps to contrast 0.
        contrastSeekBar.setProgress((contrast - contrastMin) / contrastStep);
        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 51 gives contrast -1 + 51 = 50.
                int liveContrast = contrastMin + (progress * contrastStep);
                AdjustmentFilters.AdjustParams adjustParams = new AdjustmentFilters.AdjustParams();
                adjustParams.setBrightness(brightness);
                adjustParams.setContrast(liveContrast);
                adjustParams.setSaturation(saturation);
                stickerViewEditLayer.applyColorFilter(bitmap, adjustParams.build());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        saturationSeekBar = findViewById(R.id.seekbar_adjust_saturation);
        saturationSeekBar.setMax((saturationMax - saturationMin) / saturationStep);
        // Progress 100 is the neutral position, as -100 + 100 = 0.
        saturationSeekBar.setProgress(saturationMax);
        saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 40 gives saturation -60.
                int liveSaturation = saturationMin + (progress * saturationStep);
                AdjustmentFilters.AdjustParams adjustParams = new AdjustmentFilters.AdjustParams();
                adjustParams.setBrightness(brightness);
                adjustParams.setContrast(contrast);
                adjustParams.setSaturation(liveSaturation);
                stickerViewEditLayer.applyColorFilter(bitmap, adjustParams.build());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Sets the frame size on the view container, binds the layer panel to the shared layer list,
     * and leaves the panel hidden until the small preview is tapped.
     */
    private void resizeContainer(int width, int height) {
        RelativeLayout viewContainer = findViewById(R.id.viewcontainer);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewContainer.getLayoutParams();

        params.width = width;
        params.height = height;

        viewContainer.setLayoutParams(params);
        selectedLayerView = findViewById(R.id.preview);
        selectedLayerView.setLayerList(layers);
        selectedLayerView.invalidate();
        ImageView btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                container.setVisibility(View.GONE);
            }
        });
        container.setVisibility(View.GONE);
    }

    private void loadLayerList() {
        // Takes a fresh copy of the template's items; later swaps touch only this list.
        layers.clear();
        layers.addAll(TemplateManager.getInstance().getItems());
    }

    private void setupPreview() {
        int[] viewLocation = new int[2];
        RelativeLayout previewContainer = findViewById(R.id.container);
        // Waits for the first layout so the container's screen position and size are known; the
        // listener removes itself, so this runs once.
        previewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                previewContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                previewContainer.getLocationOnScreen(viewLocation);
                Rect screenRect = new Rect(viewLocation[0], viewLocation[1],
                        viewLocation[0] + previewContainer.getWidth(),
                        viewLocation[1] + previewContainer.getHeight());
                smallPreviewView = findViewById(R.id.movingImageView);
                stickerViewEditLayer.setViewUpdatedListener(EditActivity.this);
                smallPreviewView.setLayerList(layers);

                smallPreviewView.invalidate();
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) smallPreviewView.getLayoutParams();
                rlp.leftMargin = 32;
                // Places the preview 32 px from the left and 32 px above the container's bottom.
                // Example: container height 1000 and preview height 200 give a top margin of 768.
                rlp.topMargin = (int) (screenRect.height() - (32 + getResources().getDimension(R.dimen.movingImageViewHeight)));
                smallPreviewView.setLayoutParams(rlp);
                // a single tap opens the layer panel, a one-finger drag moves the preview inside the container
                smallPreviewView.setOnTouchListener(new View.OnTouchListener() {
                    float dX;
                    float dY;

                    // SingleTapListener reports every single tap-up, so a tap opens the layer
                    // panel instead of starting a drag.
                    GestureDetector gestureDetector = new GestureDetector(EditActivity.this, new SingleTapListener(EditActivity.this));

                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if (gestureDetector.onTouchEvent(event)) {
                            showLayerPanel();
                            return true;
                        } else {
                            int rawX = (int) event.getRawX();
                            int rawY = (int) event.getRawY();
                            int pointerCount = 0;
                            // Only one-finger events whose screen point lies inside the container
                            // can move the preview; any other event is consumed and ignored.
                            if (event.getPointerCount() == 1 && screenRect.contains(rawX, rawY)) {
                                pointerCount = 1;
                            }
                            if (pointerCount == 0) {
                                return true;
                            }

                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    // Stores the offset between the finger and the view's corner,
                                    // so MOVE keeps that offset instead of snapping the corner to
                                    // the finger. Example: a view at x 32 touched at raw x 80
                                    // gives dX -48; moving the finger to 180 sets the left margin
                                    // to 132.
                                    dX = view.getX() - rawX;
                                    dY = view.getY() - rawY;
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                                    layoutParams.leftMargin = (int) (rawX + dX);
                                    layoutParams.topMargin = (int) (rawY + dY);
                                    view.setLayoutParams(layoutParams);
                                    break;
                                // Up, cancel and other actions are not consumed.
                                default:
                                    return false;
                            }
                            return true;
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns a new mirrored bitmap and leaves the source as it is; createBitmap shifts the result
     * of the negative x scale back to the origin.
     */
    private Bitmap flipBitmapHorizontal(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Asks for confirmation before opening the gallery for an image to cut out; the chosen path
     * comes back under ADD_IMAGE.
     */
    private void showAddImageDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        dialog.setIconAttribute(android.R.attr.alertDialogIcon);
        dialog.setTitle(R.string.label_Confirmation);
        dialog.setMessage(R.string.msg_add_image);
        dialog.setPositiveButton(getString(R.string.label_add_new_image), (dialogInterface, i) -> {
            Intent newIntent = new Intent(EditActivity.this, GalleryTabActivity.class);
            newIntent.putExtra("isCutSelected", true);
            newIntent.putExtra("isAiCutSelected", true);
            newIntent.putExtra("title", getString(R.string.add_image));
            newIntent.putExtra("EXTRA_AD_COUNT", AlarmPrefs.getAdCount(EditActivity.this));
            if (PurchaseHelper.isPurchased(EditActivity.this)) {
                newIntent.putExtra("IS_PRO", true);
            } else {
                newIntent.putExtra("IS_PRO", false);
            }
            startActivityForResult(newIntent, ADD_IMAGE);
        });

        dialog.setNegativeButton(getString(R.string.label_cancel_caps), (dialogInterface, which) -> {
            dialogInterface.dismiss();
        });
        dialog.show();
    }

    private void showLayerPanel() {
        // Rebinds the list before showing, so the panel draws the current working copy.
        this.selectedLayerView.setLayerList(this.layers);
        this.container.setVisibility(View.VISIBLE);
        this.selectedLayerView.invalidate();
    }

    @Override
    public void onViewUpdated() {
        refreshSelectedLayer();
    }

    private void refreshSelectedLayer() {
        // Looks up the original layer's index in the template and puts the working copy at that
        // index in the local list only, then redraws the small preview.
        StickerImage originalLayer = (StickerImage) TemplateManager.getInstance().getSelectedObject();
        int selectedIdx = TemplateManager.getInstance().getItems().indexOf(originalLayer);
        layers.set(selectedIdx, this.selectedStickerImage);
        smallPreviewView.invalidate();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the layer panel, and only a press with the panel closed leaves;
        // leaving this way writes nothing back to the template.
        if (this.container.getVisibility() == View.VISIBLE) {
            this.container.setVisibility(View.GONE);
        } else {
            if (AdManager.isInterstitialReady(getApplication()))
                AdManager.showInterstitial();
            super.onBackPressed();
        }
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    public void onClickDone(View view) {
        // Commits the edit: the working copy replaces the original in the template at the same
        // index and becomes the selection. The modified and finished flags are then set before
        // RESULT_OK is returned.
        StickerImage originalLayer = (StickerImage) TemplateManager.getInstance().getSelectedObject();
        int selectedIdx = TemplateManager.getInstance().getItems().indexOf(originalLayer);
        // A copy placed at index 0 is flagged as background.
        if (selectedIdx == 0) {
            this.selectedStickerImage.setBackground(true);
        }
        TemplateManager.getInstance().getItems().set(selectedIdx, this.selectedStickerImage);
        TemplateManager.getInstance().setSelectedObject(this.selectedStickerImage);
        TemplateManager.getInstance().setModified(true);
        TemplateManager.getInstance().setFinished(true);
        setResult(RESULT_OK);
        finish();
    }

    public void onClickHideLayout(View view) {
        container.setVisibility(View.GONE);
    }

    /**
     * One entry per registry effect, in registry order, so an adapter position matches the
     * registry index.
     */
    private ArrayList<EffectEntry> buildEffectItems() {
        ArrayList<EffectEntry> list = new ArrayList<>();
        for (int index = 0; index < EffectRegistry.effects.length; ++index) {
            EffectEntry item = new EffectEntry();
            item.effect = EffectRegistry.effects[index];
            list.add(item);
        }
        return list;
    }

    private Bitmap createThumbnail(Bitmap src) {
        // The thumbnail is 150 px wide, and its height keeps the aspect ratio. Example: 300x600
        // gives 150x300.
        int size = 150;
        int width = size;
        int height = (int) ((float) src.getHeight() / src.getWidth() * size);
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    @Override
    public void onEffectSelected(int position, FilterEffect kind){
        effectAdapter.setHighlight(position);
        this.effectKind = kind;
        new AsyncTask<Object, Object, Bitmap>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(EditActivity.this);
                progressDialog.setMessage(getString(R.string.label_please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected Bitmap doInBackground(Object[] params) {
                if (bitmap != null && !bitmap.isRecycled())
                    return EffectProcessor.applyEffect(bitmap, effectKind);
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                progressDialog.dismiss();
                if (bitmap != null) {
                    selectedStickerImage.setBitmap(bitmap);
                    stickerViewEditLayer.invalidate();
                    refreshSelectedLayer();
                }
            }
        }.execute();
    }

    public void onEffectCancel(View view) {
        // Goes back to the last applied effect by re-rendering it from the base bitmap.
        effectSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        effectKind = oldEffectKind;
        applyEffectInBackground();
    }

    public void onEffectApply(View view) {
        // Records the current effect as the applied one; the re-render keeps the layer and the
        // adapter's selection in line with it.
        if (bitmap != null && !bitmap.isRecycled()) {
            oldEffectKind = effectKind;
            applyEffectInBackground();

        }
        effectSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    public void onOpacityCancel(View view) {
        // Puts the slider and the layer back to the last applied opacity; setProgress may also
        // fire the slider listener, which sets the same value.
        opacitySheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        opacitySeekBar.setProgress(opacity);
        selectedStickerImage.setOpacity(opacity);
        stickerViewEditLayer.invalidate();
        refreshSelectedLayer();
    }

    public void onOpacityApply(View view) {
        // The slider value becomes the one later cancels go back to.
        opacity = opacitySeekBar.getProgress();
        selectedStickerImage.setOpacity(opacity);
        stickerViewEditLayer.invalidate();
        refreshSelectedLayer();
        opacitySheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    public void onAdjustApply(View view) {
        // Slider positions map as min + progress * step. Example: positions 150, 51 and 100 give
        // brightness 50, contrast 50 and saturation 0.
        brightness = brightnessMin + brightnessSeekBar.getProgress() * brightnessStep;
        contrast = contrastMin + contrastSeekBar.getProgress() * contrastStep;
        saturation = saturationMin + saturationSeekBar.getProgress() * saturationStep;
        AdjustmentFilters.AdjustParams adjustParams = new AdjustmentFilters.AdjustParams();
        adjustParams.setBrightness(brightness);
        adjustParams.setContrast(contrast);
        adjustParams.setSaturation(saturation);
        stickerViewEditLayer.applyColorFilter(bitmap, adjustParams.build());
        adjustSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        // The layer's current bitmap becomes the base for later effects and adjustments. The
        // values are in it now, so the applied values and the sliders start again from neutral.
        bitmap = selectedStickerImage.getBitmap();
        brightness = contrast = saturation = 0;
        // Neutral positions: 100 for brightness, 1 for contrast and 100 for saturation.
        brightnessSeekBar.setProgress((brightness - brightnessMin) / brightnessStep);
        contrastSeekBar.setProgress((contrast - contrastMin) / contrastStep);
        saturationSeekBar.setProgress((saturation - saturationMin) / saturationStep);
        refreshSelectedLayer();
    }

    public void onAdjustCancel(View view) {
        // onAdjustApply always leaves the applied values at 0, so this renders neutral values,
        // returns the sliders to 100, 1 and 100, and shows the base bitmap.
        adjustSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        AdjustmentFilters.AdjustParams adjustParams = new AdjustmentFilters.AdjustParams();
        adjustParams.setBrightness(brightness);
        adjustParams.setContrast(contrast);
        adjustParams.setSaturation(saturation);
        stickerViewEditLayer.applyColorFilter(bitmap, adjustParams.build());

        brightnessSeekBar.setProgress((brightness - brightnessMin) / brightnessStep);
        contrastSeekBar.setProgress((contrast - contrastMin) / contrastStep);
        saturationSeekBar.setProgress((saturation - saturationMin) / saturationStep);

        // Set after the setProgress calls, which can fire the slider previews, so the layer ends
        // on the unfiltered base.
        selectedStickerImage.setBitmap(bitmap);
        refreshSelectedLayer();
    }

    /**
     * Re-renders effectKind from the base bitmap and shows it on the layer, also moving the
     * adapter's selection to that effect; used after a flip, an apply and a cancel.
     */
    private void applyEffectInBackground() {
        new AsyncTask<Object, Object, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Object[] params) {
                return EffectProcessor.applyEffect(bitmap, effectKind);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                effectAdapter.selectEffect(effectKind);
                selectedStickerImage.setBitmap(bitmap);
                stickerViewEditLayer.invalidate();
                refreshSelectedLayer();
            }
        }.execute();
    }
}
