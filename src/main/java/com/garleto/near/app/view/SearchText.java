/*
 * Wraps a single-line EditText that fills the width of this layout and exposes only its current
 * text.
 */
package com.garleto.near.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/** A one-line text box whose getText() is the typed text. */
public class SearchText extends LinearLayout {
	private final EditText mEdit;

	public SearchText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mEdit = new EditText(context);
		mEdit.setSingleLine(true);
		addView(mEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public String getText() {
		// The text is not trimmed, so spaces come back exactly as typed.
		return mEdit.getText().toString();
	}
}
