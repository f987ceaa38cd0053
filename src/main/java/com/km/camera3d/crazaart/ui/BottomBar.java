package com.km.camera3d.crazaart.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The image-layer editor's tool bar at the bottom of the screen.
 */
public class BottomBar extends BottomNavigationView {

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
