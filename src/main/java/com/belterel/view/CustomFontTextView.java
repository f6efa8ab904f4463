/*
 * TextView that loads its typeface from assets/fonts/<name>, taking the name from the customFont
 * XML attribute or from setCustomFont.
 */
package com.belterel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belterel.R;

public class CustomFontTextView extends TextView {
	private String customFont;

	/**
	 * Built without attributes, the view keeps the default typeface until setCustomFont is called.
	 */
	public CustomFontTextView(Context context) {
		super(context);
	}

	public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		handleAttributes(context, attrs);
	}

	public CustomFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		handleAttributes(context, attrs);
	}

	/**
	 * If reading the attribute throws, the name is cleared. The typed array is recycled in either
	 * case.
	 */
	private void handleAttributes(Context context, AttributeSet attrs) {
		TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomFont, 0, 0);

		try {
			setCustomFont(array.getString(R.styleable.CustomFont_customFont));
		} catch(Exception e) {
			customFont = null;
		}
		array.recycle();

	}

	public String getCustomFont() {
		return customFont;
	}

	public void setCustomFont(String customFont) {
		this.customFont = customFont;
		setCustomTypeFace();
	}

	/**
	 * A name of "title.ttf" loads fonts/title.ttf. A null or empty name, or an asset that fails to
	 * load, leaves the current typeface in place without raising an error.
	 */
	private void setCustomTypeFace() {
		try {
			if(customFont != null && !customFont.equals("")) {
				Typeface tf = Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", customFont));
				setTypeface(tf);
			}
		}
		catch(Exception e) {}
	}

}
