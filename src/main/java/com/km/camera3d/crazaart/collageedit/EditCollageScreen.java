/*
 * Hosts the collage editor: a sticker view whose frame rectangle either comes from a template
 * style, fitted to the view after layout and filled with the style's image objects, or is a blank
 * custom frame that covers the whole view or a centered square. The intent_from extra picks the
 * mode in onCreate, which also locks orientation before the layout is inflated, while the frame
 * itself is built only once the view has a size. TemplateManager is the state shared across
 * relaunches of this screen: template, style, frame rectangle, modified flag and the image list
 * handed to the layer screen. Saving flattens the view into a bitmap for the share screen, and a
 * strip of similar templates either relays out in place or opens the downloader.
 */
package com.km.camera3d.crazaart.collageedit;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.km.aicut.utils.ImageStorageHelper;
import com.km.camera3d.R;
import com.km.camera3d.ShareActivity;
import com.km.camera3d.TemplateDownloaderScreen;
import com.km.camera3d.adapter.SimilarTemplateAdapter;
import com.km.camera3d.common.AppInfo;
import com.km.camera3d.crazaart.LayoutSelectionActivity;
import com.km.camera3d.crazaart.collageedit.core.StickerImage;
import com.km.camera3d.crazaart.collageedit.view.StickerViewEditCollage;
import com.km.camera3d.crazaart.jsonutil.ImageObjectTemplate;
import com.km.camera3d.crazaart.jsonutil.Template;
import com.km.camera3d.crazaart.jsonutil.TemplateLoader;
import com.km.camera3d.crazaart.jsonutil.TemplateStyle;
import com.km.camera3d.crazaart.jsonutil.TextObjectTemplate;
import com.km.camera3d.crazaart.layer.LayerListActivity;
import com.km.camera3d.crazaart.manager.TemplateManager;
import com.km.camera3d.utils.BitmapUtils;
import com.km.camera3d.utils.ConfirmDialog;
import com.km.camera3d.utils.SaveImageTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.ads.manager.AdManager;

public class EditCollageScreen extends AppCompatActivity {

    /**
     * Canvas that holds the placed images and the frame rectangle; it has no size until the first
     * layout pass, so frame work waits for the global layout listener.
     */
    private StickerViewEditCollage stickerView;
    /**
     * 0 means a template session, 100 a fresh custom layout, and 200 a relaunch made by
     * applyLayoutSelection with an extra_orientation extra.
     */
    private int intentFrom;
    /**
     * Display size in pixels; each image decoded from storage is sampled to a third of it in each
     * dimension.
     */
    private Point screenSize;

    /**
     * Style whose objects are laid out; it stays null for intent_from 100 and 200, which is what
     * makes initViews build a blank frame instead.
     */
    private TemplateStyle templateStyle;
    private RecyclerView similarRecycler;

    /**
     * Set once any laid-out image object is a background and never reset; passed to the layer
     * screen.
     */
    private boolean hasBackground;


