/*
 * Lists saved JPEGs whose names carry the 3D camera tag, newest first, in a grid. onResume
 * rebuilds the list from the creation directory every time the screen comes back, so new saves
 * appear, then shows either the grid or a warning text. A tap opens Photo3DViewer for paths
 * containing the panorama tag and ShareActivity for the rest, passing the path as data and as the
 * url extra. Interstitials may show on entry and on back.
 */
package com.km.camera3d;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.km.camera3d.utils.AppDirectories;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import app.ads.manager.AdManager;

public class CreationGallery extends AppCompatActivity {

    private CreationAdapter adapter;
    /**
     * Replaced on each load; grid positions index into it.
     */
    private ArrayList<CreationItem> creations = new ArrayList();
    private GridView gridView;
    private static SimpleDateFormat sdf = new SimpleDateFormat("MMM dd hh:mm aaa");
    private static SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Keeps files whose lowercased name ends in .jpg and whose name contains the
     * three_d_camera_tag string, which is matched case-sensitively. A missing directory or a
     * failed listing leaves the list empty.
     */
    private void loadCreations() {
        creations = new ArrayList();


        AppDirectories directories = AppDirectories.create(CreationGallery.this);
        File creationDir = new File(directories.viewCreationDir);
        if (creationDir.exists()) {
            File[] allMatchingFiles = creationDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.toLowerCase().endsWith(".jpg") && filename.contains(getString(R.string.three_d_camera_tag));
                }
            });
            if (allMatchingFiles == null) {
                return;
            }

            // Newest first
            Arrays.sort(allMatchingFiles, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    // Comparing rhs to lhs sorts descending: files modified at 200 and 100 come
                    // out as 200 first.
                    return Long.valueOf(rhs.lastModified()).compareTo(Long.valueOf(lhs.lastModified()));
                }
            });
            for (int i = 0; i < allMatchingFiles.length; i++) {
                String name = allMatchingFiles[i].getName();
                // The filter guarantees a dot, so lastIndexOf finds one. The title is the name
                // without its extension, with every occurrence of the tag removed.
                String title = name.substring(0, name.lastIndexOf("."));
                if (title.contains(getString(R.string.three_d_camera_tag)))
                    title = title.replace(getString(R.string.three_d_camera_tag), "");
                creations.add(new CreationItem(title, allMatchingFiles[i].getAbsolutePath()));
            }

        }

    }

    /**
     * When an interstitial is ready, the press shows it and the screen stays open.
     */
    @Override
    public void onBackPressed() {
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layoutgrid);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial();
        }
    }

    public void onHomeAsUp(View view) {
        onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home goes through onBackPressed, so a ready interstitial shows instead of leaving.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        loadCreations();
        TextView textView;
        this.gridView = findViewById(R.id.gridView);
        textView = findViewById(R.id.textWarn);
        // The adapter and click listener are set again on every resume that finds creations.
        if (this.creations.size() > 0) {
            textView.setVisibility(View.GONE);
            this.gridView.setVisibility(View.VISIBLE);
            this.adapter = new CreationAdapter(this, R.layout.row_grid, this.creations);
            this.gridView.setAdapter(this.adapter);
            this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // position indexes creations, the same list the adapter was built from.
                    String absolutePath = CreationGallery.this.creations.get(position).getPath();
                    if (absolutePath.contains(getString(R.string.panorama_tag))) {
                        Intent sharePage = new Intent(CreationGallery.this, Photo3DViewer.class);
                        sharePage.setData(Uri.parse(absolutePath));
                        sharePage.putExtra("url", absolutePath);
                        sharePage.putExtra("isFromCreation", true);
                        startActivity(sharePage);
                    } else {
                        Intent sharePage = new Intent(CreationGallery.this, ShareActivity.class);
                        sharePage.setData(Uri.parse(absolutePath));
                        sharePage.putExtra("isFromCreation", true);
                        sharePage.putExtra("url", absolutePath);
                        startActivity(sharePage);
                    }
                }
            });
            return;
        }
        // With no creations, the grid is hidden and the textWarn view shown.
        this.gridView.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
    }
}
