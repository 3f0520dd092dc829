/*
 * Draws green face boxes over a camera preview, mapping face positions from preview-frame
 * coordinates to this view's pixels. The setters store preview size, display orientation, rotation
 * and front/back camera, and setFaces or setDisplayOrientation triggers a redraw. onDraw scales
 * each face's midpoint and eye distance into a rectangle, mirrors it for the front camera, and
 * strokes it on a canvas rotated by the stored orientation.
 */
package com.campus.face.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.campus.face.util.FaceResult;

import java.text.DecimalFormat;

public class FaceOverlayView extends View {

	/**
	 * Null or empty means onDraw draws no boxes.
	 */
	private FaceResult faces[];

	private Paint boxPaint, textPaint;
	private boolean front = false;
	/**
	 * previewWidth and previewHeight are divisors in onDraw, so they need to be set before faces
	 * are supplied.
	 */
	private int previewWidth, previewHeight, displayOrientation, orientation;
	private double fps;

	public FaceOverlayView(Context context) {
		super(context);
		initPaints();
	}

	private void initPaints() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Two density-independent pixels converted to device pixels; at a density of 3 the stroke
		// is 6 px.
		int strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);
		this.boxPaint = new Paint();
		this.boxPaint.setAntiAlias(true);
		this.boxPaint.setDither(true);
		this.boxPaint.setColor(0xff00ff00);
		this.boxPaint.setStrokeWidth(strokeWidth);
		this.boxPaint.setStyle(Paint.Style.STROKE);

		this.textPaint = new Paint();
		this.textPaint.setAntiAlias(true);
		this.textPaint.setDither(true);
		int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm);
		this.textPaint.setTextSize(textSize);
		this.textPaint.setColor(0xff00ff00);
		this.textPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if ((this.faces != null) && (this.faces.length > 0)) {
			// Scale from preview coordinates to view pixels; a 1080-wide view over a 640-wide
			// preview gives 1.6875.
			float scaleX = (float) getWidth() / this.previewWidth;
			float scaleY = (float) getHeight() / this.previewHeight;
			// At 90 or 270 degrees the preview is sideways relative to the view, so width and
			// height swap roles; any other value keeps the first pair.
			switch (this.displayOrientation) {
			case 90:
			case 270:
				scaleX = (float) getWidth() / this.previewHeight;
				scaleY = (float) getHeight() / this.previewWidth;
			}
			// The save/restore pair keeps the rotation from leaking into later drawing on the same
			// canvas.
			canvas.save();
			canvas.rotate(-this.orientation);
			RectF rectF = new RectF();
			for (FaceResult face : this.faces) {
				PointF mid = new PointF();
				face.getMidPoint(mid);
				// A midpoint with a zero x or y is treated as no detected face and skipped.
				if ((mid.x != 0) && (mid.y != 0)) {
					float eyesDis = face.eyesDistance();
					// The box spans 1.2 eye distances left and right, 0.65 above and 1.75 below
					// the midpoint; midpoint (100,100), eye distance 40, scale 1 gives
					// (52,74)-(148,170).
					rectF.set(new RectF((mid.x - eyesDis * 1.2f) * scaleX, (mid.y - eyesDis * 0.65f) * scaleY,
							(mid.x + eyesDis * 1.2f) * scaleX, (mid.y + eyesDis * 1.75f) * scaleY));
					// 前置摄像头时水平镜像
					if (this.front) {
						// Mirroring about the view width keeps left less than right; width 1080
						// turns 52..148 into 932..1028.
						float left = rectF.left;
						float right = rectF.right;
						rectF.left = (getWidth() - right);
						rectF.right = (getWidth() - left);
					}
					canvas.drawRect(rectF, this.boxPaint);
				}
			}
			canvas.restore();
		}
		DecimalFormat df = new DecimalFormat(".##");
	}

	public void setDisplayOrientation(int displayOrientation) {
		this.displayOrientation = displayOrientation;
		invalidate();
	}

	public void setFPS(double fps) {
		this.fps = fps;
	}

	public void setFaces(FaceResult[] faces) {
		this.faces = faces;
		invalidate();
	}

	/**
	 * setFront and setOrientation do not invalidate, so they show on the next redraw, such as
	 * after setFaces.
	 */
	public void setFront(boolean front) {
		this.front = front;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setPreviewHeight(int previewHeight) {
		this.previewHeight = previewHeight;
	}

	public void setPreviewWidth(int previewWidth) {
		this.previewWidth = previewWidth;
	}

}
