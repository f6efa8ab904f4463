/*
 * Debug toolkit made of a list of named on/off flags, a dialog to toggle them, and helpers that
 * log or act only when their flag is on. INIT_MARTIN_DEBUG fills the flag list, then shows the
 * given button and wires it to open the dialog. Until INIT_MARTIN_DEBUG has run, getValue reports
 * false for every flag. The master switch ENABLE is false, so each isX getter returns false and
 * each gated logging helper does nothing, whatever the list holds. Flags are looked up by their
 * display text.
 */
package com.belterel;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.ralvirex.premium.taxipro.model.Communicator;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.entities.Booking;
import com.ralvirex.premium.taxipro.model.entities.BookingEvent;
import com.ralvirex.premium.taxipro.model.entities.BookingOffer;
import com.ralvirex.premium.taxipro.model.requests.SearchBestOfferRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.SearchBestOfferResponse;

import java.util.ArrayList;

public class MARTIN {

	/**
	 * Each string is both the label shown in the dialog and the key that getValue and setValue
	 * match on, so renaming one changes both.
	 */
	private static final String disableNearestTaxiSearch = "Disable Taxi Markers";
	private static final String doBestOfferOnMap = "Search Best Offer in map";
	private static final String printLatLng = "Print Lat/Lng";
	private static final String printBestOffer = "Print Search Best Offer in booking";
	private static final String logBookingEvents = "Log booking events";
	private static final String showServerRequests = "Show server request queue";
	private static final String quickContactingDriver = "Quick(7s) ContactingDriver timeout";
	private static final String logAppStateChanges = "Log app state changes";
	private static final String disableNearestPlacesSearch = "Disable nearest places search";
	private static final String showRegistrationCode = "Show registration code";
	/**
	 * This string, the next two and CLEAR below only label dialog buttons; none of them is added
	 * to the flag list, so getValue would return false for them.
	 */
	private static final String quickPlaceBooking = "BOOK";
	private static final String goToColombia = "CO";
	private static final String goToBrazil = "BR";

	private static final String clearEventQueue = "CLEAR";

	/**
	 * Time in ms of the last LOG_APP_STATE_CHANGES call; 0 means it has not been called yet.
	 */
	private static long mPreviousAppStateTime = 0;

	/**
	 * Compile-time master switch, ANDed into every isX getter and checked first by the gated
	 * logging helpers.
	 */
	private static final boolean ENABLE = false;

	private static final String TAG = "MARTIN LOG";


/**
 * One flag: its display text doubles as its lookup key, and value holds its current on/off state.
 */
private static class DebugItem{
    String name;
    boolean value;

    DebugItem (String _name, boolean _value){
        name = _name;
        value = _value;
    }
}

/**
 * Null until INIT_MARTIN_DEBUG runs; the order of entries fixes their row positions in the dialog.
 */
private static ArrayList<DebugItem> mDebugItems;
public static boolean isENABLE(){return ENABLE;}

	public static void INIT_MARTIN_DEBUG (final Button btn, final Activity activity){
        // Rebuilt on each call, so any earlier toggles are reset to these defaults.
        mDebugItems = new ArrayList<DebugItem>();

        mDebugItems.add(new DebugItem(printLatLng, true));
        mDebugItems.add(new DebugItem(disableNearestTaxiSearch, false));
        mDebugItems.add(new DebugItem(doBestOfferOnMap, false));
        mDebugItems.add(new DebugItem (printBestOffer, true));
        mDebugItems.add(new DebugItem (logBookingEvents, true));

        // The entry must be added before the setter runs, because setValue only updates an
        // existing entry. It therefore starts false, is switched to true, and the same true is
        // pushed to Communicator.
        mDebugItems.add(new DebugItem (showServerRequests, false));
        setShowServerRequests(true);

        mDebugItems.add(new DebugItem (quickContactingDriver, false));

        mDebugItems.add(new DebugItem (logAppStateChanges, true));

        mDebugItems.add(new DebugItem (disableNearestPlacesSearch, false));

        mDebugItems.add(new DebugItem (showRegistrationCode, true));


		// The button becomes visible here, so it appears only after this call.
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The dialog is built afresh on each tap, so its rows always show the current flag
				// values.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
				final AlertDialog alert = alertDialog.create();
				LayoutInflater inflater = activity.getLayoutInflater();
				View convertView = inflater.inflate(R.layout.martin_debug_layout, null);
				alert.setView(convertView);
				alert.setTitle("Robin Debug Menu");
				ListView lv = (ListView) convertView.findViewById(R.id.dialog_list_view);
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_multiple_choice);
                for (DebugItem item: mDebugItems){
                    adapter.add(item.name);
                }

