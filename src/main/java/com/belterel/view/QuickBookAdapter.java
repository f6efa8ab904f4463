/*
 * Feeds a list with three kinds of row. Address entries show a title, an optional summary, their
 * distance from a reference point and an optional icon. Quick-pick items show their own title,
 * summary and icon. A single row can be shown in delete-confirmation form. getItemViewType decides
 * which layout getView fills and where getItemId takes its id from. setDeletedRow marks the
 * pending row, and its buttons clear that mark; a delete first reports the position to the
 * registered listener.
 */
package com.belterel.view;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvirex.premium.taxipro.model.Extensions;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.ralvirex.premium.taxipro.model.entities.NewFormatPointOfInterest;
import com.belterel.R;

import java.util.List;

public class QuickBookAdapter extends ArrayAdapter<Object> implements View.OnClickListener {
	/**
	 * Reference point for distances; both stay 0 until the setters are called, so distances are
	 * measured from there.
	 */
	private double latitude, longitude;
	/**
	 * When both flags are set, showIcons wins; when neither is set, the address row's icon is left
	 * as inflated or as last recycled.
	 */
	private boolean showIcons = false, showFavourite = false;
	/**
	 * Position of the row shown in delete-confirmation form; -1 means none, so only one row can be
	 * pending at a time.
	 */
	private int deletedRow = -1;
	private OnRowDeletedListener onRowDeletedListener;

	public QuickBookAdapter(Context context, int resource, int textViewResourceId, List<Object> objects) {
		super(context, resource, textViewResourceId, objects);
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns (0, 1 and 2) so the list recycles views
		// separately per type.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// The pending-delete check comes first, so it overrides the item's own kind; for example,
		// deletedRow 3 makes row 3 type 2 even if it holds an address.
		return position == deletedRow ? 2 : getItem(position) instanceof NewFormatAddress ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final int type = getItemViewType(position);

		// A recycled view comes from a row of the same type, so inflation is needed only when no
		// view is passed in.
		if (v == null)
			if (type == 0)
				v = View.inflate(getContext(), R.layout.list_item_quick_pick_favourite, null);
			else if (type == 2)
				v = View.inflate(getContext(), R.layout.list_item_deleted, null);
			else
				v = View.inflate(getContext(), R.layout.list_item_quick_pick_navigation, null);

		if (type == 0) {
			NewFormatPointOfInterest poi = (NewFormatPointOfInterest) getItem(position);
			((TextView)v.findViewById(android.R.id.title)).setText(poi.getFirstLine(true));
			TextView summary = (TextView)v.findViewById(android.R.id.summary);
			String summary_text = poi.getSecondLine();
			// Hiding matters on recycled views, which may still show an earlier row's summary.
			if(summary_text==null || summary_text.equals(""))
				summary.setVisibility(View.GONE);
			else {
				summary.setText(summary_text);
				summary.setVisibility(View.VISIBLE);
			}

			float[] distance = new float[1];
			// distanceBetween writes metres into distance[0]; dividing by 1000 gives kilometres,
			// so 2500 m becomes 2.5.
			Location.distanceBetween(latitude, longitude, poi.getLatitude(), poi.getLongitude(), distance);
			((TextView)v.findViewById(R.id.lblDistance)).setText(Extensions.toDistance(distance[0]/1000.0f));

			if(showIcons)
			{
				int resId = poi.getDetailsIconResource();
				if(poi.getDetailsIconResource()==0)
					resId = R.drawable.unknown;
				((ImageView)v.findViewById(android.R.id.icon)).setImageResource(resId);
			}
			else if(showFavourite)
			{
				// A missing favourite id or "0" counts as not a favourite.
				int resId = poi.getFavouriteId()==null || poi.getFavouriteId().equals("0") ? R.drawable.ic_action_storage : R.drawable.ic_action_not_important;
				((ImageView)v.findViewById(android.R.id.icon)).setImageResource(resId);
			}
		}
		else if(type==2) {
			// Both buttons go to onClick below, which acts on deletedRow rather than on this
			// position.
			v.findViewById(R.id.btnDelete).setOnClickListener(this);
			v.findViewById(R.id.btnUndo).setOnClickListener(this);
		}
		else {
			QuickPickItem qpItem = (QuickPickItem) getItem(position);
			((TextView)v.findViewById(android.R.id.title)).setText(qpItem.getTitle());
			TextView summary = (TextView)v.findViewById(android.R.id.summary);
			String summary_text = qpItem.getSummary();
			if(summary_text==null || summary_text.equals(""))
				summary.setVisibility(View.GONE);
			else {
				summary.setText(summary_text);
				summary.setVisibility(View.VISIBLE);
			}
			((ImageView)v.findViewById(android.R.id.icon)).setImageResource(qpItem.getIcon());
		}		
		return v;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	@Override
	public long getItemId(int position) {
		// Address rows use the default id, the pending row uses deletedRow (which equals its
		// position), and quick-pick rows use their own id.
		return getItemViewType(position) == 0 ? super.getItemId(position) : getItemViewType(position)==2 ? deletedRow : ((QuickPickItem)getItem(position)).getId();
	}

	public boolean isShowIcons() {
		return showIcons;
	}

	public void setShowIcons(boolean showIcons) {
		this.showIcons = showIcons;
	}

	public boolean isShowFavourite() {
		return showFavourite;
	}

	public void setShowFavourite(boolean showFavourite) {
		this.showFavourite = showFavourite;
	}

	public static interface OnRowDeletedListener {
		void onRowDeleted(int position);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnDelete:
			// The listener is called before deletedRow is reset, because the reset loses the
			// position.
			if(onRowDeletedListener != null)
				onRowDeletedListener.onRowDeleted(deletedRow);
			deletedRow = -1;
			notifyDataSetChanged();
			break;
		// Undo only drops the pending state and leaves the item in the list.
		case R.id.btnUndo:
			deletedRow = -1;
			notifyDataSetChanged();
			break;
		}
	}

	public int getDeletedRow() {return deletedRow;}
	public void setDeletedRow(int deletedRow) {this.deletedRow = deletedRow;}

	public void setOnRowDeletedListener(OnRowDeletedListener onRowDeletedListener) {
		this.onRowDeletedListener = onRowDeletedListener;
	}

	@Override
	public boolean isEmpty() {
		return getCount()==0;
	}
}
