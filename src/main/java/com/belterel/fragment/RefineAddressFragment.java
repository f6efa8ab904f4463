/*
 * Lets the user refine a chosen address by typing a house number or business name, or by picking
 * one of the businesses listed near it. The selected address must be set before the view is built.
 * onCreateView both shows it and uses its position, street id and street name to request local
 * businesses. The response refills the businesses list that the adapter wraps. A tapped business
 * replaces the selected address, while typed text is written into the current one, and after
 * either change the AddressSelectedListener, if set, receives the address.
 */
package com.belterel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.ralvirex.premium.taxipro.model.requests.BusinessListRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BusinessListResponse;
import com.belterel.GoogleAnalyticsHelper;
import com.belterel.R;
import com.belterel.TaxiPro;
import com.belterel.TaxiProApp;
import com.belterel.view.BusinessAdapter;

import java.util.ArrayList;
import java.util.List;

public class RefineAddressFragment extends Fragment implements AdapterView.OnItemClickListener, TextWatcher {
	
	public static String ADDRESS_NUMBER = "HOUSE_NUMBER";
	public static String ADDRESS_KEY1 = "ADDRESS_LINE_1";
	public static String ADDRESS_KEY2 = "ADDRESS_LINE_2";
	public static String LONGITUDE_KEY = "LONGITUDE";
	public static String LATITUDE_KEY = "LATITUDE";
	public static String ADDRESS_ID_KEY = "ADDRESS_ID";
	public static String ADDRESS_STREET_NAME = "ADDRESS_STREET_NAME";
	
	private View rootView = null;
	private AddressSelectedListener addressSelectedListener = null;
	private NewFormatAddress selectedAddress;
	/**
	 * Shared with BusinessAdapter and changed in place, so the adapter sees updates once notified;
	 * the list object itself is never replaced.
	 */
	private final ArrayList<NewFormatAddress> businesses = new ArrayList<NewFormatAddress>();
	
	private Runnable hideProgress = new Runnable() {		
		@Override
		public void run() {
			rootView.findViewById(R.id.progress).setVisibility(View.GONE);			
		}
	};
	
	private Action<BaseResponse> handleResponse = new Action<BaseResponse>() {
		
		@Override
		public void run(BaseResponse value) {
			// The progress view is hidden whatever the outcome of the request.
			TaxiPro.safeAction(hideProgress);
			// Cleared before the result is checked, so a failed or null response leaves an empty
			// list instead of stale entries.
			businesses.clear();			
			
			if (value != null && value.isSuccess()) {
				// A successful response is taken to be a BusinessListResponse, and its old-style
				// entries are converted to NewFormatAddress.
				BusinessListResponse res = (BusinessListResponse) value;	
				List<NewFormatAddress> addresses = NewFormatAddress.parseFromOldAddressList(res.getBusinesses());
				for (NewFormatAddress address : addresses) {					
					businesses.add(address);
				}
			}
			// The adapter is looked up through the list view, which relies on onCreateView having
			// attached it before the request went out.
			BusinessAdapter adapter = (BusinessAdapter) ((ListView) rootView.findViewById(R.id.lstBusinesses)).getAdapter();
			adapter.notifyDataSetChanged();
		}
	};
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
     
    	rootView = inflater.inflate(R.layout.fragment_refine_address,
                container, false);
        
        // Runs before the text watcher is attached, so filling the field here does not fire
        // afterTextChanged.
        updateAddress();
                
        BusinessAdapter ba = new BusinessAdapter(getActivity(),
        		R.layout.list_item_address, R.layout
        		.list_item_address, businesses);
        
