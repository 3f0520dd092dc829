package com.mx.garrano.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 查看大图: 双指缩放, 放大后单指拖动, 单击关闭所在的界面, 长按回调
 */
public class DragImageView extends ImageView {
	/**
	 * Zoom stays between baseScale and 4 times baseScale.
	 */
	private static final float MAX_SCALE = 4f;
	private static final long LONG_PRESS_TIME = 600L;

	/** 长按回调 */
	public interface OnLongTouchListener {
		void OnLongTouch();
	}

	private Activity mActivity;
	private ViewPager viewPager;
	private OnLongTouchListener onLongTouchListener;
	/** 单指点击(没有移动)后是否关闭界面 */
	private boolean oneFingerUpFinish = true;
	private int screen_W;
	private int screen_H;

	private final Matrix matrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();
	private float baseScale = 1f;

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = NONE;
	private float startX;
	private float startY;
	private float startDistance;
	private float midX;
	private float midY;
	private boolean moved;
	private boolean longPressed;
	private final int touchSlop;

	/**
	 * Fires only if one finger is still down without passing touch slop after 600 ms.
	 */
	private final Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			if (!moved && mode == DRAG && onLongTouchListener != null) {
				longPressed = true;
				onLongTouchListener.OnLongTouch();
			}
		}
	};

	public DragImageView(Context context) {
		this(context, null);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setmActivity(Activity activity) {
		this.mActivity = activity;
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	public void setOnLongTouchListener(OnLongTouchListener listener) {
		this.onLongTouchListener = listener;
	}

	public void setIFOneFingerUpFinish(boolean finish) {
		this.oneFingerUpFinish = finish;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new drawable, or a size change, resets any zoom to the fitted view.
		fitCenter();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitCenter();
	}

	private int viewWidth() {
		// Before layout, when the width is 0, the size falls back to the value from setScreen_W or
		// setScreen_H.
		return getWidth() > 0 ? getWidth() : screen_W;
	}

	private int viewHeight() {
		return getHeight() > 0 ? getHeight() : screen_H;
	}

	/** 图片按比例居中显示 */
	private void fitCenter() {
		Drawable d = getDrawable();
		int w = viewWidth();
		int h = viewHeight();
		if (d == null || w <= 0 || h <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		setScaleType(ScaleType.MATRIX);
		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		// Fits the whole image. For example, 2000x1000 in a 1000x1000 view gives min(0.5, 1) =
		// 0.5, so the image is 1000x500 and shifted down 250.
		baseScale = Math.min(w / dw, h / dh);
		matrix.reset();
		matrix.postScale(baseScale, baseScale);
		matrix.postTranslate((w - dw * baseScale) / 2f, (h - dh * baseScale) / 2f);
		setImageMatrix(matrix);
	}

	private float currentScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// Only the X scale is read. The matrix only gets uniform scales and translations, so X and
		// Y scale match.
		return values[Matrix.MSCALE_X];
	}

	private boolean isZoomed() {
		// The 1% margin stops float error, after pinching back to base, from counting as zoomed.
		return currentScale() > baseScale * 1.01f;
	}

	private static float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** 拖动后不让图片离开界面, 比界面小时居中 */
	private void checkBounds() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = 0;
		float dy = 0;
		int w = viewWidth();
		int h = viewHeight();
		// On each axis, an image smaller than the view is centered. A larger one has its edges
		// pulled back so that no gap shows.
		if (rect.width() <= w) {
			dx = (w - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < w) {
			dx = w - rect.right;
		}
		if (rect.height() <= h) {
			dy = (h - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < h) {
			dy = h - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			startX = event.getX();
			startY = event.getY();
			mode = DRAG;
			moved = false;
			longPressed = false;
			postDelayed(longPressRunnable, LONG_PRESS_TIME);
			// Only a zoomed image keeps the ViewPager from taking the drag. At base scale,
			// horizontal swipes still change pages.
			if (viewPager != null && isZoomed()) {
				viewPager.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startDistance = distance(event);
			// Fingers closer than 10px are ignored, which keeps the later scale ratio from
			// dividing by a near-zero distance.
			if (startDistance > 10f) {
				savedMatrix.set(matrix);
				midX = (event.getX(0) + event.getX(1)) / 2f;
				midY = (event.getY(0) + event.getY(1)) / 2f;
				mode = ZOOM;
				moved = true;
				removeCallbacks(longPressRunnable);
				if (viewPager != null) {
					viewPager.requestDisallowInterceptTouchEvent(true);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				float dx = event.getX() - startX;
				float dy = event.getY() - startY;
				if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
					moved = true;
					removeCallbacks(longPressRunnable);
				}
				if (isZoomed()) {
					// Each move rebuilds the matrix from the state at touch-down with the total
					// offset, so errors do not build up step by step.
					matrix.set(savedMatrix);
					matrix.postTranslate(dx, dy);
					checkBounds();
					setImageMatrix(matrix);
				}
			} else if (mode == ZOOM && event.getPointerCount() >= 2) {
				float newDistance = distance(event);
				if (newDistance > 10f) {
					matrix.set(savedMatrix);
					float scale = newDistance / startDistance;
					// The scale is clamped against the pinch start, so the result lands exactly on
					// baseScale or on its maximum.
					float target = currentScaleOf(savedMatrix) * scale;
					if (target > baseScale * MAX_SCALE) {
						scale = baseScale * MAX_SCALE / currentScaleOf(savedMatrix);
					} else if (target < baseScale) {
						scale = baseScale / currentScaleOf(savedMatrix);
					}
					matrix.postScale(scale, scale, midX, midY);
					checkBounds();
					setImageMatrix(matrix);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			removeCallbacks(longPressRunnable);
			// A tap without movement or long press closes the activity, when that is enabled and
			// an activity is set.
			if (!moved && !longPressed && mode == DRAG && oneFingerUpFinish && mActivity != null) {
				mActivity.finish();
			}
			mode = NONE;
			if (viewPager != null) {
				viewPager.requestDisallowInterceptTouchEvent(false);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one of two fingers ends the zoom. The remaining finger does not drag until
			// the next touch-down.
			mode = NONE;
			break;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPressRunnable);
			mode = NONE;
			break;
		default:
			break;
		}
		// Every event is consumed, so MOVE and UP keep arriving after DOWN.
		return true;
	}

	private static float currentScaleOf(Matrix m) {
		float[] values = new float[9];
		m.getValues(values);
		return values[Matrix.MSCALE_X];
	}
}
