package com.km.camera3d;

import androidx.appcompat.app.AppCompatActivity;

/** The home screen. */
public class MainActivity extends AppCompatActivity {
    /** The user's level, sent with each purchase report. */
    public static int userLevel;
}
