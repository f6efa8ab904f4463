/*
 * Shows the user's bookings from the session cache and loads more from the server on demand.
 * onCreateView fills the list from the cache. When the cache holds at least three entries and
 * tracking mode is off, it appends a footer row. Tapping the footer requests the next page of
 * three and swaps the footer for the results. Track and cancel actions go to the host activity
 * only if it implements the listener, while call and receipt actions go to the host cast to
 * TaxiPro.
 */
package com.belterel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.BookingComparator;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.requests.BookingListRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BookingListResponse;
import com.belterel.GoogleAnalyticsHelper;
import com.belterel.R;
import com.belterel.TaxiPro;
import com.belterel.TaxiProApp;
import com.belterel.view.MyBookingsAdapter;
import com.belterel.view.MyBookingsAdapter.BookingActionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookingListFragment extends Fragment implements BookingActionListener
{
	/**
	 * Holds both bookings and footer rows, hence the Object type; the adapter reads this same
	 * instance, so changes appear after notifyDataSetChanged.
	 */
	private final List<Object> list = new ArrayList<Object>();

	private View rootView;

	/**
	 * Last page counted as loaded; the cache counts as page 1, so the first show-more asks for
	 * page 2.
	 */
	private int page = 1;

	private boolean showTracking;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		rootView = inflater.inflate(R.layout.fragment_booking_list, container, false);

		// The list is rebuilt from the session cache every time the view is created, and the
		// page count starts again with it.
		list.clear();
		page = 1;

		// Arguments must be present here; TRACKING set to true suppresses the show-more footer.
		showTracking = getArguments().getBoolean("TRACKING");

		if (TaxiProApp.getSession().LATEST_BOOKINGS != null)
			list.addAll(TaxiProApp.getSession().LATEST_BOOKINGS);

		// Three cached bookings are treated as a full page, suggesting more may exist on the
		// server.
		if (list.size() >= 3 && !showTracking)
			list.add(new MyBookingsAdapter.FooterRow());

		MyBookingsAdapter adapter = new MyBookingsAdapter(getActivity(), R.layout.list_item_booking_detail, list);

		adapter.setBookingActionListener(BookingListFragment.this);

		ListView bookingsList = (ListView) rootView.findViewById(R.id.lstMyBookings);
		bookingsList.setEmptyView(rootView.findViewById(R.id.lblNoResults));
		bookingsList.setAdapter(adapter);

		return rootView;
	}

	@Override
	public void onBookingItemTrackClick(BookingDescription for_booking)
	{
		// Forwarded only if the host implements the listener; otherwise the tap is dropped.
		if (getActivity() instanceof BookingActionListener)
			((BookingActionListener) getActivity()).onBookingItemTrackClick(for_booking);
	}

	@Override
	public void onCancelClick(int position, BookingDescription booking)
	{
		if (getActivity() instanceof BookingActionListener)
			((BookingActionListener) getActivity()).onCancelClick(position, booking);
	}

	public void refreshList()
	{
		ListView bookingsList = (ListView) rootView.findViewById(R.id.lstMyBookings);

		MyBookingsAdapter adapter = (MyBookingsAdapter) bookingsList.getAdapter();

		// Invalidated rather than changed, so every row is redrawn from the adapter's data.
		adapter.notifyDataSetInvalidated();
	}

	@Override
	public void onCallClick(int position, BookingDescription booking)
	{
		((TaxiPro) getActivity()).onCallClick(position, booking);
	}

	@Override
	public void onReceiptClick(int position, BookingDescription booking)
	{
		((TaxiPro) getActivity()).onReceiptClick(position, booking);
	}

	@Override
	public void onShowMoreClick(final int position, final ListView listView)
	{
		Object item = listView.getAdapter().getItem(position);

		// The progress flag blocks a second request while one is pending; taps on booking rows do
		// nothing here.
		if (item instanceof MyBookingsAdapter.FooterRow && !((MyBookingsAdapter.FooterRow) item).isProgress())
		{
			((MyBookingsAdapter.FooterRow) item).setProgress(true);

			((MyBookingsAdapter) listView.getAdapter()).notifyDataSetChanged();

			BookingListRequest listReq = new BookingListRequest();
			// The page number advances before the request is sent and is not rolled back if the
			// request fails.
			page++;
			listReq.setPage(page);
			listReq.setPageSize(3);

			TaxiProApp.getCommunicator().makeRequest(listReq, new Action<BaseResponse>()
			{
				@Override
				public void run(BaseResponse value)
				{
					// The footer at the tapped position is removed whatever the outcome, so a
					// failed or empty response leaves no footer and paging stops.
					list.remove(position);

					if (value != null && value.isSuccess())
					{
						BookingListResponse response = (BookingListResponse) value;

						if (response.getBookings().size() > 0)
						{
							list.addAll(response.getBookings());
							// Sorting merges the new page into the existing rows; the footer is
							// appended afterwards so it stays last.
							Collections.sort(list, new BookingComparator());

							// Only a full page of three adds the footer back; e.g. a page of two
							// ends paging.
							if (response.getBookings().size() == 3) list.add(new MyBookingsAdapter.FooterRow());
						}
					}

					((MyBookingsAdapter) listView.getAdapter()).notifyDataSetChanged();
				}
			});
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsHelper.INSTANCE.sendScreenName(BookingListFragment.class.getSimpleName(), GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
    }
}
