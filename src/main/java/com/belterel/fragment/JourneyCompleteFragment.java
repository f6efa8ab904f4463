/*
 * Collects a star rating and free-text comments after a journey, sends them as a rate request for
 * the stored booking id, then returns the app to its main state. The submit button's click reads
 * both inputs, hides the keyboard, fires the request without a response handler and switches the
 * app state. setBookingId must be called before submitting; otherwise the request carries the int
 * default of 0.
 */
package com.belterel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralvirex.premium.taxipro.model.requests.RateJourneyRequest;
import com.belterel.GoogleAnalyticsHelper;
import com.belterel.R;
import com.belterel.TaxiPro;
import com.belterel.TaxiProApp;
import com.belterel.util.AppStateController;

public class JourneyCompleteFragment extends Fragment implements
		View.OnClickListener {
	
	/**
	 * Stays 0 until setBookingId is called, and is sent in the request as it stands.
	 */
	int mBookingId;
	
	View mRootView;

	public JourneyCompleteFragment() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_journey_complete,
				container, false);

		mRootView.findViewById(R.id.btnJourneyCompleteSubmit)
				.setOnClickListener(this);

		return mRootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnJourneyCompleteSubmit:
			btnRate_Click();
			break;
		}
	}

	private void btnRate_Click() {
		String feedback = "";
		feedback += ((TextView) mRootView
				.findViewById(R.id.txtJourneyCompleteComments)).getText()
				.toString();

		// RatingBar gives a float and the cast truncates it, so 3.5 stars becomes 3.
		int rating = (int) ((RatingBar) mRootView
				.findViewById(R.id.rbJourneyCompleteStars)).getRating();

		TaxiPro.hideKeyboard();
		// send rate request 
		RateJourneyRequest request = new RateJourneyRequest();
		request.setRating(getRatingString(rating));
		request.setFeedback(feedback);
		request.setBookingId(mBookingId);

		// With a null callback the server's reply is not looked at here, and the state change
		// below runs straight away.
		TaxiProApp.getCommunicator().makeRequest(request, null);

		// go back to main
		((TaxiPro) getActivity()).getAppStateController().setAppState(
				AppStateController.AppState.MAIN);
	}

	private String getRatingString(int rating) {
		String s = "";

		// Any rating outside 1 to 5, such as 0 from an untouched bar, matches no case and returns
		// the empty string.
		switch (rating) {
		case 1:
			s = "OneStar";
			break;
		case 2:
			s = "TwoStar";
			break;
		case 3:
			s = "ThreeStar";
			break;
		case 4:
			s = "FourStar";
			break;
		case 5:
			s = "FiveStar";
			break;
		}

		return s;
	}
	
	public void setBookingId(int booking_id) {
		mBookingId = booking_id;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports the simple class name as the screen name each time the fragment resumes.
		GoogleAnalyticsHelper.INSTANCE.sendScreenName(JourneyCompleteFragment.class.getSimpleName(), GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
	}
}
