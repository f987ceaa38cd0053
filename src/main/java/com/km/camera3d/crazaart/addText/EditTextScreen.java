/*
 * Hosts the text-art editor: after the first layout pass it either creates a new text sticker
 * centred in the sticker view and adds it to the shared TemplateManager list, or picks up the
 * already selected AddTextItem for editing. It then attaches a TextArtPropertiesFragment whose
 * TextArtListener callbacks push font, colour, shader, shadow, curve and opacity changes into the
 * shared paint, the sticker and the preview TextArtView, then redraw. Text itself is edited in
 * InputTextActivity and comes back through onActivityResult. Cancelling a new sticker removes it
 * from the shared list again.
 */
package com.km.camera3d.crazaart.addText;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.km.camera3d.R;
import com.km.camera3d.crazaart.LayoutSelectionActivity;
import com.km.camera3d.crazaart.addText.sticker.AddTextItem;
import com.km.camera3d.crazaart.manager.TemplateManager;
import com.km.camera3d.crazaart.layer.LayerListActivity;
import com.km.textartlibnew.properties.TextArtPropertiesFragment;
import com.km.textartlibnew.views.TextArtView;
import app.ads.manager.AdManager;

/**
 * Most listener callbacks dereference paint, textSticker and textArtView, so they rely on the
 * layout callback in bindViews having run first; the editor fragment is only attached after that
 * point.
 */
public class EditTextScreen extends AppCompatActivity implements TextArtPropertiesFragment.TextArtListener{
    private FragmentTransaction fragmentTransaction;
    private Toolbar toolbar;
    /**
     * The view found in bindViews.
     */
    private StickerViewEditText stickerView;

    private TextArtPropertiesFragment editorFragment;
    private Paint paint;
    private AddTextItem textSticker;
    private TextArtView textArtView;
    /**
     * True when opened with the "mode" extra to edit the item already selected in TemplateManager;
     * false means a fresh sticker is created and is removed again on back.
     */
    private boolean editMode;
    /**
     * Last preset picked in updateTextStyle; starts at 0, so a shadow colour chosen before any
     * preset applies preset 0.
     */
    private int shadowStyle;
    /**
     * Colour used by every shadow preset; updateShadowColor replaces it and re-applies the current
     * preset.
     */
    private int shadowColor=Color.GREEN;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation follows the template's crop rectangle: wider than tall gives landscape,
        // while square or taller gives portrait. getFrameRect() must be non-null here.
        if (TemplateManager.getInstance().getFrameRect().width()>TemplateManager.getInstance().getFrameRect().height()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Read before bindViews, because the layout callback chooses between creating and editing
        // based on it.
        editMode = getIntent().getBooleanExtra("mode", false);
        setContentView(R.layout.activity_add_text_edit);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_left);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // The transaction is begun here but only committed in setupEditorFragment, once the views
        // have been measured.
        FragmentManager fm = getSupportFragmentManager();
        fragmentTransaction = fm.beginTransaction();
        bindViews();

