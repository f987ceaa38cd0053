/*
 * Checks the text-art properties panel by what it does to a drawn text layer rather than by its
 * widget state. Host adds the panel to its content view and, once started, builds an AddTextItem
 * that draws through the panel's style preview, so paint changes made by the panel show in the
 * layer. Size and curve reach the item through the listener; the other listener calls are only
 * logged in calls. Each test moves sliders and clicks options, draws the layer alone into a bitmap
 * and measures the pixels: the ink box, an exact colour, or the highest alpha.
 */
package com.km.textartlibnew.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.km.camera3d.Pictures;
import com.km.camera3d.R;
import com.km.camera3d.crazaart.addText.sticker.AddTextItem;
import com.km.textartlibnew.utils.FontLoader;
import com.km.textartlibnew.views.TextArtView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextArtPropertiesFragmentTest {

    /**
     * A small host for the panel. Its text layer draws through the panel's style preview, whose
     * paint the panel sets, as EditTextScreen's layer draws through the TextArtView it updates;
     * size and curve come to the layer through the listener, as there.
     */
    public static class Host extends AppCompatActivity implements TextArtPropertiesFragment.TextArtListener {
        /**
         * Created here so that launch can swap in a configured fragment before onCreate adds it.
         */
        TextArtPropertiesFragment fragment = new TextArtPropertiesFragment();
        /**
         * Stays null until onStart, which runs after commitNow has given the fragment its view.
         */
        AddTextItem item;
        /**
         * Listener calls as short strings, such as "shadow 1.0 20.0 0.0" or "color" with a hex
         * value; tests mostly read the last entry.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.TextArtTheme);
            super.onCreate(savedInstanceState);
            fragment.setPreviewText("Curved text");
            // commitNow adds the fragment synchronously, so its view already exists when onStart
            // looks up the preview.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        }

        @Override
        protected void onStart() {
            super.onStart();
            TextArtView preview = fragment.getView().findViewById(R.id.view_text_preview_text_style)
                    .findViewById(R.id.txtPreview);
            // Centred at (150, 100), the layer falls inside the 600x300 bitmap that picture draws
            // into.
            item = new AddTextItem(300, 100, preview, getResources());
            item.setText("Curved text");
            item.setPosition(getResources(), new int[]{150, 100});
        }

        public void updateFontSize(int i) {
            // The size goes straight onto the item's paint, so the next draw picks it up with no
            // other call.
            item.getPaint().setTextSize(i);
        }

        public void updateShadow(float blur, float dx, float dy, int shadowColor) {
            // The values are logged as floats, which is why expected strings end in .0; the shadow
            // colour is left out.
            calls.add("shadow " + blur + " " + dx + " " + dy);
        }

        public void updateCurve(int value) {
            item.setCurvingAngle(value);
        }

        public void openTextEditor() {
            calls.add("editor");
        }

        public void updateShader(Shader shader) {
            calls.add("shader");
        }

        public void updateTypeface(Typeface typeface) {
            calls.add("font");
        }

        public void updateTextStyle(int mode) {
            calls.add("style " + mode);
        }

        public void updateColor(int color) {
            calls.add("color " + Integer.toHexString(color));
        }

        public void updateOpacity(int opacity) {
            calls.add("opacity " + opacity);
        }

        public void updateShadowColor(int shadowColor) {
        }
    }

    private Host host;

    /**
     * A non-null fragment replaces the host's own before setup, so arguments and initial values
     * set on it apply when the panel is created; null keeps the default.
     */
    private Host launch(TextArtPropertiesFragment fragment) {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class);
        host = controller.get();
        if (fragment != null) {
            host.fragment = fragment;
        }
        // visible() attaches the window so views get measured and laid out; idling then runs
        // whatever the panel posted while starting.
        controller.setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private View find(int id) {
        return host.findViewById(id);
    }

    private ViewGroup items(int parentId) {
        return find(parentId).findViewById(R.id.layout_items);
    }

    private void click(View view) {
        view.performClick();
        // Idling 100 ms of fake time lets any posted or delayed work after the click finish before
        // the test looks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void progress(int seekBarId, int value) {
        ((SeekBar) find(seekBarId)).setProgress(value);
    }

    /** The text layer drawn alone on a 600x300 picture. */
    private Bitmap picture() {
        // A new transparent bitmap on every call, so only this draw's pixels count.
        Bitmap bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        host.item.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The box around the picture's drawn pixels. */
    private static Rect ink(Bitmap bitmap) {
        // The box starts past the bitmap's far corner and below zero so that drawn pixels pull its
        // edges in; with no drawn pixel it stays inverted.
        Rect box = new Rect(bitmap.getWidth(), bitmap.getHeight(), -1, -1);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Any non-zero alpha counts, so faint shadow and glow edges widen the box too.
                if (Color.alpha(bitmap.getPixel(x, y)) > 0) {
                    box.union(x, y);
                }
            }
        }
        return box;
    }

    private static boolean hasPixel(Bitmap bitmap, int color) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // The whole ARGB value must match, alpha included, so anti-aliased edge pixels of
                // the colour do not count.
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int maxAlpha(Bitmap bitmap) {
        int max = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                max = Math.max(max, Color.alpha(bitmap.getPixel(x, y)));
            }
        }
        return max;
    }

    @Test
    public void sizeFontColourOpacityAndCurveChangeHowTheLayerDraws() {
        launch(null);
        // The text editor opens once as the panel comes up.
        assertEquals("[editor]", host.calls.toString());
        Rect plain = ink(picture());
        // More than 100 px wide shows the text drew at all at the default size.
        assertTrue(plain.width() > 100);

        progress(R.id.seekbar_font_size, 80);
        Rect big = ink(picture());
        // At size 80 both sides must grow by over half, which shows the font slider reaches the
        // layer through updateFontSize.
        assertTrue(big.width() > plain.width() * 3 / 2);
        assertTrue(big.height() > plain.height() * 3 / 2);

        click(find(R.id.ll_font));
        assertEquals(View.VISIBLE, find(R.id.view_fonts).getVisibility());
        click(items(R.id.view_fonts).getChildAt(2));
        // assertSame relies on FontLoader returning the same Typeface object for the same path;
        // child index 2 is the third font in the list.
        assertSame(FontLoader.loadTypeface(host, "fonts/DejaVuSansMono.ttf"), host.item.getPaint().getTypeface());
        assertTrue(ink(picture()).width() != big.width());

        // The colour panel's slider fills the swatches with shades of its first colour, a red.
        click(find(R.id.ll_text_color));
        assertEquals(View.GONE, find(R.id.view_fonts).getVisibility());
        ViewGroup swatches = items(R.id.view_colors);
        assertEquals(9, swatches.getChildCount());
        click(swatches.getChildAt(4));
        String picked = host.calls.get(host.calls.size() - 1);
        // Parsed through Long because a hex value with the top bit set, as every opaque colour
        // has, is too large for Integer.parseInt; the cast then gives back the negative int
        // colour.
        int color = (int) Long.parseLong(picked.substring("color ".length()), 16);
        assertTrue(picked, Color.red(color) > 200 && Color.green(color) < 60 && Color.blue(color) < 60);
        // The exact picked colour must show up in the layer, so the swatch reached the paint the
        // item draws with.
        assertTrue(hasPixel(picture(), color));

        click(find(R.id.ll_opacity));
        progress(R.id.seekbar_opacity, 100);
        int alpha = maxAlpha(picture());
        // Opacity 100 should make the most opaque pixel about 100; the range 98 to 101 allows for
        // rounding when the alpha is blended into the bitmap.
        assertTrue("alpha " + alpha, alpha >= 98 && alpha <= 101);
        // Opacity goes back to full so the curve checks below measure solid ink.
        progress(R.id.seekbar_opacity, 255);

        // A half-circle curve bends the line: it takes more height and less width.
        Rect straight = ink(picture());
        // 360 leaves the line straight, so 540 is a half circle one way and 180 a half circle the
        // other.
        progress(R.id.seekbar_curve, 360 + 180);
        Rect curved = ink(picture());
        assertTrue(curved.height() > straight.height() * 2);
        assertTrue(curved.width() < straight.width());
        progress(R.id.seekbar_curve, 360 - 180);
        Rect bowed = ink(picture());
        assertTrue(bowed.height() > straight.height() * 2);
        // Bent the other way, the ends rise above the middle instead of falling below it.
        assertTrue(bowed.top < curved.top);
    }

    @Test
    public void shadowStylePresetAndTextureChangeHowTheLayerDraws() throws Exception {
        launch(null);
        Rect plain = ink(picture());

        // Shadow 20 px to the right: the drawing reaches further right only.
        click(find(R.id.ll_shadow));
        // Blur is kept at 1 so the shadow stays close to a sharp copy and the box grows mainly by
        // the 20 px offset.
        progress(R.id.seekbar_blur, 1);
        progress(R.id.seekbar_xoffset, 20);
        Rect shadowed = ink(picture());
        // The right edge may fall up to 5 px short of the full 20 px because of blur and edge
        // pixels, and the left edge may move by at most 3 px.
        assertTrue(shadowed.right >= plain.right + 15);
        assertTrue(Math.abs(shadowed.left - plain.left) <= 3);
        assertEquals("shadow 1.0 20.0 0.0", host.calls.get(host.calls.size() - 1));

        // The fourth preset, a glow of radius 15 round the letters, is told by its position.
        click(find(R.id.ll_style_option));
        // Opening another option closes the shadow panel, just as opening the colours closed the
        // font list.
        assertEquals(View.GONE, find(R.id.view_shadow).getVisibility());
        assertEquals(7, items(R.id.view_text_style_list).getChildCount());
        click(items(R.id.view_text_style_list).getChildAt(3));
        assertTrue(host.calls.contains("style 3"));
        Rect glowing = ink(picture());
        // A glow spreads both ways, more than 5 px past each side of the plain text, yet it
        // reaches less far right than the 20 px shadow.
        assertTrue(glowing.left < plain.left - 5 && glowing.right > plain.right + 5);
        assertTrue(glowing.right < shadowed.right);

        Pictures.savePng(host.getWindow().getDecorView(), "TextArtPropertiesFragment");

        // A texture of the second tab fills the letters with that picture's colour.
        click(find(R.id.ll_shader_option));
        TabLayout tabs = (TabLayout) find(R.id.tab_layout_shader);
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(1).select();
        GridView grid = (GridView) find(R.id.gridview_color);
        // A null view with position 0 and id 0 picks the first texture through the grid's
        // item-click listener.
        grid.performItemClick(null, 0, 0);
        assertTrue(host.calls.contains("shader"));
        assertTrue(hasPixel(picture(), 0xFFFF5722));

        // Back closes the open panel first, then has nothing left to close.
        assertTrue(host.fragment.handleBackPress());
        assertEquals(View.GONE, find(R.id.view_shader).getVisibility());
        assertFalse(host.fragment.handleBackPress());
    }

    @Test
    public void editModeStartsFromTheLayersValues() {
        TextArtPropertiesFragment fragment = new TextArtPropertiesFragment();
        Paint source = new Paint();
        source.setColor(Color.BLUE);
        source.setAlpha(120);
        // In order, these are opacity 120, blur 5, x offset 4, y offset 3, shadow colour green,
        // curve 90 and the source paint; the asserts below read them back.
        fragment.setInitialValues(120, 5, 4, 3, Color.GREEN, 90, source);
        Bundle args = new Bundle();
        args.putBoolean("isEditMode", true);
        // With edit mode set, the panel starts from these values and not from its defaults.
        fragment.setArguments(args);
        launch(fragment);

        assertEquals(120, ((SeekBar) find(R.id.seekbar_opacity)).getProgress());
        assertEquals(5, ((SeekBar) find(R.id.seekbar_blur)).getProgress());
        assertEquals(4, ((SeekBar) find(R.id.seekbar_xoffset)).getProgress());
        // A curve of 90 shows as 450 because the slider keeps 360 as its straight middle.
        assertEquals(360 + 90, ((SeekBar) find(R.id.seekbar_curve)).getProgress());
        TextArtView preview = find(R.id.view_text_preview_shader).findViewById(R.id.txtPreview);
        // Only RGB is compared and alpha is masked off, because the source paint's alpha of 120 is
        // set after BLUE and checked on its own below.
        assertEquals(Color.BLUE & 0xFFFFFF, preview.getPaint().getColor() & 0xFFFFFF);
        assertEquals(120, preview.getPaint().getAlpha());
        // The source paint had no shader, so none is carried over and the preview shows a plain
        // colour.
        assertNull(preview.getPaint().getShader());

        // Moving one shadow slider keeps the other two values.
        progress(R.id.seekbar_blur, 8);
        // Only blur moved to 8, yet x 4 and y 3 from the initial values still arrive, so the panel
        // sends all three shadow values together.
        assertEquals("shadow 8.0 4.0 3.0", host.calls.get(host.calls.size() - 1));
    }
}
