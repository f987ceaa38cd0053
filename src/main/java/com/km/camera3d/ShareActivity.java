/*
 * Displays a saved image decoded to about 1024 px a side and sends it to other apps. The path
 * comes from the url extra, or else from the data Uri. onShare turns it into a FileProvider
 * content Uri, grants read access and adds a store link to the text.
 */
package com.km.camera3d;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.km.aicut.utils.BitmapLoader;

import java.io.File;

/**
 * Shows a saved image, given as the "url" path extra (or the data Uri's path), and shares it
 * through the FileProvider.
 */
public class ShareActivity extends AppCompatActivity {
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        imagePath = getIntent().getStringExtra("url");
        // The url extra wins when both are given.
        if (imagePath == null && getIntent().getData() != null) {
            imagePath = getIntent().getData().getPath();
        }
        if (imagePath != null) {
            ((ImageView) findViewById(R.id.imageView)).setImageBitmap(
                    new BitmapLoader(this).loadScaledBitmap(imagePath, 1024, 1024));
        }
    }

    public void onShare(View view) {
        // With no path, neither the image nor sharing is set up, so the tap does nothing.
        if (imagePath == null) return;
        // The authority is the package name plus .FileProvider, which has to match the provider
        // the app declares.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", new File(imagePath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.image_share_activity_shared_via_app_prefix) + " : " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getPackageName());
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        startActivity(intent);
    }
}