    /**
     * Applies the result of the layout selection screen (request 1001). A changed style relaunches
     * the screen in template mode; otherwise the extra chooses 0 portrait, 1 landscape or 2
     * square, and the frame is either rebuilt in place when the current shape allows it or the
     * screen relaunches with intent_from 200 so onCreate can lock the needed orientation first.
     */
    private void applyLayoutSelection(Intent intent) {
        if (templateStyle != TemplateManager.getInstance().getTemplateStyle()) {
            // The new screen lays out the new style's objects in place of these.
            TemplateManager.getInstance().getItems().clear();
            // No extras, so the new instance reads its style from TemplateManager in onCreate.
            Intent newStyleIntent = new Intent(EditCollageScreen.this, EditCollageScreen.class);
            startActivity(newStyleIntent);
            finish();
        } else if (intent.hasExtra("layoutsizeselected")) {
            // Without the extra the same style was confirmed, and the frame stays.
            if (intent.getIntExtra("layoutsizeselected", 0) == 0) {

                // Portrait requested while the frame is not taller than wide: relaunch in portrait
                if (TemplateManager.getInstance().getFrameRect().height() <= TemplateManager.getInstance().getFrameRect().width()) {
                    Intent relaunchIntent = new Intent(EditCollageScreen.this, EditCollageScreen.class);
                    relaunchIntent.putExtra("intent_from", 200);
                    relaunchIntent.putExtra("extra_orientation", Configuration.ORIENTATION_PORTRAIT);
                    startActivity(relaunchIntent);
                    finish();

                } else {
                    // Portrait fits here, so the frame is simply reset to the whole view.
                    TemplateManager.getInstance().setFrameRect(new RectF(0, 0, stickerView.getWidth(), stickerView.getHeight()));
                    stickerView.setFrameRect(TemplateManager.getInstance().getFrameRect());
                    stickerView.invalidate();
                }
            } else if (intent.getIntExtra("layoutsizeselected", 0) == 1) {
                // Landscape requested while the view is not wider than tall: relaunch in landscape
                if (stickerView.getWidth() <= stickerView.getHeight()) {
                    Intent relaunchIntent = new Intent(EditCollageScreen.this, EditCollageScreen.class);
                    relaunchIntent.putExtra("intent_from", 200);
                    relaunchIntent.putExtra("extra_orientation", Configuration.ORIENTATION_LANDSCAPE);
                    startActivity(relaunchIntent);
                    finish();

                } else {
                    TemplateManager.getInstance().setFrameRect(new RectF(0, 0, stickerView.getWidth(), stickerView.getHeight()));
                    stickerView.setFrameRect(TemplateManager.getInstance().getFrameRect());
                    stickerView.invalidate();
                }
            }

            // Kept as a separate if, but only value 2 reaches it, so it never runs after the two
            // cases above.
            if (intent.getIntExtra("layoutsizeselected", 0) == 2) {
                // An in-place square needs a frame taller than wide; a frame that is not gets a
                // portrait-locked relaunch.
                if (TemplateManager.getInstance().getFrameRect().height() <= TemplateManager.getInstance().getFrameRect().width()) {

                    Intent relaunchIntent = new Intent(EditCollageScreen.this, EditCollageScreen.class);
                    relaunchIntent.putExtra("intent_from", 200);
                    // initViews and onCreate read ORIENTATION_SQUARE as the square layout;
                    // onCreate locks portrait for it.
                    relaunchIntent.putExtra("extra_orientation", Configuration.ORIENTATION_SQUARE);
                    startActivity(relaunchIntent);
                    finish();

                } else {

                    // Square frame centered in the current frame
                    float crop = 0f;
                    if (TemplateManager.getInstance().getFrameRect().width() < TemplateManager.getInstance().getFrameRect().height()) {
                        crop = TemplateManager.getInstance().getFrameRect().width();
                    } else {
                        crop = TemplateManager.getInstance().getFrameRect().height();
                    }
                    RectF rectf = new RectF(0, 0, crop, crop);
                    rectf.offsetTo(TemplateManager.getInstance().getFrameRect().centerX() - rectf.centerX(), TemplateManager.getInstance().getFrameRect().centerY() - rectf.centerY());
                    TemplateManager.getInstance().setFrameRect(rectf);
                    stickerView.setFrameRect(TemplateManager.getInstance().getFrameRect());
                    stickerView.invalidate();

                }
            }

        }

    }


    /**
     * Reads the full display width and height in pixels from the resources' display metrics; no
     * view needs to be laid out for this.
     */
    private Point getScreenSize() {
        Point size = new Point();
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        size.x = dm.widthPixels;
        size.y = dm.heightPixels;
        return size;
    }

