/*
 * Turns the image named by the launching intent's data Uri into a cutout with a transparent
 * background, using a remote service reached through CutApi. onCreate reads the quota extras and
 * either finishes at once with a limit-over result or calls startProcessing. processImage's
 * AsyncTask posts numeric codes (131, 121, 111, 151, 100) from its background thread, and
 * onProgressUpdate acts on them on the UI thread. On success the used count is re-read and
 * incremented, and saveResultImage and SaveTask write the trimmed PNG; finishWithResult then
 * returns its path when "result_return" is set. Once the service reports 100 percent, a Timer
 * keeps the progress view moving through mHandler up to maxProgress.
 */
package com.km.aicut;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.km.aicut.api.CutApi;
import com.km.aicut.api.CutClient;
import com.km.aicut.utils.AiCutUtils;
import com.km.camera3d.utils.AppDirectories;
import com.km.aicut.utils.BitmapLoader;
import com.km.aicut.utils.BitmapScaler;
import com.km.aicut.utils.DexatiProgressView;
import com.km.aicut.utils.ImageStorageHelper;
import com.km.aicut.utils.LoadingDialog;
import com.km.aicut.utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.ads.manager.BannerAds;

public class AICutScreen extends AppCompatActivity {

    private Uri mUri;
    private ImageView mResponseView;
    private DexatiProgressView iv_progress;
    private LinearLayout layoutErrorMsgs;

    /**
     * Holds the last reported percent; after that the timer task raises it by one per tick on the
     * Timer thread until it reaches maxProgress.
     */
    int timerProgress;
    Timer progressTimer;
    /**
     * Both start at 100; onCreate replaces totalCount from the intent and usedCount from storage
     * before any check uses them.
     */
    private int usedCount = 100;
    private int totalCount = 100;
    private int max_width = 500, max_height = 500;
    /**
     * Used as the progress view's maximum and as the timer's upper bound; counting from 100 to 350
     * at one step per 800 ms takes 250 ticks, about 200 seconds.
     */
    private int maxProgress = 350;
    private boolean openAdvanceEdit;
    private TextView tv_process_msg;
    private String savedPath;
    private LoadingDialog savingDialog;
    private Bitmap result;
    private Button newImageButton;
    private Button retryButton;
    /**
     * Kept so onDestroy can cancel the background work if the screen closes mid-upload.
     */
    private AsyncTask<Uri, Integer, Void> task;
    private boolean paidUser = false;
    /**
     * Every startTimer call adds its task here, so stopTimer can cancel all of them even if
     * several timers were started.
     */
    private List<TimerTask> timerTaskList = new ArrayList<>();
    /**
     * Created on the thread that builds the activity, so timer messages (what 5, arg1 = progress)
     * are handled on the UI thread, which is where the progress view must be updated.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    iv_progress.setProgress(msg.arg1, "");
                    break;
            }
            return true;
        }
    });
    /**
     * Destination of the trimmed result, set by saveResultImage and handed back to the caller by
     * finishWithResult.
     */
    private String resultPath;
    Menu menu;

