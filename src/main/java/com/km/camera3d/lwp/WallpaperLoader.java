package com.km.camera3d.lwp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.WindowManager;

import com.km.aicut.utils.BitmapScaler;
import com.km.camera3d.lwp.wallpapers.WallpaperResources;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class WallpaperLoader {

    // wallpaper bitmaps
    public static ArrayList<Bitmap> bitmaps;
    /**
     * Read from the "background_wallpaper" key, defaulting to 1, and capped to 1 in the cropped
     * path.
     */
    private static int backgroundWallpaper;
    /**
     * Points at the "MyPrefs" file, not the file WallpaperPrefs uses, which is named after the
     * app_name string.
     */
    private static SharedPreferences prefs;

    /**
     * Only appends to bitmaps, so reload must create the list first. Failed decodes and uncached
     * uris are skipped, so the list can end up shorter than plainUris.
     */
    private static void loadPlainBitmaps(Context context) {

        for(int i = 0; i < WallpaperResources.plainUris.size(); i++) {

            String imagePath = WallpaperResources.plainUris.get(i);

            Bitmap loadedBitmap;

            // Any uri containing the drawable scheme anywhere is resolved through getResourceId.
            // All others go through the image loader's disk cache.
            if(imagePath.contains("drawable://")) {
                // Uris missing from the getResourceId mapping give 0 here.
                int drawable = WallpaperResources.getResourceId(imagePath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 1 decodes at full resolution with no downsampling.
                options.inSampleSize = 1;
                loadedBitmap = BitmapFactory.decodeResource(context.getResources(), drawable, options);

                if(loadedBitmap != null && !loadedBitmap.isRecycled()) {
                    bitmaps.add(loadedBitmap);
                }

            } else {

                ImageLoader imageLoader = ImageLoader.getInstance();

                // Nothing is downloaded here; a uri whose file is not already in the disk cache
                // adds nothing.
                if(imageLoader.getDiskCache().get(imagePath).exists()) {

                    String wallpaperPath = imageLoader.getDiskCache().get(imagePath).getAbsolutePath();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    loadedBitmap = BitmapFactory.decodeFile(wallpaperPath, options);

                    if(loadedBitmap != null && !loadedBitmap.isRecycled()) {
                        bitmaps.add(loadedBitmap);
                    }

                }

            }

        }

    }

    /**
     * Works like loadPlainBitmaps but adds a scaled copy instead of the decoded bitmap. For
     * example, rotation 90 produces an 800x480 bitmap and rotation 0 a 480x800 one.
     */
    private static void loadCroppedBitmaps(Context context) {

        for(int i = 0; i < WallpaperResources.croppedUris.size(); i++) {

            String imagePath = WallpaperResources.croppedUris.get(i);

            Bitmap loadedBitmap;

            if(imagePath.contains("drawable://")) {

                int drawable = WallpaperResources.getResourceId(imagePath);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                loadedBitmap = BitmapFactory.decodeResource(context.getResources(), drawable, options);

                if(loadedBitmap != null && !loadedBitmap.isRecycled()) {
                    Bitmap scaledBitmap;

                    // rotations 0 and 180 get a portrait crop, the others a landscape one
                    if(WallpaperResources.rotation == 0 || WallpaperResources.rotation == 180) {
                        scaledBitmap = BitmapScaler.createScaledBitmap(loadedBitmap, 480, 800, BitmapScaler.ScaleMode.CROP);
                    } else {
                        scaledBitmap = BitmapScaler.createScaledBitmap(loadedBitmap, 800, 480, BitmapScaler.ScaleMode.CROP);
                    }
                    // Only the scaled copy goes into the list; the full-size decode is not kept in
                    // it.
                    bitmaps.add(scaledBitmap);
                }

            } else {

                ImageLoader imageLoader = ImageLoader.getInstance();

                if(imageLoader.getDiskCache().get(imagePath).exists()) {

                    String wallpaperPath = imageLoader.getDiskCache().get(imagePath).getAbsolutePath();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    loadedBitmap = BitmapFactory.decodeFile(wallpaperPath, options);

                    if(loadedBitmap != null && !loadedBitmap.isRecycled()) {
                        Bitmap scaledBitmap;
                        // Uses the same portrait-or-landscape choice as the resource branch above.
                        if(WallpaperResources.rotation == 0 || WallpaperResources.rotation == 180) {
                            scaledBitmap = BitmapScaler.createScaledBitmap(loadedBitmap, 480, 800, BitmapScaler.ScaleMode.CROP);
                        } else {
                            scaledBitmap = BitmapScaler.createScaledBitmap(loadedBitmap, 800, 480, BitmapScaler.ScaleMode.CROP);
                        }
                        bitmaps.add(scaledBitmap);
                    }

                }

            }
        }
    }

    /**
     * plain selects the full-size pass and false selects the cropped pass. GLWallpaperService
     * passes true for rotation 270 and false for rotation 0.
     */
    public static void reload(Context context, boolean plain) {
        WallpaperLoader.prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        backgroundWallpaper = prefs.getInt("background_wallpaper",1);
        // A new list is built on every call rather than clearing and reusing the previous one.
        bitmaps = new ArrayList<Bitmap>();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        int height = display.getHeight();
        int width = display.getWidth();

        if(bitmaps != null && bitmaps.size() > 0) {
            bitmaps.clear();
        }

        if (plain) {
            loadPlainBitmaps(context);
        }
        else {
            if(bitmaps != null && bitmaps.size() > 0) {
                bitmaps.clear();
            }

            // Any stored value above 1 becomes 1; 1 and lower values stay as they are.
            if(backgroundWallpaper > 1) {
                backgroundWallpaper = 1;
            }

            loadCroppedBitmaps(context);
        }
    }

}
