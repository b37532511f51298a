package com.sun.paiban;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The selectable text view that TextViewPaibanJinShan renders the online (JinShan) result into.
 * It behaves as TextSelectView.
 */
public class TextSelectViewJinShan extends TextSelectView {

	public TextSelectViewJinShan(Context context) {
		super(context);
	}

	public TextSelectViewJinShan(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
