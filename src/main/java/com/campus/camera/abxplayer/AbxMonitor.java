/*
 * Renders the video of one camera channel onto a SurfaceView and keeps the view sized for the
 * current orientation. attachCamera registers this view as a PlayManager listener and starts a
 * render thread. receiveFrameData then stores each bitmap for the attached channel, which that
 * thread draws into drawRect about every 33 ms, and it signals the caller's handler. The surface
 * callbacks and each frame recompute surfaceRect and drawRect: full screen in landscape, a height
 * of (screen width − 20) × 288 / 352 in portrait. Several view changes are posted through
 * runOnUiThread, so the context must be an Activity. deattachCamera unregisters and stops the
 * thread.
 */
package com.campus.camera.abxplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.campus.application.MyApplication;
import com.campus.camera.abxplayer.utils.IRegisterIOTCListener;
import com.campus.camera.abxplayer.utils.PlayManager;
import com.mx.garrano.utils.ScreenUtils;

/**
 * 显示器
 */
@SuppressLint("NewApi") public class AbxMonitor extends SurfaceView implements
		GestureDetector.OnGestureListener, SurfaceHolder.Callback, View.OnTouchListener,IRegisterIOTCListener{

	/**
	 * Draw loop that runs from attachCamera until deattachCamera; it reads frameBitmap, hasFrame
	 * and drawRect, which the frame callback writes.
	 */
	private class RenderThread extends Thread {
		/**
		 * volatile so the loop sees requestStop on its next check, at most about one 33 ms wait
		 * later.
		 */
		private volatile boolean running = true;
		private Object lock = new Object();

		public void requestStop() {
			running = false;
			try {
				lock.notify();
			} catch (Exception ex) {
			}
		}

		/**
		 * Each pass draws the latest bitmap scaled to fill drawRect, or clears to black when no
		 * frame has arrived since the last detach; nothing is drawn until a bitmap exists.
		 * lockCanvas returns null while the surface is unavailable, and the canvas is posted in
		 * finally only when one was locked. wait(33) paces the loop at about 30 draws per second.
		 */
		public void run() {
			while (running) {
				if (null != frameBitmap && !frameBitmap.isRecycled()) {
					Canvas c = null;
					try {
						c = surfaceHolder.lockCanvas();
						if (c != null) {
							if (hasFrame) {
								c.drawBitmap(frameBitmap, null, drawRect, null);
							} else {
								c.drawColor(Color.BLACK);
							}
						}
					} catch (Exception ex) {
					} finally {
						if (c != null) {
							surfaceHolder.unlockCanvasAndPost(c);
						}
					}
				}
				try {
					synchronized (lock) {
						lock.wait(33);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			System.out.println("===ThreadRender exit===");
		}
	}

	/**
	 * Portrait view height; filled from the computed height on the first portrait frame if still
	 * 0, or set by setmNormalHeight.
	 */
	private int normalHeight;// 普通屏幕下的画面高度

	private int displayState = 0;
	private PointF startPoint = new PointF();
	private PointF centerPoint = new PointF();
	private PointF zoomCenter = new PointF();
	private int frameLeft;
	private int frameTop;
	private int frameRight;
	private int frameBottom;
	private float translateX = 0f;
	private float zoomScale = 1f;
	private float baseScale = 1f;
	private SurfaceHolder surfaceHolder = null;
	private Rect drawRect = new Rect();
	private Rect surfaceRect = new Rect();
	private PlayManager playManager;
	private int channelId = -1;
	private Bitmap frameBitmap;
	private int frameWidth = 0;
	private int frameHeight = 0;
	private RenderThread renderThread = null;
	private Handler handler = null;
	private boolean hasFrame;

	/**
	 * Registers for its own surface callbacks so sizing follows the surface lifecycle, and puts
	 * the surface in the media overlay layer.
	 */
	public AbxMonitor(Context context, AttributeSet attrs) {
		super(context, attrs);
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		this.setZOrderMediaOverlay(true);
	}


	/**
	 * 设置两点的中心点
	 * 
	 * @param point
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 */
	private void setMidpoint(PointF point, float x1, float y1, float x2,
			float y2) {
		// For example, (0,0) and (1080,867) give (540, 433.5).
		float x = (x1 + x2) / 2;
		float y = (y1 + y2) / 2;
		point.set(x, y);
	}

	/**
	 * 连接到一路视频
	 * 
	 * @param pm
	 *            操作该路视频的上层管理器
	 * @param channelId
	 *            视频的通道id
	 */
	public void attachCamera(PlayManager pm, int channelId, Handler handler) {
		// Frames reach receiveFrameData only after this registration, and only frames whose sid
		// equals channelId are drawn. A second call keeps the running render thread.
		this.playManager = pm;
		pm.registerIOTCListener(this);
		this.channelId = channelId;
		this.handler = handler;
		if (renderThread == null) {
			renderThread = new RenderThread();
			renderThread.start();
		}
	}

	/**
	 * 断开监视
	 */
	public void deattachCamera() {
		// -1 makes receiveFrameData ignore any frame that still arrives.
		channelId = -1;

		if (playManager != null) {
			playManager.unregisterIOTCListener(this);
			playManager = null;
		}
		if (renderThread != null) {
			renderThread.requestStop();
			try {
				// join waits for the loop to exit, so no draw runs after detach returns.
				renderThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			renderThread = null;
		}
		// 重置surfaceview状态
		hasFrame = false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Returning true consumes each touch event delivered here.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		return true;
	}

	@Override
	public void receiveChannelInfo(PlayManager playManager, int sid,
			int resultCode) {

	}

	@Override
	public void receiveFrameData(final PlayManager playManager, int sid, final Bitmap bitmap) {
		// sid never matches once deattachCamera has set channelId to -1.
		if(channelId == sid){
			hasFrame = true;
			frameBitmap=bitmap;
			// Rectangles are reset only when the frame size changes. drawRect then covers the
			// whole surfaceRect, so a 640×360 frame is stretched onto a 1080×867 surface without
			// keeping its aspect ratio, and the zoom scale and centres are reset.
			if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
				if (bitmap.getWidth() != frameWidth
						|| bitmap.getHeight() != frameHeight) {
					frameWidth = bitmap.getWidth();
					frameHeight = bitmap.getHeight();
					drawRect.set(0, 0, surfaceRect.right, surfaceRect.bottom);
					surfaceRect.set(0, 0, surfaceRect.right, surfaceRect.bottom);
					frameLeft = drawRect.left;
					frameTop = drawRect.top;
					if (frameTop != 0) {
						frameTop = 0;
						drawRect.top = 0;
					}
					frameRight = drawRect.right;
					frameBottom = drawRect.bottom;
					zoomScale = 1f;
					setMidpoint(centerPoint, frameLeft, frameTop, frameRight,
							frameBottom);
					setMidpoint(zoomCenter, frameLeft, frameTop, frameRight,
							frameBottom);
				}
			}
			// Landscape forces the layout height and the surface frame bottom to the screen
			// height; the view bounds are changed on the UI thread.
			if (this.getContext().getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {// 横屏
				int screenDefHight = ScreenUtils.getScreenHeight(MyApplication.getInstance());
				int screenDefWidth = ScreenUtils.getScreenWidth(MyApplication.getInstance());
				if (this.getLayoutParams().height != ScreenUtils.getScreenHeight(MyApplication.getInstance())) {
					// 横屏情况下显示分辨率到最高
					this.getLayoutParams().height = ScreenUtils.getScreenHeight(MyApplication.getInstance());
				}
				if (surfaceHolder.getSurfaceFrame().bottom != screenDefHight) {
					surfaceHolder.getSurfaceFrame().bottom = screenDefHight;
				}
				if (this.getBottom() != screenDefHight) {
					((Activity) getContext()).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							AbxMonitor.this.setBottom(screenDefHight);
						}
					});
				}
			} else if (getContext().getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {// 竖屏
				int screenDefWidth  = ScreenUtils.getScreenWidth(MyApplication.getInstance());
				// For example, a 1080 px wide screen gives 1060 × 288 / 352 = 867 px, with integer
				// division dropping the fraction.
				int realScreenHight = ((screenDefWidth - 20) * 288) / 352;
				if (normalHeight == 0) {
					normalHeight = realScreenHight;
				}
				if (this.getBottom() != normalHeight) {
					((Activity) getContext()).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							AbxMonitor.this.setBottom(normalHeight);
						}
					});
				}

				if (this.getLayoutParams().height != normalHeight) {
					this.getLayoutParams().height = normalHeight;
				}

				// If the surface frame height differs from normalHeight, the buffer is fixed to
				// the computed width and height on the UI thread.
				if (surfaceHolder.getSurfaceFrame().bottom != normalHeight) {
					((Activity) getContext()).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							AbxMonitor.this.surfaceHolder.setFixedSize(screenDefWidth, realScreenHight);
							AbxMonitor.this.surfaceHolder.getSurfaceFrame().set(0, 0, screenDefWidth, realScreenHight);
						}
					});
				}

			}

			// The cast requires the parent to be a FrameLayout; the margin and top are pinned to 0
			// so the video stays at the top.
			if (((FrameLayout.LayoutParams)this.getLayoutParams()).topMargin != 0) {
				((FrameLayout.LayoutParams)this.getLayoutParams()).topMargin = 0;
			}
			if (this.getTop() != 0) {
				((Activity) getContext()).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						AbxMonitor.this.setTop(0);
					}
				});
			}
			// Sent once per accepted frame with what 9999; handler is the one passed to
			// attachCamera and must not be null.
			handler.sendEmptyMessage(9999);
		}
	}

	@Override
	public void receiveFrameInfo(PlayManager playManager, int sid,
			long bitmap, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {

	}

	@Override
	public void receiveIOCtrlData(PlayManager playManager, int sid,
			int avIOCtrlMsgType, byte[] data) {

	}

	@Override
	public void receiveSessionInfo(PlayManager playManager, int resultCode) {

	}

	/**
	 * Overrides the portrait height; if set before frames arrive, the computed default is not
	 * used.
	 */
	public void setmNormalHeight(int height) {
		this.normalHeight = height;
	}

	/**
	 * Landscape uses the new width with the screen height, portrait the computed 352:288 height.
	 * Then frame bounds and zoom centres are reset, the layout height and fixed buffer size are
	 * set for the orientation, and the view is pinned to the top. Runs under the view's monitor,
	 * as does surfaceCreated.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		synchronized (this) {
			int screenDefWidth = ScreenUtils.getScreenWidth(MyApplication.getInstance());
			int screenDefHight = ScreenUtils.getScreenHeight(MyApplication.getInstance());

			if(getContext().getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
				surfaceRect.set(0, 0, width, ScreenUtils.getScreenHeight(MyApplication.getInstance()));
				drawRect.set(0, 0, width, ScreenUtils.getScreenHeight(MyApplication.getInstance()));
				((Activity) getContext()).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						AbxMonitor.this.getHolder().setFixedSize(screenDefWidth, screenDefHight);
					}
				});
			} else {
				int realScreenHight = ((screenDefWidth - 20) * 288)
						/ 352;
				surfaceRect.set(0, 0, width, realScreenHight);
				drawRect.set(0, 0, width, realScreenHight);
				((Activity) getContext()).runOnUiThread(new Runnable() {
				
					@Override
					public void run() {
						AbxMonitor.this.surfaceHolder.setFixedSize(screenDefWidth, realScreenHight);
					}
				});
			}
			frameLeft = drawRect.left;
			frameTop = drawRect.top;
			if (frameTop != 0) {
				frameTop = 0;
				drawRect.top = 0;
			}
			frameRight = drawRect.right;
			frameBottom = drawRect.bottom;
			zoomScale = 1f;
			setMidpoint(centerPoint, frameLeft, frameTop, frameRight,
					frameBottom);
			setMidpoint(zoomCenter, frameLeft, frameTop, frameRight,
					frameBottom);
			if (this.getContext().getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {// 横屏
				if (this.getLayoutParams().height != ScreenUtils.getScreenHeight(MyApplication.getInstance())) {
					// 横屏情况下显示分辨率到最高
					this.getLayoutParams().height = ScreenUtils.getScreenHeight(MyApplication.getInstance());
				}
				((Activity) getContext()).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						AbxMonitor.this.surfaceHolder.setFixedSize(screenDefWidth, screenDefHight);
						AbxMonitor.this.setRight(screenDefWidth);
						AbxMonitor.this.setBottom(screenDefHight);
					}
				});
			} else if (getContext().getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {// 竖屏
				if (this.getLayoutParams().height != normalHeight) {
					this.getLayoutParams().height = normalHeight;
				}
				int realScreenHight = ((screenDefWidth - 20) * 288)
						/ 352;
				((Activity) getContext()).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						AbxMonitor.this.surfaceHolder.setFixedSize(screenDefWidth, realScreenHight);
						AbxMonitor.this.setRight(screenDefWidth);
						AbxMonitor.this.setBottom(realScreenHight);
					}
				});
			}
			AbxMonitor.this.setTop(0);
			AbxMonitor.this.setY(0);
		}
	}

	/**
	 * Sizes both rectangles before the first frame: the full screen in landscape, and the computed
	 * height in portrait, where the surface frame is also set directly.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		synchronized (this) {
			int screenDefWidth = ScreenUtils.getScreenWidth(MyApplication.getInstance());
			int screenDefHight = ScreenUtils.getScreenHeight(MyApplication.getInstance());
			if (getContext().getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {// 横屏
				surfaceRect
						.set(0, 0, screenDefWidth,	screenDefHight);
				drawRect.set(0, 0, screenDefWidth, screenDefHight);
				((Activity) getContext()).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						AbxMonitor.this.getHolder().setFixedSize(screenDefWidth, screenDefHight);
					}
				});
			} else {
				int realScreenHight = ((screenDefWidth - 20) * 288)
						/ 352;
				surfaceRect.set(0, 0, screenDefWidth, realScreenHight);
				drawRect.set(0, 0, screenDefWidth, realScreenHight);
				((Activity) getContext()).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						AbxMonitor.this.surfaceHolder.setFixedSize(screenDefWidth, realScreenHight);
						AbxMonitor.this.surfaceHolder.getSurfaceFrame().set(0, 0, screenDefWidth, realScreenHight);
					}
				});
				if (this.getLayoutParams().height != normalHeight) {
					this.getLayoutParams().height = normalHeight;
				}
				surfaceHolder.getSurfaceFrame().set(0,0,screenDefWidth, realScreenHight);
			}
			AbxMonitor.this.setTop(0);
			AbxMonitor.this.setY(0);

			frameLeft = drawRect.left;
			frameTop = drawRect.top;
			if (frameTop != 0) {
				frameTop = 0;
				drawRect.top = 0;
			}
			frameRight = drawRect.right;
			frameBottom = drawRect.bottom;
			zoomScale = 1f;
		}
	}

	/**
	 * Does not stop the render thread; only deattachCamera does.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
}
