/*
 * Renders a mixed list of bookings and footer rows in a ListView. Each position holds either a
 * BookingDescription, drawn by initBookingDescriptionView, or a FooterRow, drawn as a show-more or
 * progress row. getItemViewType picks one of three types, and getView inflates the matching layout
 * only when no recycled view is passed, then fills it. Button taps on a booking row and taps on a
 * footer row go to the single BookingActionListener set through setBookingActionListener; while
 * none is set, taps do nothing. The list may hold only these two item types, because anything that
 * is not a FooterRow is cast to BookingDescription.
 */
package com.belterel.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvirex.premium.taxipro.model.Extensions;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.belterel.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class MyBookingsAdapter extends ArrayAdapter<Object> {

  /**
   * Read at click time rather than at bind time, so a listener set after rows are drawn still
   * receives taps from those rows.
   */
  private BookingActionListener bookingActionListener = null;
  
  public MyBookingsAdapter(Context context, int textViewResourceId, List<Object> objects) {
    super(context, textViewResourceId, objects);
  }
  
  /**
   * Maps each item to a layout: 0 for a booking, 1 for a footer with progress off (show more) and
   * 2 for a footer with progress on. Changing a FooterRow's progress flag therefore changes which
   * layout it gets on the next bind.
   */
  @Override
  public int getItemViewType(int position) {
    Object item = getItem(position);
    
    if (item instanceof FooterRow) {
      if (((FooterRow)item).isProgress())
        return 2;
      else 
        return 1;
    }
      
    return 0;
  }
  
  /**
   * Must equal the number of distinct values getItemViewType returns (0, 1 and 2). ListView
   * recycles views per type, which is why convertView in getView already has the layout of the
   * requested type.
   */
  @Override
  public int getViewTypeCount() {
    return 3;
  }

  /**
   * Fills a new or recycled booking-detail row from the booking at position and wires its buttons.
   * Each branch sets every view it touches to an explicit value, because a recycled row still
   * carries the previous booking's text and visibilities.
   */
  @SuppressLint("SimpleDateFormat")
  private View initBookingDescriptionView(View rootView, final int position) {

    final BookingDescription item = (BookingDescription)getItem(position);
    NewFormatAddress pickup_address = NewFormatAddress.parseFromOldAddress(item.getPickup());
    NewFormatAddress dropoff_address = NewFormatAddress.parseFromOldAddress(item.getDropoff());
    
    ((TextView)rootView.findViewById(R.id.lblPickup)).setText(pickup_address.getTwoLinesWithBold());
    
    // A missing dropoff, or one whose address text is empty, is shown as the as-directed string
    // instead of the parsed address.
    if (item.getDropoff() == null || item.getDropoff().getAddressText().equals("")) {
      ((TextView)rootView.findViewById(R.id.lblDropoff)).setText(getContext().getString(R.string.as_directed));
    }
    else {
      ((TextView)rootView.findViewById(R.id.lblDropoff)).setText(dropoff_address.getTwoLinesWithBold());
    }
    
    ((TextView)rootView.findViewById(R.id.lblVendorName)).setText(item.getVendorName());
    ((TextView)rootView.findViewById(R.id.txtJobNo)).setText(item.getBookingReference());
    
    // Shows day, abbreviated month and four-digit year, then 24-hour time; the month name follows
    // the default locale.
    SimpleDateFormat fmt = new SimpleDateFormat("dd MMM yyyy HH:mm");
    ((TextView)rootView.findViewById(R.id.lblBookingDate)).setText(fmt.format(item.getPickupTime().getTime()));
    
    TextView lbl_cost = (TextView)rootView.findViewById(R.id.lblCost);
    
    // The cost shows only when the booking is card-paid or has a stored card number, and its price
    // is above zero. A cash booking with no card number never shows a cost, whatever its price.
    if ((item.getpaidByCreditCard() || !item.getCreditCardNo().equals("")) && item.getPrice() > 0) {
      lbl_cost.setVisibility(View.VISIBLE);
      showCost(lbl_cost, item);
    }
    else
      lbl_cost.setVisibility(View.GONE);
    
    // Each status sets all four button-bar views and the status label, so a recycled row never
    // keeps buttons from another status. Only DISPATCHED shows the separator, the one case where
    // both Track and Cancel are visible.
    switch(item.getStatus()) {

      case CONFIRMED:
        rootView.findViewById(R.id.btnTrack).setVisibility(View.GONE);
        rootView.findViewById(R.id.btnReceipt).setVisibility(View.GONE);
        rootView.findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.buttonBarSeperator).setVisibility(View.GONE);
        ((TextView)rootView.findViewById(R.id.lblStatus)).setText(R.string.booking_placed);
        break;
        
      case DISPATCHED:
        rootView.findViewById(R.id.btnTrack).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.btnReceipt).setVisibility(View.GONE);
        rootView.findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.buttonBarSeperator).setVisibility(View.VISIBLE);
        ((TextView)rootView.findViewById(R.id.lblStatus)).setText(R.string.status_taxi_dispatched);
        break;
        
      case PASSENGERONBOARD:
        rootView.findViewById(R.id.btnTrack).setVisibility(View.GONE);
        rootView.findViewById(R.id.btnReceipt).setVisibility(View.GONE);
        rootView.findViewById(R.id.btnCancel).setVisibility(View.GONE);
        rootView.findViewById(R.id.buttonBarSeperator).setVisibility(View.GONE);
        ((TextView)rootView.findViewById(R.id.lblStatus)).setText(R.string.onboard);
        break;
        
      case COMPLETED:
        
        rootView.findViewById(R.id.btnTrack).setVisibility(View.GONE);
        rootView.findViewById(R.id.btnCancel).setVisibility(View.GONE);
        rootView.findViewById(R.id.buttonBarSeperator).setVisibility(View.GONE);
        
        // Receipt visibility follows only the card-paid flag, while the status label below follows
        // only whether a card number is stored.
        if (item.getpaidByCreditCard())
          rootView.findViewById(R.id.btnReceipt).setVisibility(View.VISIBLE);
        else
          rootView.findViewById(R.id.btnReceipt).setVisibility(View.GONE);
        
        if (item.getCreditCardNo().equals("")) {
          ((TextView)rootView.findViewById(R.id.lblStatus)).setText(R.string.journey_complete);
        }
        else {
          
          // Builds the label from the localized prefix, a colon and a line break, so the stored
          // card number appears on its own second line.
          String status_label = getContext().getString(R.string.paid_with_credit_card);
          status_label += ":\n";
          status_label += item.getCreditCardNo();
          
          ((TextView)rootView.findViewById(R.id.lblStatus)).setText(status_label);
        }
        break;
        
      case CANCELLED:
        rootView.findViewById(R.id.btnReceipt).setVisibility(View.GONE);
        rootView.findViewById(R.id.btnTrack).setVisibility(View.GONE);
        rootView.findViewById(R.id.btnCancel).setVisibility(View.GONE);
        rootView.findViewById(R.id.buttonBarSeperator).setVisibility(View.GONE);
        ((TextView)rootView.findViewById(R.id.lblStatus)).setText(R.string.cancelled);
        // Overrides the cost visibility chosen above, so a cancelled booking never shows a price.
        lbl_cost.setVisibility(View.GONE);
        
        break;
        
      // Any status without its own case hides every button and clears the status label.
      default:
        rootView.findViewById(R.id.btnReceipt).setVisibility(View.GONE);
        rootView.findViewById(R.id.btnTrack).setVisibility(View.GONE);
        rootView.findViewById(R.id.btnCancel).setVisibility(View.GONE);
        rootView.findViewById(R.id.buttonBarSeperator).setVisibility(View.GONE);
        ((TextView)rootView.findViewById(R.id.lblStatus)).setText("");
        break;
    }
    
    // Set click listener
    View.OnClickListener click_listener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // One listener serves all four buttons and dispatches on the view id. position and item
        // are the values captured when this row was bound, so they refer to the booking drawn at
        // that time.
        if (bookingActionListener != null) {
          
          switch(v.getId()) {
            
            case R.id.btnCancel:
              bookingActionListener.onCancelClick(position, item);
              break;
              
            case R.id.btnCallVendor:
              bookingActionListener.onCallClick(position, item);
              break;
              
            case R.id.btnTrack:
              bookingActionListener.onBookingItemTrackClick(item);
              break;
              
            case R.id.btnReceipt:
              bookingActionListener.onReceiptClick(position, item);              
              break;
          }         
        }
      }      
    };
    
    // Listeners are reassigned on every bind, replacing those a recycled row kept from its
    // previous booking. Call Vendor gets a listener here although its visibility is never changed
    // in this method.
    rootView.findViewById(R.id.btnTrack).setOnClickListener(click_listener);
    rootView.findViewById(R.id.btnCancel).setOnClickListener(click_listener);
    rootView.findViewById(R.id.btnReceipt).setOnClickListener(click_listener);
    rootView.findViewById(R.id.btnCallVendor).setOnClickListener(click_listener);
    
    return rootView;
  }

  /**
   * Inflates the layout for the item's type only when no view is recycled, then binds it by type.
   */
  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {

    int viewType = getItemViewType(position);
    View rootView = convertView;
    
    if (rootView == null) {
      if (viewType == 0)
        rootView = View.inflate(getContext(), R.layout.list_item_booking_detail, null);
      else if (viewType == 1)
        rootView = View.inflate(getContext(), R.layout.list_item_show_more, null);
      else
        rootView = View.inflate(getContext(), R.layout.list_item_progress, null);          
    }
  
    // Clears any row-level click handler first. Booking rows never set one, so they cannot keep
    // one; footer rows get a new handler below that carries the current position.
    rootView.setOnClickListener(null);
    
    if (viewType == 0)
      rootView = initBookingDescriptionView(rootView, position);
    else {
      // A tap anywhere on a footer row, show-more or progress, reports the show-more action and
      // casts the parent to ListView, so this adapter must be attached to a ListView.
      rootView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          
          if (bookingActionListener != null)
            bookingActionListener.onShowMoreClick(position, (ListView)parent);
        }        
      });
    }
    return rootView;
  }

 /**
  * Writes the currency symbol, the amount with two decimals and a bracketed pricing label into tv.
  * The label is final for completed bookings, fixed when the pricing method is fixed or final, and
  * estimated otherwise.
  */
 private void showCost(TextView tv, BookingDescription item) {

   // Get cost label message
    String costing_method;
    
    if (item.getStatus() == BookingDescription.BookingStatus.COMPLETED)
      costing_method = getContext().getString(R.string.final_brackets);
    else if (item.getPricingMethod().equals("fixed") || item.getPricingMethod().equals("final"))
      costing_method = getContext().getString(R.string.fixed_brackets);
    else
      costing_method = getContext().getString(R.string.estimated_brackets);

    float cost;
    
    // A completed booking uses its confirmed price when one exists; every other case uses the
    // quoted price. The surcharge is then added, so a price of 20 with a surcharge of 2.5 shows as
    // 22.50.
    if (item.getStatus() == BookingDescription.BookingStatus.COMPLETED && item.getConfirmedPrice() != null)
      cost = item.getConfirmedPrice();
    else
      cost =  item.getPrice();
    
    if (item.getSurcharge() != 0)
      cost += item.getSurcharge();
    
    tv.setText(String.format("%s %.2f %s", Extensions.getCurrencySymbol(item.getCurrency()), cost, costing_method));
  }
 
  /**
   * A list item that getItemViewType turns into type 1 (show more) or type 2 (progress). It starts
   * with progress off.
   */
  public static class FooterRow {

    public boolean isProgress() {
      return m_progress;
    }

    public void setProgress(boolean progress) {
      m_progress = progress;
    }

    private boolean m_progress = false;
  }

  public void setBookingActionListener(BookingActionListener listener) {
    bookingActionListener = listener;
  }

  /**
   * Callbacks raised from rows. Card buttons pass the position and booking captured at bind time;
   * a footer tap passes its position and the hosting ListView.
   */
  public interface BookingActionListener {
    void onCallClick(int position, BookingDescription bookingDescription);
    void onBookingItemTrackClick(BookingDescription bookingDescription);
    void onCancelClick(int position, BookingDescription bookingDescription);
    void onShowMoreClick(int position, ListView listView);
    void onReceiptClick(int position, BookingDescription description);
  }
}
