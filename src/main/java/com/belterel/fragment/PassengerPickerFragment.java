/*
 * A dialog that picks a passenger count from 1 to 8 on a scrolling list. Each row is a third of
 * the list's height, and a blank row pads each end, so the middle visible row holds the value.
 * When scrolling stops, the list snaps so that a row lines up with the top. OK reads the first
 * visible position, reports the count to the optional listener and dismisses.
 */
package com.belterel.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belterel.GoogleAnalyticsHelper;
import com.belterel.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PassengerPickerFragment extends DialogFragment implements AbsListView.OnScrollListener, View.OnClickListener {

    private View rootView = null;
    private List<NumberEntity> numPassengers = new ArrayList<NumberEntity>();
    /**
     * Calling setNumPassengers before the dialog builds its list preselects and highlights that
     * count.
     */
    private int selectedNumPassengers = 1; //Default value
    private PassengerPickerFragment.OnNumberOfPassengersSelectedListener onNoPassengersSelectedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_passenger_number, container, false);
        setupPassengerList();
        rootView.findViewById(R.id.btnOK).setOnClickListener(this);
        return rootView;
    }

    private void setupPassengerList() {
        //Create an empty cell and add it to the top of the list
        numPassengers.clear();

        // Blank rows at index 0 and index 9 let "1" and "8" reach the middle row; index i holds
        // the value i.
        numPassengers.add(new NumberEntity());
        for (int i = 1; i <= 8; i++)
            numPassengers.add(new NumberEntity(String.valueOf(i), i == selectedNumPassengers ));
        numPassengers.add(new NumberEntity());

        ListView numPassengerList = ((ListView) rootView.findViewById(R.id.listNumber));
        NumberAdapter adapter = new NumberAdapter(getActivity(), numPassengers, true);
        numPassengerList.setAdapter(adapter);
        // Putting entry n-1 at the top leaves entry n in the middle: for n = 3, "2" is on top and
        // "3" is in the middle.
        numPassengerList.setSelection((selectedNumPassengers)-1);
        numPassengerList.setOnScrollListener(this);
    }

    private class NumberAdapter extends ArrayAdapter<NumberEntity>{
        private List<NumberEntity> list;

        public NumberAdapter(Context context, List<NumberEntity> numbers, boolean large) {
            super(context, android.R.layout.simple_list_item_1, numbers);
            list = numbers;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView txt = (TextView) convertView;
            // Stops a tap outside the dialog from dismissing it, so a count is chosen only through
            // the OK button.
            getDialog().setCanceledOnTouchOutside(false);

            if (txt == null) {
                txt = (TextView) View.inflate(getContext(), R.layout.calendar_list_item, null);
            }

            // The highlight follows the selection made at creation, not the row that is currently
            // centred.
            txt.setTextColor(list.get(position).isSelected() ? Color.BLUE : Color.BLACK);
            // Each row is a third of the list's height, so three rows show at once.
            txt.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getHeight() / 3));
            txt.setText(list.get(position).getDescription());
            return txt;
        }
    }

    private static class NumberEntity {
        public String description;
        public boolean selected;

        public NumberEntity(){
            // Padding rows show a single space rather than a number.
            description = " ";
        }

        public NumberEntity(String description, boolean selected){
            this.description = description;
            this.selected = selected;
        }

        public String getDescription(){
            return description;
        }

        public boolean isSelected(){
            return selected;
        }
    }

    public interface DateSelectedListener {
        public void onDateSelected(Calendar date);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

    @Override
    public void onScrollStateChanged(final AbsListView view, int scrollState) {

        // Of the offsets reported for the first two visible rows, the one with the smaller
        // magnitude is taken as the scroll needed to align a row with the top.
        if (view.getChildCount() > 0) {

            Point p = new Point();
            Rect r = new Rect();
            view.getChildVisibleRect(view.getChildAt(0), r, p);

            Point p2 = new Point();
            Rect r2 = new Rect();
            view.getChildVisibleRect(view.getChildAt(1), r2, p2);

            int adj = (Math.abs(p.y) <= Math.abs(p2.y)) ? p.y : p2.y;

            // Snapping only happens once scrolling is idle and misaligned; after the snap the
            // offset is 0, so it does not fire again.
            if (adj != 0 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                final int y = adj;
                // Posting lets the one-second smooth scroll start after this scroll-state callback
                // returns.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.smoothScrollBy(y, 1000);
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only OK reads the list; any other click still reports the current count.
        switch(v.getId()){
            case R.id.btnOK:
                updateNumPassengers();
                break;
        }

        // A listener is optional; without one the dialog just closes.
        if(onNoPassengersSelectedListener != null) onNoPassengersSelectedListener.onNumberOfPassengersSet(selectedNumPassengers);

        this.dismiss();
    }

    private void updateNumPassengers(){
        // The top row's index p puts entry p+1 in the middle, and that entry's value is p+1, e.g.
        // top index 2 gives 3 passengers.
        selectedNumPassengers = ((ListView)(rootView.findViewById(R.id.listNumber))).getFirstVisiblePosition()+1;
    }

    public int getNumPassengers(){
        return selectedNumPassengers;
    }

    public void setNumPassengers(int passengers){
        selectedNumPassengers = passengers;
    }

    public interface OnNumberOfPassengersSelectedListener{
        public void onNumberOfPassengersSet(int passengers);
    }

    public void setOnNumberOfPassengersSelectedListener(PassengerPickerFragment.OnNumberOfPassengersSelectedListener noPassengersListener){
        onNoPassengersSelectedListener = noPassengersListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsHelper.INSTANCE.sendScreenName(PassengerPickerFragment.class.getSimpleName(), GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
    }
}
