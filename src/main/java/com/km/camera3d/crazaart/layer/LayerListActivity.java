/*
 * Lets the user view and rearrange the layers of a collage held by the shared TemplateManager. It
 * lists the editor's items in reverse order, moves swap photos into a second list, and writes each
 * reorder, delete, duplicate or added image back to the editor list through syncLayersToEditor.
 * Images come from gallery pickers, a cut-photo screen and an AI cut screen, each started with its
 * own request code. onActivityResult routes each result to adding a layer, replacing the
 * background bitmap or replacing the selected image. onResume rebuilds the local lists from the
 * editor, so changes other screens make to the shared items show up here.
 */
package com.km.camera3d.crazaart.layer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.manager.AdManager;
import com.km.aicut.AICutScreen;
import com.km.aicut.utils.AiCutUtils;
import com.km.aicut.utils.BitmapLoader;
import com.km.camera3d.R;
import com.km.camera3d.advanceedit.CutPhotoListViewerScreen;
import com.km.camera3d.common.AppInfo;
import com.km.camera3d.crazaart.EditActivity;
import com.km.camera3d.crazaart.addText.EditTextScreen;
import com.km.camera3d.crazaart.addText.sticker.AddTextItem;
import com.km.camera3d.crazaart.addimage.EditCollageAddImageScreen;
import com.km.camera3d.crazaart.collageedit.core.StickerImage;
import com.km.camera3d.crazaart.drawing.DrawingActivity;
import com.km.camera3d.crazaart.drawing.DrawingItem;
import com.km.camera3d.crazaart.layer.callback.CountListener;
import com.km.camera3d.crazaart.layer.callback.FlagListener;
import com.km.camera3d.crazaart.layer.callback.IndexListener;
import com.km.camera3d.crazaart.layer.callback.ObjectListener;
import com.km.camera3d.crazaart.layer.callback.PositionListener;
import com.km.camera3d.crazaart.layer.callback.SizeListener;
import com.km.camera3d.crazaart.layer.callback.ValueListener;
import com.km.camera3d.crazaart.stickers.EditStickerScreen;
import com.km.camera3d.crazaart.ui.SelectedLayerView;
import com.km.camera3d.crazaart.utils.PackageUtils;
import com.km.camera3d.crazaart.manager.TemplateManager;
import com.km.camera3d.utils.BitmapUtils;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the callback target for both adapters: it passes itself to each adapter as the context
 * and as every listener they take.
 */
