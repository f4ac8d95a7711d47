package com.zenneto.ford.views;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView whose text size shrinks, down to MIN_TEXT_SIZE_SP, until the text fits the width in
 * no more than the maximum lines (setMaxLines) and, when the height is limited, in the height.
 * The size given in the layout is the largest size used.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8;

    private final float maxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int availableHeight = -1;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            availableHeight = MeasureSpec.getSize(heightMeasureSpec) - getCompoundPaddingTop() - getCompoundPaddingBottom();
        }

        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && availableWidth > 0) {
            float size = findFittingSize(availableWidth, availableHeight);
            if (size != getTextSize()) {
                super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // A fixed-size TextView does not always measure again for new text; the size is fitted
        // again in onMeasure.
        requestLayout();
    }

    /**
     * Largest size from the layout's size down to the minimum that fits; halves the range each
     * step, to a tenth of a pixel.
     */
    private float findFittingSize(int width, int height) {
        float low = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        float high = maxTextSize;
        if (low >= high || fits(high, width, height)) {
            return high;
        }
        while (high - low > 0.1f) {
            float middle = (low + high) / 2;
            if (fits(middle, width, height))
                low = middle;
            else
                high = middle;
        }
        return low;
    }

    private boolean fits(float size, int width, int height) {
        CharSequence text = getText();
        if (text == null || text.length() == 0) {
            return true;
        }
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());

        int maxLines = getMaxLines();
        if (maxLines > 0 && layout.getLineCount() > maxLines) {
            return false;
        }
        int lines = (maxLines > 0) ? Math.min(maxLines, layout.getLineCount()) : layout.getLineCount();
        return height < 0 || layout.getLineBottom(lines - 1) <= height;
    }
}
