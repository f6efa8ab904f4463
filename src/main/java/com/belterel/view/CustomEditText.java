package com.belterel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * EditText that reports the back key while it has focus. The key arrives here before the soft
 * keyboard consumes it, so the listener hears the back press that closes the keyboard too.
 */
public class CustomEditText extends EditText {
	private OnBackPressedListener onBackPressedListener;

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only the key release is reported, so one press gives one call. The key still goes on to the
	 * default handling.
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
				&& hasFocus() && onBackPressedListener != null) {
			onBackPressedListener.onBackPressed(this);
		}
		return super.onKeyPreIme(keyCode, event);
	}

	public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
		this.onBackPressedListener = onBackPressedListener;
	}

	public static interface OnBackPressedListener {
		void onBackPressed(View v);
	}
}
