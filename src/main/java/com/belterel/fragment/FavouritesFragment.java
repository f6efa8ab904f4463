/*
 * Lists the session's favourite and recent places for the coordinates in the arguments, and lets
 * the user pick one or swipe it away. A swipe removes the item from the adapter at once and parks
 * it in mDeletedObject. The delete request is sent only when the undo popup hides, and an undo
 * puts the item back instead. When a delete response arrives, the favourites are fetched again and
 * the shared list is refilled in place.
 */
package com.belterel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.ralvirex.premium.taxipro.model.entities.NewFormatPointOfInterest;
import com.ralvirex.premium.taxipro.model.requests.BaseRequest;
import com.ralvirex.premium.taxipro.model.requests.DeleteFavouriteRequest;
import com.ralvirex.premium.taxipro.model.requests.DeleteRecentRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.belterel.GoogleAnalyticsHelper;
import com.belterel.R;
import com.belterel.TaxiPro;
import com.belterel.TaxiProApp;
import com.belterel.view.EnhancedListView;
import com.belterel.view.QuickBookAdapter;

import java.util.ArrayList;
import java.util.List;

public class FavouritesFragment extends Fragment implements AdapterView.OnItemClickListener {
    private View rootView;
    private QuickBookAdapter mAdapter;
    /**
     * Shared with the adapter, so bindList refills it in place and notifyDataSetChanged makes the
     * change show.
     */
    private final List<Object> list = new ArrayList<Object>();
    private double latitude, longitude;
    private EnhancedListView mListView;
    /**
     * Holds the swiped item until the undo popup hides; while it is non-null further swipes are
     * refused, so at most one delete is pending.
     */
    private NewFormatPointOfInterest mDeletedObject = null;

    @Override
    public void onStop() {
        if (mListView != null)
            mListView.discardUndo();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_quick_pick, container, false);

        // Without a LATITUDE key both coordinates stay 0.0.
        if (getArguments().containsKey("LATITUDE")) {
            latitude = getArguments().getDouble("LATITUDE");
            longitude = getArguments().getDouble("LONGITUDE");
        }

        mListView = (EnhancedListView) rootView.findViewById(R.id.lstPickList);
        mListView.setShouldSwipeCallback(new EnhancedListView.OnShouldSwipeCallback() {

            @Override
            public boolean onShouldSwipe(EnhancedListView listView, int position) {
                boolean shouldSwipe = false;
                if (mDeletedObject == null) {
                    shouldSwipe = true;
                }
                return shouldSwipe;
            }
        });
        mListView.setDismissCallback(new EnhancedListView.OnDismissCallback() {
            @Override
            public EnhancedListView.Undoable onDismiss(EnhancedListView listView, final int position) {
                // The undo closure captures position, so the item goes back to the row it came
                // from.
                mDeletedObject = (NewFormatPointOfInterest) mAdapter.getItem(position);
                mAdapter.remove(mDeletedObject);
                return new EnhancedListView.Undoable() {
                    @Override
                    public void undo() {
                        mAdapter.insert(mDeletedObject, position);
                        mDeletedObject = null;
                    }
                };
            }
        });
        mListView.setHideUndoPopupListener(new EnhancedListView.HideUndoPopupListener() {
            @Override
            public void onHideUndoPopup() {
                if (mDeletedObject != null) {
                    // A non-null, positive favourite id marks a favourite; anything else is
                    // deleted as a recent by its point-of-interest id. Both ids are parsed with
                    // Integer.valueOf.
                    if (mDeletedObject.getFavouriteId() != null
                            && Integer.valueOf(mDeletedObject.getFavouriteId()) > 0)
                        deleteFavourite(Integer.valueOf(mDeletedObject.getFavouriteId()));
                    else
                        deleteRecent(Integer.valueOf(mDeletedObject.getPointOfInterestId()));
                    mDeletedObject = null;
                }
            }
        });

        mListView.setSwipingLayout(R.id.swiping_layout);

        // The list is filled before the adapter is built, so the first draw already shows the
        // items.
        bindList();

        mAdapter = new QuickBookAdapter(getActivity(),
                R.layout.list_item_quick_pick_navigation, R.layout.list_item_quick_pick_navigation,
                list);
        mAdapter.setShowFavourite(true);
        mAdapter.setLatitude(latitude);
        mAdapter.setLongitude(longitude);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(this);

        mListView.enableSwipeToDismiss();
        mListView.setSwipeDirection(EnhancedListView.SwipeDirection.BOTH);

        return rootView;

    }

    private void bindList() {
        if (list != null) {
            list.clear();
            list.addAll(TaxiProApp.getSession().getAllFavouritesByLocation(latitude, longitude));
        }
    }

    private void deleteFavourite(int favouriteId) {
        final DeleteFavouriteRequest delete = new DeleteFavouriteRequest();
        delete.setFavouriteId(favouriteId);
        performDelete(delete);
    }

    private void deleteRecent(int recentId) {
        final DeleteRecentRequest delete = new DeleteRecentRequest();
        delete.setRecentId(recentId);
        performDelete(delete);
    }

    /**
     * Shows a progress dialog, then sends the request. On response it fetches the favourites,
     * which rebinds the list, and dismisses the dialog right after starting that fetch.
     */
    private void performDelete(BaseRequest request) {
        TaxiPro.showProgressDialog(true);
        TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>() {

            @Override
            public void run(BaseResponse value) {
                TaxiProApp.getFavourites(new Runnable() {
                    @Override
                    public void run() {
                        bindList();
                        if (mAdapter != null) mAdapter.notifyDataSetChanged();
                    }
                });
                TaxiPro.dismissProgressDialog();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
        // Taps are forwarded only when the host activity implements QuickPickActionHandler, with
        // the item cast to NewFormatAddress.
        if (getActivity() instanceof QuickPickFragment.QuickPickActionHandler) {
            ((QuickPickFragment.QuickPickActionHandler) getActivity()).onAddressSelected((NewFormatAddress) listView.getAdapter().getItem(position));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsHelper.INSTANCE.sendScreenName(FavouritesFragment.class.getSimpleName(), GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
    }
}
