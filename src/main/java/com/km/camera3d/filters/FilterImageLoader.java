/*
 * Renders filtered previews of one source bitmap on a background thread and shows them in
 * ImageViews. load first checks a map of weak references keyed by effect; on a hit it sets the
 * bitmap at once, and otherwise enqueue drops earlier requests for the same view and pushes a new
 * one onto a stack, starting the single worker on first use. The worker pops the newest request,
 * renders it through renderFilter from sourceBitmap, stores the result in the map and, if the
 * view's tag still equals the requested effect, posts a DisplayBitmapTask to the view's Activity.
 * setSourceBitmap must run before requests are served, or each render yields null. The worker is
 * interrupted when a LifecycleOwner context is destroyed.
 */
package com.km.camera3d.filters;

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

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * One instance owns one worker thread. enqueue starts it only while it is still NEW, so once the
 * worker has stopped, the same loader never renders again.
 */
public class FilterImageLoader {
    // in-memory cache of rendered previews, keyed by effect; synchronized, as the worker writes it
    // while the UI thread reads it and the clear task clears it

    private Map<FilterEffect, WeakReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<FilterEffect, WeakReference<Bitmap>>());

    /**
     * Chosen in the constructor: a "cache" folder under the app's external pictures directory when
     * external storage is mounted, otherwise the app's internal cache directory. Only
     * ClearCacheTask reads it here.
     */
    private File cacheDir;

    /**
     * Runs on an AsyncTask background thread. It empties the map and deletes each entry listed
     * directly in cacheDir; File.delete fails on a non-empty directory, so such folders stay.
     */
    public class ClearCacheTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // With the map empty, the next load of each effect shows its progress view and queues
            // a new render.
            cache.clear();
            if (cacheDir != null) {
                final File[] cachedFiles = cacheDir.listFiles();
                for (final File file : cachedFiles) {
                    file.delete();
                }
            }
            return null;
        }
    }

    /**
     * The input to every filter. It is written by setSourceBitmap and read on the worker thread.
     */
    Bitmap sourceBitmap;

    /**
     * resourceId becomes the placeholder that DisplayBitmapTask shows when a render yields null; 0
     * means no placeholder.
     */
    public FilterImageLoader(Context context, int resourceId, int width, int height) {
        // Field initializers run before this body, so worker already exists here. Below-normal
        // priority lets the UI thread win over rendering.
        worker.setPriority(Thread.NORM_PRIORITY - 1);
        // find the dir to save cached images
        String sdState = Environment.getExternalStorageState();
        // External storage is used only in the MEDIA_MOUNTED state; any other state falls back to
        // internal storage.
        if (sdState.equals(Environment.MEDIA_MOUNTED)) {
            File sdDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            cacheDir = new File(sdDir, "cache");
        } else {
            cacheDir = context.getCacheDir();
        }
        // mkdirs also creates missing parent folders of the external path.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        placeholderResId = resourceId;
        // The worker ends when the screen that built the loader is destroyed, so it does not keep
        // the loader and its views alive.
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver(new LifecycleEventObserver() {
                // Only ON_DESTROY stops the worker. If it is waiting, the interrupt raises
                // InterruptedException; if it is rendering, the loop's interrupted check ends it
                // after the current request.
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        worker.interrupt();
                    }
                }
            });
        }
    }

    /**
     * Queues a render request for the given view.
     */
    private void enqueue(FilterEffect filterEffect, String path, Context context, ImageView imageView, View progressView) {
        // This ensures that we can change the order in worker
        // thread
        // 腾出位置，放入最新的
        queue.removeRequests(imageView);
        // The request keeps the view and progress view referenced until the worker pops it.
        ImageRequest request = new ImageRequest(filterEffect, path, imageView, progressView);
        // The push and notifyAll happen under the same monitor the worker waits on, so a waiting
        // worker wakes for this request.
        synchronized (queue.requests) {
            queue.requests.push(request);
            queue.requests.notifyAll();
        }
        // start thread if it's not started yet
        if (worker.getState() == Thread.State.NEW) {
            worker.start();
        }
    }

    /**
     * A plain holder passed from load to the worker. view and progressView must be touched only on
     * the UI thread, which DisplayBitmapTask does.
     */
    private class ImageRequest {
        public ImageRequest(FilterEffect type, String path,
                                     ImageView view, View progressView) {
            this.type = type;
            this.view = view;
            this.path = path;
            this.progressView = progressView;
        }

        public View progressView;

        public String path;

        public ImageView view;

        public FilterEffect type;
    }

    // Queue of pending render requests
    class ImageQueue {
        /**
         * A stack, so the worker serves the newest request first. For example, if views A, B and C
         * are requested in that order, C is rendered first.
         */
        private Stack<ImageRequest> requests = new Stack<ImageRequest>();

        // 清除同一个View的多条请求，保证最新请求在最上面
        public void removeRequests(ImageView view) {
            try {
                // j advances only when nothing was removed, because remove shifts later entries
                // down. Example: [v1, v1, v2] with view v1 removes index 0 twice, leaving [v2],
                // then steps past v2 and stops.
                for (int j = 0; j < requests.size(); ) {
                    ImageRequest r = requests.get(j);
                    if (r.view == view) {
                        requests.remove(j);
                    } else {
                        j++;
                    }
                }
            } catch (Exception e) {
                // Any exception during the scan is logged, and the rest of the scan is skipped for
                // this call.
                e.printStackTrace();
            }
        }

    }

    ImageQueue queue = new ImageQueue();

    /**
     * A single worker serves every request, so renders run one at a time in stack order.
     */
    LoaderThread worker = new LoaderThread();

    /**
     * Waits on the request stack, renders the top request, caches it and posts it to the UI
     * thread. An interrupt (the screen is destroyed) or an OutOfMemoryError outside a filter ends
     * the loop, and after that no request is served.
     */
    class LoaderThread extends Thread {

        @Override
        public void run() {
            try {
                do {
                    // The worker waits only on an empty stack, checked under the lock enqueue pushes
                    // under, so enqueue's notifyAll cannot be missed.
                    synchronized (queue.requests) {
                        // The worker waits only while the stack is empty. If a request arrived
                        // before the lock was taken, it goes on without waiting.
                        if (queue.requests.size() == 0) {
                            queue.requests.wait();
                        }
                    }
                    // After a wakeup the size is checked again, and the pop happens only when
                    // something is present.
                    if (queue.requests.size() != 0) {
                        ImageRequest r;
                        synchronized (queue.requests) {
                            r = queue.requests.pop();
                        }

                        // Rendering runs outside the lock, so enqueue can push new requests while
                        // a filter is working.
                        Bitmap bmp = renderFilter(r.type, r.path);
                        // A null result is stored too, as a reference that is already empty. load
                        // then sees an entry whose get() is null, hides the progress view and
                        // queues the effect again.
                        cache.put(r.type, new WeakReference<Bitmap>(bmp));

                        // display the bitmap only if the view wasn't reused
                        FilterEffect tag = (FilterEffect) r.view.getTag();
                        if (tag.equals(r.type)) {
                            DisplayBitmapTask task = new DisplayBitmapTask(
                                    bmp, r.view, r.progressView);
                            // The view's context must be an Activity, because the result is posted
                            // through runOnUiThread.
                            Activity a = (Activity) r.view.getContext();
                            a.runOnUiThread(task);
                        }

                    }
                } while (!Thread.interrupted());
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // An OutOfMemoryError thrown outside renderFilter ends the worker here;
                // renderFilter catches its own.
                System.gc();
            } catch (InterruptedException e) {
                // interrupted while waiting: the worker stops
            }
        }
    }

    // Used to display bitmap in the UI thread
    class DisplayBitmapTask implements Runnable {
        /**
         * Built on the worker and run on the UI thread, so all view changes happen there.
         */
        Bitmap bitmap;
        ImageView imageView;
        View progressView;

        public DisplayBitmapTask(Bitmap bitmap, ImageView imageView, View progressView) {
            this.bitmap = bitmap;
            this.imageView = imageView;
            this.progressView = progressView;
        }

        @Override
        public void run() {
            try {
                if (progressView != null) {
                    // The progress view is hidden first, whether or not a bitmap arrived.
                    progressView.setVisibility(View.GONE);
                }
                // A null bitmap falls back to placeholderResId, and only if that is not 0;
                // otherwise the view keeps its current image.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else if (placeholderResId != 0) {
                    imageView.setImageResource(placeholderResId);
                }
            } catch (OutOfMemoryError e) {
                // If the view runs out of memory showing the bitmap, the bitmap is recycled,
                // dropped and a collection is requested. The error is then logged rather than
                // rethrown.
                if (bitmap != null) {
                    bitmap.recycle();
                }
                bitmap = null;
                System.gc();
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Assigned once in the constructor, from resourceId.
     */
    final int placeholderResId;

    /**
     * Shows the cached preview for the effect, or queues it for rendering.
     *
     * @param filterEffect
     * @param path
     * @param context
     * @param imageView
     * @param progressView
     */
    public void load(FilterEffect filterEffect, String path, Context context,
                     ImageView imageView, View progressView) {

        // The map lookup is synchronized, but the get() on the reference can return null at any
        // time once the bitmap is collected.
        WeakReference<Bitmap> cachedRef = cache.get(filterEffect);
        Bitmap cached = null;
        if (cachedRef != null) {
            cached = cachedRef.get();
        }
        if (cached == null) {
            if (progressView != null) {
                // An existing entry means the effect was rendered before, so the progress view is
                // hidden and the view keeps whatever it shows while the render is queued again.
                if (cachedRef != null && cache.containsKey(filterEffect)) {
                    // rendered before, but the bitmap has been collected
                    progressView.setVisibility(View.GONE);
                } else {
                    // A first request shows the progress view until DisplayBitmapTask hides it.
                    progressView.setVisibility(View.VISIBLE);
                }
            }
            // Queued even when a request for this view is already pending; enqueue replaces it
            // with this one.
            enqueue(filterEffect, path, context, imageView, progressView);
        } else {
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
            // A hit is applied right here on the caller's thread, so load must be called on the UI
            // thread.
            imageView.setImageBitmap(cached);
        }
    }


    /**
     * Returns at once; loads made before the task runs can still hit entries it will clear.
     */
    public void clearCache() {
        new ClearCacheTask().execute();
    }

    /**
     * Maps each effect to its ImageFilters call with fixed parameters. Returns null when no source
     * is set, when the effect has no branch, or when the filter throws or runs out of memory.
     * Original returns sourceBitmap itself, not a copy.
     */
    public Bitmap renderFilter(FilterEffect type, String path) {

        // Stays null when no source is set or when no branch matches the effect.
        Bitmap tempBitmap = null;
        if (sourceBitmap != null) {

            try {
                if (type == FilterEffect.Original) {
                    tempBitmap = sourceBitmap;
                } else if (type == FilterEffect.Sepia) {
                    tempBitmap = ImageFilters.sepia(sourceBitmap);
                } else if (type == FilterEffect.Saturate) {
                    // Each effect uses fixed arguments here. Changing a number changes that
                    // effect's preview everywhere the loader is used.
                    tempBitmap = ImageFilters.saturate(sourceBitmap, -70);
                } else if (type == FilterEffect.Contrast) {
                    tempBitmap = ImageFilters.contrast(sourceBitmap, 70);
                } else if (type == FilterEffect.Sharpen) {
                    tempBitmap = ImageFilters.sharpen(sourceBitmap);
                } else if (type == FilterEffect.Blur) {
                    tempBitmap = ImageFilters.blur(sourceBitmap, 5);
                } else if (type == FilterEffect.Gama) {
                    tempBitmap = ImageFilters.gamma(sourceBitmap, 15);
                } else if (type == FilterEffect.Posterize) {
                    tempBitmap = ImageFilters.posterize(sourceBitmap, 8);
                } else if (type == FilterEffect.Invert) {
                    tempBitmap = ImageFilters.invert(sourceBitmap);
                } else if (type == FilterEffect.Alpha) {
                    tempBitmap = ImageFilters.alpha(sourceBitmap, 10);
                } else if (type == FilterEffect.Brighten) {
                    tempBitmap = ImageFilters.brighten(sourceBitmap, 30);
                } else if (type == FilterEffect.BoostRed) {
                    tempBitmap = ImageFilters.boostRed(sourceBitmap);
                } else if (type == FilterEffect.Adjust) {
                    tempBitmap = ImageFilters.adjust(sourceBitmap);
                } else if (type == FilterEffect.Slumber) {
                    // Slumber, Perpeta and Greenish all use ImageFilters.tint and differ only in
                    // their three arguments.
                    tempBitmap = ImageFilters.tint(sourceBitmap, 0, 0, -30);
                } else if (type == FilterEffect.Perpeta) {
                    tempBitmap = ImageFilters.tint(sourceBitmap, 28, 22, -16);
                } else if (type == FilterEffect.Greenish) {
                    tempBitmap = ImageFilters.tint(sourceBitmap, -14, 24, -15);
                } else if (type == FilterEffect.Expose) {
                    tempBitmap = ImageFilters.expose(sourceBitmap, 10);
                } else if (type == FilterEffect.Lomo) {
                    tempBitmap = ImageFilters.lomo(sourceBitmap);
                } else if (type == FilterEffect.EarlyBird) {
                    tempBitmap = ImageFilters.earlyBird(sourceBitmap);
                } else if (type == FilterEffect.EarlyBird2) {
                    tempBitmap = ImageFilters.earlyBird2(sourceBitmap);
                } else if (type == FilterEffect.Anna1) {
                    tempBitmap = ImageFilters.anna1(sourceBitmap);
                } else if (type == FilterEffect.Anna2) {
                    tempBitmap = ImageFilters.anna2(sourceBitmap);
                } else if (type == FilterEffect.Sepia2) {
                    tempBitmap = ImageFilters.sepia2(sourceBitmap);
                } else if (type == FilterEffect.Bluegreen) {
                    tempBitmap = ImageFilters.bluegreen(sourceBitmap);
                } else if (type == FilterEffect.Pop1) {
                    tempBitmap = ImageFilters.pop1(sourceBitmap);
                } else if (type == FilterEffect.Pop2) {
                    tempBitmap = ImageFilters.pop2(sourceBitmap);
                } else if (type == FilterEffect.RedScale) {
                    tempBitmap = ImageFilters.redScale(sourceBitmap);
                } else if (type == FilterEffect.Gray) {
                    tempBitmap = ImageFilters.gray(sourceBitmap);
                } else if (type == FilterEffect.Toster) {
                    tempBitmap = ImageFilters.toaster(sourceBitmap);
                } else if (type == FilterEffect.DXeffect1) {
                    tempBitmap = ImageFilters.dxEffect1(sourceBitmap);
                } else if (type == FilterEffect.DXeffect2) {
                    tempBitmap = ImageFilters.dxEffect2(sourceBitmap);
                } else if (type == FilterEffect.DXeffect3) {
                    tempBitmap = ImageFilters.dxEffect3(sourceBitmap);
                } else if (type == FilterEffect.DXeffect4) {
                    tempBitmap = ImageFilters.dxEffect4(sourceBitmap);
                } else if (type == FilterEffect.DXeffect5) {
                    tempBitmap = ImageFilters.dxEffect5(sourceBitmap);
                } else if (type == FilterEffect.DXeffect6) {
                    tempBitmap = ImageFilters.dxEffect6(sourceBitmap);
                } else if (type == FilterEffect.DXeffect7) {
                    tempBitmap = ImageFilters.dxEffect7(sourceBitmap);
                } else if (type == FilterEffect.DXeffect8) {
                    tempBitmap = ImageFilters.dxEffect8(sourceBitmap);
                } else if (type == FilterEffect.DXeffect9) {
                    tempBitmap = ImageFilters.dxEffect9(sourceBitmap);
                } else if (type == FilterEffect.DXeffect10) {
                    tempBitmap = ImageFilters.dxEffect10(sourceBitmap);
                } else if (type == FilterEffect.DXeffect11) {
                    tempBitmap = ImageFilters.dxEffect11(sourceBitmap);
                } else if (type == FilterEffect.DXeffect12) {
                    tempBitmap = ImageFilters.dxEffect12(sourceBitmap);
                } else if (type == FilterEffect.DXeffect13) {
                    tempBitmap = ImageFilters.dxEffect13(sourceBitmap);
                } else if (type == FilterEffect.DXeffect14) {
                    tempBitmap = ImageFilters.dxEffect14(sourceBitmap);
                } else if (type == FilterEffect.DXeffect15) {
                    tempBitmap = ImageFilters.dxEffect15(sourceBitmap);
                } else if (type == FilterEffect.DXeffect16) {
                    tempBitmap = ImageFilters.dxEffect16(sourceBitmap);
                } else if (type == FilterEffect.DXeffect17) {
                    tempBitmap = ImageFilters.dxEffect17(sourceBitmap);
                } else if (type == FilterEffect.DXeffect18) {
                    tempBitmap = ImageFilters.dxEffect18(sourceBitmap);
                } else if (type == FilterEffect.DXeffect19) {
                    tempBitmap = ImageFilters.dxEffect19(sourceBitmap);
                } else if (type == FilterEffect.DXeffect20) {
                    tempBitmap = ImageFilters.dxEffect20(sourceBitmap);
                } else if (type == FilterEffect.DXeffect21) {
                    tempBitmap = ImageFilters.dxEffect21(sourceBitmap);
                } else if (type == FilterEffect.DXeffect22) {
                    tempBitmap = ImageFilters.dxEffect22(sourceBitmap);
                } else if (type == FilterEffect.DXeffect23) {
                    tempBitmap = ImageFilters.dxEffect23(sourceBitmap);
                } else if (type == FilterEffect.DXeffect24) {
                    tempBitmap = ImageFilters.dxEffect24(sourceBitmap);
                } else if (type == FilterEffect.DXeffect25) {
                    tempBitmap = ImageFilters.dxEffect25(sourceBitmap);
                } else if (type == FilterEffect.DXeffect26) {
                    tempBitmap = ImageFilters.dxEffect26(sourceBitmap);
                } else if (type == FilterEffect.DXeffect27) {
                    tempBitmap = ImageFilters.dxEffect27(sourceBitmap);
                } else if (type == FilterEffect.DXeffect28) {
                    tempBitmap = ImageFilters.dxEffect28(sourceBitmap);
                } else if (type == FilterEffect.DXeffect29) {
                    tempBitmap = ImageFilters.dxEffect29(sourceBitmap);
                } else if (type == FilterEffect.DXeffect30) {
                    tempBitmap = ImageFilters.dxEffect30(sourceBitmap);
                } else if (type == FilterEffect.DXeffect31) {
                    tempBitmap = ImageFilters.dxEffect31(sourceBitmap);
                } else if (type == FilterEffect.DXeffect32) {
                    tempBitmap = ImageFilters.dxEffect32(sourceBitmap);
                } else if (type == FilterEffect.DXeffect33) {
                    tempBitmap = ImageFilters.dxEffect33(sourceBitmap);
                } else if (type == FilterEffect.DXeffect34) {
                    tempBitmap = ImageFilters.dxEffect34(sourceBitmap);
                } else if (type == FilterEffect.DXeffect35) {
                    tempBitmap = ImageFilters.dxEffect35(sourceBitmap);
                } else if (type == FilterEffect.DXeffect36) {
                    tempBitmap = ImageFilters.dxEffect36(sourceBitmap);
                } else if (type == FilterEffect.DXeffect37) {
                    tempBitmap = ImageFilters.dxEffect37(sourceBitmap);
                } else if (type == FilterEffect.DXeffect38) {
                    tempBitmap = ImageFilters.dxEffect38(sourceBitmap);
                } else if (type == FilterEffect.DXeffect39) {
                    tempBitmap = ImageFilters.dxEffect39(sourceBitmap);
                }

            } catch (Exception | OutOfMemoryError e) {
                // Any failure leaves null, which is cached as an empty reference and shown as the
                // placeholder.
                e.printStackTrace();
            }
        }

        return tempBitmap;
    }

    /**
     * Map keys hold only the effect, so previews rendered from an earlier source are still
     * returned by load until clearCache runs or they are collected.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }
}
