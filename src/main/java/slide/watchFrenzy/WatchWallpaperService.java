/*
 * Runs a live wallpaper whose rendering is done by the native "game" library on a cocos2d-x GL
 * view that draws into the wallpaper engine's own surface, while preview engines draw a static
 * canvas instead. onCreateEngine sets up the process-wide state and managers first. Each engine
 * then does one of two things: a non-preview engine builds the GL view, renderer and time
 * broadcast receiver, and a preview engine starts a Handler redraw loop. Visibility changes pause
 * or resume the GL view and the battery, wifi, location and sensor observers together, guarded by
 * m_isRunning. Scroll offsets and taps reach native code on the GL thread through queueEvent.
 */
package slide.watchFrenzy;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class WatchWallpaperService extends WallpaperService
{
    //method overridden
    public Engine onCreateEngine()
    {
        // The app name is read before any engine exists, so the "Launching" toast in onCommand can
        // use it.
        Globals.AppName = getResources().getString(R.string.app_name);

        SlideUtil.InitApp(this);
        MyLocationManager.OnCreate();
        SensorsManager.OnCreate();

        // IsLWP is set before the engine is built, so it is already true in every engine callback.
        Globals.IsLWP = true;

        return new WatchWallpaperEngine();
    }

    //variables
    private BroadcastReceiver m_timeUpdateReceiver;
    /**
     * The three filters and the receiver are created lazily, only once, in InitReceivers; they are
     * service fields shared by all engines.
     */
    private IntentFilter m_timeTickFilter;
    private IntentFilter m_timeChangedFilter;
    private IntentFilter m_timeZoneChangedFilter;

    /**
     * Wallpaper x offsets run from 0 to 1, so the starting value of -1 makes the first real offset
     * always differ and get forwarded.
     */
    private float m_lastOffsetX = -1;

    //native methods
    static
    {
        // The static block runs when the class is first initialised, so the native library is
        // loaded before any engine can call LWPSetOffsetXStatic.
        System.loadLibrary("game");
    }

    /**
     * Implemented in the native library and called from onOffsetsChanged through queueEvent, so it
     * runs on the GL thread.
     */
    public static native int LWPSetOffsetXStatic(float shift);
    
    //helper methods
    private void InitReceivers()
    {
        try
        {
            if (m_timeTickFilter == null)
            {
                // One receiver serves all three filters, but onReceive acts only on
                // ACTION_TIME_TICK; time-set and time-zone broadcasts arrive and do nothing.
                m_timeTickFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
                m_timeChangedFilter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
                m_timeZoneChangedFilter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
                m_timeUpdateReceiver = new BroadcastReceiver()
                {
                    @Override
                    public void onReceive(Context context_, Intent intent_)
                    {
                        if (Intent.ACTION_TIME_TICK.equals(intent_.getAction()))
                        {
                            WatchManager.CheckNeedWeatherSafe();
                        }
                    }
                };
            }
            // The same receiver object is registered under all three filters, so the single
            // unregisterReceiver in EndReceivers removes all three registrations.
            registerReceiver(m_timeUpdateReceiver, m_timeTickFilter);
            registerReceiver(m_timeUpdateReceiver, m_timeChangedFilter);
            registerReceiver(m_timeUpdateReceiver, m_timeZoneChangedFilter);
        }
        catch (Exception ex)
        {
        }
    }

    private void EndReceivers()
    {
        try
        {
            // The receiver stays null until InitReceivers has run, which happens only for
            // non-preview engines; with a null receiver this method does nothing.
            if (m_timeUpdateReceiver != null)
                unregisterReceiver(m_timeUpdateReceiver);
        }
        catch (Exception ex)
        {
            
        }
    }

    //inner classes
    protected class WatchWallpaperEngine extends Engine implements Cocos2dxHelper.Cocos2dxHelperListener 
    {
        //variables
        private boolean m_isRunning = false;
        /**
         * It starts true so the preview's first drawRunner pass reschedules itself even before
         * onVisibilityChanged is called.
         */
        private boolean m_visible = true; 
        
        private Cocos2dxRenderer m_renderer;
        /**
         * Holds the time in ms of the last tap that no watch element handled, for the 500 ms
         * double-tap window. It starts at 0, so the first tap never counts as a double tap.
         */
        private long m_lastTap;
        /**
         * The toast is kept so that a new random-watch toast can cancel the previous one.
         */
        private Toast m_toastRandomWatch;

        private Bitmap m_bmpPreview;
        private Paint m_paintText;
        private Rect m_rectText = new Rect(); 
        private int m_width, m_height;

        //thread
        private final Handler handler = new Handler();
        /**
         * drawRunner is used only by preview engines. It repaints once, then reposts itself every
         * 5000 ms while m_visible is true.
         */
        private final Runnable drawRunner = new Runnable()
        {
            @Override
            public void run()
            {
                SurfaceHolder holder = getSurfaceHolder();
                Canvas canvas = null;

                try
                {
                    canvas = holder.lockCanvas();
                    if (canvas != null)
                    {
                        canvas.drawColor(Globals.IsWP ? 0xFF000000 : 0xFF121314);

                        if (Globals.IsWP)
                        {
                            //init bitmap
                            if (m_bmpPreview == null)
                            {
                                // The preview bitmap is decoded once and cached for the engine's
                                // life. The code tries the full-size folder first, then the small
                                // one. If decodeFile yields null, only the background colour is
                                // drawn.
                                String watchId = SlideUtil.GetPrefString("watch_current", "");
                                String previewFile = Globals.PreviewFolder + "/" + watchId + ".jpg";
                                if (SlideUtil.CheckFileExists(previewFile) == false)
                                    previewFile = Globals.PreviewSmallFolder + "/" + watchId + ".jpg";
                                m_bmpPreview = BitmapFactory.decodeFile(previewFile);
                            }

                            //render
                            if (m_bmpPreview != null)
                            {
                                //fit to screen
                                RectF rectDest = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
                                // CenterRect receives the bitmap size and the full-canvas
                                // rectangle, and its result becomes the destination the bitmap is
                                // scaled into.
                                rectDest = SlideUtil.CenterRect(m_bmpPreview.getWidth(), m_bmpPreview.getHeight(), rectDest);

                                //draw
                                canvas.drawBitmap(m_bmpPreview, new Rect(0, 0, m_bmpPreview.getWidth(), m_bmpPreview.getHeight()), rectDest, null);
                            }
                        }
                        else
                        {
                            //init paints
                            if (m_paintText == null)
                            {
                                m_paintText = new Paint();
                                m_paintText.setAntiAlias(true);
                            }

                            // Integer division sets the layout. For a 1080x1920 surface, marginX
                            // is 77 and marginY is 240. The second block starts at 240+106=346,
                            // and its text rect spans x 77 to 77*12=924.
                            int marginX = m_width/14;
                            int marginY = m_height/8;
                            m_paintText.setTextSize(SlideUtil.DPtoPX(26));
                            m_paintText.setColor(0xffffffff);
                            canvas.drawText("WatchMaker LWP", marginX, marginY, m_paintText);

                            marginY = marginY+m_height/18;
                            m_paintText.setTextSize(SlideUtil.DPtoPX(16));
                            m_paintText.setColor(0x90FFFFFF);
                            m_rectText.set(marginX, marginY, m_width/14*12, m_height);
                            SlideUtil.DrawText(canvas, m_paintText, "Click Settings to select a watch, design a watch or import a new watch.\n\nOr click Set Wallpaper to set your Live Wallpaper now!", m_rectText, 3, Gravity.TOP);
                        }
                    }
                }
                catch (Exception ex)
                {
                    // A drawing error is logged, and finally still posts the canvas, so the
                    // surface is never left locked.
                    Log.d("dd", "cp1 ex: "+SlideUtil.Stack2String(ex));
                }
                finally
                {
                    if (canvas != null)
                        holder.unlockCanvasAndPost(canvas);
                }
                // Pending posts are removed before rescheduling, so at most one drawRunner is ever
                // queued, even after an extra direct post from onVisibilityChanged.
                handler.removeCallbacks(drawRunner);
                if (m_visible)
                    handler.postDelayed(drawRunner, 5000);
            }
        };
        
        //constructor
        protected WatchWallpaperEngine()
        {
            super();
        }

        //overrides

        @Override
        public void onCreate(SurfaceHolder surfaceHolder)
        {
            super.onCreate(surfaceHolder);

            if (isPreview() == false)
            {
                // The GL view goes into a static field of SlideUtil. It must exist before
                // setRenderer, because setRenderer hands the renderer to it.
                SlideUtil.mGLView = new MyGLSurfaceView(WatchWallpaperService.this);

                this.setRenderer(this.getNewRenderer());
                // This engine is passed as the helper listener, so showDialog, showEditTextDialog
                // and runOnGLThread below answer the helper's requests.
                Cocos2dxHelper.init(WatchWallpaperService.this, this);

                InitReceivers();
            }
            else
            {
                // Preview engines skip GL, receivers and observers entirely and only run the
                // canvas loop.
                handler.post(drawRunner);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible_)
        {
            super.onVisibilityChanged(visible_);

            m_visible = visible_;

            if (isPreview() == false)
            {
                // Because of m_isRunning, repeated visible or hidden callbacks are no-ops: resume
                // runs only when the engine moves from stopped to running, and pause only the
                // other way.
                if (m_visible && (m_isRunning == false))
                {
                    Cocos2dxHelper.onResume();
                    SlideUtil.mGLView.onResume();
                    // The view renders continuously while visible and only when dirty while
                    // hidden, so hidden wallpapers stop producing frames.
                    SlideUtil.mGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

                    PhoneManager.ObserveBattery(SlideUtil.m_context);
                    PhoneManager.ObserveWifi(SlideUtil.m_context);
                    MyLocationManager.OnResume();
                    SensorsManager.OnResume();

                    m_isRunning = true;

                    // When the NeedRestartLWP preference is true, the first resume reloads the
                    // watch and then clears the flag, so it fires only once per setting.
                    if (SlideUtil.GetPrefBool("NeedRestartLWP", false))
                    {
                        WatchManager.CPlusOnChangeWatchSafe();
                        SlideUtil.SetPrefBool("NeedRestartLWP", false);
                    }
                }
                else if ((m_visible == false) && m_isRunning)
                {
                    Cocos2dxHelper.onPause();
                    SlideUtil.mGLView.onPause();
                    SlideUtil.mGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

                    PhoneManager.UnObserveBattery(SlideUtil.m_context);
                    PhoneManager.UnObserveWifi(SlideUtil.m_context);
                    MyLocationManager.OnPause();
                    SensorsManager.OnPause();

                    m_isRunning = false;
                }
            }
            else
            {
                if (m_visible)
                {
                    handler.post(drawRunner);
                }
                else
                {
                    handler.removeCallbacks(drawRunner);
                }
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width_, int height_)
        {
            // The stored size is used only by drawRunner's text layout in preview mode.
            m_width = width_;
            m_height = height_;
            Log.d("dd","cp1 onSurfaceChanged2 "+m_width+","+m_height);
            super.onSurfaceChanged(holder, format, width_, height_);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder)
        {
            super.onSurfaceDestroyed(holder);

            // Clearing m_visible stops a drawRunner pass that is already running from reposting
            // itself after the surface is gone.
            m_visible = false; 
            handler.removeCallbacks(drawRunner);
        }

        @Override
        public void onOffsetsChanged(float xOffset_, float yOffset_, float xStep_, float yStep_, int xPixels_, int yPixels_)
        {
            // An identical offset returns early, so native code is called only when the x offset
            // changes.
            if (m_lastOffsetX == xOffset_)
                return;

            m_lastOffsetX = xOffset_;

            if (isPreview() == false)
            {
                if (SlideUtil.mGLView == null)
                    return;

                // The queued task reads m_lastOffsetX when it runs, not when it is queued, so
                // several quick changes each send the latest value.
                SlideUtil.mGLView.queueEvent(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        LWPSetOffsetXStatic(m_lastOffsetX); 
                    }
                });
                // m_renderer is null until setRenderer has run in onCreate.
                if (m_renderer != null)
                     m_renderer.notifierMethod();
            }
        }

        @Override
        public Bundle onCommand(String action_, final int x_, final int y_, final int z_, Bundle bundle_, boolean resultRequested_)
        {
            // A command with both x and y zero, or one that is not a tap, goes straight to super,
            // without touch handling.
            if (((x_ == 0) && (y_ == 0)) || !WallpaperManager.COMMAND_TAP.equals(action_))
                return super.onCommand(action_, x_, y_, z_, bundle_, resultRequested_);

            final float x = x_;
            final float y = y_;

            if ((isPreview() == false) && (SlideUtil.mGLView != null))
            {
                // The first native call uses phase 0 and false. A result of 1 makes the device
                // vibrate and repeats the call with phase 1 and true on the GL thread; any other
                // result falls through to double-tap handling.
                if (WatchManager.TouchEventStatic(0, x, y, false) == 1)
                {
                    VibrateManager.Vibrate(20, 1);

                    SlideUtil.mGLView.queueEvent(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            WatchManager.TouchEventStatic(1, x, y, true); 
                        }
                    });
                }
                else
                {
                    //fire touch if user needs
                    String action = SlideUtil.GetPrefString("pref_double_tap_action", "settings");
                    // The default action is "settings"; "none" disables double-tap entirely, but
                    // m_lastTap is still updated.
                    if (action.equals("none") == false)
                    {
                        // Two unhandled taps count as a double tap when they are at most 500 ms
                        // apart. For example, a previous tap at 10000 ms and this one at 10350 ms
                        // gives 350, which is within 500, so the action fires.
                        if ((SlideUtil.m_context != null) && ((System.currentTimeMillis() - m_lastTap) <= 500))
                        {
                            if (action.equals("settings"))
                            {
                                Toast.makeText(SlideUtil.m_context, "Launching " + Globals.AppName, Toast.LENGTH_SHORT).show();

                                Intent in = new Intent();
                                // The activity is named explicitly by class inside
                                // Globals.PkgName. FLAG_ACTIVITY_NEW_TASK is needed because
                                // startActivity is called from a context that is not an activity.
                                in.setClassName(Globals.PkgName, "slide.watchFrenzy.MobileActivity");
                                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                SlideUtil.m_context.startActivity(in);
                            }
                            else if (action.equals("random_watch"))
                            {
                                String watchId = WatchManager.GetRandomWatch();
                                String watchName = WatchManager.GetWatchName(new File(Globals.WatchesFolder+"/"+watchId+".xml"));
                                // The earlier toast is cancelled first, so rapid switches don't
                                // queue up a line of stale names.
                                if (m_toastRandomWatch != null)
                                {
                                    m_toastRandomWatch.cancel();
                                    m_toastRandomWatch = null;
                                }
                                m_toastRandomWatch = Toast.makeText(SlideUtil.m_context, "Switching to " + watchName, Toast.LENGTH_SHORT);
                                m_toastRandomWatch.show();

                                // The chosen id is written to .temp.id before
                                // CPlusOnChangeWatchSafe is called, so the file already holds the
                                // new id when the change is triggered.
                                SlideUtil.WriteFile(Globals.MainFolder+"/.temp.id", watchId);

                                //switch watch only
                                WatchManager.CPlusOnChangeWatchSafe();
                            }
                        }
                    }
                    // m_lastTap is updated after every unhandled tap, including one that fired an
                    // action, so a third quick tap is measured from the second.
                    m_lastTap = System.currentTimeMillis();
                }
            }
            return super.onCommand(action_, x_, y_, z_, bundle_, resultRequested_);

        }

        @Override
        public void onDestroy()
        {
            // Only the running wallpaper ends the receivers; a preview leaves the service's shared
            // receiver registered.
            super.onDestroy();

            if (isPreview() == false)
            {
                EndReceivers();
                // The cocos helper is ended before the GL view is detached. The process is then
                // killed, which also ends the native library's state.
                Cocos2dxHelper.end();

                try
                {
                    ((MyGLSurfaceView)SlideUtil.mGLView).onDestroy();
                }
                catch (Exception ex)
                {
                }

                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }

        /**
         * The cast requires a Cocos2dxRenderer; getNewRenderer always supplies a MyGLRenderer,
         * which is one.
         */
        protected void setRenderer(GLSurfaceView.Renderer renderer)
		{
            m_renderer = (Cocos2dxRenderer) renderer;
            SlideUtil.mGLView.setCocos2dxRenderer(m_renderer);
		}

        GLSurfaceView.Renderer getNewRenderer() 
        {
            Cocos2dxRenderer renderer = new MyGLRenderer();
			return renderer;
	    }

        //inner classes
        protected class MyGLSurfaceView extends Cocos2dxGLSurfaceView
        {
            MyGLSurfaceView(final Context context)
            {
                super(context);
            }

            /**
             * Returning the wallpaper engine's surface holder makes the GL view render into the
             * wallpaper surface, not into a view of its own.
             */
            @Override
            public SurfaceHolder getHolder()
            {
                return getSurfaceHolder();
            }

            /**
             * This method exposes the view's detach teardown, so the engine's onDestroy can shut
             * the GL view down explicitly.
             */
            public void onDestroy()
            {
                super.onDetachedFromWindow();
            }
        }

        protected class MyGLRenderer extends Cocos2dxRenderer
        {
            /**
             * Setup is deferred to onSurfaceChanged, where the surface size is known.
             */
            @Override
            public void onSurfaceCreated(final GL10 pGL10, final EGLConfig pEGLConfig)
            {
                //surface setup is done in onSurfaceChanged
            }

            @Override
            public void onSurfaceChanged(final GL10 pGL10, final int pWidth, final int pHeight)
            {
                Log.d("dd","cp1 onSurfaceChanged "+pWidth+","+pHeight);

                // The size is set before super.onSurfaceCreated, so the cocos setup runs with the
                // real dimensions; the GL and config arguments are passed as null.
                setScreenWidthAndHeight(pWidth, pHeight);

                super.onSurfaceCreated(null, null);
            }
        }

        /**
         * Both dialog requests from the helper are ignored in the wallpaper.
         */
        @Override
        public void showDialog(String pTitle, String pMessage)
        {
        }

        @Override
        public void showEditTextDialog(String pTitle, String pMessage,
                int pInputMode, int pInputFlag, int pReturnType, int pMaxLength)
        {
        }

        @Override
        public void runOnGLThread(Runnable pRunnable) 
        {
            // Helper tasks go onto the GL thread through the GL view stored in SlideUtil.
            SlideUtil.mGLView.queueEvent(pRunnable);
        }
    } 
}
