/*
 * Runs an OpenGL ES render loop on a dedicated thread for a SurfaceHolder and drives a
 * GLSurfaceView.Renderer through surface creation, size change and frame drawing. Callers on other
 * threads (surfaceCreated, surfaceDestroyed, onWindowResize, onPause, onResume,
 * requestExitAndWait) only set flags under the managerLock monitor and call notifyAll. guardedRun
 * waits on that same monitor, chooses its next step from those flags, and does the GL work after
 * leaving it. EglHelper does the EGL setup, surface creation and buffer swaps. The inner manager
 * records this thread as EGL owner while it holds a surface.
 */
package com.km.camera3d.lwp.service;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

class GLThread extends Thread{
	private boolean surfaceReleased;
	public SurfaceHolder surfaceHolder;
	private boolean hasSurface;
	private boolean pendingRender;
	private boolean paused;
	private GLThread eglOwner;
	private GLSurfaceView.Renderer renderer;
	private GLSurfaceView.EGLConfigChooser configChooser;
	private GLSurfaceView.EGLContextFactory contextFactory;
	private GLSurfaceView.EGLWindowSurfaceFactory surfaceFactory;
	private GLSurfaceView.GLWrapper glWrapper;
	/**
	 * Every wait and notify uses this monitor, and it guards paused, hasSurface, hasEglSurface,
	 * surfaceReleased, exited, width, height, sizeChanged and pendingRender.
	 */
	private final GLThreadManager managerLock;
	private EglHelper eglHelper;
	private boolean eventsWaiting;
	private boolean hasEglSurface;
	private boolean sizeChanged;
	private ArrayList<Runnable> eventQueue;
	private int renderMode;
	public boolean exited;
	private int width;
	private int height;
	
	GLThread(GLSurfaceView.Renderer renderer, GLSurfaceView.EGLConfigChooser configChooser, GLSurfaceView.EGLContextFactory contextFactory, GLSurfaceView.EGLWindowSurfaceFactory surfaceFactory, GLSurfaceView.GLWrapper glWrapper)
	{
		this.managerLock = new GLThreadManager();
		// Starts true so the first drawing pass treats the size as new and creates the EGL
		// surface.
		this.sizeChanged = true;
		this.eventQueue = new ArrayList<Runnable>();
		this.exited = false;
		this.width = 0;
		this.height = 0;
		this.pendingRender = true;
		// Continuous mode lets the loop render on every pass even when no render is pending.
		this.renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
		this.renderer = renderer;
		this.configChooser = configChooser;
		this.contextFactory = contextFactory;
		this.surfaceFactory = surfaceFactory;
		this.glWrapper = glWrapper;
	}
	
	/**
	 * Locks this object, not managerLock, and returns the oldest queued task, or null when the
	 * queue is empty.
	 */
	private Runnable dequeueEvent()
	{
		synchronized (this)
		{
			if (this.eventQueue.size() > 0)
			{
				return this.eventQueue.remove(0);
			}
			return null;
		}
	}
	
	private boolean isExited()
	{
		synchronized (this.managerLock)
		{
			return this.exited;
		}
	}
	
	/**
	 * Each pass picks a step under the lock, waiting until events are flagged or every render
	 * condition holds. It then leaves the lock to create the surface, fire renderer callbacks and
	 * draw. The thread returns when exited is set, and the finally block always tears down EGL.
	 */
	private void guardedRun()	throws InterruptedException
	{
		this.eglHelper = new EglHelper(this.configChooser, this.contextFactory,this.surfaceFactory, this.glWrapper);
		GL10 gl=null;
		// Both flags start true so the renderer receives onSurfaceCreated and onSurfaceChanged
		// before its first onDrawFrame.
		boolean callSurfaceCreated = true;
		boolean callSurfaceChanged = true;
		try
		{
			eventLoop:
			while (!isExited())
			{
				boolean newEglContext;
				int w;
				int h;
				boolean createEglSurface;
				boolean doEvents;
				synchronized (this.managerLock)
				{
					newEglContext = false;
					while (true)
					{
						// Pausing drops the EGL surface, so resuming reacquires ownership, gets a
						// new context and recreates everything.
						if (this.paused)
							destroySurface();
						// Once the window surface is gone, the EGL surface is released a single
						// time and surfaceDestroyed, which waits on surfaceReleased, is woken.
						if (!hasSurface)
						{
							if (!this.surfaceReleased)
							{
								destroySurface();
								this.surfaceReleased = true;
								this.managerLock.notifyAll();
							}
						} else if (!hasEglSurface && this.managerLock.acquireEglOwner(this))
						{
							// Ownership was granted, so EGL is started and a new context is noted,
							// which forces surface creation and onSurfaceCreated below.
							hasEglSurface = true;
							this.eglHelper.start();
							this.pendingRender = true;
							newEglContext = true;
						}
						// The check comes after any release above, and returning runs the finally
						// cleanup.
						if (this.exited)
							return;
						if (this.eventsWaiting)
						{
							this.eventsWaiting= false;
							doEvents = true;
							w = 0;
							h = 0;
							createEglSurface = false;
							break;
						}
						// Rendering needs a positive size. Before onWindowResize supplies one,
						// width is 0, so the loop waits even in continuous mode.
						if (!this.paused && hasSurface && hasEglSurface && this.width > 0 && this.height > 0 && (this.pendingRender || this.renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY))
						{
							w = width;
							h = height;
							createEglSurface = this.sizeChanged;
							this.sizeChanged = false;
							this.pendingRender = false;
							// A surface released earlier and brought back must get a fresh EGL
							// surface, and the waiter is told that surfaceReleased was cleared.
							if (surfaceReleased)
							{
								surfaceReleased = false;
								this.managerLock.notifyAll();
								createEglSurface = true;
							}
							doEvents = false;
							break;
						}
						// Waiting releases the monitor. Any caller's notifyAll reruns these
						// checks, and an interrupt ends the thread through run.
						this.managerLock.wait();
					}
				}
				// Queued tasks are drained until the queue is empty, then the outer loop resumes.
				// If exit is requested mid-drain, the thread returns.
				if (doEvents){
					do
					{
						Runnable runnable = dequeueEvent();
						if (runnable == null)
							continue eventLoop;
						runnable.run();
					} while (!isExited());
					return;
				}
				// A new context has none of the old GL state, so both the surface and
				// onSurfaceCreated are redone.
				if (newEglContext)
				{
					callSurfaceCreated = true;
					createEglSurface = true;
				}
				if (createEglSurface)
				{
					// gl is assigned only here and keeps the GL object of the most recently
					// created surface.
					gl = (GL10) this.eglHelper.createSurface(surfaceHolder);
					callSurfaceChanged = true;
				}
				if (callSurfaceCreated)
				{
					this.renderer.onSurfaceCreated(gl, this.eglHelper.eglConfig);
					callSurfaceCreated = false;
				}
				if (callSurfaceChanged)
				{
					this.renderer.onSurfaceChanged(gl, w, h);
					callSurfaceChanged = false;
				}
				// The sleep spaces out frames in continuous mode by at least 10 ms.
				if ((w > 0) && (h > 0))
				{
					this.renderer.onDrawFrame(gl);
					this.eglHelper.swapBuffers();
					Thread.sleep(10L);
				}
			}
		} finally {
			synchronized (this.managerLock) {
				destroySurface();
				this.eglHelper.terminate();
			}
		}
	}
	/**
	 * Guarded by hasEglSurface, so repeated calls do nothing. Every caller holds managerLock.
	 */
	private void destroySurface()
	{
		if (this.hasEglSurface)
		{
			this.hasEglSurface = false;
			this.eglHelper.destroySurface();
			this.managerLock.releaseEglThread(this);
		}
	}
	
