package com.km.camera3d.lwp.wallpapers;

import com.km.camera3d.R;

import java.util.ArrayList;

public class WallpaperResources {

    /**
     * Holds 0 until GLWallpaperService sets it to a multiple of 90.
     */
    public static int rotation;

    public static final String[] presetUris;
    public static ArrayList<String> croppedUris;
    public static ArrayList<String> plainUris;

    static {

        plainUris = new ArrayList<String>();

        presetUris = new String[] {

                "drawable://2131230855",
                "drawable://2131230857",
                "drawable://2131230975",
                "drawable://2131231226"

        };

        croppedUris = new ArrayList<String>();

        defaultUris = new String[] {

                "drawable://2131230856",
                "drawable://2131230827",
                "drawable://2131230977",
                "drawable://2131231203",
                "drawable://2131231135"

        };

    }

    /**
     * Although declared after the static block, this field keeps the array assigned there because
     * it has no initializer of its own.
     */
    public static String[] defaultUris;

    /**
     * Uses exact whole-string matching, unlike the contains check in WallpaperLoader, so any other
     * text around a known uri gives 0.
     */
    public static int getResourceId(String uri) {

        if(uri.equalsIgnoreCase("drawable://2131230856")) {
            return R.drawable.cat_wall;
        } else if(uri.equalsIgnoreCase("drawable://2131230827")) {
            return R.drawable.bikegirl;
        } else if(uri.equalsIgnoreCase("drawable://2131230977")) {
            return R.drawable.hand_wall;
        } else if(uri.equalsIgnoreCase("drawable://2131231203")) {
            return R.drawable.owlwall;
        } else if(uri.equalsIgnoreCase("drawable://2131231135")) {
            return R.drawable.lion_wall;
        } else if(uri.equalsIgnoreCase("drawable://2131230855")) {
            return R.drawable.car_wall;
        } else if(uri.equalsIgnoreCase("drawable://2131230857")) {
            return R.drawable.chita_wall;
        } else if(uri.equalsIgnoreCase("drawable://2131230975")) {
            return R.drawable.glass_wall;
        } else if(uri.equalsIgnoreCase("drawable://2131231226")) {
            return R.drawable.snake_wall;
        } else {
            return 0;
        }

    }

}