    /**
     * Aspect-fits the template into the view and places its objects. With a view of 1080 by 1600
     * and a template of 800 by 1000, the first guess is 1080 by 1350, which fits, and the frame is
     * offset down by 125. A template of 800 by 1600 would need 2160 in height, so the height is
     * capped at 1600 and the width becomes 800. Needs a non-null templateStyle and a laid-out
     * view.
     */
    private void fitFrameToTemplate() {

        float frameW = 0;
        float frameH = 0;
        float scaleFactor = 1f;


        frameH = stickerView.getWidth() * ((float) templateStyle.getHeight() / (float) templateStyle.getWidth());
        frameW = stickerView.getWidth();

        if (frameH > stickerView.getHeight()) {
            frameW = stickerView.getHeight() * ((float) templateStyle.getWidth() / (float) templateStyle.getHeight());
            frameH = stickerView.getHeight();
        }
        RectF templateRect = new RectF(0, 0, frameW, frameH);
        // The offset centers the frame inside the view; the halves use integer division.
        templateRect.offset(stickerView.getWidth() / 2 - templateRect.centerX(), stickerView.getHeight() / 2 - templateRect.centerY());
        stickerView.setFrameRect(templateRect);

        //Apply template objects on sticker view

        scaleFactor = stickerView.getFrameRect().width() / templateStyle.getWidth();

        // Objects are added in the style's list order.
        for (int i = 0; i < templateStyle.getObjects().size(); i++) {
            addTemplateObject(templateStyle.getObjects().get(i), scaleFactor);
        }

    }


    /**
     * Binds the views and defers all frame setup to the first global layout, the point where the
     * sticker view has real dimensions; the similar-templates strip and its toggle are set up
     * right away.
     */
    private void initViews() {
        screenSize = getScreenSize();
        stickerView = findViewById(R.id.sticker);
        TextView tv_similar_info = findViewById(R.id.tv_similar_info);
        ImageView image_arrow = findViewById(R.id.image_arrow);

        stickerView.invalidate();
        stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the frame is built a single time even though later layouts
                // would call back again.
                stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);


