package com.km.camera3d;

/** One saved creation in the gallery: its label and the file's absolute path. */
public class CreationItem {
    private final String title;
    private final String path;

    public CreationItem(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