    /**
     * The background step loads and scales the image, saves it as the upload file and hands it to
     * CutApi. Results come back only as progress codes: 131 shows the preview, 121 means success,
     * 111 a failure, 151 an empty mask and 100 a percent update.
     */
    private void processImage(final Uri imageUri) {
        task = new AsyncTask<Uri, Integer, Void>() {

            @Override
            protected Void doInBackground(Uri... params) {
                final Uri uri = params[0];
                try {
                    // Loads at no more than screen size, then scales down to max_width by
                    // max_height before the upload.
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    Bitmap bitmap = BitmapLoader.loadBitmap(getApplicationContext(), uri, dm.widthPixels, dm.heightPixels);
                    String directoryPath = AppDirectories.create(AICutScreen.this).cacheDir;
                    File directory = new File(directoryPath);
                    if (!directory.exists()) directory.mkdirs();
                    // Timestamped upload file in the cache directory; the response listener
                    // deletes it once the service answers.
                    savedPath = directoryPath + File.separator + System.currentTimeMillis() + AppDirectories.ORIGINAL_SUFFIX + ".png";
                    if (bitmap != null) {
                        Bitmap scaled = BitmapScaler.scale(bitmap, max_width, max_height, BitmapScaler.ScaleMode.FIT);

                        saveBitmap(scaled, savedPath);
                        result = scaled;
                        // Shows the scaled image in the view while the upload runs.
                        publishProgress(131);
                        CutApi.process(AICutScreen.this, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                publishProgress(111);
                            }
                        }, new Response.Listener<byte[]>() {
                            @Override
                            public void onResponse(byte[] bytes) {
                                // The original image is reloaded from the Uri in
                                // buildResultBitmap, so the temporary upload copy is no longer
                                // needed.
                                File file = new File(savedPath);
                                if (file.exists()) file.delete();
                                result = buildResultBitmap(AICutScreen.this, bytes, uri);
                                // buildResultBitmap returns null when the returned mask is fully
                                // transparent, which is reported as 151 instead of as a server
                                // failure.
                                if (result != null) publishProgress(121);
                                else publishProgress(151);
                            }
                        }, new CutClient.ProgressListener() {
                            @Override
                            public void onProgress(long timeUsed, int percent) {

                                // The second value carries the percent; onProgressUpdate reads it
                                // only for code 100.
                                publishProgress(100, percent);
                            }
                        }, savedPath);


                    } else {
                        publishProgress(111);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any load, scale, save or request setup failure ends up as the server-busy
                    // message.
                    publishProgress(111);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {

                // This local shadows the result field, which is why the bitmap is reached as
                // AICutScreen.this.result below.
                int result = progress[0];
                switch (result) {
                    case 151:
                        // Codes 151 and 111 both cancel the task and then close the screen with
                        // RESULT_CANCELED.
                        cancel(true);
                        showError(false);
                        break;
                    case 131:
                        mResponseView.setImageBitmap(AICutScreen.this.result);
                        break;
                    case 121:
                        // Re-reads the stored count so the increment starts from the saved value
                        // instead of the one read in onCreate.
                        loadUsedCount();
                        saveResultImage(AICutScreen.this.result);
                        incrementUsedCount();
                        break;
                    case 111:
                        cancel(true);
                        showServerBusy();
                        break;
                    case 100:
                        // Only code 100 is published with a second element; the length check keeps
                        // a bare code from indexing past the array.
                        if (progress != null && progress.length > 1) {
                            int percent = progress[1];
                            updateProgress(percent);
                        }
                        break;
                }

                super.onProgressUpdate(progress);
            }

            @Override
            protected void onPreExecute() {
                iv_progress.setVisibility(View.VISIBLE);
                iv_progress.startAnimation();
                super.onPreExecute();
            }

        }.execute(imageUri);
    }

    /**
     * Without a network it finishes at once through showError(true); otherwise it hides the retry
     * and error views and starts the upload.
     */
    private void startProcessing() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            retryButton.setVisibility(View.GONE);
            layoutErrorMsgs.setVisibility(View.GONE);
            iv_progress.setVisibility(View.VISIBLE);
            tv_process_msg.setVisibility(View.VISIBLE);
            processImage(mUri);
        } else {
            showError(true);
        }
    }

    /**
     * Besides answering whether the caller wants a result back, this makes the save item visible
     * when quota remains or the user is paid.
     */
    private boolean isResultReturn() {
        if (getIntent().getBooleanExtra("result_return", false)) {
            if (menu != null) {
                if (usedCount < totalCount || paidUser) {
                    menu.findItem(R.id.action_save_ai).setVisible(true);
                }
            }
            return true;
        }
        return false;
    }


    /**
     * Below 100 the value goes straight to the view; at 100 or more, every call creates a new
     * Timer that keeps counting on from that value.
     */
    private void updateProgress(int percent) {
        timerProgress = percent;
        if (percent < 100) {
            iv_progress.setProgress(percent, "");
        } else {
            startTimer();
        }
    }

    /**
     * Sets the maximum before the value, so 0 is shown on the 0 to maxProgress scale.
     */
    private void resetProgress() {
        iv_progress.setMaxProgress(maxProgress);
        iv_progress.setWaveColor("#c38fff");
        iv_progress.setProgress(0, "");
    }

    private void initViews() {
        // mUri is set only when the intent carries extras; without any, processImage receives null
        // and fails into the server-busy path.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mUri = getIntent().getData();
            bundle.getString("licence");
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        mResponseView = findViewById(R.id.iv_response);
        iv_progress = findViewById(R.id.iv_progress);
        resetProgress();
        tv_process_msg = findViewById(R.id.tv_process_msg);
        layoutErrorMsgs = findViewById(R.id.layoutErrorMsgs);
        TextView txtCounter = findViewById(R.id.txtCounter);


        newImageButton = findViewById(R.id.button_newImage);
        retryButton = findViewById(R.id.button_retry);

        // The new-image button only clears the progress display; it starts no processing.
        newImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetProgress();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProcessing();
            }
        });
    }


    /**
     * Returns RESULT_OK with the saved path only when the caller asked for a result; in both cases
     * the screen closes.
     */
    private void finishWithResult() {
        if (getIntent().getBooleanExtra("result_return", false)) {
            Intent intent = new Intent();
            intent.putExtra("path", resultPath);
            intent.putExtra("open_advance_edit", false);
            setResult(RESULT_OK, intent);

        }
        finish();
    }

    /**
     * A null or empty stored text, or one that cannot be parsed, falls back to the default count;
     * "7" gives 7, while "abc" throws NumberFormatException and gives the default.
     */
    private void loadUsedCount() {
        try {
            String strCount = ImageStorageHelper.readSavedText(this);
            if (strCount == null || TextUtils.isEmpty(strCount)) {
                usedCount = AiCutUtils.getDefaultCount(this);
            } else {
                usedCount = Integer.parseInt(strCount);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            usedCount = AiCutUtils.getDefaultCount(this);
        }
    }

    /**
     * The original image is reloaded at screen size, the service's bytes are decoded as a mask,
     * the mask is scaled with CROP to the base's exact size, and it is applied as alpha. A fully
     * transparent mask returns null, which processImage reports as code 151.
     */
    private Bitmap buildResultBitmap(Context ctx, byte[] resultBytes, Uri uri) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        Bitmap base = BitmapLoader.loadBitmap(ctx, uri, dm.widthPixels, dm.heightPixels);
        Bitmap mask = BitmapFactory.decodeByteArray(resultBytes, 0, resultBytes.length);
        if (ImageStorageHelper.isTransparent(mask)) return null;
        Bitmap aligned = BitmapScaler.scale(mask, base.getWidth(), base.getHeight(), BitmapScaler.ScaleMode.CROP);
        // A decoded or scaled bitmap may be immutable, so a mutable ARGB_8888 copy is what goes to
        // applyAlphaMask.
        if (!aligned.isMutable()) {
            aligned = aligned.copy(Bitmap.Config.ARGB_8888, true);
        }
        return ImageStorageHelper.applyAlphaMask(base, aligned, base.getWidth(), base.getHeight());
    }

    /**
     * All names share one timestamp; resultPath in the result directory is the file SaveTask
     * writes. The .nomedia marker is created on a background thread first, and the save starts
     * only in onPostExecute, so the marker exists before the PNG is written.
     */
    private void saveResultImage(final Bitmap bmp) {
        String outputDirectory = AppDirectories.create(this).outputDir;
        File outputDirectoryFile = new File(outputDirectory);
        outputDirectoryFile.mkdirs();
        long timestamp = System.currentTimeMillis();
        String path = outputDirectory + File.separator + timestamp + AppDirectories.CROPPED_SUFFIX + ".png";
        savedPath = outputDirectory + File.separator + timestamp + AppDirectories.ORIGINAL_SUFFIX + ".png";

        String directoryPath = AppDirectories.create(this).resultDir;
        File directory = new File(directoryPath);
        directory.mkdirs();
        resultPath = directoryPath + File.separator + timestamp + AppDirectories.TRIMMED_SUFFIX + ".png";
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                createNoMediaFile();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (!bmp.isRecycled() && bmp != null) {
                    if (getIntent().getBooleanExtra("result_return", false)) {
                        executeTask(new SaveTask(bmp, resultPath));
                    } else {
                        openAdvanceEdit = false;
                        executeTask(new SaveTask(bmp, resultPath));
                    }
                }
                super.onPostExecute(aVoid);
            }
        }.execute();

    }

    /**
     * Runs off the UI thread through executeTask; after writing it dismisses any saving dialog,
     * hides the progress views, recycles the shared result and closes the screen.
     */
    class SaveTask extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        String path;

        public SaveTask(Bitmap bitmap, String path) {
            this.bitmap = bitmap;
            this.path = path;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // If cropping throws, bitmap still holds the uncropped image, so the catch block
                // writes that version instead.
                bitmap = ImageStorageHelper.cropTransparentEdges(bitmap);
                saveBitmap(bitmap, path);
            } catch (Exception ignored) {
                if (bitmap != null && !bitmap.isRecycled())
                    saveBitmap(bitmap, path);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (savingDialog != null) {
                savingDialog.dismiss();
                savingDialog = null;
            }
            iv_progress.setVisibility(View.GONE);
            tv_process_msg.setVisibility(View.GONE);
            // The write has finished by this point, so the shared bitmap can be released before
            // the activity closes.
            if (result != null && !result.isRecycled()) {
                result.recycle();
            }
            finishWithResult();
        }
    }

    /**
     * FileOutputStream creates or truncates the file before the bitmap check, so a null or
     * recycled bitmap leaves an empty file. An IOException is only logged, and the caller is not
     * told.
     */
    private void saveBitmap(Bitmap bitmap, String path) {
        Uri uri = Uri.fromFile(new File(path));
        if (uri != null) {
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(path);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                ImageStorageHelper.closeQuietly(fileOutputStream);
            }
        }
    }

    /*
     * Marks the output directory with a .nomedia file.
     */
    private void createNoMediaFile() {
        String outputDirectory = AppDirectories.create(this).outputDir;
        File outputDirectoryFile = new File(outputDirectory);
        outputDirectoryFile.mkdirs();
        // A .nomedia file keeps Android's media scanner from indexing the output directory.
        String path = outputDirectory + File.separator + ".nomedia";
        File pathFile = new File(path);
        if (!pathFile.exists()) {
            try {
                pathFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The network case shows the two error strings joined. Otherwise the server message is
     * formatted with the background option at the stored index; if that lookup throws, no toast is
     * shown. Either way the screen finishes with RESULT_CANCELED.
     */
    private void showError(boolean isNetworkError) {
        if (isNetworkError) {
            Toast.makeText(AICutScreen.this,
                    getString(R.string.txt_network_error1) +
                            getString(R.string.txt_network_error2), Toast.LENGTH_LONG).show();
        } else {
            try {
                String[] backgroundSolid = getResources().getStringArray(ArrayRes.background_options);
                Toast.makeText(AICutScreen.this,
                        String.format(getString(R.string.txt_server_error1), backgroundSolid[AiCutUtils.getBackgroundIndex(this)]), Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        setResult(RESULT_CANCELED);
        finish();
    }


    /**
     * Closes with RESULT_CANCELED, so the caller sees no path.
     */
    private void showServerBusy() {
        Toast.makeText(AICutScreen.this,
                getString(R.string.txt_server_error_server_busy), Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }


    /**
     * The first tick runs after 1 ms and later ticks every 800 ms; each raises timerProgress by
     * one and posts it to mHandler, and the tick that finds maxProgress reached stops all timers.
     */
    private void startTimer() {
        progressTimer = new Timer();
        TimerTask progressTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (timerProgress < maxProgress) {
                    timerProgress++;
                    if (mHandler != null) {
                        Message message = new Message();
                        message.what = 5;
                        message.arg1 = timerProgress;
                        mHandler.sendMessage(message);
                    }
                } else {
                    stopTimer();
                }
            }

        };
        timerTaskList.add(progressTimerTask);
        progressTimer.schedule(progressTimerTask, 1, 800);
    }

    /**
     * Can be called when no timer was ever started, as in onDestroy; the list is not cleared, and
     * cancelling an already-cancelled task has no effect.
     */
    private void stopTimer() {
        for (TimerTask progressTimerTask : timerTaskList) {
            if (progressTimerTask != null) progressTimerTask.cancel();
        }
        if (progressTimer != null) {
            progressTimer.purge();
            progressTimer.cancel();
        }
    }

    /**
     * Capped at totalCount: 9 of 10 becomes 10, while 10 of 10 stays 10 for paid users working
     * past the limit. The ImageStorageHelper copy is the one loadUsedCount reads.
     */
    private void incrementUsedCount() {
        if (usedCount < totalCount) usedCount = usedCount + 1;
        AiCutUtils.saveCount(this, usedCount);
        ImageStorageHelper.saveText(this, "" + usedCount);
    }

    /**
     * From API 11 plain execute() runs AsyncTasks one at a time; the thread-pool executor lets the
     * save start without queuing behind other tasks.
     */
    private void executeTask(AsyncTask<Void, Void, Void> asyncTask) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            asyncTask.execute();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aicut);

        initViews();


        // Without the extra the total is 0, so an unpaid user fails the check below and gets the
        // limit-over result immediately.
        totalCount = getIntent().getIntExtra("total_count", 0);
        paidUser = getIntent().getBooleanExtra("paid_user", false);

        loadUsedCount();
        // Limit reached: RESULT_OK with an empty path and isLimitOver true, so the caller can tell
        // this apart from a cancelled cut.
        if (usedCount >= totalCount && !paidUser) {
            Intent intent = new Intent();
            intent.putExtra("path", "");
            intent.putExtra("isLimitOver", true);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Only unpaid users see the bottom banner.
            if (!paidUser) {

                FrameLayout adViewBottom = findViewById(R.id.adViewBottom);
                adViewBottom.setVisibility(View.VISIBLE);

                BannerAds.showBanner(adViewBottom, this);
            }
            startProcessing();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (getIntent().getBooleanExtra("result_return", false)) {
            this.menu = menu;
            getMenuInflater().inflate(R.menu.menu_aicut, menu);
            this.menu.findItem(R.id.action_save_ai).setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer, cancels the upload task, frees the view and the bitmap, and drops
        // pending handler messages so none arrive after the views are released.
        stopTimer();
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
        iv_progress.release();
        mResponseView.setImageDrawable(null);
        if (result != null && !result.isRecycled()) {
            result.recycle();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_save_ai) {
            // isResultReturn also shows the save item; a save happens only with quota left or a
            // paid user and a result present, and SaveTask dismisses the dialog created here.
            if (isResultReturn()) {
                if ((usedCount < totalCount || paidUser) && result != null) {
                    savingDialog = new LoadingDialog(this);
                    saveResultImage(result);
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
