/*
 * A TextView that stores the full text and shows either a trimmed version ending in a clickable
 * read-more label, or the full text followed by a read-less label. Trimming is by character count
 * or by number of laid-out lines. The lines mode needs a finished layout, so a one-shot global
 * layout listener finds the offset where the last allowed line ends and then re-renders. Every
 * setText stores the raw text and rebuilds the display through applyTrimMode; tapping the
 * ToggleSpan flips the collapsed flag and rebuilds again.
 */
package com.campus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.mx.garrano.R;
import com.mx.garrano.utils.ScreenUtils;
import com.mx.garrano.utils.Utils;

public class ReadMoreTextView extends TextView {
    private  final int TRIM_MODE_LINES = 0;
    private  final int TRIM_MODE_LENGTH = 1;

    /**
     * Character offset just past the last allowed line. It is 0 until measured and -1 when the
     * text has too few lines; only a positive value turns on line trimming.
     */
    private int lineEndOffset;
    private int trimLength;
    private CharSequence trimCollapsedText;
    private CharSequence trimExpandedText;
    /**
     * Always the full text given to setText, while the view's own text holds the trimmed or
     * expanded rendering.
     */
    private CharSequence text;
    private BufferType bufferType;
    private boolean collapsed = true;
    private int trimLines;
    private int clickableTextColor;
    private boolean showTrimInline;
    private ToggleSpan toggleSpan;
    private int trimMode;

