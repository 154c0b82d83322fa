/*
 * Stand-in for the cocos2d-x renderer. The engine's drawing is native and not rebuilt; this keeps
 * the screen size it is given and draws nothing.
 */
package org.cocos2dx.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxRenderer implements GLSurfaceView.Renderer {
    protected int mScreenWidth;
    protected int mScreenHeight;

    public void setScreenWidthAndHeight(int pSurfaceWidth, int pSurfaceHeight) {
        mScreenWidth = pSurfaceWidth;
        mScreenHeight = pSurfaceHeight;
    }

    @Override
    public void onSurfaceCreated(GL10 pGL10, EGLConfig pEGLConfig) {
    }

    @Override
    public void onSurfaceChanged(GL10 pGL10, int pWidth, int pHeight) {
    }

    @Override
    public void onDrawFrame(GL10 pGL10) {
    }

    /** Asks for one frame now, as the engine does when the wallpaper is told to redraw. */
    public void notifierMethod() {
        onDrawFrame(null);
    }
}
