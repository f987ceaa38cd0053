/*
 * Renders the wallpaper as a TextureQuad that cycles through WallpaperLoader.bitmaps. It advances
 * one bitmap each time the interval from WallpaperPrefs passes, or when a reload is flagged, which
 * restarts at the first bitmap. The constructor seeds the URI lists and loads bitmaps when none
 * are loaded, then begins with the first one. Every enabled frame re-uploads and draws the current
 * bitmap.
 */
package com.km.camera3d.lwp.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.view.Display;
import android.view.WindowManager;

import com.km.camera3d.lwp.WallpaperLoader;
import com.km.camera3d.lwp.WallpaperPrefs;
import com.km.camera3d.lwp.wallpapers.WallpaperResources;

import java.lang.ref.WeakReference;
import java.util.Collections;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WallpaperRenderer implements GLSurfaceView.Renderer {
	
	private long lastFrameTime = 0;
	private Context context;
	private boolean enabled;
	private TextureQuad quad;
	private WeakReference <Bitmap> currentBitmapRef = null;
	private Bitmap currentBitmap = null;
	public int screenWidth,screenHeight;
	private int frameIndex=0;
	
	public WallpaperRenderer(Context context,boolean enabled)
	{
		this.context=context;
		// The display size decides whether the loader is asked for landscape bitmaps.
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		this.enabled = enabled;
		
		
		
		// Loading happens only when no bitmaps exist. Empty URI lists are first filled from the
		// preset and default arrays.
		if(WallpaperLoader.bitmaps == null || WallpaperLoader.bitmaps.size() <= 0)
		{
			if(WallpaperResources.plainUris == null 
					|| WallpaperResources.plainUris.size() <= 0 )
			{
				Collections.addAll(
						WallpaperResources.plainUris, WallpaperResources.presetUris);
			}
			if(WallpaperResources.croppedUris == null 
					|| WallpaperResources.croppedUris.size() <= 0 )
			{
				Collections.addAll(
						WallpaperResources.croppedUris, WallpaperResources.defaultUris);
			}
			WallpaperLoader.reload(context, (screenWidth > screenHeight));
		}
		
		// Expects at least one bitmap to be present after any reload.
		Bitmap bitmap =  WallpaperLoader.bitmaps.get(0);
	    
		currentBitmapRef = new WeakReference<Bitmap>(bitmap);
		
		
		quad= new TextureQuad(currentBitmapRef);
	}
	
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		// When disabled, nothing is cleared or drawn.
		if(enabled)
		{
		
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT|GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		// Moves the quad 2.9 units away from the camera, placing it inside the 0.1 to 100 depth
		// range set in onSurfaceChanged.
		gl.glTranslatef(0.0f, -0.0f, -2.9f);
		long currentFrameTime = System.currentTimeMillis();
		// A reload flag forces an advance regardless of time, resets the index to 0 and is then
		// cleared.
		if(((currentFrameTime - lastFrameTime)  >= WallpaperPrefs.getInterval(context)) || (WallpaperPrefs.isReloadEnabled(context)))
		{
			// With 3 bitmaps and frameIndex 3, the index resets to 0 and lastFrameTime is not
			// updated, so the next frame passes the time test at once and shows bitmap 0.
			if(frameIndex < WallpaperLoader.bitmaps.size())
			{
				if(WallpaperPrefs.isReloadEnabled(context))
				{
					frameIndex = 0;
					WallpaperPrefs.setReloadEnabled(context, false);
				}

				try {
					// If the lookup throws, currentBitmap keeps the previous bitmap.
					currentBitmap = WallpaperLoader.bitmaps.get(frameIndex);
				} 
				catch (Exception e) 
				{
				}			
				
				currentBitmapRef = new WeakReference<Bitmap>( currentBitmap );
				
				if(currentBitmapRef != null)
				 {
					 quad.setBitmapRef(currentBitmapRef);
					 lastFrameTime = currentFrameTime;
				 }
				frameIndex++;
			}
			else
			{
				frameIndex = 0;
			}
		}
		// The texture is uploaded every frame because draw deletes it afterwards.
		quad.loadTexture(gl, context);
		quad.draw(gl);
		
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Prevents division by zero in the aspect ratio below.
		if(height ==0) height=1;
		gl.glViewport(0,0,width,height);
		// The aspect is always the short side over the long side. For example, 1080×1920 and
		// 1920×1080 both give 0.5625.
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Calculate the aspect ratio of the window
		if(height > width)
			GLU.gluPerspective(gl, 45.0f,
	                			(float)width / (float)height,
	                			0.1f, 100.0f);
		else
			GLU.gluPerspective(gl, 45.0f,
        			(float)height / (float)width,
        			0.1f, 100.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

	}
	/**
	 * GL state set here belongs to the context, so it is reapplied whenever a new context is
	 * created.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		// enable texture + depth testing
    	gl.glEnable(GL10.GL_TEXTURE_2D);
    	gl.glShadeModel(GL10.GL_SMOOTH);
    	gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);
    	gl.glClearDepthf(1.0f);
    	gl.glEnable(GL10.GL_DEPTH_TEST);
    	gl.glDepthFunc(GL10.GL_LEQUAL);
    	
    	// Nicest perspective correction
    	gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

	}

}
