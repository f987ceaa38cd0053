/*
 * Hosts the erase tool's controls: a brush button that shows or hides the slider row, undo and
 * redo buttons, a brush-size slider and an auto-tolerance slider. Views are looked up once in
 * onCreateView, and user actions go to the hosting activity through EraseListener, which is picked
 * up in onAttach. Brush size is reported only when a drag ends, while tolerance is reported on
 * every change. The public visibility and icon setters use views assigned in initViews, so they
 * work only after the view has been created.
 */
package com.km.camera3d.advanceedit;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.km.camera3d.R;

public class EraseFragment extends Fragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    /**
     * Inflated layout; every view field below is looked up from it.
     */
    private View rootView;

    private AppCompatImageView brushButton;
    private AppCompatImageView undoButton;
    private AppCompatImageView redoButton;


    private SeekBar brushSizeBar;
    private SeekBar autoToleranceBar;

    private LinearLayout seekbarLayout;

    /**
     * Last clamped brush size. It stays 10 until the slider is first moved, because the initial
     * setProgress runs before the listener is attached.
     */
    private int brushSize = 10;

    /**
     * Set only when the attaching activity implements EraseListener; otherwise it stays null.
     */
    private EraseListener listener;
    private View cleanupToolLayout;


    private void initViews() {
        brushButton = rootView.findViewById(R.id.imageViewBrush);
        undoButton = rootView.findViewById(R.id.imageViewUndo);
        redoButton = rootView.findViewById(R.id.imageViewRedo);

        brushSizeBar = rootView.findViewById(R.id.seekbar_brushsize);

        brushButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);

        // Set before the change listener is attached, so this 50 triggers no callback and
        // brushSize keeps its starting value.
        brushSizeBar.setProgress(50);
        brushSizeBar.setOnSeekBarChangeListener(EraseFragment.this);
        seekbarLayout = rootView.findViewById(R.id.seekbar_layout);

        cleanupToolLayout=rootView.findViewById(R.id.linearlayout_cleanup_tool);

        autoToleranceBar=rootView.findViewById(R.id.seekbar_AutoTolerance);
        // The tolerance range is 0 to 60. The starting 25 is also set before the listener exists,
        // so it is never sent to the listener.
        autoToleranceBar.setMax(60);
        autoToleranceBar.setProgress(25);
        autoToleranceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for user drags and programmatic changes alike, since fromUser is not
                // checked.
                if(listener!=null){
                    listener.onToleranceChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * INVISIBLE keeps the row's space in the layout, so the controls around it do not shift when
     * it is hidden.
     */
    private void toggleSeekbarLayout(){
        if(seekbarLayout.getVisibility()==View.VISIBLE){
            seekbarLayout.setVisibility(View.INVISIBLE);
        }else{
            seekbarLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof EraseListener) {
            listener = (EraseListener) activity;
            activity.getBaseContext();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_erase, container, false);

        // Initialize
        initViews();
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageViewBrush:
                toggleSeekbarLayout();
                break;
            case R.id.imageViewUndo:
                listener.onUndo();
                break;
            case R.id.imageViewRedo:
                listener.onRedo();
                break;
        }
    }

    /**
     * Only clamps and stores the value: progress 3 or 5 gives 5, and progress 6 gives 6. Nothing
     * is sent until onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Brush size never goes below 5
        brushSize = progress < 6 ? 5 : progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Sends the size once per drag, when the finger lifts, rather than on each step.
        listener.onBrushSizeChanged(brushSize);
    }

    public void setBrushIcon(int icon) {
        brushButton.setImageResource(icon);
    }

    /**
     * Takes a View visibility constant such as View.GONE; like the other setters, it needs
     * onCreateView to have run first.
     */
    public void setBrushSizeVisibility(int visibility) {
        brushSizeBar.setVisibility(visibility);
    }

    public void setCleanupVisibility(int visibility){
        cleanupToolLayout.setVisibility(visibility);
    }

    public void setAutoToleranceVisibility(int visibility){
        autoToleranceBar.setVisibility(visibility);
    }

    /**
     * Callbacks the host activity implements. Tolerance values are raw slider progress from 0 to
     * 60, and brush sizes are at least 5.
     */
    public interface EraseListener {
        void onUndo();

        void onToleranceChanged(int progress);

        void onRedo();

        void onBrushSizeChanged(int brushSize);
    }
}
