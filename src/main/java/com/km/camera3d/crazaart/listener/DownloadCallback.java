/*
 * Reports how a template download ended, with or without its Template.
 */
package com.km.camera3d.crazaart.listener;

import com.km.camera3d.crazaart.jsonutil.Template;

/**
 * Result of a TemplateDownloadTask.
 */
public interface DownloadCallback {
	void onDownloadComplete(Template template);

	void onDownloadFailed();
}
