/*
 * Shows a still bitmap scaled to fit the view and outlines detected faces on it. setContent
 * supplies the bitmap and face list and requests a redraw; onDraw draws the bitmap first, then
 * reuses its scale factor so the boxes line up with the scaled image. reset recycles the bitmap,
 * which stops all drawing until new content arrives.
 */
package com.campus.face.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.campus.face.util.FaceResult;

import java.util.ArrayList;

public class FaceView extends View {
	private Bitmap bitmap;
	private ArrayList<FaceResult> faces;

	public FaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 
	 * @param canvas
	 * @return 真实图片和展示的大小的比例. 1表示没有变化. 如果小于1, 说明图片在显示时缩小了
	 */
	private double drawBitmapFit(Canvas canvas) {
		// Taking the smaller of the two ratios keeps the aspect ratio and the whole image visible;
		// canvas 1080x1920 and bitmap 2000x3000 give 0.54 against 0.64, so 0.54 and a 1080x1620
		// image at the top-left corner.
		double canvasWidth = canvas.getWidth();
		double canvasHeight = canvas.getHeight();
		double bitmapWidth = bitmap.getWidth();
		double bitmapHeight = bitmap.getHeight();
		double widthRatio = canvasWidth / bitmapWidth;
		double heightRatio = canvasHeight / bitmapHeight;

		double ratio = Math.min(widthRatio, heightRatio);

		Rect destRect = new Rect(0, 0, (int) (bitmapWidth * ratio), (int) (bitmapHeight * ratio));

		// A null source rectangle draws the whole bitmap into destRect.
		canvas.drawBitmap(bitmap, null, destRect, null);
		return ratio;
	}

	private void drawFaceBoxes(Canvas canvas, double ratio) {
		Paint color = new Paint();
		color.setColor(0xff00ff00);
		color.setStyle(Paint.Style.STROKE);

		int strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		color.setStrokeWidth(strokeWidth);

		Paint paint = new Paint();
		// 设置文字颜色和大小
		paint.setColor(0xff00ff00);
		// The text size follows the image scale but is capped at 50; ratio 0.54 gives 32.4, ratio
		// 1 gives 50.
		float textSize = (float) (60 * ratio);
		paint.setTextSize(!(textSize > 50) ? textSize : 50);

		for (int i = 0; i < faces.size(); i++) {
			FaceResult result = faces.get(i);
			PointF point = new PointF();
			result.getMidPoint(point);
			RectF rectF = new RectF();
			// Face coordinates are in bitmap pixels, and the image is anchored at the origin, so
			// multiplying by ratio alone maps them onto the drawn image.
			if ((point.x != 0) && (point.y != 0)) {
				float eyesDis = result.eyesDistance();
				rectF.set(new RectF((point.x - eyesDis * 1.2f) * (float) ratio, (point.y - eyesDis * 0.55f) * (float) ratio,
						(point.x + eyesDis * 1.2f) * (float) ratio, (point.y + eyesDis * 1.85f) * (float) ratio));
				canvas.drawRect(rectF, color);
			}

		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Both are needed; an empty face list still draws the bitmap.
		if ((bitmap != null) && (faces != null)) {
			double ratio = drawBitmapFit(canvas);
			drawFaceBoxes(canvas, ratio);
		}
	}

	// 释放bitmap资源
	public void reset() {
		// The field is cleared after recycling, so nothing is drawn until setContent supplies a new
		// bitmap.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * The bitmap passed here is recycled by reset, so the caller should not keep using it
	 * afterwards.
	 */
	public void setContent(Bitmap bitmap, ArrayList<FaceResult> faces) {
		this.bitmap = bitmap;
		this.faces = faces;
		invalidate();
	}
}
