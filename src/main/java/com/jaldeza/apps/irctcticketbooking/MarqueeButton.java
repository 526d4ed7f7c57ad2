/*
 * Every constructor ends in init(), so buttons built in code or from layout XML all get one-line
 * marquee text.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

/** A single-line button whose text scrolls when it is too long to fit. */
public class MarqueeButton extends Button {

	public MarqueeButton(Context context) {
		super(context);
		init();
	}

	public MarqueeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MarqueeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 makes the marquee repeat without end.
		setMarqueeRepeatLimit(-1);
	}

	/** The marquee runs only in a focused view. */
	@Override
	public boolean isFocused() {
		return true;
	}
}
