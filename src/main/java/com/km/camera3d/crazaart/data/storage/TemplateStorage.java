package com.km.camera3d.crazaart.data.storage;

import android.content.Context;

import com.km.camera3d.crazaart.adapter.download.TemplateDownloadTask;

import java.io.File;

/**
 * Where a downloaded template lives on the device.
 */
public class TemplateStorage {

	/** The folder that TemplateDownloadTask extracts the template zip at serverUrl into. */
	public static File getTemplateDir(Context context, String serverUrl) {
		return TemplateDownloadTask.getExtractDir(context, serverUrl);
	}
}
