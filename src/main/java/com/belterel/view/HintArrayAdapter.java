package com.belterel.view;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter whose last object is a hint: the spinner may show it as the selection while
 * nothing is chosen, but the drop-down leaves it out.
 */
public class HintArrayAdapter<T> extends ArrayAdapter<T> {

	public HintArrayAdapter(Context context, int resource, T[] objects) {
		super(context, resource, objects);
	}

	/**
	 * One less than the objects, hiding the hint from the drop-down. Spinner still shows the
	 * selected view for the hint's position, because getView and getItem read past this count.
	 */
	@Override
	public int getCount() {
		int count = super.getCount();
		return count > 0 ? count - 1 : count;
	}
}
