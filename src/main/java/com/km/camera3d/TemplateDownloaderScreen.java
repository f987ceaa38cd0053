/*
 * Downloads the template stored in TemplateManager, then sends the user on. With isSimilarFrame
 * set, it goes to the collage editor using the photo in "swappath"; otherwise it goes to
 * ImageSelectionScreen. onCreate shows the thumbnail, binds a ViewHolder and starts the download
 * at once, and the TemplateDownloadTask callback reloads the template locally through
 * onTemplateLoaded. currentTemplate is replaced by those callbacks, and downloadTask is kept so
 * that back, up and onDestroy can cancel it.
 */
package com.km.camera3d;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.snackbar.Snackbar;
import com.km.aicut.utils.ImageStorageHelper;
import com.km.aicut.utils.NetworkUtils;
import com.km.camera3d.crazaart.collageedit.EditCollageScreen;
import com.km.camera3d.crazaart.jsonutil.Template;
import com.km.camera3d.crazaart.jsonutil.TemplateLoader;
import com.km.camera3d.crazaart.listener.DownloadCallback;
import com.km.camera3d.crazaart.manager.TemplateManager;
import com.km.camera3d.crazaart.adapter.download.TemplateDownloadTask;
import com.km.inapppurchase.PurchaseHelper;

import app.ads.manager.AdManager;
import app.ads.manager.BannerAds;

public class TemplateDownloaderScreen extends AppCompatActivity {
    private GlideRequests imageLoader;

    private Template currentTemplate;
    private boolean isSimilarFrame;
    private String swapPath;
    private ImageView previewImage;
    private TemplateDownloadTask downloadTask;


    /**
     * Looks up views through the activity's findViewById, so it must be built after setContentView
     * and after currentTemplate is set, because it hands the progress bar and start icon to that
     * template.
     */
    public class ViewHolder {
        public TextView textView;
        public ImageView startIcon;
        public ProgressBar progressBar;
        public boolean downloading;

        public ViewHolder() {
            textView=findViewById(R.id.textView);
            progressBar = findViewById(R.id.downloadProgressBar);
            // SRC_IN tints the progress drawable solid red while keeping its shape.
            progressBar.getProgressDrawable().setColorFilter(Color.RED, android.graphics.PorterDuff.Mode.SRC_IN);
            startIcon=findViewById(R.id.imgStartDownloading);
            currentTemplate.setProgressBar(progressBar);
            currentTemplate.setPreview(startIcon);


        }

    }

    private void onTemplateLoaded(int adapterPosition, Template template) {
        // The local copy replaces currentTemplate and becomes the session template. When styles
        // exist, the last one is chosen: with three styles, index 2. An empty list leaves the
        // session style unchanged.
        currentTemplate = TemplateLoader.loadLocalTemplate(this, template);
        TemplateManager session=TemplateManager.getInstance();
        session.setTemplate(currentTemplate);
        if (currentTemplate.getStyles().size() > 0) {
            session.setTemplateStyle(currentTemplate.getStyles().get(currentTemplate.getStyles().size() - 1));
        }
        if (isSimilarFrame) {
            // The photo is applied using the template passed in, before the editor opens.
            TemplateLoader.loadStyleWithPhoto(this, template,swapPath);
            openCollageEditor();
        } else {
            // Passes the type and the before and after thumbnails on, then finishes so that back
            // does not return to this screen.
            Intent intent = new Intent(this,ImageSelectionScreen.class);
            intent.putExtra("type", currentTemplate.getType());
            intent.putExtra("before_id", currentTemplate.getThumbnailBefore());
            intent.putExtra("after_id", currentTemplate.getThumbnailAfter());
            startActivity(intent);
            finish();
        }
    }

