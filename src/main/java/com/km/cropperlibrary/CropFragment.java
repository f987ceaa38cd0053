/*
 * Hosts a CropImageView inside CropperLibMainActivity, loads the image URI into it, keeps it in
 * step with the activity's crop settings and turns a finished crop into a Bitmap. The preset
 * travels in the fragment arguments, is read in onAttach and picks the layout in onCreateView.
 * onAttach also registers the fragment with the activity, which hands back the image URI before
 * the view exists. onViewCreated wires the view callbacks, starts the load and pushes the view's
 * settings to the activity, which may override them and apply them back. A crop, started by
 * cropImage or arriving as activity result 203, ends in handleCropResult, which stores the bitmap
 * in the static croppedBitmap and calls the result listener.
 */
package com.km.cropperlibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.InputStream;

import com.km.camera3d.R;

import com.km.cropperlibrary.cropper.CropImage;
import com.km.cropperlibrary.cropper.CropImageView;

public final class CropFragment extends Fragment implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnGetCroppedImageCompleteListener {
    /**
     * Static, so it outlives the fragment and its activity. onCropFinished finishes the activity
     * with no data Intent, so this field is the only path for the shown code to hand out the
     * cropped image.
     */
    public static Bitmap croppedBitmap;
    CropResultListener resultListener;
    private CropImageView cropView;
    private Uri imageUri;
    private CropPreset preset;

