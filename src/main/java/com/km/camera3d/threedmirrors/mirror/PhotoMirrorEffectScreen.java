/*
 * Drives MirrorView from buttons: each click advances one index (layout, type, reflection, frame,
 * mode, brush style, colour or size) and re-applies it. The mirror can only be built once the view
 * has a size, so the layout listener sets up the geometry and laidOut, and filter picks rebuild
 * the mirror only after that. Filters are applied to the full photo, while the strip shows
 * filtered thumbnails 96 pixels wide. Save writes the final rendered bitmap to a JPEG.
 */
package com.km.camera3d.threedmirrors.mirror;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.km.camera3d.R;
import com.km.camera3d.effect.FilterCatalog;
import com.km.camera3d.utils.AppDirectories;
import com.km.drawonphotolib.brushes.Brush;
import com.km.textartlibnew.widget.TextItem;

import common.editor.shape.MirrorPiece;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The 3D-mirror editor: shows mirrorBitmap in MirrorView's two-mirror, four-mirror and two-tilde
 * layouts, with the filter strip, frames, stickers, text, free-hand brushes, undo/redo and Save. The caller sets
 * mirrorBitmap before starting it.
 */
public class PhotoMirrorEffectScreen extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read in onCreate, which finishes the screen at once when it is null.
     */
    public static Bitmap mirrorBitmap;

    /**
     * Indexed by frame, which the frame button advances modulo the length, wrapping back to the
     * first.
     */
    private static final int[] FRAMES = {R.drawable.frame_none, R.drawable.frame_ring_blue, R.drawable.frame_ring_orange};
    private static final int[] COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE, Color.BLACK};
    /**
     * One value sets the brush size, its spacing and MirrorView's brush size together.
     */
    private static final int[] SIZES = {10, 20, 40};
    /**
     * Indexed by twoType.
     */
    private static final MirrorLayout.MirrorType[] TWO_TYPES = {MirrorLayout.MirrorType.LEFT_MIRROR, MirrorLayout.MirrorType.RIGHT_MIRROR};

    private MirrorView mirrorView;
    /**
     * The sticker last tapped, marked selected; a tap on anything else clears it.
     */
    private MirrorSticker selectedSticker;
    // Filters the full-size photo; the strip has its own cache for the thumbnails.
    private FilteredImageCache photoFilter;
    /**
     * False until the first sized layout sets the geometry; filter picks before then change only
     * the photo.
     */
    private boolean laidOut;
    // 0 two-mirror, 1 four-mirror, 2 two-tilde.
    private int layout;
    /**
     * twoType, splitType and reflection index TWO_TYPES, MirrorSplit.Type values and MirrorMode
     * values; every index starts at 0.
     */
    private int twoType;
    private int splitType;
    private int reflection;
    private int frame;
    // 0 pan the mirror, 1 move items, 2 draw.
    private int mode;
    private int brushStyle;
    private int color;
    private int size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_mirror_effect);
        mirrorView = findViewById(R.id.mirror_view);
        if (mirrorBitmap == null) {
            finish();
            return;
        }
        mirrorView.setBitmap(mirrorBitmap);
        mirrorView.setOnTapListener(new MirrorView.TapListener() {
            @Override
            public void onTap(Object item, GestureHandler.TouchState touchState) {
                // Deselects the previous sticker first, so at most one is selected; a tap on text
                // or empty space leaves none.
                if (selectedSticker != null) {
                    selectedSticker.setSelected(false);
                }
                selectedSticker = item instanceof MirrorSticker ? (MirrorSticker) item : null;
                if (selectedSticker != null) {
                    selectedSticker.setSelected(true);
                }
            }
        });
        // All fourteen buttons share onClick, which tells them apart by id.
        int[] ids = {R.id.mirror_undo, R.id.mirror_redo, R.id.mirror_save, R.id.mirror_two, R.id.mirror_four, R.id.mirror_tilde,
                R.id.mirror_reflection, R.id.mirror_frame, R.id.mirror_sticker, R.id.mirror_text, R.id.mirror_mode,
                R.id.mirror_brush, R.id.mirror_color, R.id.mirror_size};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
        mirrorView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                // Only a change of width or height rebuilds, so a move without a resize leaves the
                // geometry alone; the first layout counts because the old size was zero.
                if (r - l != or - ol || b - t != ob - ot) {
                    setUpGeometry(r - l, b - t);
                }
            }
        });
        // These set the labels and the brush before any geometry exists; the mirror itself waits
        // for setUpGeometry.
        applyMode();
        applyBrush();
        showLayoutLabels();
        loadFilters();
    }

    private void loadFilters() {
        // Built with zeros where the thumbnail cache gets a placeholder and the thumbnail size.
        photoFilter = new FilteredImageCache(this, 0, 0, 0);
        photoFilter.setSourceBitmap(mirrorBitmap);
        int thumbWidth = 96;
        // The height keeps the aspect ratio, for example a 1200×900 photo gives 96×72; Math.max
        // keeps a very wide photo from giving height 0.
        Bitmap thumb = Bitmap.createScaledBitmap(mirrorBitmap, thumbWidth, Math.max(1, thumbWidth * mirrorBitmap.getHeight() / mirrorBitmap.getWidth()), true);
        FilteredImageCache thumbnails = new FilteredImageCache(this, R.drawable.mirror_filter_placeholder, thumbWidth, thumb.getHeight());
        thumbnails.setSourceBitmap(thumb);
        HomeFeatureLayout strip = findViewById(R.id.mirror_filters);
        strip.setOnItemLockedListener(new HomeFeatureLayout.ItemLockedListener() {
            @Override
            public void onItemLocked(int index) {
                // The strip index picks the matching filter; a null result leaves the current
                // photo in place.
                Bitmap filtered = photoFilter.applyFilter(FilterCatalog.filters[index]);
                if (filtered != null) {
                    mirrorView.setBitmap(filtered);
                    // The composer keeps the photo it was built with, so a new one is built.
                    if (laidOut) {
                        // Then the chosen reflection is set again, in the same order applyLayout
                        // uses.
                        mirrorView.switchMirrorType();
                        mirrorView.setTwoMirrorReflactionType(MirrorMode.values()[reflection]);
                        mirrorView.invalidate();
                    }
                }
            }
        });
        Point windowSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(windowSize);
        // The names and filters go in matching order, so each strip index selects the same entry
        // in both.
        strip.loadItems(this, thumbnails, BitmapFactory.decodeResource(getResources(), R.drawable.mirror_filter_placeholder), null,
                new ArrayList<>(Arrays.asList(FilterCatalog.filterNames)), windowSize, FilterCatalog.filters);
    }

    // The mirror square is the view's full width, as tall as fits, centred (as updateSquareRect
    // places it); the two-tilde pieces are two circles, one in each half.
    private void setUpGeometry(int width, int height) {
        // side is the shorter dimension; for example 1080×1920 gives side 1080 and a square from y
        // 420 to 1500.
        int side = Math.min(width, height);
        mirrorView.setAspectRatio(side, width);
        RectF square = new RectF(0, (height - side) / 2f, width, (height + side) / 2f);
        Path background = new Path();
        background.addRect(square, Path.Direction.CW);
        // The same square path serves as the background clip and as the only path of the
        // two-mirror layout.
        mirrorView.setBackgroundClip(new MirrorPiece(background, 0, 0));
        mirrorView.setPathList(Collections.singletonList(background));
        List<MirrorPiece> pieces = new ArrayList<>();
        // Each circle has a radius of a sixth of the side and sits a quarter in from a corner: for
        // a side of 1080 on width 1080, the centres are (270, top+270) and (810, bottom-270), with
        // radius 180.
        float radius = side / 6f;
        Path first = new Path();
        first.addCircle(width / 4f, square.top + side / 4f, radius, Path.Direction.CW);
        pieces.add(new MirrorPiece(first, 1, 0));
        Path second = new Path();
        second.addCircle(width * 3 / 4f, square.bottom - side / 4f, radius, Path.Direction.CW);
        pieces.add(new MirrorPiece(second, 2, 180));
        mirrorView.setPathSegmentList(pieces);
        mirrorView.setFrame(FRAMES[frame]);
        // Set before applyLayout so that later filter picks know the mirror can be rebuilt.
        laidOut = true;
        applyLayout();
    }

    /**
     * The type indexes are read afresh on every call, so switching back to a layout restores the
     * last type chosen for it.
     */
    private void applyLayout() {
        if (layout == 0) {
            mirrorView.setTwoMirrorType(TWO_TYPES[twoType]);
        } else if (layout == 1) {
            mirrorView.setFourMirrorType(MirrorSplit.Type.values()[splitType]);
        } else {
            mirrorView.setTwoTildMirrorType();
        }
        // A new composer starts with the NORMAL reflection, so the chosen one is set again.
        mirrorView.setTwoMirrorReflactionType(MirrorMode.values()[reflection]);
        // The new composer is drawn only after this invalidate.
        mirrorView.invalidate();
        showLayoutLabels();
    }

    private void showLayoutLabels() {
        ((Button) findViewById(R.id.mirror_two)).setText(getString(R.string.mirror_two) + ": " + TWO_TYPES[twoType]);
        ((Button) findViewById(R.id.mirror_four)).setText(getString(R.string.mirror_four) + ": " + MirrorSplit.Type.values()[splitType]);
        ((Button) findViewById(R.id.mirror_reflection)).setText(getString(R.string.mirror_reflection) + ": " + MirrorMode.values()[reflection]);
    }

    private void applyMode() {
        mirrorView.setMirrorMode(mode == 0);
        mirrorView.setFreHandDrawMode(mode == 2);
        ((Button) findViewById(R.id.mirror_mode)).setText(getString(R.string.mirror_mode) + ": " + getResources().getStringArray(R.array.mirror_modes)[mode]);
    }

    // MirrorView builds each new stroke from the settings of the brush handed to it.
    private void applyBrush() {
        Brush brush = new Brush(brushStyle) {
        };
        brush.setColor(COLORS[color]);
        // Size and spacing both take SIZES[size], for example 20 for the middle choice.
        brush.setSize(SIZES[size]);
        brush.setSpacing(SIZES[size]);
        mirrorView.setDrawingObject(brush);
        mirrorView.setBrushSize(SIZES[size]);
        ((Button) findViewById(R.id.mirror_brush)).setText(getString(R.string.mirror_brush) + ": " + getResources().getStringArray(R.array.mirror_brush_styles)[brushStyle]);
        ((Button) findViewById(R.id.mirror_color)).setTextColor(COLORS[color]);
        ((Button) findViewById(R.id.mirror_size)).setText(getString(R.string.mirror_size) + ": " + SIZES[size]);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.mirror_undo) {
            mirrorView.undo();
        } else if (id == R.id.mirror_redo) {
            mirrorView.redo();
        } else if (id == R.id.mirror_save) {
            save();
        } else if (id == R.id.mirror_two) {
            // The first press only switches to the two-mirror layout; later presses alternate
            // between LEFT_MIRROR and RIGHT_MIRROR.
            twoType = layout == 0 ? (twoType + 1) % TWO_TYPES.length : twoType;
            layout = 0;
            applyLayout();
        } else if (id == R.id.mirror_four) {
            // The first press switches to four mirrors; later presses step through the quadrants,
            // wrapping from BOTTOM_RIGHT to TOP_LEFT.
            splitType = layout == 1 ? (splitType + 1) % MirrorSplit.Type.values().length : splitType;
            layout = 1;
            applyLayout();
        } else if (id == R.id.mirror_tilde) {
            layout = 2;
            applyLayout();
        } else if (id == R.id.mirror_reflection) {
            // Alternates NORMAL and UPSIDE_DOWN and rebuilds the current layout with it.
            reflection = (reflection + 1) % MirrorMode.values().length;
            applyLayout();
        } else if (id == R.id.mirror_frame) {
            frame = (frame + 1) % FRAMES.length;
            mirrorView.setFrame(FRAMES[frame]);
        } else if (id == R.id.mirror_sticker) {
            // Each press decodes and adds a new heart at the view's centre.
            mirrorView.addItem(new MirrorSticker(BitmapFactory.decodeResource(getResources(), R.drawable.mirror_sticker_heart),
                    mirrorView.getWidth() / 2f, mirrorView.getHeight() / 2f));
            mirrorView.invalidate();
        } else if (id == R.id.mirror_text) {
            askText();
        } else if (id == R.id.mirror_mode) {
            // Cycles pan, items and draw; applyMode allows mirror panning only in mode 0 and
            // free-hand drawing only in mode 2.
            mode = (mode + 1) % 3;
            applyMode();
        } else if (id == R.id.mirror_brush) {
            // Cycles through as many styles as the string array holds.
            brushStyle = (brushStyle + 1) % getResources().getStringArray(R.array.mirror_brush_styles).length;
            applyBrush();
        } else if (id == R.id.mirror_color) {
            color = (color + 1) % COLORS.length;
            applyBrush();
            // In item mode the colour also goes to the tapped sticker.
            if (mode == 1 && selectedSticker != null) {
                mirrorView.applyToSelected(this, false, new int[]{COLORS[color]});
                mirrorView.invalidate();
            }
        } else if (id == R.id.mirror_size) {
            size = (size + 1) % SIZES.length;
            applyBrush();
        }
    }

    private void askText() {
        final EditText input = new EditText(this);
        new AlertDialog.Builder(this).setView(input).setPositiveButton(android.R.string.ok, (dialog, which) -> {
            String text = input.getText().toString();
            // Empty text adds nothing; the third value is 36 times the screen density, for example
            // 108 at density 3.
            if (!text.isEmpty()) {
                mirrorView.addItem(new TextItem(text, COLORS[color], 36 * getResources().getDisplayMetrics().density,
                        mirrorView.getWidth() / 2f, mirrorView.getHeight() / 2f));
                mirrorView.invalidate();
            }
        }).setNegativeButton(android.R.string.cancel, null).show();
    }

    // Writes the view as drawn to a JPEG in the folder the creation gallery lists, its name
    // carrying the gallery's tag.
    void save() {
        Bitmap bitmap = mirrorView.getFinalBitmap();
        // When the folder can't be made, opening the file throws an IOException and the failure
        // toast shows.
        File dir = new File(AppDirectories.create(this).viewCreationDir);
        dir.mkdirs();
        // The millisecond timestamp keeps names distinct between saves.
        File file = new File(dir, System.currentTimeMillis() + getString(R.string.three_d_camera_tag) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 of 100; try-with-resources closes the stream on both the success and the
            // failure path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            Toast.makeText(this, R.string.mirror_saved, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, R.string.mirror_save_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
