/*
 * Draws a circular progress indicator in three layers. First comes a background disc, then a
 * progress-coloured wedge from startAngle sweeping 3.6 degrees per percent, then an inner disc in
 * the circle colour that leaves only a ring strokeWidth wide. An optional bitmap is drawn in the
 * centre. setProgress turns a raw count into a percent of maxProgress and redraws. The chaining
 * setters only store values, which take effect at the next draw.
 */
package com.campus.specialexamination.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mx.garrano.R;

public class RoundProgress extends View {
	/**
	 * 画圆所在的距形区域
	 */
	private RectF arcRect;

	/**
	 * 圆形的半径
	 */
	private int radius;

	/**
	 * 画笔宽度
	 */
	private int strokeWidth = dp2px(2);

	/**
	 * 画笔
	 */
	private Paint paint = new Paint();

	/**
	 * 字体属性
	 */
	private Rect bounds = new Rect();

	private onProgressListener progressListener;

	/**
	 * 当前进度
	 */
	private int progressPercent = 70;

	/**
	 * setMaxProgress must be given a positive value before setProgress is called with a count at
	 * or below it, because that path divides by this field.
	 */
	private int maxProgress = 0;

	/**
	 * 字体的大小
	 */
	private int textSize = dp2px(70);

	/**
	 * view的宽高
	 */
	private int viewWidth, viewHeight;

	@Deprecated
	float imagePaddingRatio = 0.15f;
	/**
	 * 中间图片
	 */
	private Bitmap image;
	
	public RoundProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		arcRect = new RectF();
	}

	/**
	 * 字体颜色
	 */
	private int textColor;

	/**
	 * 背景颜色
	 */
	private int backgroundColor = getResources().getColor(R.color.progress_bg);

	/**
	 * 颜色
	 */
	private int progressColor = getResources().getColor(R.color.color_blue);

	/**
	 * 圆形缩放比例，默认正好
	 */
	private float paddingScale = 1f;

	/**
	 * 圆形背景颜色
	 */
	private int circleBackgroundColor = getResources().getColor(R.color.white);

	/**
	 * drawArc measures angles clockwise from three o'clock, so 270 starts the wedge at twelve
	 * o'clock.
	 */
	private int startAngle = 270;

	{
		// Field initializers and this block run in textual order before the constructor body, so
		// progressColor already holds its resource colour here.
		textColor = progressColor;
	}

	public int dp2px(int value) {
		float v = getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel. At density 2.0, dp2px(2) gives 4.
		return (int) (v * value + 0.5);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		viewWidth = getWidth();
		viewHeight = getHeight();
		// The radius is half the smaller side, scaled by paddingScale. A 200 by 300 view at scale
		// 1 gives a radius of 100.
		radius = (int) (((viewHeight > viewWidth ? viewWidth : viewHeight) * paddingScale) / 2.0f);
		paint.setAntiAlias(true);
		// 画圆底色
		paint.setColor(backgroundColor);
		canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, paint);
		// 画圆笔

		arcRect.set((viewWidth - radius * 2) / 2.0f, (viewHeight - radius * 2) / 2.0f, (viewWidth - radius * 2) / 2.0f + radius * 2,
				(viewHeight - radius * 2) / 2.0f + radius * 2);
		// arcRect is the square of side 2 * radius centred in the view. With useCenter set to true
		// the arc becomes a filled wedge, so 70 percent sweeps 252 degrees. The inner disc drawn
		// next covers all but the outer strokeWidth pixels.
		paint.setColor(progressColor);
		canvas.drawArc(arcRect, startAngle, 3.6f * progressPercent, true, paint);
		paint.setColor(circleBackgroundColor);
		canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius - strokeWidth, paint);
		if (image != null) {
			// The bitmap is inset by 15 percent of the square on each side, so a 200 px square
			// leaves a 140 px image area. arcRect is overwritten here and rebuilt at the next
			// draw.
			int imagePadding = (int) (arcRect.width() * imagePaddingRatio);
			int imageVPadding = (int) (arcRect.height() * imagePaddingRatio);
			arcRect.set(arcRect.left + imagePadding, arcRect.top + imageVPadding, arcRect.right - imagePadding, arcRect.bottom - imageVPadding);
			canvas.drawBitmap(image, null, arcRect, null);
		}
		super.onDraw(canvas);
	}

	/**
	 * 圆形背景颜色
	 * 
	 * @param color
	 */
	public RoundProgress setCircleBackgroud(int color) {
		// None of these setters calls invalidate, so a change shows only when the view next
		// redraws.
		this.circleBackgroundColor = color;
		return this;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	/**
	 * 圆形缩放比例，默认正好
	 * 
	 * @param paddingscale
	 */
	public RoundProgress setPaddingscale(float paddingscale) {
		paddingScale = paddingscale;
		return this;
	}

	/**
	 * 背景颜色
	 * 
	 * @param color
	 */
	public RoundProgress setPreProgress(int color) {
		backgroundColor = color;
		return this;
	}

	/**
	 * 画线的粗细宽度
	 * 
	 * @param width
	 */
	public RoundProgress setProdressWidth(int width) {
		this.strokeWidth = width;
		return this;
	}

	public interface onProgressListener {
		/**
		 * 当前进度
		 * 
		 * @param progress
		 */
		void onProgress(int progress);
	}

	/**
	 * 更新进度
	 * 
	 * @param number
	 */
	public void setProgress(int number) {
		// With maxProgress 50, a count of 20 gives 40 percent, using integer division that
		// truncates. Any count above the maximum is clamped to 100. The listener receives the raw
		// count, not the percent.
		if (number > maxProgress) {
			progressPercent = 100;
		} else {
			progressPercent = number * 100 / maxProgress;
		}
		invalidate();
		if (progressListener != null)
			progressListener.onProgress(number);

	}

	/**
	 * 进度条颜色
	 * 
	 * @param color
	 */
	public RoundProgress setProgressColor(int color) {
		this.progressColor = color;
		return this;
	}

	/**
	 * 起始角度
	 * 
	 * @param angle
	 */
	public RoundProgress setStartAngle(int angle) {
		this.startAngle = angle;
		return this;
	}

	/**
	 * 文字颜色
	 */
	public RoundProgress setTextColor(int color) {
		this.textColor = color;
		return this;
	}

	/**
	 * 显示文字大小
	 * 
	 * @param size
	 */
	public RoundProgress setTextSize(int size) {
		this.textSize = size;
		return this;
	}
}