	public void onPause()
	{
		synchronized (this.managerLock)
		{
			this.paused = true;
			this.managerLock.notifyAll();
		}
	}
	
	public void onResume()
	{
		synchronized (this.managerLock)
		{
			this.paused = false;
			// Guarantees one frame after resume even when the mode is not continuous.
			this.pendingRender = true;
			this.managerLock.notifyAll();
		}
	}
	
	public void onWindowResize(int width, int height)
	{
		synchronized (this.managerLock)
		{
			this.width = width;
			this.height = height;
			// Makes the next frame recreate the EGL surface and call onSurfaceChanged with the new
			// size.
			this.sizeChanged = true;
			this.managerLock.notifyAll();
		}
	}
	
	/**
	 * The render thread is also interrupted, so a wait or a surface retry in it ends. Interrupting
	 * the join restores the interrupt flag instead of waiting further.
	 */
	public void requestExitAndWait()
	{
		synchronized (this.managerLock)
		{
			this.exited = true;
			this.managerLock.notifyAll();
		}
		interrupt();
		try
		{
			join();
		} catch (InterruptedException ex)
		{
			Thread.currentThread().interrupt();
		}
	}
	public void surfaceCreated(SurfaceHolder holder)
	{
		// The holder is written before the locked block, so the loop sees it once it observes
		// hasSurface.
		surfaceHolder = holder;
		synchronized (this.managerLock)
		{
			hasSurface = true;
			this.managerLock.notifyAll();
		}
	}
	public void surfaceDestroyed()
	{
		synchronized (this.managerLock)
		{
			hasSurface = false;
			this.managerLock.notifyAll();
			// Blocks the caller until the loop has released the EGL surface, or until the thread
			// is dead or exiting.
			while (!this.surfaceReleased && this.isAlive() && !this.exited)
			{
				try
				{
					this.managerLock.wait();
				}catch (InterruptedException ex){
					Thread.currentThread().interrupt();
				}
			}
		}
	}
	@Override
	public void run()
	{
		// An interrupt ends the thread quietly, and exitThread marks it exited and clears
		// ownership on every path.
		setName("GLThread " + getId());
		try
		{
			guardedRun();
		}catch (InterruptedException ex){
			return;
		}finally{
			this.managerLock.exitThread(this);
		}
	}
	/**
	 * Its synchronized methods lock the manager instance itself, which is the same monitor as
	 * managerLock.
	 */
	private class GLThreadManager {
		public synchronized void releaseEglThread(GLThread thread)
		{
			if (GLThread.this.eglOwner == thread)
				GLThread.this.eglOwner = null;
			notifyAll();
		}
		
		public synchronized void exitThread(GLThread thread){
			thread.exited = true;
			if (GLThread.this.eglOwner == thread)
				GLThread.this.eglOwner = null;
			notifyAll();
		}
		/**
		 * Succeeds when there is no owner or the caller already owns it. With another thread as
		 * owner it returns false.
		 */
		public synchronized boolean acquireEglOwner(GLThread thread)
		{
			if (GLThread.this.eglOwner != thread && GLThread.this.eglOwner != null)
				return false;
			GLThread.this.eglOwner = thread;
			notifyAll();
			return true;
		}
	}
}