                stickerView.invalidate();
                // Template mode is laid out behind the loading dialog; the custom branch below
                // builds a blank frame directly.
                if (templateStyle != null) {

                    layoutTemplateAsync();
                } else {


                    // The square case mirrors the in-place square of applyLayoutSelection, but
                    // uses the view bounds rather than the stored frame.
                    if (getIntent().getIntExtra("extra_orientation", Configuration.ORIENTATION_PORTRAIT) == Configuration.ORIENTATION_SQUARE) {

                        float crop = 0;
                        if (stickerView.getWidth() < stickerView.getHeight()) {
                            crop = stickerView.getWidth();
                        } else {
                            crop = stickerView.getHeight();
                        }
                        RectF rectf = new RectF(0, 0, crop, crop);
                        rectf.offsetTo(stickerView.getWidth() / 2 - rectf.centerX(), stickerView.getHeight() / 2 - rectf.centerY());
                        TemplateManager.getInstance().setFrameRect(rectf);
                        stickerView.setFrameRect(TemplateManager.getInstance().getFrameRect());

                        // Both custom branches notify TemplateManager once the frame rectangle
                        // exists.
                        TemplateManager.getInstance().onFrameInitialized();
                    } else {
                        stickerView.setFrameRect(new RectF(0, 0, stickerView.getWidth(), stickerView.getHeight()));
                        TemplateManager.getInstance().onFrameInitialized();
                    }

                    // A fresh custom layout goes straight to the layer screen to pick its first
                    // images.
                    if (intentFrom == 100)
                        layerImage(null);

                    stickerView.invalidate();

                }
            }
        });


        setupSimilarTemplates();


        // The text and the arrow toggle the same strip, with the arrow icon following its
        // visibility.
        tv_similar_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (similarRecycler.isShown()) {
                    image_arrow.setImageResource(R.drawable.ic_up_circle);
                    similarRecycler.setVisibility(View.GONE);
                } else {
                    similarRecycler.setVisibility(View.VISIBLE);
                    image_arrow.setImageResource(R.drawable.ic_chevron_down_circle_outline);
                }
            }
        });
        image_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (similarRecycler.isShown()) {
                    image_arrow.setImageResource(R.drawable.ic_up_circle);
                    similarRecycler.setVisibility(View.GONE);
                } else {
                    similarRecycler.setVisibility(View.VISIBLE);
                    image_arrow.setImageResource(R.drawable.ic_chevron_down_circle_outline);
                }
            }
        });
    }

    /**
     * Builds the similar-templates strip from the remote template list, keeping those whose id
     * appears in the current template's similar ids. With no current template the screen finishes
     * before the recycler is bound.
     */
    private void setupSimilarTemplates() {
        Template template = TemplateManager.getInstance().getTemplate();
        if (template == null) {
            finish();
            return;
        }
        similarRecycler = findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        similarRecycler.setLayoutManager(linearLayoutManager);
        ArrayList<Template> templatesList = TemplateLoader.loadRemixTemplates(EditCollageScreen.this, "https://cdn.example/3DCamera/3d_camera_templates3.json");
        int[] tags = template.getSimilar();
        ArrayList<Template> similarTemplates = new ArrayList<>();

        // Output keeps the order of the loaded list; a template is added once per matching id, so
        // a repeated id adds it again.
        for (int i = 0; i < templatesList.size(); i++) {
            for (int j = 0; j < tags.length; j++) {
                if (tags[j] == templatesList.get(i).getTemplateId()) {
                    similarTemplates.add(templatesList.get(i));
                }
            }
        }

        SimilarTemplateAdapter similarTemplateAdapter = new SimilarTemplateAdapter(EditCollageScreen.this, similarTemplates);
        similarRecycler.setAdapter(similarTemplateAdapter);

        similarTemplateAdapter.setListener(new SimilarTemplateAdapter.SimilarTemplateListener() {
            @Override
            public void onItemClick(int position, String path) {

                Log.e("KM", "Similar Option clicked at " + position + ",path:" + path);

                Template template = similarTemplates.get(position);

                // A local template with at least one style is laid out in this screen; any other
                // opens the downloader, which ends this screen.
                if (template.isLocal() && template.getStyles() != null && template.getStyles().size() > 0) {
                    loadTemplateAndLayout(template);
                } else
                    openTemplateDownloader(template);
            }
        });
    }

    private void addTemplateObject(Object object, float scaleFactor) {


        if (object instanceof ImageObjectTemplate) {
            ImageObjectTemplate imageObjectTemplate = (ImageObjectTemplate) object;
            Bitmap bitmap = null;
            if (imageObjectTemplate.isBackground()) {

                if (!hasBackground)
                    hasBackground = true;
            }
            if (imageObjectTemplate != null && imageObjectTemplate.getImagePath() != null && imageObjectTemplate.getImagePath().contains("file://")) {
                if (imageObjectTemplate.isSwapPhoto()) {
                    // The swap photo path is remembered globally and reused when a similar
                    // template is loaded or downloaded.
                    AppInfo.value = imageObjectTemplate.getImagePath();
                }
                // Sampled to a third of the screen in each dimension to bound the memory each
                // photo takes.
                bitmap = BitmapUtils.decodeSampledBitmap(EditCollageScreen.this, screenSize.x / 3, screenSize.y / 3, true, null, imageObjectTemplate.getImagePath().replace("file://", ""));
            } else if (imageObjectTemplate != null && imageObjectTemplate.getImagePath() != null) {
                // try-with-resources closes the asset stream; a failed open leaves bitmap null, so
                // the object is skipped.
                try (InputStream in = getAssets().open(imageObjectTemplate.getImagePath())) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bitmap != null) {

                // Template coordinates are scaled into view space and shifted by the frame origin.
                // With factor 1.35 and a frame top of 125, a top of 200 becomes 270 + 125 = 395.
                RectF sourceRect = new RectF(imageObjectTemplate.getLeft(), imageObjectTemplate.getTop(), imageObjectTemplate.getRight(), imageObjectTemplate.getBottom());
                Matrix matrix = new Matrix();
                matrix.postScale(scaleFactor, scaleFactor);
                matrix.mapRect(sourceRect);
                sourceRect.offset(stickerView.getFrameRect().left, stickerView.getFrameRect().top);


                StickerImage stickerImage = new StickerImage(bitmap, getResources());
                stickerImage.setImagePath(imageObjectTemplate.getImagePath());
                stickerImage.setImageType(imageObjectTemplate.getImageType());
                stickerImage.setBackground(imageObjectTemplate.isBackground());
                stickerImage.setEditable(imageObjectTemplate.isEditable());
                stickerImage.setSwapPhoto(imageObjectTemplate.isSwapPhoto());
                stickerImage.setLocked(imageObjectTemplate.isLocked());

                // The image is added first and then placed into the mapped rectangle.
                stickerView.addImage(stickerImage);
                stickerView.placeImage(EditCollageScreen.this, sourceRect);


            }
        } else if (object instanceof TextObjectTemplate) {


            TextObjectTemplate textObjectTemplate = (TextObjectTemplate) object;

        }
    }

    /**
     * Shows a non-cancelable progress dialog until fitFrameToTemplate has run. It runs in
     * onPostExecute, on the UI thread that draws the sticker view, and the dialog is dismissed
     * after it.
     */
    private void layoutTemplateAsync() {

        new AsyncTask<String, Integer, String>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(EditCollageScreen.this);
                progressDialog.setMessage(getString(R.string.label_loading));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                fitFrameToTemplate();
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                stickerView.invalidate();

            }
        }.execute();

    }

    /**
     * Saves at once when both read and write storage permissions are held. Otherwise it requests
     * them, behind a snackbar when a rationale is due. The request code comes back in
     * onRequestPermissionsResult.
     */
    private void requestStoragePermission(final int requestCode) {
        // On versions below this check nothing happens and nothing is saved.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                saveAndShare();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Snackbar.make(findViewById(R.id.activity_main_parent), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE).setAction(R.string.done, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(EditCollageScreen.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                        }
                    }).show();
                } else {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                    }
                }
            }
        }
    }

    /**
     * Flattens the sticker view into one bitmap and saves it through SaveImageTask, which shows
     * the given progress layout. Once saved, the share screen opens with the content URI and file
     * path; this screen stays open underneath.
     */
    private void saveAndShare() {
        Bitmap finalBmp = stickerView.getFinalBitmap();


        SaveImageTask saveImageTask = new SaveImageTask(this, finalBmp, false, new SaveImageTask.SaveImageListener() {
            @Override
            public void onSaved(Uri uri, String path) {
                Intent intent = new Intent(EditCollageScreen.this, ShareActivity.class);
                intent.setData(uri);
                intent.putExtra("url", path);
                intent.putExtra("showSimilarFrames", true);
                startActivity(intent);
            }
        }, false, findViewById(R.id.layout_progress));
        saveImageTask.execute();
    }



    /**
     * Stores the chosen template in TemplateManager for the downloader to read, passes along the
     * remembered swap photo, and finishes this screen.
     */
    private void openTemplateDownloader(Template template) {
        TemplateManager.getInstance().setTemplate(template);
        Intent intent = new Intent(EditCollageScreen.this, TemplateDownloaderScreen.class);
        intent.putExtra("isSimilarFrame", true);
        intent.putExtra("swappath", AppInfo.value);
        intent.putExtra("isServerTemp", template.isServerTemp());
        startActivity(intent);
        finish();
    }

    /**
     * The new style is loaded with the remembered swap photo, and it replaces the current style
     * before layout. The view is already laid out here, so the layout can run at once.
     */
    private void loadTemplateAndLayout(Template template) {
        templateStyle = TemplateLoader.loadStyleWithPhoto(this, template, AppInfo.value);
        layoutTemplateAsync();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is requested before setContentView so the layout is inflated in the locked
        // orientation.
        intentFrom = getIntent().getIntExtra("intent_from", 0);
        if (intentFrom == 200) {


            // A missing extra_orientation counts as portrait. Every orientation in this branch
            // marks the session as a custom layout.
            if (getIntent().getIntExtra("extra_orientation", Configuration.ORIENTATION_PORTRAIT) == Configuration.ORIENTATION_SQUARE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                TemplateManager.getInstance().setCustomLayout(true);
            } else if (getIntent().getIntExtra("extra_orientation", Configuration.ORIENTATION_PORTRAIT) == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                TemplateManager.getInstance().setCustomLayout(true);
            } else if (getIntent().getIntExtra("extra_orientation", Configuration.ORIENTATION_PORTRAIT) == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                TemplateManager.getInstance().setCustomLayout(true);
            }
        }  else if( intentFrom == 100){
            // A fresh custom layout starts from cleared TemplateManager state.
            TemplateManager.getInstance().reset();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            TemplateManager.getInstance().setCustomLayout(true);
        } else {

            templateStyle = TemplateManager.getInstance().getTemplateStyle();
            // Landscape only for styles strictly wider than tall; a square style or a null one
            // gets portrait.
            if (templateStyle != null && templateStyle.getWidth() > templateStyle.getHeight()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        setContentView(R.layout.activity_edit_collage_screen);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar is set up first, then initViews binds the views and waits for layout.
        initViews();

        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial();
        }

    }

    @Override
    protected void onDestroy() {
        // The sticker view is released before the activity itself is torn down.
        stickerView.release();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up button goes through onBackPressed, so unsaved changes still get the
        // confirm dialog.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 194 is the code onClickDone passes to requestStoragePermission.
        if (requestCode == 194) {
            if (ImageStorageHelper.checkStoragePermission(this)) {
                saveAndShare();
            } else {
                Snackbar.make(findViewById(R.id.activity_main_parent), R.string.permissions_not_granted_camera, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ImageStorageHelper.openAppSettings(EditCollageScreen.this);
                    }
                }).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Hands the current images to TemplateManager before opening the layer screen. A result of
     * 1000 from request 1002 finishes this screen in onActivityResult.
     */
    public void layerImage(View view) {
        TemplateManager.getInstance().setImageList(stickerView.getImageList());
        Intent intent = new Intent(this, LayerListActivity.class);
        intent.putExtra("hasbackground",hasBackground);
        startActivityForResult(intent, 1002);
    }


    public void onClickDone(View view) {
        // The modified flag is cleared before saving, so a later back press leaves without asking.
        TemplateManager.getInstance().setModified(false);

        // From Android Q on, saving runs without the storage permission request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveAndShare();
        } else {
            requestStoragePermission(194);
        }

    }

    public void cropImage(View view) {

        Intent intent = new Intent(this, LayoutSelectionActivity.class);
        startActivityForResult(intent, 1001);
    }


    public void onClickBack(View view) {
        onBackPressed();
    }


    @Override
    public void onBackPressed() {

        // With unsaved changes, Save runs the full save path and Discard shows any ready
        // interstitial before the default back handling; without changes the screen finishes
        // directly.
        if (TemplateManager.getInstance().isModified()) {
            ConfirmDialog.show(this, new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onSave() {
                    onClickDone(null);
                }

                @Override
                public void onDiscard() {
                    if (AdManager.isInterstitialReady(getApplication())) {
                        AdManager.showInterstitial();
                    }
                    EditCollageScreen.super.onBackPressed();


                }
            });
        } else {
            if (AdManager.isInterstitialReady(getApplication())) {
                AdManager.showInterstitial();
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1001 returns from the layout selection screen and 1002 from the layer screen;
        // any other non-OK result marks this screen cancelled.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                applyLayoutSelection(data);
            }
        } else if (requestCode == 1002 && resultCode == 1000) {
            finish();
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only template sessions check for a fixed size, which hides the change-size control;
        // custom layouts always keep it.
        if (intentFrom != 100 && intentFrom != 200 && TemplateManager.getInstance().isTemplateSizeFixed()) {
            findViewById(R.id.imageview_change_size).setVisibility(View.GONE);
        }
        if (stickerView != null) {
            stickerView.invalidate();
        }
    }
}