    public ReadMoreTextView(Context context) {
        this(context, null);
    }

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The numeric indices are positions within R.styleable.ReadMoreTextView and must match its
        // attribute order: 2 is length (default 240), 1 the collapsed label, 0 the expanded label,
        // 5 lines (default 2), 4 color, 3 the inline flag (default true) and 6 the mode (default
        // lines).
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ReadMoreTextView);

        trimLength = typedArray.getInt(2, 240); //lenth is number of characters
        int trimCollapsedTextResId = typedArray.getResourceId(1, R.string.read_more);
        int trimExpandedTextResId = typedArray.getResourceId(0, R.string.read_less);

        trimCollapsedText = getResources().getString(trimCollapsedTextResId);
        trimExpandedText = getResources().getString(trimExpandedTextResId);
        trimLines = typedArray.getInt(5, 2);
        clickableTextColor = typedArray.getColor(4, ContextCompat.getColor(context, R.color.color_blue));
        showTrimInline = typedArray.getBoolean(3, true);
        trimMode = typedArray.getInt(6, TRIM_MODE_LINES);

        typedArray.recycle();

        toggleSpan = new ToggleSpan();

        registerLayoutListener();

        updateDisplayedText();
    }

    /**
     * The span covers the last textToSpan.length() characters, so the label must be the last thing
     * appended to the builder.
     */
    private CharSequence applyToggleSpan(SpannableStringBuilder builder, CharSequence textToSpan) {
        builder.setSpan(toggleSpan, builder.length() - textToSpan.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private CharSequence applyTrimMode(CharSequence text) {
        if (trimMode == TRIM_MODE_LENGTH)
            if (text != null && text.length() > trimLength)
                if (collapsed)
                    return buildCollapsedText();
                else
                    return buildExpandedText();
            else
                return text;

        // When the offset is known and the view is not collapsed, the expanded form is returned
        // even for text that never needed trimming.
        if (trimMode == TRIM_MODE_LINES)
            if (text != null && this.lineEndOffset > 0)
                if (collapsed)
                    if (getLayout().getLineCount() > trimLines)
                        return buildCollapsedText();
                    else
                        return text;
                else
                    return buildExpandedText();
            else
                return text;

        return text;
    }

    private void updateDisplayedText() {
        super.setText(getDisplayableText(), bufferType);
        setMovementMethod(LinkMovementMethod.getInstance()); //for clickable span to work
        setHighlightColor(Color.TRANSPARENT); //no highlight when the text is clicked
    }

    private CharSequence buildCollapsedText() {
        int end = text.length();
        switch (trimMode) {
            case TRIM_MODE_LINES:
                // Leaves room on the last allowed line for the ellipsis, the label and one extra
                // character. With an offset of 80 and a 9-character label, end is 80 - (4 + 9 + 1)
                // = 66, so 66 characters come before the ellipsis and label. A negative result
                // falls back to the length rule.
                end = lineEndOffset - ("... ".length() + trimCollapsedText.length() + 1);
                if (end < 0) {
                    end = trimLength + 1;
                }
                break;
            case TRIM_MODE_LENGTH:
                // With the default length of 240, this keeps 241 characters, clamped below to the
                // text length.
                end = trimLength + 1;
                break;
            default:
                break;
        }
        if (end > text.length()) {
            end = text.length();
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder(text, 0, end)
                .append("... ")
                .append(trimCollapsedText);

        return applyToggleSpan(ssb, trimCollapsedText);
    }

    private CharSequence buildExpandedText() {
        SpannableStringBuilder ssb;
        if (showTrimInline) {
            String myString = trimExpandedText.toString();
            // Measures against the text currently shown, not the stored full text, to find the
            // horizontal position of its last character.
            int len = this.getText().toString().length();
            Layout layout = this.getLayout();
            Rect myRect = new Rect();
            int lineEnd = layout.getLineForOffset(len - 1);
            layout.getLineBounds(lineEnd, myRect);
            float off = layout.getSecondaryHorizontal(len - 1);
            float currentWidth = off;
            String nstr = "";
            // pad the toggle text with spaces so it sits at the right edge
            if (Utils.dip2px(this.getContext(), 50) + off > ScreenUtils.getScreenWidth(this.getContext())) {
                Paint paint = new Paint();
                currentWidth = paint.measureText(trimExpandedText, 0, trimExpandedText.length());
                while (currentWidth + off < ScreenUtils.getScreenWidth(this.getContext())) {
                    nstr = " " + nstr;
                    currentWidth = paint.measureText(nstr + myString, 0, (nstr + myString).length());
                }
                myString = nstr + myString;
                ssb = new SpannableStringBuilder(text,
                        0,
                        text.length())
                        .append(myString.substring(1, myString.length()));
            } else {
                Paint paint = new Paint();
                currentWidth = paint.measureText(trimExpandedText, 0, trimExpandedText.length());
                while (currentWidth + this.getLeft() < ScreenUtils.getScreenWidth(this.getContext())) {
                    nstr = " " + nstr;
                    currentWidth = paint.measureText(nstr + myString, 0, (nstr + myString).length());
                }
                myString = nstr + myString;
                ssb = new SpannableStringBuilder(text,
                        0,
                        text.length())
                        .append(myString.substring(1, myString.length()));
            }
            return applyToggleSpan(ssb, trimExpandedText);
        } else {
            return text;
        }

    }

    private void registerLayoutListener() {
        // The listener is registered only for the mode set at construction.
        if (trimMode == TRIM_MODE_LINES) {
            ViewTreeObserver viewTreeObserver = getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver obs = getViewTreeObserver();
                    // removeOnGlobalLayoutListener exists from API 16, and older releases only
                    // have removeGlobalOnLayoutListener. The listener removes itself first, so it
                    // runs once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        obs.removeOnGlobalLayoutListener(this);
                    else
                        obs.removeGlobalOnLayoutListener(this);
                    computeLineEnd();
                    updateDisplayedText();
                }
            });
        }
    }

    private void computeLineEnd() {
        try {
            // A trimLines of 0 keeps the first line. A positive value with enough lines takes the
            // end of line trimLines - 1, so 2 gives the end of the second line. Any other case
            // sets -1, which turns line trimming off.
            if (trimLines == 0) {
                this.lineEndOffset = getLayout().getLineEnd(0);
            } else if (trimLines > 0 && getLineCount() >= trimLines) {
                this.lineEndOffset = getLayout().getLineEnd(trimLines - 1);
            } else {
                this.lineEndOffset = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private CharSequence getDisplayableText() {
        return applyTrimMode(text);
    }

    private class ToggleSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            collapsed = !collapsed;
            updateDisplayedText();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Sets only the color; because the ClickableSpan default is not called, the label is
            // not underlined.
            ds.setColor(clickableTextColor);
        }
    }

    /**
     * Use after changing trim lines, labels or mode, because those setters do not re-render.
     */
    public void refresh() {
        computeLineEnd();
        updateDisplayedText();
    }

    public void setColorClickableText(int color) {
        this.clickableTextColor = color;
    }

    /**
     * Stores the raw text and buffer type, then renders; the trimmed result goes to super.setText,
     * so it does not come back through this override.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        this.text = text;
        this.bufferType = type;
        updateDisplayedText();
    }

    public void setTrimCollapsedText(CharSequence trimCollapsedText) {
        this.trimCollapsedText = trimCollapsedText;
    }

    public void setTrimExpandedText(CharSequence trimExpandedText) {
        this.trimExpandedText = trimExpandedText;
    }

    /**
     * Unlike the other setters, this one re-renders immediately.
     */
    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;
        updateDisplayedText();
    }

    public void setTrimLines(int trimLines) {
        this.trimLines = trimLines;
    }

    public void setTrimMode(int trimMode) {
        this.trimMode = trimMode;
    }
}
