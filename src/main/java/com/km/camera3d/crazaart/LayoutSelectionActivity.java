/*
 * Lets the user choose a portrait, landscape or square layout. With a template, the choice is one
 * of the template's styles; without a template style, it is a plain layout code. onCreate reads
 * the template and style from the TemplateManager singleton, shows the preview and highlights the
 * current choice. Icon clicks change the choice, and Done hands it back, either by storing the
 * style in TemplateManager or by putting the code in the result intent. An interstitial ad may
 * show at launch and on back when one is ready.
 */
package com.km.camera3d.crazaart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ads.manager.AdManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.km.camera3d.GlideHelper;
import com.km.camera3d.GlideRequests;
import com.km.camera3d.R;
import com.km.camera3d.crazaart.manager.TemplateManager;
import com.km.camera3d.crazaart.jsonutil.Template;
import com.km.camera3d.crazaart.jsonutil.TemplateStyle;

public class LayoutSelectionActivity extends AppCompatActivity {

    /**
     * Layout code for plain mode: 0 portrait, 1 landscape, 2 square.
     */
    private int selectedLayout;
    private GlideRequests requestManager;
    private ImageView previewView;
    /**
     * When this and template are both non-null, the activity is in template mode, where styles 0,
     * 1 and 2 stand for portrait, landscape and square.
     */
    private TemplateStyle selectedStyle;
    private Template template;

    /**
     * Compares selectedStyle by reference against the list entries, so a style that is none of
     * those objects highlights nothing. When the first entry does not match, index 2 is read
     * before index 1, so the list needs at least three styles.
     */
    private void updateSelection() {
        resetStyleImages();
        if (selectedStyle != null && template != null) {
            if (selectedStyle == template.getStyles().get(0)) {
                requestManager.load(selectedStyle.getPreviewImgUrl()).fitCenter().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_loader_01).thumbnail(0.5f).into(previewView);
                ((ImageView) findViewById(R.id.imageview_portrait)).setImageResource(R.drawable.portrait_selected);
            } else if (selectedStyle == template.getStyles().get(2)) {
                requestManager.load(selectedStyle.getPreviewImgUrl()).fitCenter().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_loader_01).thumbnail(0.5f).into(previewView);
                ((ImageView) findViewById(R.id.imageview_square)).setImageResource(R.drawable.square_selected);
            } else if (selectedStyle == template.getStyles().get(1)) {
                requestManager.load(selectedStyle.getPreviewImgUrl()).fitCenter().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_loader_01).thumbnail(0.5f).into(previewView);
                ((ImageView) findViewById(R.id.imageview_landscape)).setImageResource(R.drawable.landscap_selected);
            }
        } else {
            // Plain mode infers the layout from the frame's shape. A 1080 by 1920 frame is taller
            // than it is wide and gives portrait with code 0; equal sides fall through to square
            // with code 2.
            if (TemplateManager.getInstance().getFrameRect().height() > TemplateManager.getInstance().getFrameRect().width()) {
                previewView.setImageResource(R.drawable.portrait_selected);
                selectedLayout = 0;
            } else if (TemplateManager.getInstance().getFrameRect().width() > TemplateManager.getInstance().getFrameRect().height()) {
                previewView.setImageResource(R.drawable.landscap_selected);
                selectedLayout = 1;
            } else {
                previewView.setImageResource(R.drawable.square_selected);
                selectedLayout = 2;
            }
        }
    }

    /**
     * Clears all three icons, so that at most one shows as selected after each update.
     */
    private void resetStyleImages() {
        ((ImageView) findViewById(R.id.imageview_portrait)).setImageResource(R.drawable.portrait_normal);
        ((ImageView) findViewById(R.id.imageview_landscape)).setImageResource(R.drawable.landscap_normal);
        ((ImageView) findViewById(R.id.imageview_square)).setImageResource(R.drawable.square_normal);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
    }

    @Override
    public void onBackPressed() {
        if (AdManager.isInterstitialReady(getApplication())) {
            // The ad is shown in place of leaving, so this press does not close the activity.
            AdManager.showInterstitial();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Resets the icons first, then sets the style or code for the tapped icon and highlights that
     * icon in both modes. Any other view id leaves all three icons unselected.
     */
    public void onClick(View view) {
        resetStyleImages();
        if (view.getId() == R.id.imageview_portrait) {
            if (selectedStyle != null && template != null) {
                selectedStyle = template.getStyles().get(0);
                requestManager.load(selectedStyle.getPreviewImgUrl()).fitCenter().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_loader_01).thumbnail(0.5f).into(previewView);
            } else {
                previewView.setImageResource(R.drawable.portrait_selected);
                selectedLayout = 0;
            }
            ((ImageView) findViewById(R.id.imageview_portrait)).setImageResource(R.drawable.portrait_selected);
        } else if (view.getId() == R.id.imageview_square) {
            if (selectedStyle != null && template != null) {
                selectedStyle = template.getStyles().get(2);
                requestManager.load(selectedStyle.getPreviewImgUrl()).fitCenter().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_loader_01).thumbnail(0.5f).into(previewView);
            } else {
                previewView.setImageResource(R.drawable.square_selected);
                selectedLayout = 2;
            }
            ((ImageView) findViewById(R.id.imageview_square)).setImageResource(R.drawable.square_selected);
        } else if (view.getId() == R.id.imageview_landscape) {
            if (selectedStyle != null && template != null) {
                selectedStyle = template.getStyles().get(1);
                requestManager.load(selectedStyle.getPreviewImgUrl()).fitCenter().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_loader_01).thumbnail(0.5f).into(previewView);
            } else {
                previewView.setImageResource(R.drawable.landscap_selected);
                selectedLayout = 1;
            }
            ((ImageView) findViewById(R.id.imageview_landscape)).setImageResource(R.drawable.landscap_selected);
        }
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    public void onClickDone(View view) {
        // The launching intent is returned as the result data, so its original extras come back
        // along with any new one.
        Intent intent = getIntent();
        if (selectedStyle != null && template != null) {
            // In template mode no extra is added; the caller has to read the chosen style from
            // TemplateManager.
            TemplateManager.getInstance().setTemplateStyle(selectedStyle);
        } else {
            intent.putExtra("layoutsizeselected", selectedLayout);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_selection);

        setupToolbar();

        // These must be read, and requestManager created, before updateSelection, which uses all
        // of them.
        template = TemplateManager.getInstance().getTemplate();
        selectedStyle = TemplateManager.getInstance().getTemplateStyle();

        previewView = findViewById(R.id.imageview_preview);

        requestManager = GlideHelper.with(LayoutSelectionActivity.this);

        if (selectedStyle != null) {
            // Runs whenever a style exists, even without a template; in template mode,
            // updateSelection then loads the same preview again.
            requestManager.load(selectedStyle.getPreviewImgUrl()).fitCenter().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_loader_01).thumbnail(0.5f).into(previewView);
        }

        updateSelection();

        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial();
        }
    }
}