public class LayerListActivity extends AppCompatActivity implements FlagListener, PositionListener, IndexListener, SizeListener, CountListener, ValueListener, ObjectListener {
    private static final String TAG = LayerListActivity.class.getSimpleName();
    /**
     * Display order of the layers: the editor's items reversed, with swap photos removed, so index
     * 0 matches the editor's last item. The layer adapter holds this same list, so it is only
     * changed in place and never reassigned.
     */
    private List layers = new ArrayList();
    private SelectedLayerView previewView;
    /**
     * Paths from the sticker picker's last result, handed on to EditStickerScreen.
     */
    ArrayList<String> stickerPaths;
    private Point screenSize;
    /**
     * Starts from the hasbackground extra and becomes true once addImageLayer adds a background.
     * It decides whether a picked background replaces the last display layer's bitmap or adds a
     * new layer.
     */
    private boolean hasBackground;
    private RecyclerView layerList;
    private RelativeLayout rootLayout;
    private LayerAdapter layerAdapter;
    private RecyclerView swapPhotoList;
    private SwapAdapter swapAdapter;
    /**
     * Snapshot of the editor's items, taken once in onCreate, in editor order and including swap
     * photos. The preview shows it until showPreviewLayer switches to the live list.
     */
    private List originalLayers = new ArrayList();
    /**
     * Swap photos in editor order, rebuilt by removeFixedLayers. They are kept out of layers and
     * shown by the swap adapter, and syncLayersToEditor puts them back at their old editor
     * indices.
     */
    private List fixedLayers = new ArrayList();
    private ImageButton backButton;
    private TextView applyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layer_list);
        // Views and hasBackground must be set first: setupPreview hides rootLayout, and the
        // adapters are built with hasBackground.
        initViews();
        reloadLayers();
        // The snapshot is read from the editor's items, not from layers, so the reversing and
        // filtering done just before do not affect it.
        loadOriginalLayers();
        // The preview container is sized to the frame rect, truncated to whole pixels. previewView
        // is only assigned inside this branch.
        if (TemplateManager.getInstance().getFrameRect() != null) {
            setupPreview((int) TemplateManager.getInstance().getFrameRect().width(), (int) TemplateManager.getInstance().getFrameRect().height());
        }

        // Both adapters share the lists by reference, so the in-place changes elsewhere only need
        // notifyDataSetChanged.
        layerAdapter = new LayerAdapter(this, layers, this, this, this, this, this, this, hasBackground);
        layerList.setAdapter(layerAdapter);
        swapAdapter = new SwapAdapter(this, fixedLayers,this , this, this, hasBackground);
        swapPhotoList.setAdapter(swapAdapter);

        // With more than one layer, the top display layer (the editor's last item) starts
        // selected. A single layer leaves the selection as it was.
        if (layers != null && layers.size() > 1) {
            TemplateManager.getInstance().setSelectedObject(layers.get(0));
        }

        // An interstitial is shown on entry only if one is already loaded.
        if (AdManager.isInterstitialReady(getApplication())) AdManager.showInterstitial();
    }

    /**
     * Adds a picked image as the background. The bitmap is loaded with the screen size as its
     * target and centered on the frame rect at its own pixel size. It is appended at the end of
     * layers, which becomes the editor's index 0 once syncLayersToEditor reverses the list.
     */
    private void addImageLayer(Uri uri) {
        hasBackground = true;
        layerAdapter.setHasBackground(true);
        Bitmap bitmap = BitmapLoader.loadBitmap(getApplicationContext(), uri, screenSize.x, screenSize.y);
        RectF dst = TemplateManager.getInstance().getFrameRect();
        RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        StickerImage sticker = new StickerImage(bitmap, getResources());
        sticker.setBackground(true);
        sticker.setFitToCanvas(true);
        // Centers src on the frame rect: a 400x300 bitmap on frame (0, 0, 1000, 800) has center
        // (200, 150), so it is moved to (300, 250, 700, 550).
        src.offsetTo(dst.centerX() - src.centerX(), dst.centerY() - src.centerY());
        sticker.load(getResources(), src);
        // The last display position is the bottom of the stack.
        layers.add(layers.size(), sticker);
        TemplateManager.getInstance().setModified(true);
        TemplateManager.getInstance().setNeedsRedraw(true);
        layerAdapter.notifyDataSetChanged();
        syncLayersToEditor();
    }

    private void loadOriginalLayers() {
        originalLayers.addAll(TemplateManager.getInstance().getItems());
    }

    /**
     * Rebuilds layers from the editor's items in reverse, then strips swap photos.
     * removeFixedLayers also refills fixedLayers, so both lists are renewed together on each call.
     */
    private void reloadLayers() {
        layers.clear();
        layers.addAll(TemplateManager.getInstance().getItems());
        Collections.reverse(layers);
        removeFixedLayers();
    }

    /**
     * Opens EditActivity for an image layer with request 143 and ignores other object types. Used
     * by the swap dialog's edit option.
     */
    private void editSelectedImage(Object obj) {
        if (obj instanceof StickerImage) {
            StickerImage image = (StickerImage) obj;
            Log.e(TAG, "selectedImageObject.getImageUrl(): " + image.getImagePath());
            Intent intent = new Intent(LayerListActivity.this, EditActivity.class);
            intent.putExtra("imageUrl", image.getImagePath());
            intent.putExtra("isbackground", image.isBackground());
            startActivityForResult(intent, 143);
        }
    }

    /**
     * Full display size in pixels, used as the decode target for picked and cut images.
     */
    private Point getScreenSize() {
        Point size = new Point();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        size.x = dm.widthPixels;
        size.y = dm.heightPixels;
        return size;
    }

    /**
     * With a background already present and at least one layer, the picked image replaces the
     * bitmap of the last display layer; otherwise it is added as a new background layer. With
     * hasBackground false, addImageLayer runs even if layers exist.
     */
    private void handlePickedImage(Uri uri) {
        if (hasBackground && layers.size() > 0) {
            fitPickedImageToLast(uri);
        } else {
            addImageLayer(uri);
        }
    }

    /**
     * With no layers only the back button shows; otherwise only the apply text shows.
     */
    private void updateEmptyState() {
        if (layers.size() <= 0) {
            applyText.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
        } else {
            applyText.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the preview container to width by height and points the preview at the startup
     * snapshot. The overlay starts hidden, and the OK button hides it again after showPreviewLayer
     * shows it.
     */
    private void setupPreview(int width, int height) {
        RelativeLayout container = findViewById(R.id.viewcontainer);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.width = width;
        params.height = height;
        container.setLayoutParams(params);
        previewView = findViewById(R.id.preview);
        previewView.setLayerList(originalLayers);
        previewView.invalidate();
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rootLayout.setVisibility(View.GONE);
            }
        });
        rootLayout.setVisibility(View.GONE);
    }

    private void initViews() {
        screenSize = getScreenSize();
        layerList = findViewById(R.id.list);
        swapPhotoList = findViewById(R.id.list_swap_photo);

        // setHasFixedSize tells each RecyclerView that item changes do not alter its own size.
        layerList.setHasFixedSize(true);
        swapPhotoList.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        layerList.setLayoutManager(llm);
        LinearLayoutManager llm_swap = new LinearLayoutManager(this);
        swapPhotoList.setLayoutManager(llm_swap);
        backButton = findViewById(R.id.image_button_back);
        applyText = findViewById(R.id.text_view_apply);
        // The hasbackground extra defaults to false when absent.
        hasBackground = getIntent().getBooleanExtra("hasbackground", false);
        rootLayout = findViewById(R.id.rootlayout);
    }

    /**
     * Handles only the edit button, opening the editor that matches the selected object's type.
     * Images go to EditActivity with request 143, so its result reselects and refreshes. Drawings
     * and text open their screens in mode true without a result. Any other selection does nothing.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.txtEdit) {
            Object obj = TemplateManager.getInstance().getSelectedObject();
            if (obj instanceof StickerImage) {
                StickerImage image = (StickerImage) obj;
                Log.e(TAG, "selectedImageObject.getImageUrl(): " + image.getImagePath());
                Intent intent = new Intent(LayerListActivity.this, EditActivity.class);
                intent.putExtra("imageUrl", image.getImagePath());
                intent.putExtra("isbackground", image.isBackground());
                startActivityForResult(intent, 143);
            } else if (obj instanceof DrawingItem) {
                Intent drawingIntent = new Intent(this, DrawingActivity.class);
                drawingIntent.putExtra("mode", true);
                startActivity(drawingIntent);
            } else if (obj instanceof AddTextItem) {
                Intent textIntent = new Intent(this, EditTextScreen.class);
                textIntent.putExtra("mode", true);
                startActivity(textIntent);
            }
        }
    }

    public void onClickBack(View view) {
        // Result code 1000 with the launching intent tells the caller that no layers remain;
        // otherwise this method sets no result before finishing.
        if (layers.size() <= 0) setResult(1000, getIntent());
        finish();
    }

    public void onClickHideLayout(View v) {
        rootLayout.setVisibility(View.GONE);
    }

    public void onClickPreview(View v) {
        showPreviewLayer();
    }

    public void onClickImage(View v) {
        showAddImageDialog();
    }

    /**
     * The positive button picks a background (request 221), the negative button picks a sticker
     * (request 131), and the neutral button only dismisses.
     */
    private void showAddImageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setTitle(R.string.label_Confirmation);
        builder.setMessage(R.string.msg_dialog_add_image);
        builder.setPositiveButton(getString(R.string.label_add_image_as_background), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openBackgroundPicker();
            }
        });
        builder.setNegativeButton(getString(R.string.label_add_image_as_sticker), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openStickerPicker();
            }
        });
        builder.setNeutralButton(getString(R.string.label_cancel_caps), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void openBackgroundPicker() {
        if (PackageUtils.isPackageInstalled(getApplicationContext(), "com.google.android.apps.photos") && !AiCutUtils.isPickerRestricted(this)) {
            Intent backgroundIntent = new Intent(Intent.ACTION_GET_CONTENT);
            backgroundIntent.setPackage("com.google.android.apps.photos");
            backgroundIntent.setType("image/*");

            if (backgroundIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(backgroundIntent, 221);
            }
        } else {
            Intent backgroundIntent = new Intent(Intent.ACTION_GET_CONTENT);
            backgroundIntent.setType("image/*");

            if (backgroundIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(backgroundIntent, 221);
            }
        }
    }

    /**
     * Uses the same picker choice as openBackgroundPicker but with request 326. That result goes
     * through AICutScreen and then replaces the selected image.
     */
    private void openSwapPicker() {
        if (PackageUtils.isPackageInstalled(getApplicationContext(), "com.google.android.apps.photos") && !AiCutUtils.isPickerRestricted(this)) {
            Intent swapIntent = new Intent(Intent.ACTION_GET_CONTENT);
            swapIntent.setPackage("com.google.android.apps.photos");
            swapIntent.setType("image/*");

            if (swapIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(swapIntent, 326);
            }
        } else {
            Intent swapIntent = new Intent(Intent.ACTION_GET_CONTENT);
            swapIntent.setType("image/*");

            if (swapIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(swapIntent, 326);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    if (data != null) {
                        // The returned file path becomes a file Uri for AICutScreen, whose result
                        // returns as request 121. The licence extra is forwarded only when
                        // present.
                        Intent cutIntent = new Intent(this, AICutScreen.class);
                        cutIntent.putExtra("result_return", true);
                        cutIntent.putExtra("paid_user", false);
                        cutIntent.putExtra("total_count", 1000);
                        cutIntent.setData(Uri.fromFile(new File(data.getStringExtra("path"))));
                        cutIntent.putExtra("launchFromCrazart", true);
                        cutIntent.putExtra("iscut", true);
                        if (data.getStringExtra("licence") != null) {
                            cutIntent.putExtra("licence", data.getStringExtra("licence"));
                        }
                        startActivityForResult(cutIntent, 121);
                        break;
                    }
                    break;
                case 121:
                    // CutPhotoListViewerScreen answers imgPath, AICutScreen (from request 100) path.
                    String imagePath = data.getStringExtra("imgPath");
                    if (imagePath == null) {
                        imagePath = data.getStringExtra("path");
                    }

                    // TemplateManager holds the decoded bitmap only briefly: a mutable ARGB_8888
                    // copy goes into the sticker, and the shared bitmap is cleared right after.
                    TemplateManager.getInstance().setBitmap(
                            BitmapUtils.decodeSampledBitmap(this, screenSize.x, screenSize.y, true, null, imagePath));

                    RectF dstRect = TemplateManager.getInstance().getFrameRect();
                    RectF srcRect = new RectF(0, 0, TemplateManager.getInstance().getBitmap().getWidth(),
                            TemplateManager.getInstance().getBitmap().getHeight());
                    StickerImage stickerImage = new StickerImage(
                            TemplateManager.getInstance().getBitmap().copy(Bitmap.Config.ARGB_8888, true), getResources());
                    TemplateManager.getInstance().clearBitmap();
                    // Centers the bitmap's own-size rect on the frame rect, as in addImageLayer.
                    srcRect.offsetTo(dstRect.centerX() - srcRect.centerX(), dstRect.centerY() - srcRect.centerY());
                    stickerImage.load(getResources(), srcRect);
                    // Index 0 of layers is the top of the display list and the editor's last item
                    // after the sync. addImageLayer's background goes to the other end.
                    layers.add(0, stickerImage);
                    TemplateManager.getInstance().setModified(true);
                    TemplateManager.getInstance().setNeedsRedraw(true);
                    layerAdapter.notifyDataSetChanged();
                    syncLayersToEditor();
                    break;
                case 131:
                    Uri stickerUri = data.getData();
                    if (stickerUri != null) {
                        // EditCollageAddImageScreen is started without a result, so any layer it
                        // adds appears through onResume's reload.
                        Intent intent = new Intent(this, EditCollageAddImageScreen.class);
                        intent.setData(stickerUri);
                        startActivity(intent);
                        break;
                    }
                    break;
                case 143:
                    TemplateManager.getInstance().setModified(true);
                    TemplateManager.getInstance().setNeedsRedraw(true);
                    // After EditActivity, the editor's first item, the bottom layer, becomes the
                    // selection.
                    TemplateManager.getInstance().setSelectedObject(TemplateManager.getInstance().getItems().get(0));
                    layerAdapter.notifyDataSetChanged();
                    break;
                case 221:
                    Uri uri = data.getData();
                    if (uri != null) {
                        handlePickedImage(uri);
                        break;
                    }
                    break;
                case 326:
                    if (resultCode == RESULT_OK && data != null) {
                        // The picked content Uri goes to AICutScreen, and its answer returns as
                        // 583.
                        cutImageFromIntent(data);
                    }
                    break;
                case 583:
                    if (resultCode == RESULT_OK) {
                        // AICutScreen returns the cut image's file path under path.
                        replaceImageWithPath(data.getStringExtra("path"));
                    }
                    break;
                case 838:
                    if (resultCode == RESULT_OK) {
                        // CutPhotoListViewerScreen returns the chosen image's path under imgPath.
                        replaceImageWithPath(data.getStringExtra("imgPath"));
                    }
                    break;
                case 1002:
                    Log.e("Inside", "Request Sticker");
                    // A result without a StickerpathList extra is ignored. openText uses this
                    // request code too.
                    stickerPaths = data.getStringArrayListExtra("StickerpathList");
                    if (stickerPaths != null) {
                        TemplateManager.getInstance().setModified(true);
                        TemplateManager.getInstance().setNeedsRedraw(true);
                        layerAdapter.notifyDataSetChanged();
                        Intent intentedit = new Intent(this, EditStickerScreen.class);
                        intentedit.putExtra("stickerPath", stickerPaths);
                        startActivity(intentedit);
                        break;
                    }
            }
        }
    }

    // Swap photos are shown in their own list, so they are taken out of the layer list.
    private void removeFixedLayers() {
        fixedLayers.clear();
        // Walks the editor's items rather than layers, so fixedLayers comes out in editor order.
        // layers.remove(Object) drops the matching entry.
        for (Object obj : TemplateManager.getInstance().getItems()) {
            if (obj instanceof StickerImage) {
                StickerImage image = (StickerImage) obj;
                if (image.isSwapPhoto()) {
                    fixedLayers.add(obj);
                    layers.remove(obj);
                }
            }
        }
    }

    /**
     * Forwards the picked content Uri to AICutScreen with the same extras as request 100, but its
     * result returns as 583.
     */
    private void cutImageFromIntent(Intent data) {
        Uri contentUri = data.getData();
        Intent intent1 = new Intent(this, AICutScreen.class);
        intent1.putExtra("result_return", true);
        intent1.putExtra("paid_user", false);
        intent1.putExtra("total_count", 1000);

        intent1.setData(contentUri);

        intent1.putExtra("launchFromCrazart", true);
        intent1.putExtra("iscut", true);
        if (data.getStringExtra("licence") != null) {
            intent1.putExtra("licence", data.getStringExtra("licence"));
        }
        startActivityForResult(intent1, 583);
    }

    /**
     * Opens the same screen as openCutPhoto but with request 838, so the chosen cut photo replaces
     * the selected image instead of adding a layer.
     */
    private void openCutPhotoRefine() {
        Intent intent = new Intent();
        intent.setClass(LayerListActivity.this, CutPhotoListViewerScreen.class);
        intent.putExtra("title", getString(R.string.title_cut_photo_refine));
        intent.putExtra("isFromCrazart", true);
        startActivityForResult(intent, 838);
    }

    /**
     * Builds a copy of the selected sticker that holds the new bitmap, with its bounds reshaped to
     * the bitmap's aspect ratio. The copy takes the selected sticker's slot in the editor's items
     * and becomes the selection. A null bitmap or a non-image selection changes nothing. layers is
     * not touched here; onResume rebuilds it.
     */
    private void replaceImageWithPath(String imagePath) {
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(this, screenSize.x, screenSize.y, true, null, imagePath);
        if (bitmap != null && TemplateManager.getInstance().getSelectedObject() instanceof StickerImage) {
            StickerImage sticker = new StickerImage((StickerImage) TemplateManager.getInstance().getSelectedObject());
            sticker.setFitToCanvas(((StickerImage) TemplateManager.getInstance().getSelectedObject()).isFitToCanvas());
            sticker.setBitmap(bitmap);
            RectF srcRect = new RectF(sticker.getMinX(), sticker.getMinY(), sticker.getMaxX(), sticker.getMaxY());
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            float aspect = width / height;
            Matrix matrix = new Matrix();
            // Scales only x, about the bounds' center, by the new aspect ratio divided by the old
            // one.
            matrix.postScale(aspect * srcRect.height() / srcRect.width(), 1.0f, srcRect.centerX(), srcRect.centerY());
            // This gives the current bounds the new aspect ratio, keeping their height and
            // center. Bounds (50, 0, 150, 100) with an 800x400 bitmap (aspect 2) become
            // (0, 0, 200, 100).
            matrix.mapRect(srcRect);
            sticker.setKeepAspectRatio(true);
            sticker.reload(getResources(), srcRect, true);
            StickerImage selected = (StickerImage) TemplateManager.getInstance().getSelectedObject();
            // Editor index 0 is the bottom layer, so a replacement there is marked as background.
            int indexOf = TemplateManager.getInstance().getItems().indexOf(selected);
            if (indexOf == 0) {
                sticker.setBackground(true);
            }
            // Records the new image as a file Uri string in AppInfo.value.
            AppInfo.value = "file://" + imagePath;
            TemplateManager.getInstance().getItems().set(indexOf, sticker);
            TemplateManager.getInstance().setSelectedObject(sticker);
            TemplateManager.getInstance().setModified(true);
            TemplateManager.getInstance().setNeedsRedraw(true);
        }
    }

    /**
     * Puts a picked bitmap into the last display layer, sized to cover that layer's old bounds and
     * centered on them. That layer is cast to StickerImage, so it must be one. Unlike
     * addImageLayer, this only marks the template modified and does not sync.
     */
    private void fitPickedImageToLast(Uri uri) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Bitmap bitmap = BitmapLoader.loadBitmap(getApplicationContext(), uri, dm.widthPixels, dm.heightPixels);
        StickerImage topSticker = (StickerImage) layers.get(layers.size() - 1);
        RectF srcRect = new RectF(topSticker.getMinX(), topSticker.getMinY(), topSticker.getMaxX(), topSticker.getMaxY());

        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        float aspect = width / height;
        // Fill the old bounds while keeping the new bitmap's aspect ratio.
        float fitWidth = srcRect.width();
        // For old bounds of 200x100, an 800x200 bitmap (aspect 4) first gives 200x50, which is too
        // short, so it becomes 400x100. A 400x400 bitmap gives 200x200, which is already tall
        // enough.
        float fitHeight = height / width * fitWidth;
        if (fitHeight < srcRect.height()) {
            fitHeight = srcRect.height();
            fitWidth = fitHeight * aspect;
        }
        RectF dstRect = new RectF(0, 0, fitWidth, fitHeight);

        // Centers the cover rect on the old bounds, so any overflow is split evenly on both sides.
        dstRect.offsetTo(srcRect.centerX() - dstRect.centerX(), srcRect.centerY() - dstRect.centerY());
        topSticker.setKeepAspectRatio(false);
        topSticker.setBitmap(bitmap);
        topSticker.load(getResources(), dstRect);
        TemplateManager.getInstance().setModified(true);
    }

    /**
     * Must run before the layer at position is removed, because it reads that layer. It acts only
     * if that layer is selected: it selects the layer below (position + 1), else the one above,
     * else nothing. With layers [A, B, C], a selected B at 1 leads to C, and a selected C at 2
     * leads to B.
     */
    private void selectNeighborAfterRemove(int position) {
        if (layers.get(position) == TemplateManager.getInstance().getSelectedObject()) {
            TemplateManager.getInstance().setSelectedObject(null);
            if (position + 1 < layers.size()) {
                TemplateManager.getInstance().setSelectedObject(layers.get(position + 1));
            } else if (position - 1 >= 0) {
                TemplateManager.getInstance().setSelectedObject(layers.get(position - 1));
            }
        }
    }

    /**
     * Each option dismisses the dialog after starting its action. Gallery picks a replacement
     * (326), edit existing opens EditActivity for obj, and cut photos picks a cut photo (838). The
     * CustomView shows the current selection, cast to StickerImage, while the edit option uses
     * obj.
     */
    private void showSwapDialog(Object obj) {
        View dialogView =
                ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_dialog_swap, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setView(dialogView);
        // show() returns the dialog, which the listeners below need so they can dismiss it.
        AlertDialog dialog = builder.show();

        CustomView customView = dialogView.findViewById(R.id.customView);
        customView.setItem((StickerImage) TemplateManager.getInstance().getSelectedObject());

        dialogView.findViewById(R.id.ll_gallery).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openSwapPicker();
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.ll_edit_existing).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editSelectedImage(obj);
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.ll_cut_photos).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openCutPhotoRefine();
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The 1000 result is set before the overlay check, so it is in place even when this press
        // only closes the overlay.
        if (layers.size() <= 0) setResult(1000, getIntent());

        // An open preview overlay is closed first and the back press goes no further.
        if (rootLayout.getVisibility() == View.VISIBLE) {
            rootLayout.setVisibility(View.GONE);
        } else {
            // The interstitial shows only when one is loaded and only on a press that leaves the
            // screen.
            if (AdManager.isInterstitialReady(getApplication())) AdManager.showInterstitial();
            super.onBackPressed();
        }
    }

    /**
     * Results arrive as 1002 with a StickerpathList extra.
     */
    public void openStickers(View v) {
        Intent intent = new Intent(this, StickerCategoryActivity.class);
        startActivityForResult(intent, 1002);
    }

    /**
     * The result returns as 121 with imgPath and adds the cut photo as a new top layer.
     */
    public void openCutPhoto(View view) {
        Intent intent = new Intent();
        intent.setClass(LayerListActivity.this, CutPhotoListViewerScreen.class);
        intent.putExtra("title", getString(R.string.title_cut_photo_refine));
        intent.putExtra("isFromCrazart", true);
        startActivityForResult(intent, 121);
    }

    /**
     * Shares request 1002 with the sticker picker.
     */
    public void openText(View v) {
        Intent intent = new Intent(this, EditTextScreen.class);
        startActivityForResult(intent, 1002);
    }

    public void openDrawing(View v) {
        // Started without a result; any change it makes to the editor's items shows up when
        // onResume reloads.
        Intent intent = new Intent(this, DrawingActivity.class);
        startActivity(intent);
    }


    public void openShape(View v) {

    }

    @Override
    public void moveLayerUp(int position) {
        if (position - 1 >= 0) {
            Object currentItem = layers.get(position);
            Object previousItem = layers.get(position - 1);
            layers.remove(position);
            layerAdapter.notifyDataSetChanged();
            layers.add(position, previousItem);
            layers.remove(position - 1);
            layerAdapter.notifyDataSetChanged();
            layers.add(position - 1, currentItem);
            layerAdapter.notifyDataSetChanged();
            TemplateManager.getInstance().setModified(true);
            TemplateManager.getInstance().setNeedsRedraw(true);
            syncLayersToEditor();
        }
    }

    @Override
    public void moveLayerDown(int position) {
        if (position + 1 < layers.size()) {
            Object nextItem = layers.get(position + 1);
            Object currentItem = layers.get(position);
            layers.remove(position + 1);
            layerAdapter.notifyDataSetChanged();
            layers.add(position + 1, currentItem);
            layers.remove(position);
            layerAdapter.notifyDataSetChanged();
            layers.add(position, nextItem);
            layerAdapter.notifyDataSetChanged();
            TemplateManager.getInstance().setModified(true);
            TemplateManager.getInstance().setNeedsRedraw(true);
            syncLayersToEditor();
        }
    }

    @Override
    public void deleteLayer(int position) {
        if (position >= 0) {
            selectNeighborAfterRemove(position);
            layers.remove(position);
            layerAdapter.notifyDataSetChanged();
            TemplateManager.getInstance().setModified(true);
            TemplateManager.getInstance().setNeedsRedraw(true);
            syncLayersToEditor();
            updateEmptyState();
        }
    }

    @Override
    public void onLayersChanged(int position) {
        swapAdapter.notifyDataSetChanged();
        layerAdapter.notifyDataSetChanged();
    }

    @Override
    public void duplicateLayer(int position) {
        Object obj = layers.get(position);
        if (obj instanceof StickerImage) {
            StickerImage cloned= new StickerImage((StickerImage) obj);
            layers.add(position, cloned);
            layerAdapter.notifyDataSetChanged();
            TemplateManager.getInstance().setModified(true);
            TemplateManager.getInstance().setNeedsRedraw(true);
            syncLayersToEditor();
        } else if (obj instanceof DrawingItem) {
            DrawingItem clonedDrawing = new DrawingItem((DrawingItem) obj);
            layers.add(position, clonedDrawing);
            layerAdapter.notifyDataSetChanged();
            TemplateManager.getInstance().setModified(true);
            TemplateManager.getInstance().setNeedsRedraw(true);
            syncLayersToEditor();
        } else if (obj instanceof AddTextItem) {
            try {
                AddTextItem clonedText =((AddTextItem) obj).clone();
                layers.add(position, clonedText);
                layerAdapter.notifyDataSetChanged();
                TemplateManager.getInstance().setModified(true);
                TemplateManager.getInstance().setNeedsRedraw(true);
                syncLayersToEditor();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void editLayer(Object obj) {
        if (obj instanceof StickerImage) {
            StickerImage image = (StickerImage) obj;
            Log.e(TAG, "selectedImageObject.getImageUrl(): " + image.getImagePath());
            Intent intent = new Intent(LayerListActivity.this, EditActivity.class);
            intent.putExtra("imageUrl", image.getImagePath());
            intent.putExtra("isbackground", image.isBackground());
            startActivityForResult(intent, 143);
        } else if (obj instanceof DrawingItem) {
            Intent drawingIntent = new Intent(this, DrawingActivity.class);
            drawingIntent.putExtra("mode", true);
            startActivity(drawingIntent);
        } else if (obj instanceof AddTextItem) {
            Intent textIntent = new Intent(this, EditTextScreen.class);
            textIntent.putExtra("mode", true);
            startActivity(textIntent);
        }
    }

    @Override
    public void swapLayer(Object obj) {
        onLayersChanged(-1);
        showSwapDialog(obj);
    }

    // The editor keeps its layers in reverse display order.
    private void syncLayersToEditor() {
        // The editor's list is rebuilt from the display layers, reversed, and each fixed layer
        // (a swap photo, in editor order) goes back to the index it had, so a template's frame
        // stays above its photo: [B, F, A] with layers [C, A, B] gives [B, F, A, C].
        List oldItems = new ArrayList(TemplateManager.getInstance().getItems());
        TemplateManager.getInstance().getItems().clear();
        TemplateManager.getInstance().getItems().addAll(layers);
        Collections.reverse(TemplateManager.getInstance().getItems());
        for (Object fixed : fixedLayers) {
            // A fixed layer missing from oldItems (index -1) goes to 0, and an index past the end
            // appends. Fixed layers are inserted in editor order, so each earlier insert keeps
            // later old indices lined up.
            int index = Math.max(0, Math.min(oldItems.indexOf(fixed), TemplateManager.getInstance().getItems().size()));
            TemplateManager.getInstance().getItems().add(index, fixed);
        }
    }

    /**
     * Switches the preview from the startup snapshot to the live editor items, then shows the
     * overlay and redraws.
     */
    private void showPreviewLayer() {
        TemplateManager.getInstance().setModified(true);
        TemplateManager.getInstance().setNeedsRedraw(true);
        previewView.setLayerList(TemplateManager.getInstance().getItems());
        rootLayout.setVisibility(View.VISIBLE);
        previewView.invalidate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes without setting a result, even with no layers, and the item still reaches
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Rebuilds both lists from the editor before refreshing the adapters, so results handled
        // in onActivityResult and edits from other screens are shown, along with the right empty
        // state.
        reloadLayers();
        if (layerAdapter != null) {
            layerAdapter.notifyDataSetChanged();
        }

        if (swapAdapter != null) {
            swapAdapter.notifyDataSetChanged();
        }
        updateEmptyState();
        super.onResume();
    }

    /**
     * Uses the same picker choice as openBackgroundPicker, with request 131. The picked image goes
     * on to EditCollageAddImageScreen.
     */
    public void openStickerPicker() {
        if (PackageUtils.isPackageInstalled(getApplicationContext(), "com.google.android.apps.photos") && !AiCutUtils.isPickerRestricted(this)) {
            Intent stickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            stickerIntent.setPackage("com.google.android.apps.photos");
            stickerIntent.setType("image/*");

            if (stickerIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(stickerIntent, 131);
            }
        } else {
            Intent stickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            stickerIntent.setType("image/*");

            if (stickerIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(stickerIntent, 131);
            }
        }
    }

}
