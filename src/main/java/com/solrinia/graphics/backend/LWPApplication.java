/*
 * Wallpaper service that also serves as the libGDX Application. initialize builds the graphics
 * object and an asset-backed file object, then installs them and itself in the Gdx statics, so it
 * must run before anything reads Gdx.app, Gdx.files or Gdx.graphics. Work handed to postRunnable
 * collects in a shared list that is locked on the list itself. Logging goes to Android's Log,
 * filtered by logLevel, and subclasses supply the frame rate and the wallpaper's visibility.
 */
package com.solrinia.graphics.backend;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

abstract public class LWPApplication extends GLWallpaperService implements Application {

	static {
		// Runs once when the class loads, before any instance exists, so libGDX native code is
		// loaded before initialize or any other method runs.
		GdxNativesLoader.load();
	}

	protected LWPGraphics		graphics;
	protected AndroidFiles	files;
	
	protected boolean running = true;
	
	protected final List runnables = new ArrayList();
	/**
	 * At the default of 2 both log and error print, 1 keeps only errors and 0 silences both; debug
	 * ignores the level.
	 */
	protected int logLevel = 2;
	
	public final void initialize () {
		graphics = new LWPGraphics();
		files = new AndroidFiles(getBaseContext().getAssets());
		
		Gdx.app = this;
		Gdx.files = files;
		Gdx.graphics = getGraphics();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks Android to restart the service after it has been killed.
		return START_STICKY;
	}
	
	@Override
	public Graphics getGraphics() {
		return graphics;
	}

	@Override
	public Application.ApplicationType getType() {
		return Application.ApplicationType.Android;
	}

	@Override
	public void postRunnable(Runnable runnable) {
		// Callers may post from any thread, so each addition locks the same list that a reader
		// must lock.
		synchronized (runnables) {
			runnables.add(runnable);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged( newConfig );
	}
	
	@Override
	public void log(String tag, String message) {
		if (logLevel >= 2) Log.i(tag, message);
	}

	@Override
	public void error(String tag, String message, Throwable exception) {
		if (logLevel > 0) Log.e(tag, message, exception);
	}

	/** Checks whether an RGB444 config with the OpenGL ES 2.0 renderable bit is available. */
	private static boolean isGL20Supported() {
		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		// The display must be initialized before a config query, and it is terminated right after
		// so that no display is left open.
		egl.eglInitialize(display, new int[2]);
		// red/green/blue size 4, renderable type ES2, terminated by EGL_NONE
		int[] attributes = {12324, 4, 12323, 4, 12322, 4, 12352, 4, 12344};
		EGLConfig[] configs = new EGLConfig[10];
		int[] numConfigs = new int[1];
		egl.eglChooseConfig(display, attributes, configs, 10, numConfigs);
		egl.eglTerminate(display);
		return numConfigs[0] > 0;
	}

	/** Logs every pending EGL error until EGL_SUCCESS is returned. */
	private static void logEglErrors(String prompt, EGL10 egl) {
		while (true) {
			int error = egl.eglGetError();
			if (error == 12288) {
				return;
			}
			Log.e("LWPApplication", String.format("%s: EGL error: 0x%x", prompt, Integer.valueOf(error)));
		}
	}

	@Override
	public void debug(String tag, String message) {
		Log.d(tag, message);
	}
	
	public abstract int getFrameRate ();
	
	public abstract boolean isWallpaperVisible ();
	
}
