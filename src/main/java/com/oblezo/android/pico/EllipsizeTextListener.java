/*
 * Fits a TextView's text to its laid-out width. A binary search over prefix lengths measures each
 * prefix with the view's Paint, and a text that is too long is cut and gets "...". The result goes
 * to FeatureFlags.setHighlightedText together with the full text and the styling. The listener
 * removes itself after its first layout change.
 */
package com.oblezo.android.pico;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.oblezo.log.LogUtils;

final class EllipsizeTextListener implements View.OnLayoutChangeListener {

	final TextView textView;

	final String text;

	final Context context;

	final String fontName;

	final boolean bold;

	final int maxLines;

	final int gravity;

	EllipsizeTextListener(
			TextView textView,
			String text,
			Context context,
			String fontName,
			boolean bold,
			int maxLines,
			int gravity) {

		this.textView = textView;
		this.text = text;
		this.context = context;
		this.fontName = fontName;
		this.bold = bold;
		this.maxLines = maxLines;
		this.gravity = gravity;
	}

	@Override
	public final void onLayoutChange(View v, int left, int top, int right,
	        int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {


		final int width = (right - left);

		try {
			Paint textPaint = textView.getPaint();

			// Binary search for the longest prefix that fits into the width.
			int high = text.length();
			int low = 0;
			int middle = high / 2;

			while (middle != low) {

				float middleWidth = textPaint.measureText(text, 0, middle);

				if (middleWidth > width) {

					high = middle;
					low = middle;
					middle = middle / 2;
				}

				else {

					low = middle;
					middle = middle + ((high - middle) / 2);
				}
			}

			String result;

			if (low + 1 < text.length()) {

				// The ellipsis is added only when at least two characters fall outside the fitting
				// prefix.
				result = text.substring(0, low - 1) + "...";
			} else {

				result = text;
			}

			FeatureFlags.setHighlightedText(
					context,
					result,
					text,
					textView,
					fontName,
					bold,
					maxLines,
					gravity);



		} catch (Throwable error) {

			// Any failure while measuring or cutting is logged, and the full text is shown
			// instead.
			LogUtils.logDebug("PicoUtils", "fitTextView error: " + text);

			textView.setText(text);

		}


		// This sits outside the try, so the listener detaches even after an error and acts only
		// once.
		textView.removeOnLayoutChangeListener(this);

	}
}
