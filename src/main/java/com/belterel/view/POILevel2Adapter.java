/*
 * Lists second-level points of interest, showing each item's localized name and the drawable
 * resource it supplies, with a fallback icon when it supplies none.
 */
package com.belterel.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvirex.premium.taxipro.model.entities.Level2POI;
import com.belterel.R;

import java.util.List;

public class POILevel2Adapter extends ArrayAdapter<Level2POI> {

  public POILevel2Adapter(Context context, int textViewResourceId,
      List<Level2POI> objects) {
    super(context, textViewResourceId, objects);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    View rootView = convertView;
    Level2POI item = getItem(position);
    
    // Recycled rows are reused as they are. Icon and title are set on every bind, so nothing from
    // the previous item remains.
    if (rootView == null) {
      rootView = View.inflate(getContext(), R.layout.list_item_quick_pick_poi, null);
    }
    
    // Only a positive resource id sets the icon. 0 or less shows the layout's own icon.
    int iconResource = item.getImageResource();
    
    if (iconResource > 0) {
      ((ImageView)rootView.findViewById(android.R.id.icon)).setImageResource(iconResource);
    } else {
      ((ImageView)rootView.findViewById(android.R.id.icon)).setImageResource(R.drawable.unknown);
    }
    
    ((TextView)rootView.findViewById(android.R.id.title)).setText(item.getLocalisedName());
    
    return rootView;
  }
}
