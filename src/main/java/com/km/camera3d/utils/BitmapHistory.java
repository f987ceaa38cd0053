/*
 * Keeps an undo/redo history of bitmaps as PNG files written through ImageStore, holding only File
 * handles in two stacks. pushBitmap saves a new state and drops the redo branch; undo and redo
 * move the top file between the stacks and decode the new current state, which is always the last
 * entry of undoFiles. At least one push must come before undo or redo.
 */
package com.km.camera3d.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BitmapHistory {

	private List<File> redoFiles =  new ArrayList<File>();
	private List<File> undoFiles =  new ArrayList<File>();
	
	ImageStore store;

	public BitmapHistory(Context context) {
		store = new ImageStore(context);
	}
	
	public void clearAll(Context context){
		for (int i = 0; i < redoFiles.size(); i++) {
			redoFiles.get(i).delete();
		}
		for (int i = 0; i < undoFiles.size(); i++) {
			undoFiles.get(i).delete();
		}
		redoFiles.clear();
		undoFiles.clear();
		store.clear();
		
	}
	
	public Bitmap redo() {
		if(redoFiles.size()>0){
			undoFiles.add(redoFiles.get(redoFiles.size()-1));
			redoFiles.remove(redoFiles.size()-1);
			return store.loadBitmap(undoFiles.get(undoFiles.size()-1).getPath());
		}
		// With nothing to redo, this just reloads the current state.
		return store.loadBitmap(undoFiles.get(undoFiles.size()-1).getPath());
	}

	public Bitmap undo() {
		// The first undo entry is the base state, so undo stops at one remaining file and then
		// keeps returning it.
		if(undoFiles.size()>1){
			redoFiles.add(undoFiles.get(undoFiles.size()-1));
			undoFiles.remove(undoFiles.size()-1);
			return store.loadBitmap(undoFiles.get(undoFiles.size()-1).getPath());
		}
		return store.loadBitmap(undoFiles.get(0).getPath());
	}

	public boolean canRedo() {
		if (redoFiles.size()>0) {
			return true;
		}else {
			return false;
		}
	}

	public boolean canUndo() {
		if (undoFiles.size()>1) {
			return true;
		}else {
			return false;
		}
	}

	public void pushBitmap(Bitmap bitmap) {
		String path = Environment.getExternalStorageDirectory().toString()
				+ File.separatorChar + System.currentTimeMillis() + ".png";
		// A new edit drops the redo branch, files too.
		for (int i = 0; i < redoFiles.size(); i++) {
			store.deleteImage(redoFiles.get(i).getPath());
		}
		redoFiles.clear();
		// Keep only a few undo steps on disk
		if(undoFiles.size()>3){
			String rem = undoFiles.get(0).getPath();
			store.deleteImage(rem);
			undoFiles.remove(0);
		}
		store.saveImage(path, bitmap);
		undoFiles.add(new File(path));
	}
}
