/*
 * Adds stickers to the shared TemplateManager item list and lets the user place them on the
 * template. The stickers arrive as paths in the launching intent. onCreate reads the paths and
 * starts a background load. Each decoded bitmap comes back on the UI thread, where it is fitted
 * and centred in the template frame, wrapped as a StickerImage and appended to both the shared
 * list and this screen's own list. Back uses the own list to take exactly this session's stickers
 * out again. The StickerEditView in the layout draws and moves whatever the shared list holds.
 */
package com.km.camera3d.crazaart.stickers;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.km.aicut.utils.LoadingDialog;
import com.km.camera3d.GlideHelper;
import com.km.camera3d.R;
import com.km.camera3d.crazaart.LayoutSelectionActivity;
import com.km.camera3d.crazaart.collageedit.core.StickerImage;
import com.km.camera3d.crazaart.manager.TemplateManager;

import app.ads.manager.AdManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class EditStickerScreen extends AppCompatActivity {
    private ArrayList<String> stickerPaths;
    /**
     * Holds only the stickers this screen added, kept apart from the shared list so that back can
     * remove them and leave earlier items alone.
     */
    private List<StickerImage> stickerItems = new ArrayList<>();
    private StickerEditView stickerView;
    /** The sticker load; back cancels it so that no sticker arrives after back removed them. */
    private AsyncTask<String, Bitmap, Void> loadTask;





    private void loadStickers() {
        // Paths load one at a time in the background. Each bitmap goes through publishProgress, so
        // StickerImage creation and list changes happen on the UI thread, where onDraw reads the
        // shared list.
        loadTask = new AsyncTask<String, Bitmap, Void>() {
            LoadingDialog dialog;
            @Override
            protected Void doInBackground(String... strings) {
                try {
                    for (int i = 0; i < stickerPaths.size(); i++) {
                       try {
                           // get() blocks this worker thread until Glide has the bitmap for the
                           // 400 by 400 target. cancel(true) from back interrupts that wait, which
                           // lands in the outer catch and ends the loop.
                           Bitmap bitmap = GlideHelper.with(EditStickerScreen.this)
                                   .asBitmap()
                                   .load(stickerPaths.get(i))
                                   .diskCacheStrategy(DiskCacheStrategy.ALL)
                                   .submit(400, 400).get();
                           publishProgress(bitmap);
                       }catch (ExecutionException e1) {
                           e1.printStackTrace();
                           // A failed load stops the loop, so the paths after it are not tried.
                           break;
                       }
                    }
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (dialog != null) {
                    dialog.dismissDialog();
                }
            }

            @Override
            protected void onProgressUpdate(Bitmap... values) {
                RectF viewRect = TemplateManager.getInstance().getFrameRect();
                Bitmap bitmap = values[0];
                // isCancelled is checked here because AsyncTask still delivers a progress update
                // that was published just before the cancel.
                if (bitmap != null && !isCancelled()) {
                    RectF stickerRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    // Only shrinks. A 400 by 400 bitmap in a 300 by 600 frame becomes 300 by 300,
                    // while a bitmap already smaller than the frame keeps its size.
                    fitRectInside(stickerRect, viewRect);
                    StickerImage sticker = new StickerImage(bitmap, getResources());
                    // Centring again here covers bitmaps that fitRectInside left untouched, since
                    // it neither scales nor moves a rect that already fits.
                    stickerRect.offset(viewRect.centerX() - stickerRect.centerX(), viewRect.centerY() - stickerRect.centerY());
                    sticker.load(getResources(), stickerRect);
                    // The sticker goes to the end of the shared list, so it draws above earlier
                    // items and is the first one hit by touch.
                    TemplateManager.getInstance().addItem(sticker);
                    stickerItems.add(sticker);
                    stickerView.invalidate();
                }
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPreExecute() {
                dialog = new LoadingDialog(EditStickerScreen.this);
            }
        }.execute();
    }






    /**
     * Scales localRect in place to fit within viewRect, keeping its aspect, and only when it is
     * larger in either dimension; it returns the same object. It fits the width first and, if the
     * height then overflows, fits the height instead. A 400 by 400 rect in a 600 by 300 view first
     * becomes 600 by 600, which is too tall, so it ends at 300 by 300.
     */
    private RectF fitRectInside(RectF localRect, RectF viewRect) {

        if (localRect.width() > viewRect.width() || localRect.height() > viewRect.height()) {
            float aspect = localRect.height() / localRect.width();
            float width = viewRect.width();
            float height = aspect * width;
            if (height > viewRect.height()) {
                aspect = localRect.width() / localRect.height();
                height = viewRect.height();
                width = aspect * height;
            }
            localRect.set(0, 0, width, height);
            // offsetTo takes the new left and top; because the rect sits at the origin, its centre
            // is half its size, so the result is centred in the view.
            localRect.offsetTo(viewRect.centerX() - localRect.centerX(), viewRect.centerY() - localRect.centerY());
        }
        return localRect;
    }


    private void setupStickerView() {
        stickerView = findViewById(R.id.sticker);
        stickerView.invalidate();
        // The listener fires after the first layout pass, when the view has its size. It redraws
        // once and removes itself so that later layouts do not call it again.
        stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                stickerView.invalidate();
            }
        });
    }

    public void cropImage(View view) {
        // Opens LayoutSelectionActivity with request code 1001.
        startActivityForResult(new Intent(this, LayoutSelectionActivity.class), 1001);
    }

    public void onBackPressed() {
        // Back discards this screen's stickers, and those still loading, while Done keeps them.
        loadTask.cancel(true);
        // Each sticker this screen added is removed by object from the shared list, so items added
        // elsewhere stay in place.
        if (stickerItems != null & stickerItems.size() > 0) {
            for (int i = 0; i < stickerItems.size(); i++) {
                TemplateManager.getInstance().getItems().remove(stickerItems.get(i));
            }
            stickerItems.clear();
        }
        // An interstitial is shown on leaving by back, but only when one is ready.
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial();
        }
        super.onBackPressed();
    }



    public void onClickBack(View v) {
        // The toolbar back button takes the same path as system back, cancelling the load and
        // removing this screen's stickers.
        onBackPressed();
    }

    public void onClickDone(View v) {
        // Calling finish alone skips both the cancel and the removal that onBackPressed does.
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // A frame wider than it is tall locks this screen to landscape; otherwise the orientation
        // is not set here.
        if (TemplateManager.getInstance().getFrameRect() != null && TemplateManager.getInstance().getFrameRect().width() > TemplateManager.getInstance().getFrameRect().height()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        GlideHelper.with(this);
        setContentView(R.layout.activity_edit_sticker_screen);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // The view is set up before loading starts, so stickerView is already assigned when the
        // first sticker arrives in onProgressUpdate.
        stickerPaths = getIntent().getStringArrayListExtra("stickerPath");
        setupStickerView();
        loadStickers();

        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is checked on every resume. The redraw also picks up changes that other screens
        // made to the shared list.
        if (TemplateManager.getInstance().isTemplateSizeFixed()) {
            findViewById(R.id.imageview_change_size).setVisibility(View.GONE);
        }
        if (stickerView != null) {
            stickerView.invalidate();
        }

    }
}
