/*
 * Lists addresses in rows showing the first line, the second line and an icon. Point-of-interest
 * entries get their own icon only when the POI icon flag is set; every other entry gets the
 * unknown drawable.
 */
package com.belterel.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.ralvirex.premium.taxipro.model.entities.NewFormatPointOfInterest;
import com.belterel.R;

import java.util.List;

public class BusinessAdapter extends ArrayAdapter<NewFormatAddress> {

	/**
	 * Off by default, so every row shows the unknown icon until setUsePOIIcons(true).
	 */
	private boolean _usePOIIcons = false;

	public BusinessAdapter(Context context, int resource, int textViewResourceId, List<NewFormatAddress> objects) {
		super(context, resource, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh row for every position.
		View v = View.inflate(getContext(), R.layout.list_item_address, null);

		NewFormatAddress addr = getItem(position);
		
		final ImageView image = (ImageView) v.findViewById(R.id.icon);

		final String line1 = addr.getFirstLine(true);

		if(getItem(position) instanceof NewFormatPointOfInterest && _usePOIIcons) {
			NewFormatPointOfInterest poi = (NewFormatPointOfInterest) addr;
			int resId = poi.getDetailsIconResource();

			// Resource id 0 never names a resource, so a POI without an icon falls back to the
			// unknown drawable.
			if(resId == 0) {
				resId = R.drawable.unknown;
			}

			image.setImageResource(resId);
		} else {
			image.setImageResource(R.drawable.unknown);
		}

		((TextView) v.findViewById(R.id.txtAddressLine1)).setText(line1);

		((TextView) v.findViewById(R.id.txtAddressLine2)).setText(addr.getSecondLine());

		return v;
	}

	public boolean usePOIIcons() {
		return _usePOIIcons;
	}

	public void setUsePOIIcons(boolean usePOIIcons) {
		_usePOIIcons = usePOIIcons;
	}
}
