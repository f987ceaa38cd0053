package com.km.camera3d.crazaart.jsonutil;

import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * One template of the catalogue: what TemplateLoader reads from the remix asset, the feed or a
 * downloaded folder, and the state of its download.
 */
public class Template {

	public enum DownloadState {NOT_STARTED, QUEUED, DOWNLOADING, COMPLETE}

	private String thumbnailUrl;
	private int templateId;
	private String serverUrl;
	private boolean local;
	private boolean serverTemp;
	private String category;
	private String type;
	private int[] similar = new int[0];
	private boolean pro;
	private String baseUrl;
	private String thumbnailBefore;
	private String thumbnailAfter;
	private final List<TemplateStyle> styles = new ArrayList<TemplateStyle>();
	private DownloadState downloadState = DownloadState.NOT_STARTED;
	private int downloadProgress;
	private ProgressBar progressBar;
	private ImageView preview;

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public int getTemplateId() {
		return templateId;
	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}

	/** The template zip's URL; its name also keys the local folder. */
	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	/** True once the template was read from its downloaded folder. */
	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public boolean isServerTemp() {
		return serverTemp;
	}

	public void setServerTemp(boolean serverTemp) {
		this.serverTemp = serverTemp;
	}

	/** The title shown for the template. */
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/** A CameraMode name, e.g. "SCENE_MAKER". */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** Template ids of the similar templates; empty when the source names none. */
	public int[] getSimilar() {
		return similar;
	}

	public void setSimilar(int[] similar) {
		this.similar = similar;
	}

	public void setPro(boolean pro) {
		this.pro = pro;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getThumbnailBefore() {
		return thumbnailBefore;
	}

	public void setThumbnailBefore(String thumbnailBefore) {
		this.thumbnailBefore = thumbnailBefore;
	}

	public String getThumbnailAfter() {
		return thumbnailAfter;
	}

	public void setThumbnailAfter(String thumbnailAfter) {
		this.thumbnailAfter = thumbnailAfter;
	}

	public void addStyle(TemplateStyle style) {
		styles.add(style);
	}

	public List<TemplateStyle> getStyles() {
		return styles;
	}

	public void setDownloadState(DownloadState downloadState) {
		this.downloadState = downloadState;
	}

	public int getDownloadProgress() {
		return downloadProgress;
	}

	public void setDownloadProgress(int downloadProgress) {
		this.downloadProgress = downloadProgress;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	/** The view that stands for the template until its download shows progress. */
	public ImageView getPreview() {
		return preview;
	}

	public void setPreview(ImageView preview) {
		this.preview = preview;
	}

	/** The thumbnail comes from baseUrl (the feed sets it) rather than from the bundled assets. */
	public boolean isRemote() {
		return baseUrl != null;
	}

	/** Downloaded and holding at least one style. */
	public boolean isReady() {
		return local && !styles.isEmpty();
	}

	/** No source disables a template, so every one is offered. */
	public boolean isEnabled() {
		return true;
	}
}
