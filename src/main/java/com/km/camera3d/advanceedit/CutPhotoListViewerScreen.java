/*
 * Collects the PNG files of the app's result directory into a three-column grid, and tapping one
 * decodes it into EraseView and swaps the grid for the editing layout. Every tool button goes
 * through onToolClick, which sets EraseView's modes, shows the tolerance slider or the effects
 * strip, and runs cleanup, the effect previews or the save. EraseFragment's undo, redo, tolerance
 * and brush callbacks go straight to EraseView, and the brush size is also kept for cleanup.
 * Effects are previewed from a quarter-size copy and applied to the full cut. Saving writes a
 * time-stamped PNG and finishes with its path.
 */
package com.km.camera3d.advanceedit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.km.camera3d.GlideHelper;
import com.km.camera3d.R;
import com.km.camera3d.effect.FilterCatalog;
import com.km.camera3d.filters.FilterImageLoader;
import com.km.camera3d.filters.HomeFeatureLayout;
import com.km.camera3d.utils.AppDirectories;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the AI cut's results in a grid; a tapped cut is refined on EraseView with the EraseFragment
 * toolbar and the effects strip, and Done returns the refined PNG as "imgPath".
 */
public class CutPhotoListViewerScreen extends AppCompatActivity implements PhotoClickListener,
        EraseFragment.EraseListener, EraseView.AutoRemoverListener, HomeFeatureLayout.ItemLockedListener {
    private RecyclerView grid;
    private View eraseLayout;
    private EraseView eraseView;
    private EraseFragment eraseFragment;
    private HomeFeatureLayout effectStrip;
    // Thumbnails are rendered from a small copy; the chosen effect from the full-size cut.
    private FilterImageLoader thumbLoader, effectLoader;
    /**
     * Starts at 50 and is replaced on each brush change, and cleanup always uses the latest value.
     */
    private int brushSize = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_photo_list);
        setTitle(getIntent().getStringExtra("title"));
        eraseLayout = findViewById(R.id.layout_erase);
        eraseView = findViewById(R.id.eraseView);
        eraseView.setOnAutoRemoverCompleteListener(this);
        eraseFragment = (EraseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_erase);
        effectStrip = findViewById(R.id.effect_strip);
        effectStrip.setOnItemLockedListener(this);
        // Both loaders get their source bitmaps only when the effects tool is picked.
        // onItemSelected can only be reached from the strip loaded there, so effectLoader has its
        // source by then.
        thumbLoader = new FilterImageLoader(this, 0, 0, 0);
        effectLoader = new FilterImageLoader(this, 0, 0, 0);

        List<String> paths = new ArrayList<>();
        // listFiles returns null when the directory is missing or unreadable, which leaves the
        // grid empty; other files are skipped, and the order is whatever the file system returns.
        File[] files = new File(AppDirectories.create(this).resultDir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".png")) paths.add(file.getPath());
            }
        }
        grid = findViewById(R.id.recyclerView_cut_photos);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        PhotoAdapter adapter = new PhotoAdapter(this, GlideHelper.with(this), paths, 3);
        adapter.setListener(this);
        grid.setAdapter(adapter);
    }

    @Override
    public void onPhotoClick(String path) {
        Bitmap cut = BitmapFactory.decodeFile(path);
        // A file that cannot be decoded leaves the grid showing and changes nothing.
        if (cut == null) return;
        // The cut is also the original that the restore brush paints back.
        eraseView.setBitmaps(cut, cut);
        grid.setVisibility(View.GONE);
        eraseLayout.setVisibility(View.VISIBLE);
        // Opening a cut always starts in erase mode by running the tool handler as if the erase
        // button was pressed, which also clears every other mode flag.
        onToolClick(findViewById(R.id.button_erase));
    }

    /** The tool buttons below the toolbar: each picks EraseView's mode, Cleanup and Done act at once. */
    public void onToolClick(View view) {
        int id = view.getId();
        ViewGroup tools = findViewById(R.id.layout_tools);
        for (int i = 0; i < tools.getChildCount(); i++) {
            tools.getChildAt(i).setSelected(tools.getChildAt(i) == view);
        }
        // All four flags come from the same id, so at most one of magic, zoom, effects and restore
        // is on, while erase, cleanup and done turn all four off.
        eraseView.setAutoMode(id == R.id.button_magic);
        eraseView.setZoom(id == R.id.button_zoom);
        eraseView.setEffectMode(id == R.id.button_effects);
        eraseView.setMaskMode(id == R.id.button_restore);
        eraseFragment.setAutoToleranceVisibility(id == R.id.button_magic ? View.VISIBLE : View.INVISIBLE);
        effectStrip.setVisibility(id == R.id.button_effects ? View.VISIBLE : View.GONE);
        if (id == R.id.button_cleanup) {
            eraseView.startCleanup(brushSize);
        } else if (id == R.id.button_effects) {
            Bitmap cut = eraseView.getErasedBitmap();
            effectLoader.setSourceBitmap(cut);
            // Integer division by 4, so a 1000x800 cut gives a 250x200 thumbnail.
            Bitmap thumb = Bitmap.createScaledBitmap(cut, cut.getWidth() / 4, cut.getHeight() / 4, true);
            thumbLoader.setSourceBitmap(thumb);
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            effectStrip.loadItems(this, thumbLoader, thumb, null, new ArrayList<>(Arrays.asList(FilterCatalog.filterNames)),
                    new Point(screenWidth, 0), FilterCatalog.filters);
        } else if (id == R.id.button_done) {
            saveAndFinish();
        }
    }

    /** An effect replaces the cut and becomes the original that the restore brush paints back. */
    @Override
    public void onItemSelected(int index) {
        // The effect is rendered on the full-size cut held by effectLoader, so the result keeps
        // the cut's resolution; a null result leaves the view as it was.
        Bitmap filtered = effectLoader.renderFilter(FilterCatalog.filters[index], null);
        if (filtered == null) return;
        eraseView.setOriginalBmp(null);
        eraseView.setBitmaps(filtered, filtered);
    }

    private void saveAndFinish() {
        File dir = new File(AppDirectories.create(this).advanceCutDir);
        // The result of mkdirs is not checked, so a directory that cannot be made shows up as the
        // exception from FileOutputStream below.
        dir.mkdirs();
        // Millisecond time stamps name the files, so each save gets a new file rather than
        // replacing the last one.
        File file = new File(dir, System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            eraseView.getErasedBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            // After a write failure the screen stays open with no result set.
            return;
        }
        // The caller reads the saved file's path from the "imgPath" extra.
        setResult(RESULT_OK, new Intent().putExtra("imgPath", file.getPath()));
        finish();
    }

    @Override
    public void onUndo() {
        eraseView.undo();
    }

    @Override
    public void onRedo() {
        eraseView.redo();
    }

    @Override
    public void onToleranceChanged(int progress) {
        eraseView.setTolerance(progress);
    }

    @Override
    public void onBrushSizeChanged(int size) {
        brushSize = size;
        // The width goes to EraseView for drawing and to brushSize for the next cleanup.
        eraseView.setStrokeWidth(size);
    }

    /** The magic erase has redrawn the view itself; nothing more to do. */
    @Override
    public void onComplete() {
    }

    @Override
    protected void onDestroy() {
        // Deletes the undo snapshots.
        eraseView.recycleBitmaps();
        super.onDestroy();
    }
}
