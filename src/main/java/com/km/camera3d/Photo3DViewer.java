/*
 * Shows one saved image that pans as the device tilts, and offers share, delete and a paid upgrade
 * that saves the image to the gallery. onCreate loads the image named by the "url" extra into a
 * ZoomableImageView, decides whether the upgrade bar is shown, and opens a billing connection.
 * onResume and onPause attach and detach the accelerometer, whose readings drive onSensorChanged.
 * A purchase result goes from onPurchasesUpdated to PurchaseHelper, and an accepted
 * acknowledgement starts SaveImageTask. That task copies the matching creation file into the save
 * directory, registers it with MediaStore, and reloads the view from the copy, rewriting imagePath
 * and the image size that the UI callbacks also read.
 */
package com.km.camera3d;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.km.aicut.utils.BitmapLoader;
import com.km.aicut.utils.ImageStorageHelper;
import com.km.camera3d.crazaart.common.AppUtils;
import com.km.camera3d.utils.AlarmPrefs;
import com.km.camera3d.utils.AppDirectories;
import com.km.camera3d.utils.CustomProvider;
import com.km.inapppurchase.PurchaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.ads.manager.AdManager;

public class Photo3DViewer extends Activity implements SensorEventListener, PurchasesUpdatedListener,
        AcknowledgePurchaseResponseListener {

    ZoomableImageView imageView;
    /**
     * imageWidth and imageHeight hold the size of the scaled bitmap actually shown, not of the
     * file, and set the size of each tilt pan step.
     */
    private int imageWidth, imageHeight, zoomScale;
    private Point screenSize;
    private Matrix matrix;
    SensorManager sensorManager;
    Sensor accelerometer;
    /**
     * Path from the "url" extra; after a successful save it is replaced by the gallery copy's
     * path, so later share and delete act on the copy.
     */
    String imagePath;

    private BillingClient billingClient;
    /**
     * Last response code seen in onPurchasesUpdated, reported together with the acknowledgement's
     * own code.
     */
    private int purchaseResponseCode;
    /**
     * Set only when an OK purchase update carries at least one purchase; it lets
     * onAcknowledgePurchaseResponse treat a non-OK acknowledgement as a success.
     */
    private boolean hasPurchases;
    /**
     * Its name locates the creation copy that SaveImageTask reads, and the file itself is deleted
     * once that copy has been saved.
     */
    private File imageFile;

    private LinearLayout upgradeLayout;
    private TextView    upgradeText;

    /**
     * Shows the upgrade bar only when three things hold: a same-named file exists in
     * viewCreationDir, nothing has been purchased, and the tier is "tier1". Every other
     * combination hides the bar.
     */
    private void updateUpgradeVisibility(){
        boolean isPurchased=PurchaseHelper.isPurchased(this);
        File requestedFile=new File(imagePath);
        // Only the file name carries over, so a path such as /a/b/pic.jpg is looked up as
        // viewCreationDir/pic.jpg.
        File tempfile=new File(AppDirectories.create(this).viewCreationDir,requestedFile.getName());
        if(tempfile.exists()&& !isPurchased){
            if(AlarmPrefs.getTier(this).equals("tier1")) {
                upgradeLayout.setVisibility(View.VISIBLE);
            }
            else {
                upgradeLayout.setVisibility(View.INVISIBLE);
            }
        }
        else{
            upgradeLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Deprecated
    @SuppressLint({"NewApi"})
    private static Point getScreenSize(Display display) {
        Point size = new Point();
        try {
            display.getSize(size);
        } catch (NoSuchMethodError ignore) {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size;
    }

    private void saveToGallery() {
        SaveImageTask task = new SaveImageTask();
        // The thread-pool executor lets the save run alongside other AsyncTasks rather than
        // waiting in the default serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // developerPayload is a static field that initBilling sets to this class's simple name, so
        // this callback only acts when this screen was the last one to claim it.
        if (!PurchaseHelper.developerPayload.equals(Photo3DViewer.class.getSimpleName())) {
            return;
        }
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        String responseString = "onAcknowledgePurchaseResponse: responseCode:" + responseCode + ",debugMessage" + debugMessage;
        // On success the result is reported, the purchased flag is stored before saveToGallery
        // runs, and the upgrade bar is hidden at once rather than after the save finishes.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK || hasPurchases) {
            new PurchaseHelper.ReportTask(Photo3DViewer.this, purchaseResponseCode, responseCode, true).execute();
            PurchaseHelper.setPurchased(this, true);

            saveToGallery();
            upgradeLayout.setVisibility(View.INVISIBLE);
        } else {
            // A failed acknowledgement is only reported; the image is not saved and the bar stays
            // as it is.
            new PurchaseHelper.ReportTask(Photo3DViewer.this, purchaseResponseCode, responseCode, false).execute();
            // handle any other error codes.

        }
    }


    /**
     * Builds the client with this activity as the purchase listener and starts connecting. Both
     * setup callbacks are empty, so nothing waits for the connection, and purchase results arrive
     * later through onPurchasesUpdated.
     */
    public void initBilling() {
        // Establish connection to billing client
        //code will be triggered in onPurchasesUpdated
        PurchaseHelper.developerPayload = Photo3DViewer.class.getSimpleName();
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        // Play Billing requires pending purchases to be enabled before build() is called.
        builder.enablePendingPurchases();
        builder.setListener(this);
        billingClient = builder.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if(billingResult == null){
            Log.wtf("KM", "onPurchasesUpdated: null BillingResult");
            return;
        }
        // Kept in a field so that a later acknowledgement can report it alongside its own code.
        purchaseResponseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        String responseString = "onPurchasesUpdated: responseCode:" + purchaseResponseCode + ",debugMessage" + debugMessage;
        switch (purchaseResponseCode) {
            // Only OK reaches PurchaseHelper. The list, or null, is passed on unchanged, and the
            // remaining cases just log without changing any state.
            case BillingClient.BillingResponseCode.OK:
                if (purchases == null) {
                    PurchaseHelper.processPurchases(billingClient, null,this);

                } else {
                    if (purchases.size() > 0) {
                        hasPurchases = true;
                    }
                    PurchaseHelper.processPurchases(billingClient, purchases,this);

                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i("KM", "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i("KM", "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                Log.i("KM", "onPurchasesUpdated: The user does not own this item");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e("KM", "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                Log.i("KM", "onPurchasesUpdated: The feature is not supported");

                break;

        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == -1) {// RESULT_OK = -1
            //send purchase flow for in app billing
            if (requestCode == 204) {// Purchase Request code
                if (data != null) {
                    try {
                        // The extra key is read exactly as spelled. When it is absent, the
                        // one-time product id is used, and the flow's result comes back through
                        // onPurchasesUpdated.
                        String purchaseType = data.getStringExtra("purcaseType");
                        if (purchaseType == null) {
                            purchaseType = "threedcamera.onetime01";
                        }
                        String logmsg = "Got Purchase result :" + purchaseType;
                        PurchaseHelper.launchPurchaseFlow(billingClient, this,purchaseType,this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // An interstitial is shown when one is ready, and the activity closes either way.
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sketchscreen);

        matrix = new Matrix();

        imagePath = getIntent().getStringExtra("url");
        imageView = findViewById(R.id.imageView);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The first accelerometer is used if any exists; otherwise the field stays null and
        // onResume still passes it to registerListener.
        if (sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() != 0) {
            accelerometer = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);

        }


        upgradeLayout=findViewById(R.id.layout_upgrade);
        upgradeText=findViewById(R.id.txt_upgrade_now);
        // Purchasers lose the bar straight away; updateUpgradeVisibility below decides again for
        // everyone else.
        if(PurchaseHelper.isPurchased(this)){
            upgradeLayout.setVisibility(View.INVISIBLE);
        }
        upgradeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click starts the weekly subscription flow only after initBilling has built
                // the client.
                if(billingClient!=null){
                    PurchaseHelper.launchPurchaseFlow(billingClient,Photo3DViewer.this,"threedcamera.subscription.weekly11",Photo3DViewer.this);

                }
            }
        });
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay();
        screenSize = getScreenSize(display);

        BitmapLoader loader = new BitmapLoader(getBaseContext());
        // The load is bounded by half the screen; on a 1080x1920 screen the bounds are 540x960.
        // The stored width and height are read back from the bitmap that is actually returned.
        Bitmap bitmap = loader.loadScaledBitmap(imagePath, screenSize.x / 2, screenSize.y / 2);
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        imageView.setImageBitmap(bitmap);

        imageFile = new File(imagePath);
        // This runs after imagePath and upgradeLayout are set, because it reads both; billing then
        // starts after the layout state is settled.
        updateUpgradeVisibility();
        initBilling();
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial();
        }
    }

    /**
     * Asks for confirmation first. Yes deletes the file at imagePath and shows a toast only if the
     * delete succeeded, may show an interstitial, and closes the screen whether or not the delete
     * worked.
     */
    public void onDelete(View view) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.title_confirm_del_file)
                .setMessage(R.string.msg_confirm_del_file)
                .setPositiveButton(R.string.msg_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (new File(imagePath).delete()) {
                            Toast.makeText(Photo3DViewer.this, R.string.msg_panaroma_deleted,
                                    Toast.LENGTH_SHORT).show();
                        }
                        if (AdManager.isInterstitialReady(getApplication())) {
                            AdManager.showInterstitial();
                        }
                        finish();
                    }
                })
                .setNegativeButton(R.string.msg_no, null)
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here stops sensor updates while the screen is hidden; onResume registers
        // again at game rate.
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // The cast truncates toward zero, so any x reading between -1 and 1 counts as level.
        int xPos = (int) event.values[0];
        float xPan = event.values[0] * imageWidth;
        float yPan = 1f;
        Matrix matr = new Matrix();
        matrix.set(matr);
        matr.postTranslate(xPan, yPan);
        matr.postScale(zoomScale, zoomScale);
        // Level recenters the image. Otherwise the pan is 2% of the image size per unit of tilt,
        // opposite to the tilt: with imageWidth 540 and x = 2, dx = 540 × 0.02 × -2 = -21.6, and
        // 300 is passed as the last panBy argument.
        if (xPos == 0) {
            imageView.center(true, true, true);
        } else {
            View hintView = findViewById(R.id.relative_layout_hint);
            // Once the hint is GONE, isShown is false, so the fade-out runs on the first tilt
            // only.
            if (hintView.isShown()) {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
                animation.setRepeatCount(Animation.INFINITE);
                hintView.startAnimation(animation);
                hintView.setVisibility(View.GONE);
            }
            // Pan opposite to the tilt direction
            imageView.panBy(imageWidth * 0.02f * (event.values[0] * -1.0f),
                    imageHeight * 0.02f * (event.values[1] * -1.0f), 300);
        }
    }
    public void onShare(View view) {
        if (null != imagePath) {
            try {
                File f = new File(imagePath);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The content URI comes from the FileProvider registered under the package name
                // plus ".FileProvider", and the read grant lets the receiving app open it. Any
                // failure, such as a file outside the provider's paths, is only printed.
                Uri bmpUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".FileProvider",f);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.image_share_activity_shared_via_app_prefix) + " : " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                intent.putExtra(Intent.EXTRA_STREAM,bmpUri);
                intent.setType("image/*");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Runs the gallery save off the UI thread. Its fields carry the result from doInBackground to
     * onPostExecute, where a null galleryFile means the save failed.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, Void> {
        private File galleryFile;
        private com.km.aicut.utils.LoadingDialog progressDialog;
        private File tempFile;
        @Override
        protected void onPreExecute() {

            // Created in onPreExecute, which runs on the UI thread before the background work
            // starts.
            progressDialog = new com.km.aicut.utils.LoadingDialog(Photo3DViewer.this);
            progressDialog.showProgress(getString(R.string.save_progress_msg));
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A 14-digit second-resolution timestamp names the file, so two saves within the same
            // second target the same name.
            SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
            String fname = sdf.format(new Date()) + ".jpg";
            galleryFile = new File(AppUtils.getSaveDirectory(), fname);
            // The source is the creation copy in viewCreationDir with imageFile's name, not the
            // file at imagePath.
            tempFile=new File(AppDirectories.create(Photo3DViewer.this).viewCreationDir, imageFile.getName());
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(tempFile);
                out = new FileOutputStream(galleryFile);

                // Copies in 1 KB chunks until read reports no more bytes.
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                // Both the original file and the creation copy are deleted only after the copy
                // completes; the view is then reloaded from the gallery copy.
                imageFile.delete();
                tempFile.delete();

                // Registers the gallery file in MediaStore with its path, and with its
                // last-modified time as the date taken, then signals a change on the
                // CustomProvider URI.
                ContentValues image = new ContentValues();
                image.put(MediaStore.Images.Media.DATA, galleryFile.getPath());
                image.put(MediaStore.Images.Media.DATE_TAKEN, galleryFile.lastModified());
                ContentResolver resolver = getContentResolver();
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);

                Uri contentUri = CustomProvider.getContentUri(galleryFile);
                getContentResolver().notifyChange(contentUri, null);

            } catch (Exception e) {
                // A failed copy leaves the creation in place: drop the partial gallery file.
                if (tempFile.exists()) {
                    // Nulling galleryFile is what makes onPostExecute show the failure toast.
                    galleryFile.delete();
                    galleryFile = null;
                }
            } finally {
                // Closing quietly covers the failure path; on success both streams are already
                // closed.
                ImageStorageHelper.closeQuietly(in);
                ImageStorageHelper.closeQuietly(out);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if(progressDialog!=null){
                progressDialog.dismissProgress();
            }
            // On success the view, imagePath and the image size all switch to the gallery copy,
            // and the bar is hidden; a null result shows the save-failed toast.
            if(galleryFile!=null){
                if(galleryFile.exists()){
                    imagePath=galleryFile.getAbsolutePath();

                    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
                            .getDefaultDisplay();
                    screenSize = getScreenSize(display);

                    BitmapLoader loader = new BitmapLoader(getBaseContext());
                    Bitmap bitmap = loader.loadScaledBitmap(galleryFile.getAbsolutePath(), screenSize.x / 2, screenSize.y / 2);
                    imageWidth = bitmap.getWidth();
                    imageHeight = bitmap.getHeight();
                    imageView.setImageBitmap(bitmap);
                    upgradeLayout.setVisibility(View.INVISIBLE);

                }
            } else {
                Toast.makeText(Photo3DViewer.this, R.string.mirror_save_failed, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(aVoid);

        }
    }

}
