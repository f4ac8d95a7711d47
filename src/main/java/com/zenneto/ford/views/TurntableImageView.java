/*
 * Sizes the view to the largest box that keeps its drawable's width-to-height ratio inside the
 * size the parent offers. With no drawable, or when the two ratios are equal, the standard
 * ImageView measuring is used.
 */
package com.zenneto.ford.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TurntableImageView extends ImageView {

	public TurntableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		if (d != null) {
			int drawableHeight = d.getIntrinsicHeight();
			int drawableWidth = d.getIntrinsicWidth();

			float drawableRatio = (float) drawableWidth / drawableHeight;

			int parsedHeight = MeasureSpec.getSize(heightMeasureSpec);
			int parsedWidth = MeasureSpec.getSize(widthMeasureSpec);

			float parsedRatio = (float) parsedWidth / parsedHeight;

			// The measure spec modes are ignored and only the sizes are used. Example: a 200x100
			// drawable (ratio 2) offered 300x300 (ratio 1) takes this branch and measures 300x150.
			// Offered 300x100 (ratio 3), the next branch gives 200x100.
			if (drawableRatio > parsedRatio)
				setMeasuredDimension(parsedWidth,
						(int) (parsedWidth / drawableRatio));
			else if (drawableRatio < parsedRatio)
				setMeasuredDimension(
						(int) (parsedHeight * drawableRatio), parsedHeight);
			else
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