    public void startDownload(ViewHolder holder, Template template) {
        // With no network, no task is created: a toast is shown and the start icon stays visible.
        if (NetworkUtils.isNetworkAvailable(this)) {
                currentTemplate.setDownloadState(Template.DownloadState.QUEUED);
                holder.downloading = true;
            // The URL is captured here and reapplied to the template returned by a completed
            // download.
            final String url = template.getServerUrl();
            holder.startIcon.setVisibility(View.GONE);
            this.downloadTask = new TemplateDownloadTask(template, this, url, new DownloadCallback() {

                    @Override
                    public void onDownloadFailed() {
                        // A failure restores the start icon and resets the state to NOT_STARTED,
                        // so the download can be started again.
                        holder.startIcon.setVisibility(View.VISIBLE);
                        holder.downloading = false;
                        currentTemplate.setDownloadState(Template.DownloadState.NOT_STARTED);

                    }

                    @Override
                    public void onDownloadComplete(Template template) {
                        // A completed download replaces currentTemplate and continues through
                        // onTemplateLoaded, passing 0 as the position.
                        if (holder != null && template != null) {
                            holder.downloading = true;
                                holder.startIcon.setVisibility(View.GONE);
                            currentTemplate=template;
                            currentTemplate.setServerUrl(url);
                            onTemplateLoaded(0,currentTemplate);
                        }
                    }
                });
                // The thread-pool executor keeps this download from waiting behind other
                // AsyncTasks.
                this.downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            Toast.makeText(this, R.string.check_ntwrk, Toast.LENGTH_SHORT).show();
            holder.startIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so only the OK button leaves: it cancels any running download, may
        // show an interstitial, and finishes. Cancel only closes the dialog.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(R.string.txt_stopdownloading)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (downloadTask != null) {
                            downloadTask.cancel(true);
                        }
                        dialog.dismiss();
                        if(AdManager.isInterstitialReady(getApplication())){
                            AdManager.showInterstitial();
                        }
                        finish();
                    }
                })
                .setNegativeButton(R.string.label_cancel_caps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        //  Action for 'NO' Button
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_downloader_screen);
        Toolbar myToolbar = findViewById(R.id.toolbar);

        myToolbar.setTitle(getString(R.string.btn_quick_pix));

        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        FrameLayout container=findViewById(R.id.adViewBottom);
        if(!PurchaseHelper.isPurchased(this)){
            BannerAds.showBanner(container,this);
        }
        previewImage=findViewById(R.id.imageView);
        currentTemplate = TemplateManager.getInstance().getTemplate();

        // With no template in the session there is nothing to download, so the screen closes.
        if (currentTemplate != null) {
            boolean isRemote = currentTemplate.isRemote();
            isSimilarFrame=getIntent().getBooleanExtra("isSimilarFrame",false);
            swapPath=getIntent().getStringExtra("swappath");
            imageLoader = GlideHelper.with(this);
            ViewHolder holder=new ViewHolder();

            if(currentTemplate!=null){
                // Concatenating with an empty string turns the category into text, including when
                // it is null.
                holder.textView.setText(""+currentTemplate.getCategory());
                if(isRemote){
                    // Remote thumbnails load from base URL plus thumbnail path, and local ones
                    // from the app's assets with a placeholder. Both are cached on disk as raw
                    // data and skip the memory cache.
                    imageLoader.load(currentTemplate.getBaseUrl() + currentTemplate.getThumbnailUrl()).diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(true).into(previewImage);
                }
                else{
                    imageLoader.load("file:///android_asset/"+currentTemplate.getThumbnailUrl()).diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(true).placeholder(R.drawable.ic_loader_01).into(previewImage);
                }
                startDownload(holder,currentTemplate);
            }

        } else{
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, goes through the back confirmation dialog.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // If the first permission is granted, the same routing as onTemplateLoaded follows, except
        // that the first style is chosen and the current template is used for the photo swap.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            currentTemplate = TemplateLoader.loadLocalTemplate(this, currentTemplate);
            TemplateManager session=TemplateManager.getInstance();
            session.setTemplate(currentTemplate);
            session.setTemplateStyle(currentTemplate.getStyles().get(0));
            if (isSimilarFrame) {
                TemplateLoader.loadStyleWithPhoto(this, currentTemplate,swapPath);
                openCollageEditor();
            } else {
                Intent intent = new Intent(this, ImageSelectionScreen.class);
                intent.putExtra("type", currentTemplate.getType());
                intent.putExtra("before_id", currentTemplate.getThumbnailBefore());
                intent.putExtra("after_id", currentTemplate.getThumbnailAfter());
                startActivity(intent);
                finish();
            }
        } else {
            // Permission has been denied before. At this point we should show a dialog to
            // user and explain why this permission is needed and direct him to go to the Permissions settings for our app.
            // For simplicity, lets show a snack bar.
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.activity_main_parent),
                            getString(R.string.permissions_not_granted_rw),
                            Snackbar.LENGTH_INDEFINITE);
            // A denial shows an indefinite snackbar whose action opens this app's system settings.
            snackbar.setAction(getString(R.string.goToPermissionSetting), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open Permissions Settings dialog
                    ImageStorageHelper.openAppSettings(TemplateDownloaderScreen.this);
                }
            });
            snackbar.show();
        }

    }
    private void openCollageEditor() {
        // Carries the isSimilarFrame flag to the editor and finishes, so back skips this screen.
        Intent intent = new Intent(this,EditCollageScreen.class);
        intent.putExtra("isSimilarFrame", isSimilarFrame);
        startActivity(intent);
        finish();
    }



}
