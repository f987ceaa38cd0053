package com.km.textartlibnew.listeners;

/**
 * Told when a text style preset is tapped.
 */
public interface TextStyleListener {
    /** position is the preset's place in the list, 0 for the first. */
    void onTextStyleSelected(int position);
}
