/*
 * Applies image filters to one shared source bitmap on a background thread and shows each result
 * in an ImageView, keeping finished bitmaps per filter in a map of weak references. loadImage is
 * the UI-thread entry point. It shows a live cached bitmap at once; otherwise it pushes a request
 * on a stack that one loader thread pops newest-first. The loader runs applyFilter, stores the
 * result and posts it back to the UI thread. setSourceBitmap must be called before requests are
 * processed, since every filter reads that bitmap and yields null without it. clearCache empties
 * the map and deletes the cache directory's files off the UI thread.
 */
package com.km.camera3d.threedmirrors.mirror;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.km.camera3d.effect.FilterCatalog.FilterEffect;
import com.km.camera3d.filters.ImageFilters;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class FilteredImageCache {

    /**
     * Directory whose top-level files clearCache deletes; the constructor picks it and creates it
     * if absent.
     */
    private File cacheDir;
    /**
     * Values are weak, so an entry can remain after its bitmap has been collected; a present key
     * with a cleared reference leads to recomputation. Synchronized, as the loader writes it while
     * the UI thread reads it and the clear task clears it.
     */
    private Map<FilterEffect, WeakReference<Bitmap>> bitmapCache = Collections.synchronizedMap(new HashMap<FilterEffect, WeakReference<Bitmap>>());

    /**
     * Pending work, served last-in first-out so the most recently requested view is filtered
     * first. Its inner stack is both the lock and the wait/notify monitor that enqueue and the
     * loader share.
     */
    RequestStack requestStack = new RequestStack();

    /**
     * One thread does all filtering, so requests run one at a time; enqueue starts it lazily on
     * the first request.
     */
    LoaderThread loaderThread = new LoaderThread();

    /**
     * Drawable shown when a filter yields no bitmap; 0 means show nothing and leave the view's
     * current image.
     */
    final int placeholderResId;
    /**
     * Input for every filter; written through setSourceBitmap and read on the loader thread.
     */
    Bitmap sourceBitmap;

    /**
     * Only placeholderResId and the lifecycle of a LifecycleOwner context are kept; the context is
     * otherwise used just to find the cache directory.
     */
    public FilteredImageCache(Context context, int placeholderResId, int imgw, int imgh) {
        // One step below normal priority, so long filter runs compete less with the UI thread.
        loaderThread.setPriority(Thread.NORM_PRIORITY - 1);
        // External storage is used only when mounted read-write; any other state falls back to the
        // app's private cache directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(Environment.getExternalStorageDirectory(), "/sampleapp/filters/cache");
        } else {
            cacheDir = context.getCacheDir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        this.placeholderResId = placeholderResId;
        // The loader ends when the screen that built the cache is destroyed, so it does not keep
        // the cache and its views alive.
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        loaderThread.interrupt();
                    }
                }
            });
        }
    }

    /**
     * Keeps at most one pending request per view: older ones for the same view are dropped before
     * the new one is pushed, so a reused view only gets its latest filter.
     */
    private void enqueue(FilterEffect filter, String path, Context context,
                         ImageView imageView, View progressView) {

        requestStack.removeRequests(imageView);
        LoadRequest p = new LoadRequest(filter, path, imageView, progressView);
        synchronized (requestStack.requests) {
            requestStack.requests.push(p);
            // Pushing and notifying under the same lock the loader waits on wakes it if the stack
            // was empty.
            requestStack.requests.notifyAll();
        }

        // A Thread can be started only once, so the state check keeps later calls from starting it
        // again.
        if (loaderThread.getState() == Thread.State.NEW) {
            loaderThread.start();
        }
    }


    /**
     * Must run on the UI thread because it changes view visibility and images. Callers must first
     * set the view's tag to the FilterEffect it should show; the loader compares that tag with the
     * request before displaying.
     */
    public void loadImage(FilterEffect filter, String path, Context context,
                          ImageView imageView, View progressView) {

        WeakReference<Bitmap> bitmapRef = bitmapCache.get(filter);
        final Bitmap bitmap = (bitmapRef != null) ? bitmapRef.get() : null;

        if (bitmap == null) {
            if (progressView != null) {
                // An existing entry whose bitmap is gone (collected, or a stored null result)
                // hides the spinner while recomputing. A filter never computed shows it. Example:
                // the first Sepia request makes the spinner visible; a later one after collection
                // leaves it hidden.
                if (bitmapRef != null && bitmapCache.containsKey(filter)) {
                    progressView.setVisibility(View.GONE);
                } else {
                    progressView.setVisibility(View.VISIBLE);
                }
            }
            // Both missing cases queue work; the view keeps its current image until the loader
            // posts a result.
            enqueue(filter, path, context, imageView, progressView);
        } else {
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Clearing runs on an AsyncTask worker so file deletion stays off the UI thread.
     */
    public void clearCache() {
        new ClearCacheTask().execute();
    }


    /**
     * Maps each filter to one ImageFilters call with fixed arguments and returns a new bitmap.
     * Original returns sourceBitmap itself, so that result is the same object as the source.
     * Called on the loader thread.
     */
    public Bitmap applyFilter(FilterEffect editingFilter) {
        Bitmap bitmap;
        if (sourceBitmap != null) {
            try {
                if (editingFilter == FilterEffect.Original) {
                    bitmap = sourceBitmap;
                } else if (editingFilter == FilterEffect.Sepia) {
                    bitmap = ImageFilters.sepia(sourceBitmap);
                } else if (editingFilter == FilterEffect.Saturate) {
                    bitmap = ImageFilters.saturate(sourceBitmap, -70);
                } else if (editingFilter == FilterEffect.Contrast) {
                    bitmap = ImageFilters.contrast(sourceBitmap, 70);
                } else if (editingFilter == FilterEffect.Sharpen) {
                    bitmap = ImageFilters.sharpen(sourceBitmap);
                } else if (editingFilter == FilterEffect.Blur) {
                    bitmap = ImageFilters.blur(sourceBitmap, 5);
                } else if (editingFilter == FilterEffect.Gama) {
                    bitmap = ImageFilters.gamma(sourceBitmap, 15);
                } else if (editingFilter == FilterEffect.Posterize) {
                    bitmap = ImageFilters.posterize(sourceBitmap, 8);
                } else if (editingFilter == FilterEffect.Invert) {
                    bitmap = ImageFilters.invert(sourceBitmap);
                } else if (editingFilter == FilterEffect.Alpha) {
                    bitmap = ImageFilters.alpha(sourceBitmap, 10);
                } else if (editingFilter == FilterEffect.Brighten) {
                    bitmap = ImageFilters.brighten(sourceBitmap, 30);
                } else if (editingFilter == FilterEffect.BoostRed) {
                    bitmap = ImageFilters.boostRed(sourceBitmap);
                } else if (editingFilter == FilterEffect.Adjust) {
                    bitmap = ImageFilters.adjust(sourceBitmap);
                } else if (editingFilter == FilterEffect.Slumber) {
                    bitmap = ImageFilters.tint(sourceBitmap, 0, 0, -30);
                } else if (editingFilter == FilterEffect.Perpeta) {
                    bitmap = ImageFilters.tint(sourceBitmap, 28, 22, -16);
                } else if (editingFilter == FilterEffect.Greenish) {
                    bitmap = ImageFilters.tint(sourceBitmap, -14, 24, -15);
                } else if (editingFilter == FilterEffect.Expose) {
                    bitmap = ImageFilters.expose(sourceBitmap, 10);
                } else if (editingFilter == FilterEffect.Lomo) {
                    bitmap = ImageFilters.lomo(sourceBitmap);
                } else if (editingFilter == FilterEffect.EarlyBird) {
                    bitmap = ImageFilters.earlyBird(sourceBitmap);
                } else if (editingFilter == FilterEffect.EarlyBird2) {
                    bitmap = ImageFilters.earlyBird2(sourceBitmap);
                } else if (editingFilter == FilterEffect.Anna1) {
                    bitmap = ImageFilters.anna1(sourceBitmap);
                } else if (editingFilter == FilterEffect.Anna2) {
                    bitmap = ImageFilters.anna2(sourceBitmap);
                } else if (editingFilter == FilterEffect.Sepia2) {
                    bitmap = ImageFilters.sepia2(sourceBitmap);
                } else if (editingFilter == FilterEffect.Bluegreen) {
                    bitmap = ImageFilters.bluegreen(sourceBitmap);
                } else if (editingFilter == FilterEffect.Pop1) {
                    bitmap = ImageFilters.pop1(sourceBitmap);
                } else if (editingFilter == FilterEffect.Pop2) {
                    bitmap = ImageFilters.pop2(sourceBitmap);
                } else if (editingFilter == FilterEffect.RedScale) {
                    bitmap = ImageFilters.redScale(sourceBitmap);
                } else if (editingFilter == FilterEffect.Gray) {
                    bitmap = ImageFilters.gray(sourceBitmap);
                } else if (editingFilter == FilterEffect.Toster) {
                    bitmap = ImageFilters.toaster(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect1) {
                    bitmap = ImageFilters.dxEffect1(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect2) {
                    bitmap = ImageFilters.dxEffect2(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect3) {
                    bitmap = ImageFilters.dxEffect3(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect4) {
                    bitmap = ImageFilters.dxEffect4(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect5) {
                    bitmap = ImageFilters.dxEffect5(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect6) {
                    bitmap = ImageFilters.dxEffect6(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect7) {
                    bitmap = ImageFilters.dxEffect7(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect8) {
                    bitmap = ImageFilters.dxEffect8(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect9) {
                    bitmap = ImageFilters.dxEffect9(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect10) {
                    bitmap = ImageFilters.dxEffect10(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect11) {
                    bitmap = ImageFilters.dxEffect11(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect12) {
                    bitmap = ImageFilters.dxEffect12(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect13) {
                    bitmap = ImageFilters.dxEffect13(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect14) {
                    bitmap = ImageFilters.dxEffect14(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect15) {
                    bitmap = ImageFilters.dxEffect15(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect16) {
                    bitmap = ImageFilters.dxEffect16(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect17) {
                    bitmap = ImageFilters.dxEffect17(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect18) {
                    bitmap = ImageFilters.dxEffect18(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect19) {
                    bitmap = ImageFilters.dxEffect19(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect20) {
                    bitmap = ImageFilters.dxEffect20(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect21) {
                    bitmap = ImageFilters.dxEffect21(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect22) {
                    bitmap = ImageFilters.dxEffect22(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect23) {
                    bitmap = ImageFilters.dxEffect23(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect24) {
                    bitmap = ImageFilters.dxEffect24(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect25) {
                    bitmap = ImageFilters.dxEffect25(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect26) {
                    bitmap = ImageFilters.dxEffect26(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect27) {
                    bitmap = ImageFilters.dxEffect27(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect28) {
                    bitmap = ImageFilters.dxEffect28(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect29) {
                    bitmap = ImageFilters.dxEffect29(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect30) {
                    bitmap = ImageFilters.dxEffect30(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect31) {
                    bitmap = ImageFilters.dxEffect31(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect32) {
                    bitmap = ImageFilters.dxEffect32(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect33) {
                    bitmap = ImageFilters.dxEffect33(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect34) {
                    bitmap = ImageFilters.dxEffect34(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect35) {
                    bitmap = ImageFilters.dxEffect35(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect36) {
                    bitmap = ImageFilters.dxEffect36(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect37) {
                    bitmap = ImageFilters.dxEffect37(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect38) {
                    bitmap = ImageFilters.dxEffect38(sourceBitmap);
                } else if (editingFilter == FilterEffect.DXeffect39) {
                    bitmap = ImageFilters.dxEffect39(sourceBitmap);
                } else {
                    // A filter with no branch here yields null, which the display step turns into
                    // the placeholder.
                    bitmap = null;
                }
            } catch (Exception | OutOfMemoryError e) {
                // Failures, running out of memory too, become null so the loader thread keeps
                // running.
                e.printStackTrace();
                bitmap = null;
            }
            return bitmap;
        } else {
            // Without a source bitmap every filter yields null.
            bitmap = null;
        }
        return bitmap;
    }


    /**
     * Results already in bitmapCache are not cleared here, so they keep being shown for their
     * filters until clearCache runs or they are collected.
     */
    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    /**
     * One pending job: the filter to compute and the views to update with its result.
     */
    private class LoadRequest {
        public FilterEffect filter;
        public ImageView imageView;
        public View progressView;

        public LoadRequest(FilterEffect filter, String path, ImageView imageView, View progressView) {
            this.filter = filter;
            this.imageView = imageView;
            this.progressView = progressView;
        }
    }

    class RequestStack {

        private Stack<LoadRequest> requests = new Stack<LoadRequest>();

        /**
         * Matches views by identity and removes every request for that view. The index advances
         * only when nothing was removed, because removal shifts later items down. Example: [A(v1),
         * B(v2), C(v1)] for v1: i=0 removes A, giving [B, C]; i=0 keeps B; i=1 removes C; result
         * [B].
         */
        public void removeRequests(ImageView imageView) {

            try {
                int i = 0;
                while (i < requests.size()) {
                    LoadRequest p = requests.get(i);
                    if (p.imageView == imageView) {
                        requests.remove(i);
                    } else {
                        ++i;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loops until interrupted: wait for work, pop the newest request, filter it, cache the result,
     * then hand it to the UI thread.
     */
    class LoaderThread extends Thread {
        public void run() {

            try {
                while (true) {

                    // Waits only when empty, checked under the lock enqueue pushes under, so no
                    // notify is missed; the second check below handles a wake-up that finds
                    // nothing queued.
                    synchronized (requestStack.requests) {
                        if (requestStack.requests.size() == 0) {
                            requestStack.requests.wait();
                        }
                    }
                    // Handles the wake-up that finds nothing queued.
                    if (requestStack.requests.size() != 0) {
                        LoadRequest p;
                        synchronized (requestStack.requests) {
                            // Only the pop is locked; the long filter step below runs outside the
                            // lock, so enqueue is not blocked while a filter runs.
                            p = requestStack.requests.pop();
                        }

                        // The filter runs against whatever sourceBitmap holds at this moment, not
                        // at enqueue time.
                        Bitmap bitmap = applyFilter(p.filter);

                        // A null result is stored too, so loadImage later finds the key present
                        // and keeps the spinner hidden while it retries.
                        bitmapCache.put(p.filter, new WeakReference<Bitmap>(bitmap));
                        // Only show the result if the view still displays this filter
                        FilterEffect tag = (FilterEffect) p.imageView.getTag();
                        if (tag.equals(p.filter)) {
                            ImageDisplayRunnable bmpDisplayer = new ImageDisplayRunnable(bitmap, p.imageView, p.progressView);
                            ((Activity) p.imageView.getContext()).runOnUiThread(bmpDisplayer);
                        }
                    }
                    // Thread.interrupted clears the flag as it reads it; an interrupt during wait
                    // instead throws InterruptedException and ends the thread through the catch
                    // below.
                    if (Thread.interrupted())
                        break;
                }
            } catch (OutOfMemoryError outOfMemoryError) {
                outOfMemoryError.printStackTrace();
                System.gc();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Empties the whole in-memory map and deletes every file directly inside cacheDir; listFiles
     * returns null if the directory cannot be read, which skips deletion.
     */
    public class ClearCacheTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            bitmapCache.clear();
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
            return null;
        }
    }

    /**
     * Runs on the UI thread with one loader result: hides the spinner, then shows the bitmap, or
     * the placeholder when the bitmap is null and one is set.
     */
    class ImageDisplayRunnable implements Runnable {
        Bitmap bitmap;
        ImageView imageView;
        View progressView;

        public ImageDisplayRunnable(Bitmap bitmap, ImageView imageView, View progressView) {
            this.bitmap = bitmap;
            this.imageView = imageView;
            this.progressView = progressView;
        }

        public void run() {
            try {
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else if (placeholderResId != 0) {
                    imageView.setImageResource(placeholderResId);
                }
            } catch (OutOfMemoryError error) {
                if (bitmap != null)
                    bitmap.recycle();

                bitmap = null;
                System.gc();
                error.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