        ba.setNotifyOnChange(true);
        ListView lstBusinesses = (ListView) rootView.findViewById(R.id.lstBusinesses);
        lstBusinesses.setOnItemClickListener(this);
        lstBusinesses.setAdapter(ba);
        // Sent only after the adapter is attached, because the response handler finds it through
        // the list view.
        loadLocalBusinesses();
        EditText txtNumber = (EditText) rootView.findViewById(R.id.txtHouseNoOrBusinessName);
        txtNumber.addTextChangedListener(this);
        return rootView;
    }
    
	private void updateAddress() {
		// Either part may be missing: before the view exists, setSelectedAddress only stores the
		// address, and onCreateView calls this again later.
		if(rootView == null || selectedAddress == null)
			return;
		
		String houseNo = selectedAddress.getBusinessNameOrHouseNumber();
		String address1 = selectedAddress.getStreet();
		String address2 = selectedAddress.getTown();
		((TextView)rootView.findViewById(R.id.lblAddress1)).setText(address1);
		((TextView)rootView.findViewById(R.id.lblAddress2)).setText(address2);
		// A null or empty value clears the field so text from an earlier address does not linger;
		// once the watcher is attached, this setText also fires afterTextChanged.
		if (houseNo != null && !houseNo.equals("")) 
			((TextView)rootView.findViewById(R.id.txtHouseNoOrBusinessName)).setText(houseNo);
		else
			((TextView)rootView.findViewById(R.id.txtHouseNoOrBusinessName)).setText("");
	}

	public int getResultType() {
        return R.layout.fragment_refine_address;
    }
	
	public String getHouseOrBusinessName() {
		return ((TextView)rootView.findViewById(R.id.txtHouseNoOrBusinessName)).getText().toString();
	}
    
	/**
	 * True only when the field holds non-whitespace text, e.g. " 12 " passes and "  " fails; it
	 * reads the live view, so the view must exist.
	 */
	public boolean isValidAddress() {
		String number = getHouseOrBusinessName();
		if (number != null && !number.trim().equals("") )
			return true;
		else
			return false;
	}
	
	public void setOnAddressSelected(AddressSelectedListener listener) {
		addressSelectedListener = listener;
	}
	
	public void loadLocalBusinesses() {
		BusinessListRequest request = new BusinessListRequest();		
		request.setLatitude(selectedAddress.getLatitude());
		request.setLongitude(selectedAddress.getLongitude());
		request.setStreetId(selectedAddress.getAddressId());
		request.setStreetName(selectedAddress.getStreet());
		TaxiProApp.getCommunicator().makeRequest(request, handleResponse);
	}
	
	@Override
	public void onItemClick(AdapterView<?> view, View itemView, int position, long id) {
		// Replaces the selected address with the tapped business and shows it; the field update
		// runs afterTextChanged, which notifies the listener before the call below does.
		setSelectedAddress((NewFormatAddress) view.getAdapter().getItem(position));
		if (addressSelectedListener != null) {
			addressSelectedListener.onAddressSelected(selectedAddress);
		}
	}
	
	public static interface AddressSelectedListener {
		public void onAddressSelected(NewFormatAddress address);
	}

	public NewFormatAddress getSelectedAddress() {
		return selectedAddress;
	}

	public void setSelectedAddress(NewFormatAddress selectedAddress) {
		this.selectedAddress = selectedAddress;
		updateAddress();
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Trimmed, so " 12A " is stored as "12A" and whitespace alone counts as empty.
		String house_or_business = s.toString().trim();
		if (house_or_business != null && !house_or_business.equals("")) {
			selectedAddress.setBusinessNameAndHouseNumber(house_or_business);
			selectedAddress.setValidAddress(true);
		}
		else {	
			// Empty input clears both house number and business name and marks the address
			// invalid; the listener is told either way.
			selectedAddress.setHouseNumber("");
			selectedAddress.setBusinessName("");
			selectedAddress.setValidAddress(false);
		}
		if (addressSelectedListener != null) {
			addressSelectedListener.onAddressSelected(selectedAddress);
		}		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		GoogleAnalyticsHelper.INSTANCE.sendScreenName(RefineAddressFragment.class.getSimpleName(), GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
	}
}
