package com.campus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码视图:手指划过的点连成图案,抬起时交给OnPatternListener
 */
public class LockPatternView extends View {

	/**
	 * 九宫格中的一个点
	 */
	public static class Cell {
		private final int row;
		private final int column;
		/**
		 * There is one shared instance per cell, so cells can be compared with ==. of() accepts
		 * rows and columns 0..2 only.
		 */
		private static final Cell[][] CELLS = new Cell[3][3];

		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					CELLS[i][j] = new Cell(i, j);
				}
			}
		}

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public static Cell of(int row, int column) {
			return CELLS[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	/**
	 * 显示方式:正确、动画、错误
	 */
	public enum DisplayMode {
		Correct, Animate, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private OnPatternListener onPatternListener;
	/**
	 * Capacity 9 because each cell is used at most once.
	 */
	private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
	/**
	 * Marks the cells already in the pattern. It is kept in step with pattern by addCell and
	 * clearPattern.
	 */
	private final boolean[][] patternDrawLookup = new boolean[3][3];
	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean inProgress = false;
	private boolean tactileFeedbackEnabled = true;
	private float inProgressX = -1;
	private float inProgressY = -1;
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(4);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeWidth(8);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		this.onPatternListener = onPatternListener;
	}

	public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
		this.tactileFeedbackEnabled = tactileFeedbackEnabled;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		invalidate();
	}

	public void clearPattern() {
		pattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				patternDrawLookup[i][j] = false;
			}
		}
		displayMode = DisplayMode.Correct;
		invalidate();
	}

	private float cellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
	}

	private float centerY(int row) {
		return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
	}

	/**
	 * The hit radius is 35% of the smaller cell side, e.g. 35px for 100px cells. Cells already in
	 * the pattern are never returned.
	 */
	private Cell hitCell(float x, float y) {
		float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				float dx = x - centerX(j);
				float dy = y - centerY(i);
				if (dx * dx + dy * dy <= radius * radius && !patternDrawLookup[i][j]) {
					return Cell.of(i, j);
				}
			}
		}
		return null;
	}

	private void addCell(Cell cell) {
		// 跨过中间点时,中间点也算进图案
		if (!pattern.isEmpty()) {
			Cell last = pattern.get(pattern.size() - 1);
			int dRow = cell.getRow() - last.getRow();
			int dColumn = cell.getColumn() - last.getColumn();
			// Only a jump of two in a row, a column or both has a middle cell. (0,0) to (2,2) adds
			// (1,1), and (0,0) to (0,2) adds (0,1). (0,0) to (1,2) adds nothing.
			if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
				int midRow = last.getRow() + dRow / 2;
				int midColumn = last.getColumn() + dColumn / 2;
				if ((dRow % 2 == 0) && (dColumn % 2 == 0) && !patternDrawLookup[midRow][midColumn]) {
					patternDrawLookup[midRow][midColumn] = true;
					pattern.add(Cell.of(midRow, midColumn));
				}
			}
		}
		patternDrawLookup[cell.getRow()][cell.getColumn()] = true;
		pattern.add(cell);
		if (tactileFeedbackEnabled) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
		if (onPatternListener != null) {
			// The listener gets the live list, which later touches change. onPatternDetected gets
			// a copy.
			onPatternListener.onPatternCellAdded(pattern);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Every new touch starts from an empty pattern, even when it lands on a cell.
			clearPattern();
			if (onPatternListener != null) {
				onPatternListener.onPatternCleared();
			}
			Cell first = hitCell(x, y);
			if (first != null) {
				inProgress = true;
				displayMode = DisplayMode.Correct;
				if (onPatternListener != null) {
					onPatternListener.onPatternStart();
				}
				addCell(first);
			}
			inProgressX = x;
			inProgressY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			Cell cell = hitCell(x, y);
			if (cell != null) {
				// A pattern can also start when a touch that began outside every cell moves onto
				// one.
				if (!inProgress) {
					inProgress = true;
					if (onPatternListener != null) {
						onPatternListener.onPatternStart();
					}
				}
				addCell(cell);
			}
			inProgressX = x;
			inProgressY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// Lifting without having touched a cell reports nothing.
			if (!pattern.isEmpty()) {
				inProgress = false;
				if (onPatternListener != null) {
					onPatternListener.onPatternDetected(new ArrayList<Cell>(pattern));
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			inProgress = false;
			clearPattern();
			if (onPatternListener != null) {
				onPatternListener.onPatternCleared();
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int color = displayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x33, 0x99, 0xff);
		// Circles are drawn at 30% of the cell side, a little inside the 35% hit radius.
		float radius = Math.min(cellWidth(), cellHeight()) * 0.3f;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				circlePaint.setColor(patternDrawLookup[i][j] ? color : Color.GRAY);
				canvas.drawCircle(centerX(j), centerY(i), radius, circlePaint);
			}
		}
		pathPaint.setColor(color);
		for (int k = 1; k < pattern.size(); k++) {
			Cell a = pattern.get(k - 1);
			Cell b = pattern.get(k);
			canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()), centerX(b.getColumn()), centerY(b.getRow()), pathPaint);
		}
		// While drawing, a line follows the finger from the last cell.
		if (inProgress && !pattern.isEmpty()) {
			Cell last = pattern.get(pattern.size() - 1);
			canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), inProgressX, inProgressY, pathPaint);
		}
	}
}
