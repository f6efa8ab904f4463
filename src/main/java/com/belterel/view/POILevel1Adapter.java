/*
 * Lists first-level points of interest, each with its localized name and an icon. The icon is
 * found by turning the item's image file name into a drawable resource name, with a fallback image
 * when none matches. Row ids are the POI ids.
 */
package com.belterel.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvirex.premium.taxipro.model.entities.Level1POI;
import com.belterel.R;
import com.belterel.TaxiProApp;

import java.util.List;

public class POILevel1Adapter extends ArrayAdapter<Level1POI> {

  public POILevel1Adapter(Context context, int textViewResourceId,
      List<Level1POI> objects) {
    super(context, textViewResourceId, objects);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    View rootView = convertView;

    if (rootView == null) {
      rootView = View.inflate(getContext(), R.layout.list_item_quick_pick_poi, null);
    }
    
    String name = getItem(position).getLocalisedName();
    ((TextView)rootView.findViewById(android.R.id.title)).setText(name);
    // Removes every run of digits followed by a dash, turns the remaining dashes into underscores
    // and drops .png, so 12-bus-stop.png becomes bus_stop.
    String image = getItem(position).getImageName().replaceAll("[0-9]+-", "").replace('-', '_').replace(".png", "");
    
    int imgResource = TaxiProApp.getResourceByName("drawable", image);
    
    // 0 means no drawable by that name, so the layout's own icon is shown, without padding.
    if (imgResource != 0) {
      ((ImageView)rootView.findViewById(android.R.id.icon)).setImageResource(imgResource);
      
      // 4 dp converted to pixels; at a density of 2.0 this is 8.
      int padding = (int) (4 * getContext().getResources().getDisplayMetrics().density);
      rootView.findViewById(android.R.id.icon).setPadding(padding, padding, padding, padding);
    } else {
      ((ImageView)rootView.findViewById(android.R.id.icon)).setImageResource(R.drawable.unknown);
      // Resets padding that a recycled row may still have from a previously found icon.
      rootView.findViewById(android.R.id.icon).setPadding(0, 0, 0, 0);
    }
    
    return rootView;   
  }

  @Override
  public long getItemId(int position) {
    return getItem(position).getId();
  }
}
