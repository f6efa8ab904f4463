/*
 * Dialog shown for an accepted booking. It prints a status message followed by the booking
 * reference in orange, then the vendor name and phone on two lines, and closes on the close
 * button. setBookingOffer must be called before the view is created, because onCreateView reads
 * the offer directly.
 */
package com.belterel.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvirex.premium.taxipro.model.entities.BookingOffer;
import com.belterel.GoogleAnalyticsHelper;
import com.belterel.R;

public class BookingConfirmationFragment extends DialogFragment
{

	BookingOffer bookingOffer;

	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_booking_confirmed, container, false);

		SpannableStringBuilder status = new SpannableStringBuilder();
		status.append(getActivity().getString(R.string.booking_completed_status_message));
		status.append(" ");
		// index points at the space just appended, so the coloured span covers the space plus the
		// reference; e.g. a 10-character message gives index 10 and a span from 10 to 10 +
		// reference length + 1.
		int index = status.length() - 1;
		String jobNo = bookingOffer.getBookingReference();
		status.append(jobNo);
		// The span end equals the builder's length, so the colour stops exactly at the end of the
		// reference.
		status.setSpan(new ForegroundColorSpan(Color.rgb(247, 147, 29)), index, index + jobNo.length() + 1, 0);

		((TextView) rootView.findViewById(R.id.lblStatus)).setText(status, TextView.BufferType.SPANNABLE);

		((TextView) rootView.findViewById(R.id.lblVendorName)).setText(String.format("%s\n%s", bookingOffer.getVendorName(), bookingOffer.getVendorPhone()));

		rootView.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				BookingConfirmationFragment.this.dismiss();
			}
		});

		return rootView;
	}

	public BookingOffer getBookingOffer()
	{
		return bookingOffer;
	}

	public void setBookingOffer(BookingOffer bookingOffer)
	{
		this.bookingOffer = bookingOffer;
	}

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsHelper.INSTANCE.sendScreenName(BookingConfirmationFragment.class.getSimpleName(), GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
    }
}
