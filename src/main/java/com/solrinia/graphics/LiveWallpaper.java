/*
 * Declares the callbacks a live-wallpaper renderer receives: lifecycle events, surface creation
 * and resizing, per-frame drawing, visibility, orientation, bounds and touch input, with
 * TouchEventType sorting touches into down, move, up or anything else.
 */
package com.solrinia.graphics;

public interface LiveWallpaper {

    public abstract void onStart ();

    public abstract void onStop ();

    public abstract void onResume ();

    public abstract void onPause ();

    public abstract void onDestroy ();

    public abstract void onSurfaceCreated ();

    public abstract void onSurfaceChanged (int width, int height);

    public abstract void onDrawFrame ();

    public abstract void setVisible (boolean visible);

    public abstract void setOrientation (int orientation);

    public abstract void setBounds (float x, float y, float xs, float ys);

    public abstract void onTouchEvent (final TouchEventType eventType, final float x, final float y);

    public enum TouchEventType {
        Down(), Move(), Up(), Other();
    }

}
