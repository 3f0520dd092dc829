/*
 * Draws a TextView's text itself so that each line that wraps automatically is stretched to the
 * full view width. It does this by spreading the leftover width evenly between the characters.
 * onDraw walks the lines of the TextView Layout and measures each one. It sends soft-wrapped,
 * non-final lines to drawJustifiedLine and draws hard-broken lines and the last line unchanged.
 * viewWidth and textY are set by onDraw and read by drawJustifiedLine, so justification works only
 * while onDraw is running.
 */
package com.mx.garrano.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class SupperTextView extends TextView {
	public static final String TWO_CHINESE_BLANK = " ";
	private int viewWidth;
	private int textY;

	public SupperTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 两端对齐
	private void drawJustifiedLine(Canvas canvas, int lineStart, String line, float lineWidth) {
		// The pen starts at the left edge with no padding offset, and it advances after every
		// drawn piece.
		float x = 0f;
		String indent = "";
		/**
		 * 行首为两个空格时视为缩进：绘制一个空格并跳过前两个字符。
		 */
		if (hasIndent(lineStart, line)) {
			indent = " ";
			// The two tested spaces are dropped, so drawing resumes at the character after them.
			line = line.substring(2);
			canvas.drawText(indent, x, textY, getPaint());
			float width = StaticLayout.getDesiredWidth(indent, getPaint());
			// Only one space's width is added, so the rest of the line starts one space in rather
			// than two.
			x += width;
		}
		// 用于分配间隔的字符间隙数
		int lineEnd = line.length() - 1;
		// 行首两个全角空格原样绘制
		int startIndex = 0;
		// The length check requires at least one character after the two ideographic spaces.
		if ((line.length() > (startIndex + 2)) && (line.charAt(startIndex) == '\u3000') && (line.charAt(startIndex + 1) == '\u3000')) {
			indent = line.substring(startIndex, startIndex + 2);
			float width = StaticLayout.getDesiredWidth(indent, getPaint());
			canvas.drawText(indent, x, textY, getPaint());
			x += width;
			startIndex += 2;
		}

		/*
		 * 计算每个符号在此行中应缩放的间距，用于对齐 */
		float gapWidth = (viewWidth - lineWidth) / lineEnd;
		// Characters are drawn one at a time so that gapWidth can be inserted; the gap is also
		// added after the last character.
		for (int i = startIndex; i < line.length(); i++) {
			String str = String.valueOf(line.charAt(i));
			float width = StaticLayout.getDesiredWidth(str, getPaint());
			canvas.drawText(str, x, textY, getPaint());
			// 加上当前字符宽度和间隔
			x += width + gapWidth;
		}
	}

	/**
	 * @return 是否有缩进
	 */
	private boolean hasIndent(int lineStart, String line) {
		// Needs more than three characters so that the substring(2) in the caller leaves at least
		// two characters.
		return line.length() > (3) && line.charAt(0) == ' ' && line.charAt(1) == ' ';
	}

	/**
	 * @return 行尾不是换行符（自动换行）
	 */
	private boolean isSoftWrapped(String text) {
		// Null or empty text counts as not soft-wrapped, so such lines are drawn plainly.
		return text != null && text.length() != 0 && text.charAt(text.length() - 1) != '\n';
	}

	@Override
	protected void onDraw(Canvas canvas) {
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();
		// Every justified line is stretched to this measured width.
		viewWidth = getMeasuredWidth();
		String text = getText().toString();
		textY = 0;
		// The first baseline sits one text size below the top.
		textY += getTextSize();
		// No Layout, return
		Layout layout = getLayout();
		if (layout == null)
			return;
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Line height is ceil(descent - ascent), scaled by the spacing multiplier plus the spacing
		// add. Example: ascent -30 and descent 8 give 38; with multiplier 1.2 this gives 45.6,
		// truncated to 45.
		int textHeight = (int) (Math.ceil(fm.descent - fm.ascent));
		textHeight = (int) (textHeight * layout.getSpacingMultiplier() + layout.getSpacingAdd());
		for (int i = 0; i < layout.getLineCount(); i++) {
			int lineStart = layout.getLineStart(i);
			int lineEnd = layout.getLineEnd(i);
			// 计算此行宽度
			float width = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());
			String line = text.substring(lineStart, lineEnd);
			// Only lines before the last may be justified; a line ending in '\n' stays ragged.
			if (i < layout.getLineCount() - 1) {
				if (isSoftWrapped(line)) {
					drawJustifiedLine(canvas, lineStart, line, width);
				} else {
					float x = 0f;
					canvas.drawText(line, x, textY, paint);
				}
			} else {
				// 最后一行
				float x = 0f;
				canvas.drawText(line, x, textY, paint);
			}
			textY += textHeight;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

}