        // An interstitial is shown on entry only if one is already loaded; otherwise the screen
        // opens without one.
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial();
        }
    }
    /**
     * Runs once, from the layout callback, so textSticker is already set in both modes when this
     * is reached.
     */
    private void setupEditorFragment() {

        //Create a instance of a text editor and pass in some text (This will act as a preview)
        editorFragment = new TextArtPropertiesFragment();
        editorFragment.setPreviewText(textSticker.getText());
        // Only edit mode seeds the fragment with the sticker's saved alpha, shadow, curve and
        // paint; a new sticker starts from the fragment's own defaults.
        if (textSticker!=null&&editMode) {
            editorFragment.setInitialValues(textSticker.getAlpha(), textSticker.getShadowRadius(), textSticker.getShadowDx(), textSticker.getShadowDy(), textSticker.getShadowColor(), textSticker.getCurvingAngle(), textSticker.getPaint());
        }
        // The fragment receives the mode as the "isEditMode" argument.
        Bundle extras = new Bundle();
        extras.putBoolean("isEditMode", editMode);

        editorFragment.setArguments(extras);

        //Add the text editor to the UI
        fragmentTransaction.add(R.id.layout_fragment_container, editorFragment);
        // Commits the transaction begun in onCreate; a transaction can be committed only once, so
        // this method is not meant to be called twice.
        fragmentTransaction.commit();
    }
    public void onClickBack(View view){
        onBackPressed();
    }
    /**
     * If the fragment consumes the press (for example to close one of its own panels), the screen
     * stays open; otherwise it finishes, keeping the sticker in the shared list.
     */
    public void onClickDone(View view){
        if (editorFragment==null||!editorFragment.handleBackPress()){
            finish();
        }

    }
    /**
     * Needs textArtView and stickerView to have real sizes, which is why it is only called from
     * the global layout callback.
     */
    private void addTextSticker(String text) {
        Resources resources = getResources();

        // The layer draws with its TextArtView's paint, so the colour that opacity keeps is read
        // from that paint, as in edit mode.
        paint = textArtView.getPaint();
        // The preview starts in the accent colour, set both on the view and on its paint so that
        // text and curved drawing agree.
        textArtView.setText(text);
        textArtView.setTextColor(getResources().getColor(R.color.colorAccent));
        textArtView.getPaint().setColor(getResources().getColor(R.color.colorAccent));
        textArtView.invalidate();
        Rect boundsPreview = new Rect();
        paint.getTextBounds(text, 0, text.length(), boundsPreview);

        // The sticker takes the preview view's measured size as its own width and height.
        int width = textArtView.getWidth();
        int height = textArtView.getHeight();
        textSticker = new AddTextItem(width, height, textArtView, resources);
        textSticker.setText(text);
        int[] position = new int[2];
        // Centres the sticker: for a 1080x1920 sticker view and a 400x100 text view this gives
        // (540-200, 960-50) = (340, 910).
        position[0] = (stickerView.getWidth() / 2) - (width / 2);
        position[1] = (stickerView.getHeight() / 2) - (height / 2);

        textSticker.setPosition(resources,position);
        // The sticker is added to the shared template list, which StickerViewEditText.onDraw
        // iterates. Selecting it lets getObjectAtPoint grab it.
        TemplateManager.getInstance().addItem(textSticker);
        stickerView.setSelectedObject(textSticker);
        stickerView.invalidate();
    }
    /**
     * Both views are looked up here, but sizing work is deferred to the layout listener because
     * getWidth and getHeight return 0 before the first layout.
     */
    private void bindViews() {

        textArtView = findViewById(R.id.text_view_entered_text_scene_maker);
        stickerView = findViewById(R.id.sticker);
        stickerView.invalidate();
        stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the sticker is created and the fragment attached
                // only once, even though later layouts fire again.
                stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                stickerView.invalidate();
                // New mode builds a sticker with the default string; edit mode takes the currently
                // selected template item, which must be an AddTextItem.
                if (!editMode) {
                    addTextSticker(getString(R.string.btn_quick_pix));
                } else {
                    // In edit mode paint and textArtView are switched to the sticker's own
                    // objects, so every later update writes straight into the existing layer.
                    textSticker = (AddTextItem) TemplateManager.getInstance().getSelectedObject();
                    paint = textSticker.getPaint();
                    textArtView = textSticker.getTextArtView();
                    stickerView.setSelectedObject(textSticker);
                }
                setupEditorFragment();
            }
        });
    }
    @Override
    public void onBackPressed() {

        // The fragment gets the first chance to consume back, as in onClickDone.
        if (editorFragment != null && editorFragment.handleBackPress()) {
            return;
        }
        // Leaving a newly created sticker discards it from the shared list; an edited sticker
        // stays with its changes applied.
        if (!editMode) {
            if (textSticker!=null){
                TemplateManager.getInstance().getItems().remove(textSticker);
            }
        }
        // The ad is shown (when ready) and the activity still closes through super, unlike
        // InputTextActivity where a ready ad replaces the close.
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws after returning from the text, crop or layer screens, which may have changed the
        // shared item list.
        if (stickerView!=null)
            stickerView.invalidate();
    }
    /**
     * The size goes to the shared paint, the sticker's paint and the preview view and its paint,
     * so all copies stay in step.
     */
    @Override
    public void updateFontSize(int size) {
        paint.setTextSize(size);
        textSticker.getPaint().setTextSize(size);
        textArtView.setTextSize(size);
        textArtView.getPaint().setTextSize(size);
        textArtView.invalidate();
        stickerView.invalidate();
    }

    /**
     * Thin wrapper so that both updateTextStyle and updateShadowColor go through the same preset
     * table.
     */
    protected void applyShadowStyle(int id) {
        applyShadowPreset(id);
    }
    /**
     * Custom shadow values are also stored on the sticker, which is where setupEditorFragment
     * reads them back in edit mode.
     */
    @Override
    public void updateShadow(float radius, float dx, float dy, int color) {
        paint.setShadowLayer(radius, dx, dy, color);
        textSticker.getPaint().setShadowLayer(radius, dx, dy, color);
        textSticker .setShadowRadius(radius);
        textSticker.setShadowDx(dx);
        textSticker.setShadowDy(dy);
        textSticker.setShadowColor(color);
        textArtView.setShadowLayer(radius, dx, dy, color);
        textArtView.getPaint().setShadowLayer(radius, dx, dy, color);


        textArtView.invalidate();
        stickerView.invalidate();
    }

    @Override
    public void updateCurve(int angle) {
        // The curve angle lives on the sticker and the view, not on the paint.
        textSticker.setCurvingAngle(angle);
        textArtView.setCurvingAngle(angle);
        textArtView.invalidate();
        stickerView.invalidate();

    }

    @Override
    public void openTextEditor() {

        // The current text is passed in as "content" so the editor opens pre-filled; the answer
        // arrives under request code 1002.
        Intent intent = new Intent(EditTextScreen.this, InputTextActivity.class);
        intent.putExtra("content", textSticker.getText());
        startActivityForResult(intent, 1002);
    }

    /**
     * The shader goes to paint and the preview paint; updateColor clears it again, so shader and
     * plain colour replace each other.
     */
    @Override
    public void updateShader(Shader shader) {
        //Update the paint with the selected shader.
        paint.setShader(shader);
        textArtView.getPaint().setShader(shader);
        textArtView.invalidate();
        stickerView.invalidate();
    }
    @Override
    public void updateTypeface(Typeface typeface) {
        //Apply a new typeface to all the text representations
        paint.setTypeface(typeface);
        textArtView.setTypeface(typeface);
        textArtView.getPaint().setTypeface(typeface);
        textArtView.invalidate();
        stickerView.invalidate();
    }
    @Override
    public void updateTextStyle(int id) {
        // The preset id is remembered so that a later shadow colour change re-applies the same
        // preset.
        shadowStyle=id;
        applyShadowStyle(id);
        textArtView.invalidate();
        stickerView.invalidate();
    }

    /**
     * Maps a preset id to radius, dx and dy; ids outside 0 to 6 fall through to the default, which
     * uses the same values as 0 (1.5, 3, 3).
     */
    private void applyShadowPreset(int id) {
        switch (id) {
            case 0:
                paint.setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                textArtView.setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                paint.setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                break;
            case 1:
                paint.setShadowLayer(1.5f, 3.0f, -3.0f, shadowColor);
                textArtView.setShadowLayer(1.5f, 3.0f, -3.0f, shadowColor);
                textArtView.getPaint().setShadowLayer(1.5f, 3.0f, -3.0f, shadowColor);
                break;
            case 2:
                paint.setShadowLayer(10.0f, 0.0f, 0.0f, shadowColor);
                textArtView.setShadowLayer(10.0f, 0.0f, 0.0f, shadowColor);
                textArtView.getPaint().setShadowLayer(10.0f, 0.0f, 0.0f, shadowColor);
                break;
            case 3:
                paint.setShadowLayer(15.0f, 0.0f, 0.0f, shadowColor);
                textArtView.setShadowLayer(15.0f, 0.0f, 0.0f, shadowColor);
                textArtView.getPaint().setShadowLayer(15.0f, 0.0f, 0.0f, shadowColor);
                break;
            case 4:
                paint.setShadowLayer(4.0f, 1.0f, 1.0f, shadowColor);
                textArtView.setShadowLayer(4.0f, 1.0f, 1.0f, shadowColor);
                textArtView.getPaint().setShadowLayer(4.0f, 1.0f, 1.0f, shadowColor);
                break;
            case 5:
                paint.setShadowLayer(7.0f, 5.0f, 9.0f, shadowColor);
                textArtView.setShadowLayer(7.0f, 5.0f, 9.0f, shadowColor);
                textArtView.getPaint().setShadowLayer(7.0f, 5.0f, 9.0f, shadowColor);
                break;
            case 6:
                paint.setShadowLayer(20.0f, 0.0f, 0.0f, shadowColor);
                textArtView.setShadowLayer(20.0f, 0.0f, 0.0f, shadowColor);
                textArtView.getPaint().setShadowLayer(20.0f, 0.0f, 0.0f, shadowColor);
                break;
            default:
                paint.setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                textArtView.setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                textArtView.getPaint().setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                break;
        }
    }
    public void cropImage(View view) {

        // Opens the layout selection screen under request code 1001.
        Intent intent = new Intent(EditTextScreen.this, LayoutSelectionActivity.class);
        startActivityForResult(intent, 1001);
    }
    @Override
    public void updateColor(int color) {
        //Drop any shader and apply the plain color.
        paint.setShader(null);
        // The shader is dropped first, because a paint with a shader draws the shader instead of
        // its colour.
        paint.setColor(color);
        textArtView.getPaint().setShader(null);
        textArtView.setTextColor(color);
        textArtView.getPaint().setColor(color);
        textArtView.invalidate();
        stickerView.invalidate();
    }
    public void layerImage(View view) {
        // Hands the current shared item list to TemplateManager as the image list before the layer
        // screen opens.
        TemplateManager.getInstance().setImageList(stickerView.getImageList());
        Intent intent = new Intent(EditTextScreen.this, LayerListActivity.class);
        startActivity(intent);
    }
    @Override
    public void updateOpacity(int alpha) {
        // Alpha is set on paint first, then the RGB is read back from it and recombined, e.g.
        // opaque red (255,0,0) with alpha 128 gives argb(128,255,0,0) on the preview view and its
        // paint.
        paint.setAlpha(alpha);
        textSticker.setAlpha(alpha);
        textArtView.setTextColor(Color.argb(alpha,Color.red(paint.getColor()),Color.green(paint.getColor()),Color.blue(paint.getColor())));
        textArtView.getPaint().setColor(Color.argb(alpha,Color.red(paint.getColor()),Color.green(paint.getColor()),Color.blue(paint.getColor())));
        textArtView.invalidate();
        stickerView.invalidate();
    }

    @Override
    public void updateShadowColor(int color) {

        // Only the colour changes; the radius and offsets come from the last chosen preset.
        shadowColor=color;
        applyShadowStyle(shadowStyle);
        textArtView.invalidate();
        stickerView.invalidate();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty result is ignored, so the old text stays; InputTextActivity only
        // returns RESULT_OK with non-empty text.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {

                // Text from the input screen is copied to the fragment preview, the sticker and
                // the preview view together.
                case 1002:
                    String content = data.getStringExtra("content");
                    editorFragment.setPreviewText(content);
                    textSticker.setText(content);
                    textArtView.setText(content);
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
