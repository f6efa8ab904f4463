/*
 * Lists past bookings with their pickup and dropoff addresses, alternating two row layouts by
 * position parity. Each row's two swap buttons animate that row. When the spin ends, the booking's
 * pickup and dropoff are exchanged in the list data and the list is redrawn, so the swap stays in
 * the underlying BookingDescription.
 */
package com.belterel.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.belterel.R;

import java.util.List;

public class PreviousBookingsAdapter extends ArrayAdapter<BookingDescription> {

  public PreviousBookingsAdapter(Context context, int resource, List<BookingDescription> objects) {
    super(context, resource, objects);
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    View rootView = convertView;
    final BookingDescription item = getItem(position);
    NewFormatAddress pickup_address = NewFormatAddress.parseFromOldAddress(item.getPickup());
    NewFormatAddress dropoff_address = NewFormatAddress.parseFromOldAddress(item.getDropoff()); 

    int viewType = getItemViewType(position);

    if (rootView == null) {
      
      // Even positions use the alt layout and odd ones the plain layout. ListView recycles per
      // type, so a passed convertView already has the right layout.
      if (viewType == 0)
        rootView = View.inflate(getContext(), R.layout.list_item_previous_booking_alt, null);
      else
        rootView = View.inflate(getContext(), R.layout.list_item_previous_booking, null);          
    }
    
    ((TextView)rootView.findViewById(R.id.lblPickup)).setText(pickup_address.getTwoLinesWithBold());
    
    // With no dropoff there is nothing to swap with, so both swap controls are hidden but keep
    // their space. The else branch must show them again for recycled rows.
    if (item.getDropoff() == null || item.getDropoff().getAddressText().equals("")) {
      rootView.findViewById(R.id.btnSwap).setVisibility(View.INVISIBLE);
      rootView.findViewById(R.id.btnSwapFake).setVisibility(View.INVISIBLE);
      ((TextView)rootView.findViewById(R.id.lblDropoff)).setText(getContext().getString(R.string.as_directed));
    }
    else {
      ((TextView)rootView.findViewById(R.id.lblDropoff)).setText(dropoff_address.getTwoLinesWithBold());
      rootView.findViewById(R.id.btnSwap).setVisibility(View.VISIBLE);
      rootView.findViewById(R.id.btnSwapFake).setVisibility(View.VISIBLE);
    }

    // Captures this row's view so the swap animates the row that was tapped.
    final View swapView = rootView;

    rootView.findViewById(R.id.btnSwap).setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
          swapItems(swapView, position);
      }
    });
    
    rootView.findViewById(R.id.btnSwapFake).setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
          swapItems(swapView, position);
      }
    });

    return rootView;   
  }
  
  @Override
  public int getItemViewType(int position) {
    
    // 0 for even positions and 1 for odd; the result must stay below getViewTypeCount.
    return position % 2;
  }
  
  @Override
  public int getViewTypeCount() {
    return 2;
  }
  
  /**
   * Moves the two address labels and turns the swap button, and swaps the data only when the
   * rotation ends; shiftDown and shiftUp carry no listener.
   */
  private void swapItems(View v, final int position) {
    
    Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.spin_180);
    Animation shiftDown = AnimationUtils.loadAnimation(getContext(), R.anim.shift_down);
    Animation shiftUp = AnimationUtils.loadAnimation(getContext(), R.anim.shift_up);
    
    shiftDown.setFillEnabled(true);
    shiftUp.setFillEnabled(true);
    
    rotate.setAnimationListener(new Animation.AnimationListener() {
      
      @Override
      public void onAnimationStart(Animation animation) {
      }
      
      @Override
      public void onAnimationRepeat(Animation animation) {        
      }
      
      @Override
      public void onAnimationEnd(Animation animation) {
        
        // Exchanges pickup and dropoff on the stored booking itself. notifyDataSetChanged then
        // rebinds the rows so the labels show the new order.
        BookingDescription item = getItem(position);
        Address pickup = item.getPickup();
        item.setPickup(item.getDropoff());
        item.setDropoff(pickup);
        
        notifyDataSetChanged();
      }
    });

    v.findViewById(R.id.lblPickup).startAnimation(shiftDown);
    v.findViewById(R.id.lblDropoff).startAnimation(shiftUp);    
    v.findViewById(R.id.btnSwap).startAnimation(rotate);
  }
}
