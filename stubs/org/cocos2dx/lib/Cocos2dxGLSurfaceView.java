/*
 * Stand-in for the cocos2d-x GL view. No EGL context exists on this host, so queued events run on
 * the main looper in order, and the renderer hears of the surface size from the view's holder.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Cocos2dxRenderer mRenderer;
    private int mRenderMode = RENDERMODE_CONTINUOUSLY;
    private boolean mPaused;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        mRenderer = renderer;
    }

    @Override
    public void queueEvent(Runnable r) {
        mHandler.post(r);
    }

    @Override
    public void onResume() {
        mPaused = false;
    }

    @Override
    public void onPause() {
        mPaused = true;
    }

    @Override
    public void setRenderMode(int renderMode) {
        // Only stores the mode, so nothing redraws by itself even in RENDERMODE_CONTINUOUSLY,
        // unlike GLSurfaceView, which then draws frame after frame; here a frame is drawn only
        // through requestRender.
        mRenderMode = renderMode;
    }

    @Override
    public int getRenderMode() {
        return mRenderMode;
    }

    @Override
    public void requestRender() {
        if (mRenderer != null && !mPaused)
            queueEvent(new Runnable() { public void run() { mRenderer.onDrawFrame(null); } });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, final int w, final int h) {
        if (mRenderer != null)
            queueEvent(new Runnable() { public void run() { mRenderer.onSurfaceChanged(null, w, h); } });
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
