package com.belterel.view;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.belterel.locale.LocaleContract;

/**
 * Spinner adapter over the locale rows, one per dialling code. Each item is the row's dial code
 * string (for example "+44"); the row layout is a TextView, or holds android.R.id.text1 for the
 * code and optionally android.R.id.text2 for the country name.
 */
public class RegionCodeCursorAdapter extends SimpleCursorAdapter {

	/**
	 * The projection the adapter needs; _id is required by every CursorAdapter.
	 */
	public static final String[] REGION_CODE_COLUMNS = {
			LocaleContract.LocaleEntry._ID,
			LocaleContract.LocaleEntry.COL_TEL_CODE,
			LocaleContract.LocaleEntry.COL_TEL_AREA
	};

	public RegionCodeCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}

	/**
	 * Binds by the view ids above rather than from/to, so a null "to" is fine.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView code = (TextView) (view instanceof TextView ? view : view.findViewById(android.R.id.text1));
		if (code != null)
			code.setText(cursor.getString(cursor.getColumnIndex(LocaleContract.LocaleEntry.COL_TEL_CODE)));

		TextView area = (TextView) view.findViewById(android.R.id.text2);
		if (area != null)
			area.setText(cursor.getString(cursor.getColumnIndex(LocaleContract.LocaleEntry.COL_TEL_AREA)));
	}

	/**
	 * The dial code at the position, so a spinner's selected item is a String; null without a
	 * cursor.
	 */
	@Override
	public Object getItem(int position) {
		Cursor cursor = (Cursor) super.getItem(position);
		return cursor == null ? null : cursor.getString(cursor.getColumnIndex(LocaleContract.LocaleEntry.COL_TEL_CODE));
	}
}
