package com.taldetor.bigsubsidy;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds views the way a user sees them: by the text they show. */
public final class Views {

	private Views() {
	}

	/** The first TextView (or Button) under root showing exactly this text, or null. */
	public static TextView withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the text shown under root: the click goes to the nearest clickable view from the text up. */
	public static void tap(View root, String text) {
		View v = withText(root, text);
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}
}
