/*
 * An ImageView that draws its content description as text centred over its image, in a 12 sp font
 * using the text_black colour resource.
 */
package com.taldetor.bigsubsidy.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.taldetor.bigsubsidy.R;

/**
 * ImageView button that writes its word (the contentDescription) over its image.
 */
public class WordImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WordImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(getResources().getColor(R.color.text_black));
		// applyDimension turns 12 sp into pixels, so the text follows the user's font scale
		// setting.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getContentDescription() != null) {
			// ascent is negative, so subtracting ascent and descent before halving puts the middle
			// of the glyphs at half the view's height.
			canvas.drawText(getContentDescription().toString(), getWidth() / 2f,
					(getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
		}
	}
}
