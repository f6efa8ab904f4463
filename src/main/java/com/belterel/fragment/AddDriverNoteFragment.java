/*
 * Dialog that lets the user type a driver note and hands it back through a callback. A note set
 * before the view exists is kept in a field and copied into the text box when the view is
 * inflated. Once the view exists, reads and writes go straight to the text box. Tapping OK reports
 * the current text to the listener, if one is set, and closes the dialog.
 */
package com.belterel.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belterel.GoogleAnalyticsHelper;
import com.belterel.R;

public class AddDriverNoteFragment extends DialogFragment implements View.OnClickListener
{
	/**
	 * Holds the note until the view is built; after that the text box holds the live value.
	 */
	private String driverNote = null;
	private AddDriverNoteClickListener addDriverNoteListener = null;

	private View rootView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with a null parent, so the container passed in is not used.
		rootView = View.inflate(getActivity(), R.layout.fragment_driver_note, null);

		rootView.findViewById(R.id.btnOK).setOnClickListener(this);

		if (driverNote != null)
			((EditText) rootView.findViewById(R.id.txtDriverNote)).setText(driverNote);

		return rootView;
	}

	@Override
	public void onClick(View v)
	{
		if (addDriverNoteListener != null)
		{
			String value = getDriverNote();

			addDriverNoteListener.onAddDriverNote(value);
		}

		// Dismiss runs even with no listener set, so OK always closes the dialog.
		dismiss();
	}

	public String getDriverNote()
	{
		// Before onCreateView has run this returns the stored note, which may be null; afterwards
		// it reads the edit box, so typed text takes over from the stored value.
		return rootView != null ? ((EditText) rootView.findViewById(R.id.txtDriverNote)).getText().toString() : driverNote;
	}

	public void setDriverNote(String driverNote)
	{
		this.driverNote = driverNote;

		// Keeps the visible text in step when the note is set after the view exists.
		if (rootView != null) ((EditText) rootView.findViewById(R.id.txtDriverNote)).setText(driverNote);
	}

	public void setAddDriverNoteListener(AddDriverNoteClickListener addDriverNoteListener)
	{
		this.addDriverNoteListener = addDriverNoteListener;
	}

	public interface AddDriverNoteClickListener
	{
		public void onAddDriverNote(String drivers_note);
	}

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsHelper.INSTANCE.sendScreenName(AddDriverNoteFragment.class.getSimpleName(), GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
    }
}