    /**
     * On success the view's current shape decides the output: OVAL masks the bitmap with
     * CropImage.toOvalBitmap, any other shape keeps it as given. On failure it only logs and shows
     * a toast, so the listener is not called and the activity stays open.
     */
    private void handleCropResult(Uri uri, Bitmap bitmap, Exception error) {


        if (error == null) {

            if (this.cropView.getCropShape() == CropImageView.CropShape.OVAL) {
                croppedBitmap = CropImage.toOvalBitmap(bitmap);
            } else {
                croppedBitmap = bitmap;
            }
            resultListener.onCropFinished();

        } else {
            Log.e("AIC", "Failed to crop image", error);
            Toast.makeText(getActivity(), "Image crop failed: " + error.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The preset is stored by enum name in the arguments Bundle, which the fragment manager keeps
     * across recreation. onAttach turns it back with valueOf.
     */
    public static CropFragment newInstance(CropPreset preset) {
        CropFragment fragment = new CropFragment();
        Bundle args = new Bundle();
        args.putString("DEMO_PRESET", preset.name());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Snapshots the view's current state into a new CropSettings and hands it to the activity,
     * which caches it and may send an overridden copy back through applyCropSettings. It needs
     * cropView set by onViewCreated, and the cast fails with ClassCastException if the host is any
     * other activity.
     */
    public void pushSettings() {
        CropSettings settings = new CropSettings();
        settings.scaleType = this.cropView.getScaleType();
        settings.cropShape = this.cropView.getCropShape();
        settings.guidelines = this.cropView.getGuidelines();
        settings.aspectRatio = this.cropView.getAspectRatio();
        settings.fixAspectRatio = this.cropView.isFixedAspectRatio();
        settings.showCropOverlay = this.cropView.isShowCropOverlay();
        settings.showProgressBar = this.cropView.isShowProgressBar();
        settings.autoZoomEnabled = this.cropView.isAutoZoomEnabled();
        settings.maxZoom = this.cropView.getMaxZoom();
        ((CropperLibMainActivity) getActivity()).applyCropSettings(settings);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.cropView = view.findViewById(R.id.cropImageView);
        // Listeners are registered before the async load starts so its completion callback is not
        // missed.
        this.cropView.setOnSetImageUriCompleteListener(this);
        this.cropView.setOnGetCroppedImageCompleteListener(this);
        // imageUri was recorded earlier by setImageUri, which the activity calls from
        // setCropFragment during onAttach.
        this.cropView.setImageUriAsync(this.imageUri);
        pushSettings();
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        // Success needs no action here because the view shows the image itself; only a failure is
        // reported.
        if (error != null) {
            Log.e("AIC", "Failed to load image by URI", error);
            Toast.makeText(getActivity(), "Image load failed: " + error.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 203 carries the result of the CropImage activity. The cropped file is decoded
        // from the result URI, and an exception while opening or decoding replaces the error so
        // handleCropResult takes the failure branch.
        if (requestCode == 203) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            Bitmap bitmap = null;
            Exception error = result.getError();
            if (error == null) {
                try (InputStream in = getActivity().getContentResolver().openInputStream(result.getUri())) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    error = e;
                }
            }
            handleCropResult(result.getUri(), bitmap, error);
        }
    }

    @Override
    public void onCropImageComplete(CropImageView view, Bitmap bitmap, Exception error) {
        // Result of getCroppedImageAsync. The bitmap comes straight from the view, so no URI is
        // passed.
        handleCropResult(null, bitmap, error);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Read here rather than in onCreateView because onAttach runs first and onCreateView
        // switches on this field.
        this.preset = CropPreset.valueOf(getArguments().getString("DEMO_PRESET"));
        ((CropperLibMainActivity) activity).setCropFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // CUSTOM reuses the rectangle layout. Any preset without a case throws at inflation.
        switch (this.preset) {
            case RECT:
                view = inflater.inflate(R.layout.fragment_main_rect, container, false);
                break;
            case CIRCULAR:
                view = inflater.inflate(R.layout.fragment_main_oval, container, false);
                break;
            case CUSTOMIZED_OVERLAY:
                view = inflater.inflate(R.layout.fragment_main_customized, container, false);
                break;
            case MIN_MAX_OVERRIDE:
                view = inflater.inflate(R.layout.fragment_main_min_max, container, false);
                break;
            case SCALE_CENTER_INSIDE:
                view = inflater.inflate(R.layout.fragment_main_scale_center, container, false);
                break;
            case CUSTOM:
                view = inflater.inflate(R.layout.fragment_main_rect, container, false);
                break;
            default:
                throw new IllegalStateException("Unknown preset: " + this.preset);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // cropView is null if the view was never created. This method is also called directly from
        // the activity's back button, and setting the listeners to null a second time does nothing
        // more.
        if (this.cropView != null) {
            this.cropView.setOnSetImageUriCompleteListener(null);
            this.cropView.setOnGetCroppedImageCompleteListener(null);
        }
    }

    public void cropImage() {
        // Asynchronous: the result arrives later in onCropImageComplete.
        this.cropView.getCroppedImageAsync();
    }

    /**
     * Rotates by 90 degrees on each call.
     */
    public void rotateImage() {
        this.cropView.rotateImage(90);
    }

    /**
     * Pushes every field of settings to the view, so callers change one field of their cached copy
     * and resend the whole object. aspectRatio is dereferenced even when fixAspectRatio is false,
     * so it must never be null. setFixedAspectRatio runs after setAspectRatio, so the flag from
     * settings is the later of the two calls.
     */
    public void applyCropSettings(CropSettings settings) {

        this.cropView.setScaleType(settings.scaleType);
        this.cropView.setCropShape(settings.cropShape);
        this.cropView.setGuidelines(settings.guidelines);
        this.cropView.setAspectRatio(settings.aspectRatio.first, settings.aspectRatio.second);
        this.cropView.setFixedAspectRatio(settings.fixAspectRatio);
        this.cropView.setShowCropOverlay(settings.showCropOverlay);
        this.cropView.setShowProgressBar(settings.showProgressBar);
        this.cropView.setAutoZoomEnabled(settings.autoZoomEnabled);
        this.cropView.setMaxZoom(settings.maxZoom);
    }

    /**
     * Before onViewCreated the URI is only recorded and loaded there; once the view exists it is
     * loaded at once.
     */
    public void setImageUri(Uri uri) {
        this.imageUri = uri;
        if (this.cropView != null) {
            this.cropView.setImageUriAsync(uri);
        }
    }

    public void setResultListener(CropResultListener listener) {
        this.resultListener = listener;
    }
}
