/*
 * Builds a pickup-time list in a dialog and reports the chosen row's time to a listener. The
 * caller sets the starting time and the listener before the view is created, because onCreateView
 * runs setupDateList, which reads selectedDate once to mark the starting row and scroll to it.
 * Each row is a third of the list's height, and the scroll listener snaps the list to whole rows
 * when it stops, so the OK button reads the row after the first visible one. An "as soon as
 * possible" row or a blank row is reported as the current time.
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Pickup time picker: a snapping list of "as soon as possible" and then every quarter hour over the
 * next days. The middle of the three visible rows is the choice.
 */
public class DateTimePickerFragment extends DialogFragment implements AbsListView.OnScrollListener, View.OnClickListener {

    /**
     * Spacing between listed times. The first time rounds up to a multiple of it: 10:07 gives 7 %
     * 15 = 7, plus 8 makes 10:15, while 10:15 gives a remainder of 0 and so still adds a whole
     * step, making 10:30.
     */
    private static final int STEP_MINUTES = 15;
    /**
     * The list stops before this many days from now at the same clock time, so at 15-minute steps
     * it holds about 7 × 96 = 672 times.
     */
    private static final int DAYS = 7;

    /**
     * Set in onCreateView; setupDateList and onClick both find the list through it.
     */
    private View rootView = null;
    /**
     * Rebuilt by setupDateList: index 0 and the last index are blank cells, and index 1 is "as
     * soon as possible".
     */
    private List<DateEntity> dates = new ArrayList<DateEntity>();
    /**
     * Read only while the list is built, so changing it after the view exists has no effect.
     */
    private Calendar selectedDate = null;
    /**
     * May stay null; onClick then only dismisses.
     */
    private DateSelectedListener onDateSelectedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.date_time_picker, container, false);
        setupDateList();
        rootView.findViewById(R.id.btnDateTimePickerOK).setOnClickListener(this);
        return rootView;
    }

    private void setupDateList() {
        Calendar now = Calendar.getInstance();

        // Empty cells top and bottom let the first and last times reach the middle row.
        dates.clear();
        dates.add(new DateEntity());
        dates.add(new DateEntity(null, getString(R.string.asap)));

        // The first time is the next quarter hour after now.
        Calendar time = (Calendar) now.clone();
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        time.add(Calendar.MINUTE, STEP_MINUTES - time.get(Calendar.MINUTE) % STEP_MINUTES);

        Calendar tomorrow = (Calendar) now.clone();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // The end keeps now's clock time, so with now at 10:07 the last row is 10:00 on the
        // seventh day after today.
        Calendar end = (Calendar) now.clone();
        end.add(Calendar.DAY_OF_YEAR, DAYS);

        // A time in the past (or none) selects "as soon as possible"; otherwise the first time at or
        // after it, so a time beyond the list selects the last one.
        int selected = 1;
        // When this starts true the loop never searches, so selected stays 1, the "as soon as
        // possible" row.
        boolean found = selectedDate == null || !selectedDate.after(now);

        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
        while (time.before(end)) {
            String day;
            if (isSameDay(time, now))
                day = getString(R.string.date_time_picker_today);
            else if (isSameDay(time, tomorrow))
                day = getString(R.string.date_time_picker_tomorrow);
            else
                day = dayFormat.format(time.getTime());

            // For example, with selectedDate at 12:20 today, the 12:30 row is the first not before
            // it and becomes the selection.
            if (!found && !time.before(selectedDate)) {
                selected = dates.size();
                found = true;
            }
            // The row gets its own clone because time keeps advancing.
            dates.add(new DateEntity((Calendar) time.clone(), day + " " + timeFormat.format(time.getTime())));
            time.add(Calendar.MINUTE, STEP_MINUTES);
        }
        // Reached when selectedDate is later than every listed time. The trailing blank cell is
        // not yet added, so size - 1 is the last time row.
        if (!found)
            selected = dates.size() - 1;
        dates.add(new DateEntity());
        dates.get(selected).selected = true;

        ListView dateList = (ListView) rootView.findViewById(R.id.lstDateTimePicker);
        dateList.setAdapter(new DateAdapter(getActivity(), dates));
        // Scrolling to the row before the selection puts the selection in the middle of the three
        // visible rows. With selected 1, the top blank cell shows first and "as soon as possible"
        // sits in the middle.
        dateList.setSelection(selected - 1);
        dateList.setOnScrollListener(this);
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        // Both fields must match, so the same day of the year in different years does not count.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    private class DateAdapter extends ArrayAdapter<DateEntity> {
        private List<DateEntity> list;

        public DateAdapter(Context context, List<DateEntity> dates) {
            super(context, android.R.layout.simple_list_item_1, dates);
            list = dates;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView txt = (TextView) convertView;

            if (txt == null) {
                txt = (TextView) View.inflate(getContext(), R.layout.calendar_list_item, null);
            }

            // The colour follows the flag set once in setupDateList, not the row now in the
            // middle.
            txt.setTextColor(list.get(position).selected ? Color.BLUE : Color.BLACK);
            // The height is read from the parent on every call, so three rows fill whatever height
            // the list has.
            txt.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getHeight() / 3));
            txt.setText(list.get(position).description);
            return txt;
        }
    }

    /**
     * A row of the list; date is null for "as soon as possible" and the empty cells.
     */
    private static class DateEntity {
        public Calendar date;
        public String description;
        public boolean selected;

        public DateEntity() {
            // Blank cells have a null date, so onClick reports them as now.
            description = " ";
        }

        public DateEntity(Calendar date, String description) {
            this.date = date;
            this.description = description;
        }
    }

    public interface DateSelectedListener {
        public void onDateSelected(Calendar date);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

    /**
     * When scrolling stops, the list settles on whole rows.
     */
    @Override
    public void onScrollStateChanged(final AbsListView view, int scrollState) {

        // Two rows are needed to compare their tops.
        if (view.getChildCount() > 1) {

            Point p = new Point();
            Rect r = new Rect();
            // After these calls, p.y and p2.y hold the tops of the first two rows relative to the
            // list.
            view.getChildVisibleRect(view.getChildAt(0), r, p);

            Point p2 = new Point();
            Rect r2 = new Rect();
            view.getChildVisibleRect(view.getChildAt(1), r2, p2);

            // Picks the top nearer zero. With 100-pixel rows and tops at -30 and 70, adj is -30,
            // which brings the first row fully back. With tops at -70 and 30, adj is 30, which
            // brings the second row to the top.
            int adj = (Math.abs(p.y) <= Math.abs(p2.y)) ? p.y : p2.y;

            // Only an idle list is snapped, so drags and flings run freely. When the snap ends,
            // the nearer top is 0 and nothing more is posted.
            if (adj != 0 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                final int y = adj;
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.smoothScrollBy(y, 1000);
                    }
                });
            }
        }
    }

    /**
     * The middle row is chosen; "as soon as possible" is reported as now.
     */
    @Override
    public void onClick(View v) {
        // The middle of the three rows; if the first visible position is 4, the chosen row is 5.
        int position = ((ListView) rootView.findViewById(R.id.lstDateTimePicker)).getFirstVisiblePosition() + 1;
        // Rows with a null date, which are "as soon as possible" and the blank cells, and any
        // position past the end all fall back to now.
        Calendar date = position < dates.size() ? dates.get(position).date : null;
        if (date == null)
            date = Calendar.getInstance();

        if (onDateSelectedListener != null) onDateSelectedListener.onDateSelected(date);

        this.dismiss();
    }

    public void setSelectedDate(Calendar date) {
        selectedDate = date;
    }

    public void setOnDateSelectedListener(DateSelectedListener dateSelectedListener) {
        onDateSelectedListener = dateSelectedListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsHelper.INSTANCE.sendScreenName(DateTimePickerFragment.class.getSimpleName(), GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
    }
}
