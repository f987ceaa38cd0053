package com.km.camera3d.utils;

public class AccessChecker {

    /** True when at least the given days have passed since the time; a time of -1 (never) counts as passed. */
    public static boolean hasDaysPassed(long since, int days) {
        return since == -1 || System.currentTimeMillis() - since >= days * 86400000L;
    }
}
