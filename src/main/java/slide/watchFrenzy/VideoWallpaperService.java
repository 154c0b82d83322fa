/*
 * Live wallpaper that on the home screen plays, muted and in a loop, the .mp4 whose id is read
 * from a temp file in the main folder, and in preview mode draws a still JPEG of the current watch
 * every five seconds instead. onCreate chooses the path: it either builds a MediaPlayer or posts
 * drawRunner. onSurfaceCreated gives the player its surface and starts it, and onSurfaceDestroyed
 * releases it. Each time the wallpaper becomes visible it rereads the id, swapping the video if
 * the id changed or rewinding it if not.
 */
package slide.watchFrenzy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

public class VideoWallpaperService extends WallpaperService
{
	//Live wallpaper version (plays back the current watch's video)
    static {
        // Runs once when the class is initialized, before any engine exists.
        System.loadLibrary("game");
    }
	/**
	 * Held on the service, not the engine, so every engine this service creates reads and writes
	 * the same id.
	 */
	private String m_watchId;

	@Override
	public Engine onCreateEngine() 
	{
		// Global setup runs on every engine request, and IsLWP marks the process as running as a
		// live wallpaper.
		Globals.AppName=getResources().getString(R.string.app_name);
		SlideUtil.InitApp(this);
		Globals.IsLWP=true;
		return new VideoEngine();
	}

	class VideoEngine extends Engine
	{
		private MediaPlayer m_mediaPlayer;
		/**
		 * Set true only after the completion handler has restarted a finished video;
		 * onVisibilityChanged uses it to choose between rebuilding the player and reloading the
		 * existing one.
		 */
		private boolean m_isRunning=false;
		/**
		 * Decoded once and cached, so a later change of watch_current is not picked up by this
		 * engine.
		 */
		private Bitmap m_bmpPreview;

		private boolean m_visible = true;
		private final Handler handler = new Handler();
		/**
		 * Used only in preview mode, where it redraws while visible.
		 */
		private final Runnable drawRunner = new Runnable()
		{
			@Override
			public void run()
			{

			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try
			{
			c = holder.lockCanvas();
			if (c != null)
			{
				c.drawColor(Globals.IsWP ? Color.BLACK : Color.rgb(18, 19, 20));
				if (m_bmpPreview==null)
				{
					String watchCurrent=SlideUtil.GetPrefString("watch_current","");
					// The full-size preview is preferred, with a fallback to the same name in the
					// small folder; if neither decodes, only the background is drawn and decoding
					// is retried on the next tick.
					String watchFile=Globals.PreviewFolder + "/" + watchCurrent + ".jpg";
					if (!SlideUtil.CheckFileExists(watchFile))
					{
						watchFile=Globals.PreviewSmallFolder + "/" + watchCurrent + ".jpg";
					}
					m_bmpPreview=BitmapFactory.decodeFile(watchFile);
				}
				if (m_bmpPreview!=null)
				{
					RectF rc=SlideUtil.CenterRect(m_bmpPreview.getWidth(),m_bmpPreview.getHeight(),new RectF(0,0,c.getWidth(),c.getHeight()));
					c.drawBitmap(m_bmpPreview,new Rect(0,0,m_bmpPreview.getWidth(),m_bmpPreview.getHeight()),rc,null);
				}
								
				}
				}
				catch (Exception e)
				{
					Log.d("dd", "cp1 ex: " + SlideUtil.Stack2String(e));
				}
				finally
				{
					if (c != null)
						holder.unlockCanvasAndPost(c);
				}
				// Clearing pending posts first keeps at most one redraw queued, even when
				// onVisibilityChanged has also posted this runnable.
				handler.removeCallbacks(drawRunner);
				if (m_visible)
				{
					handler.postDelayed(drawRunner, 5000);
				}
			}};

		public VideoEngine()
		{
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder)
		{
			super.onCreate(surfaceHolder);
			if (!isPreview())
			{
				// If the named .mp4 is missing, no player is made and this engine draws nothing.
				m_watchId=SlideUtil.ReadFile(Globals.MainFolder + "/.temp.vid").trim();
				String f = Globals.MoviesFolder + "/" + m_watchId + ".mp4";
				if (SlideUtil.CheckFileExists(f))
				{
					StartMediaPlayer(f);
				}
			}
			else
			{
				handler.post(drawRunner);
			}
		}

		private void StartMediaPlayer(String f)
		{
			// Muted playback; the player is given a surface only in onSurfaceCreated. A video that
			// cannot be prepared leaves no player.
			m_mediaPlayer = MediaPlayer.create(VideoWallpaperService.this.getBaseContext(), Uri.parse(f));
			if (m_mediaPlayer == null)
				return;
			m_mediaPlayer.setVolume(0, 0);
			m_mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					// Loops the video: 500 ms after it ends, it is rewound and restarted.
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							m_mediaPlayer.seekTo(0);
							m_mediaPlayer.start();
							m_isRunning = true;
						}
					}, 500);
				}
			});
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder)
		{
			// A player exists only on the non-preview path.
			if (m_mediaPlayer != null)
			{
				m_mediaPlayer.setSurface(holder.getSurface());
				m_mediaPlayer.start();
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder)
		{
			// After release the field is cleared, so later calls in this engine skip the player.
			if (m_mediaPlayer != null)
			{
				m_mediaPlayer.reset();
				m_mediaPlayer.release();
				m_mediaPlayer = null;
			}
		}

		@Override
		public void onVisibilityChanged(boolean visible)
		{
			super.onVisibilityChanged(visible);
			m_visible = visible;
			if (!isPreview())
			{
				if (m_visible)
				{
					if (m_mediaPlayer != null)
					{
						// Rereading on every show lets a video chosen while the wallpaper was
						// hidden take effect.
						String watchId=SlideUtil.ReadFile(Globals.MainFolder + "/.temp.vid").trim();
						if (!watchId.equals(m_watchId))
						{
							m_watchId = watchId;
							String f = Globals.MoviesFolder + "/" + m_watchId + ".mp4";
							if (SlideUtil.CheckFileExists(f))
							{
								try
								{
									// Before the first loop, the player is rebuilt, and
									// onSurfaceCreated is called directly to attach the current
									// surface and start playback.
									if (!m_isRunning)
									{
										// The old player is let go, and the new one is given the
										// surface and started.
										m_mediaPlayer.release();
										StartMediaPlayer(f);
										onSurfaceCreated(getSurfaceHolder());
									}
									else
									{
										// stop, reset, setDataSource and prepare follow the order
										// MediaPlayer needs to reuse one player for a new file.
										m_mediaPlayer.stop();
										m_mediaPlayer.reset();
										m_mediaPlayer.setDataSource(VideoWallpaperService.this.getBaseContext(), Uri.parse(f));
										m_mediaPlayer.prepare();
										m_mediaPlayer.start();
									}
								}
								catch(Exception e)
								{
									Log.d("dd","cp1 exception changing " + SlideUtil.Stack2String(e));
								}
							}
						}
						else
						{
							// Same video: each time the wallpaper is shown it plays from the
							// start.
							m_mediaPlayer.seekTo(0);
							m_mediaPlayer.start();
						}
					}
				}
				if (!m_visible)
				{
					if (m_mediaPlayer != null)
					{ 
						m_mediaPlayer.pause();
					}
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

		public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested)
		{
			// Any wallpaper command, such as a tap, rewinds and restarts the video before the
			// default handling runs.
			if (m_mediaPlayer != null)
			{
				m_mediaPlayer.seekTo(0);
				m_mediaPlayer.start();
			}
			return super.onCommand(action, x, y, z, extras, resultRequested);
		}
	}
}