				lv.setAdapter (adapter);
                // Row i matches mDebugItems index i because the adapter was filled in list order
                // just above.
                for (int i = 0; i < mDebugItems.size(); i++){
                    lv.setItemChecked(i, mDebugItems.get(i).value);
                }
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener (){

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only the server-request flag has an effect outside the list, so its
                        // value is captured before the toggle and Communicator is told only when
                        // it changed. Example: tapping row 5 from true to false calls
                        // setShowServerRequests(false), while tapping row 0 only flips the stored
                        // value.
                        boolean showServerRequests_old = getValue(showServerRequests);
                        mDebugItems.get(position).value = !mDebugItems.get(position).value;
                        if (showServerRequests_old != getValue(showServerRequests)){
                                setShowServerRequests(getValue(showServerRequests));
                        }
					}

				});

				Button quick_book = (Button) convertView.findViewById(R.id.martin_quick_book);
				quick_book.setText(quickPlaceBooking);
				quick_book.setOnClickListener(new Button.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Builds a fixed cash booking from two hard-coded addresses marked valid
						// and hands it to the activity, which must be a TaxiPro or the cast
						// throws.
						Booking booking = new Booking();
						Address pickup = new Address();
						pickup.setAddressId("-1");
						pickup.setAddressText("1 Sample Rd, Eastholm, Westshire KW00 0AA");
						pickup.setCountry("GB");
						pickup.setFullStreetName("1 Sample Rd, Eastholm, Westshire KW00 0AA");
						pickup.setHouseNumberOrBusinessName("1");
						pickup.setLatitude(58.9643002);
						pickup.setLongitude(-3.328794);
						pickup.setStreetName("Sample Rd");
						pickup.setStreetText("Sample Rd, Eastholm, Westshire KW00 0AA");
						pickup.setValidAddress(true);

						Address dropoff = new Address();
						dropoff.setAddressId("-1");
						dropoff.setAddressText("Kirkwall Airport Terminal, Kirkwall Airport (KOI), Kirkwall, Orkney KW15 1TH");
						dropoff.setCountry("GB");
						dropoff.setFullStreetName("Kirkwall Airport Terminal, Kirkwall Airport (KOI), Kirkwall, Orkney KW15 1TH");
						dropoff.setHouseNumberOrBusinessName("Kirkwall Airport Terminal");
						dropoff.setLatitude(58.9529137);
						dropoff.setLongitude(-2.9028894);
						dropoff.setStreetName("Kirkwall Airport (KOI)");
						dropoff.setStreetText(" Kirkwall Airport (KOI), Kirkwall, Orkney KW15 1TH");
						dropoff.setValidAddress(true);

						booking.setPickup(pickup);
						booking.setDropoff(dropoff);
						booking.setPayment(Booking.PaymentType.Cash);

						((TaxiPro)activity).MARTIN_QUICK_BOOKING (booking);

						// Only this button closes the dialog; the country and clear buttons leave
						// it open.
						alert.dismiss();
					}

				});


				Button go_to_colombia = (Button) convertView.findViewById(R.id.martin_colombia);
				go_to_colombia.setText(goToColombia);
				go_to_colombia.setOnClickListener(new Button.OnClickListener(){
					@Override
					public void onClick(View v) {
                        ((TaxiPro)activity).MARTIN_GO_TO_COLOMBIA();
					}

				});

				Button go_to_brazil = (Button) convertView.findViewById(R.id.martin_brazil);
				go_to_brazil.setText(goToBrazil);
				go_to_brazil.setOnClickListener(new Button.OnClickListener(){
					@Override
					public void onClick(View v) {
						((TaxiPro)activity).MARTIN_GO_TO_BRAZIL();
					}

				});

			Button clear_request_queue = (Button) convertView.findViewById(R.id.martin_clear_requests);
				clear_request_queue.setText(clearEventQueue);
				clear_request_queue.setOnClickListener(new Button.OnClickListener(){
					@Override
					public void onClick(View v) {
						Communicator.clearRequests();
					}

				});

				alert.show();

			}
		});
	}

	/**
	 * Logs one tab-separated line prefixed #04, but only when ENABLE and the print-best-offer flag
	 * are both on.
	 */
	public static void SHOW_SEARCH_BEST_OFFER_INFO(int vendorID, String vendorName, int eta){
		if(!ENABLE || !getValue(printBestOffer)){return;}
		Log.e(TAG, "#04:VendorID: " + Integer.toString(vendorID) + "\t" + "Name: " + vendorName + "\t" + "ETA: " + Integer.toString(eta));
	}
	
	/**
	 * Same gate, using the log-booking-events flag; the #03 line carries the event's name, id and
	 * time in seconds.
	 */
	public static void LOG_BOOKING_EVENTS(BookingEvent event){
		if(!ENABLE || !getValue(logBookingEvents)){return;}
		Log.e(TAG, "#03:EventName: " + event.getEventName() + "\t" + "EventId: " + Integer.toString(event.getEventId()) + " " + "TimeInSeconds: " + Integer.toString(event.getEventTimeInSeconds ()));
	}

	/**
	 * Sends the request with no flag check; only the printing of the result is gated. On success
	 * the response is cast to SearchBestOfferResponse, and its offer's vendor id, name and ETA are
	 * passed on. A null or failed response goes to TaxiPro.handleServerError.
	 */
	public static void SEARCH_BEST_OFFER (Booking booking) {
	    SearchBestOfferRequest searchRequest = new SearchBestOfferRequest ();
	    searchRequest.setBooking(booking);
	    TaxiProApp.getCommunicator().makeRequest(searchRequest, new Action<BaseResponse>() {
	        public void run(BaseResponse value) {
	            if (value != null && value.isSuccess()) {

	                SearchBestOfferResponse response = (SearchBestOfferResponse) value;
	                BookingOffer returned_offer = response.getOffer();
	                SHOW_SEARCH_BEST_OFFER_INFO(returned_offer.getCabExchangeVendorId(), returned_offer.getVendorName(), returned_offer.getEtaSeconds());
	            } else {
	                TaxiPro.handleServerError(value);
	            }
	        }
	    });
	}
	/**
	 * #02 line, gated by ENABLE and the print-lat-lng flag.
	 */
	public static void PRINT_LAT_LNG(double lat, double lng){
		if(!ENABLE || !getValue(printLatLng)){return;}
		Log.e(TAG, "#02:Lat: " + Double.toString(lat) + "\t\tLng: " + Double.toString(lng));
	}
	/**
	 * Shows the code in a long toast on the application context, gated like the loggers.
	 */
	public static void SHOW_REGISTRATION_CODE(String registrationCode){
		if(!ENABLE || !getValue(showRegistrationCode)){return;}
		Toast.makeText(TaxiProApp.getInstance(), registrationCode, Toast.LENGTH_LONG).show();
	}

	/**
	 * Logs on every call, with no ENABLE or flag check, and reports the gap since the previous
	 * call. The first call sets the previous time to now, so it shows 0 ms; a call 1500 ms later
	 * shows 1500.
	 */
	public static void LOG_APP_STATE_CHANGES(String NewAppState){
		if(mPreviousAppStateTime == 0){
			mPreviousAppStateTime = System.currentTimeMillis();
		}
		long time = System.currentTimeMillis();
		Log.e(TAG, "#05:------------------------------------------\n#05:New App State \t\t= " + NewAppState +
											"\n#05:Time(ms) since last \t= " + (time - mPreviousAppStateTime) + 
											"\n#05:------------------------------------------\n");
		mPreviousAppStateTime = time;
		
	}

    /**
     * Linear search by display text that returns the first match's value. It returns false when
     * the list is not built yet or the name is absent.
     */
    private static boolean getValue(String name){
        if(mDebugItems != null){
            for (DebugItem item: mDebugItems){
                if(item.name.equals (name)){
                    return item.value;
                }
            }
        }
        return false;
    }

    /**
     * Updates the first matching entry and stops; an unknown name changes nothing.
     * INIT_MARTIN_DEBUG must have built the list first.
     */
    private static void setValue (String name, boolean value){
        for (int i = 0; i < mDebugItems.size(); i++){
            if(mDebugItems.get(i).name.equals(name)){
                mDebugItems.get(i).value = value;
                break;
            }
        }
    }

    /**
     * Each getter below is ENABLE && its flag, so while ENABLE is false they all return false;
     * each setter still stores its value.
     */
    public static boolean isDisableNearestTaxiSearch() {
        return ENABLE && getValue(disableNearestTaxiSearch);
    }

    public static void setDisableNearestTaxiSearch(boolean disableNearestTaxiSearch) {
        setValue(MARTIN.disableNearestTaxiSearch, disableNearestTaxiSearch);
	}

    public static boolean isDoBestOfferOnMap() {
        return ENABLE && getValue(doBestOfferOnMap);
    }

    public static void setDoBestOfferOnMap(boolean doBestOfferOnMap) {
        setValue(MARTIN.doBestOfferOnMap, doBestOfferOnMap);
	}

    public static boolean isPrintLatLng() {
        return ENABLE && getValue(printLatLng);
    }

    public static void setPrintLatLng(boolean printLatLng) {
        setValue(MARTIN.printLatLng, printLatLng);
    }

    public static boolean isPrintBestOffer() {
        return ENABLE && getValue(printBestOffer);
    }

    public static void setPrintBestOffer(boolean printBestOffer) {
        setValue(MARTIN.printBestOffer, printBestOffer);
    }

    public static boolean isLogBookingEvents() {
        return ENABLE && getValue(logBookingEvents);
    }

    public static void setLogBookingEvents(boolean logBookingEvents) {
        setValue(MARTIN.logBookingEvents, logBookingEvents);
    }

    public static boolean isShowServerRequests() {
        return ENABLE && getValue(showServerRequests);
    }

    /**
     * Besides storing the flag, forwards the same value to Communicator.setShowRequests.
     */
    public static void setShowServerRequests(boolean showServerRequests) {
        setValue(MARTIN.showServerRequests, showServerRequests);
        Communicator.setShowRequests(showServerRequests);
    }

    public static boolean isQuickContactingDriver() {
        return ENABLE && getValue(quickContactingDriver);
    }

    public static void setQuickContactingDriver(boolean quickContactingDriver) {
        setValue(MARTIN.quickContactingDriver, quickContactingDriver);
    }

    public static boolean isLogAppStateChanges() {
        return ENABLE && getValue(logAppStateChanges);
    }

    public static void setLogAppStateChanges(boolean logAppStateChanges) {
        setValue(MARTIN.logAppStateChanges, logAppStateChanges);
    }

    public static boolean isDisableNearestPlacesSearch() {
        return ENABLE && getValue(disableNearestPlacesSearch);
    }

    public static void setDisableNearestPlacesSearch(boolean disableNearestPlacesSearch) {
        setValue(MARTIN.disableNearestPlacesSearch, disableNearestPlacesSearch);
    }

    public static boolean isShowRegistrationCode() {
        return ENABLE && getValue(showRegistrationCode);
    }

    public static void setShowRegistrationCode(boolean showRegCode) {
        setValue(MARTIN.showRegistrationCode, showRegCode);
    }

}
