/*
 * Dialog that asks for a three-character code and passes it to the callback given to
 * setOnComplete. When the config selects the CV2 security check, the layout shows the CV2 label
 * and a numeric field limited to three digits. Pressing the button checks the entry and, if it is
 * exactly three characters, runs the callback with it and dismisses. Cancelling runs the callback
 * with "FAIL". Both paths call the callback without a null check, so setOnComplete must be called
 * before the dialog is shown.
 */
package com.belterel.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvirex.premium.taxipro.model.Config;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.belterel.GoogleAnalyticsHelper;
import com.belterel.R;
import com.belterel.TaxiProApp;

public class AuthorisationFragment extends DialogFragment implements View.OnClickListener
{
	private Action<String> onComplete;

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_validate_user, container, false);

		rootView.findViewById(R.id.btnAuthorise).setOnClickListener(this);

		// Input type and length filter change only in CV2 mode; otherwise the field keeps the
		// layout's settings, while the same three-character check still applies on submit.
		if (TaxiProApp.getConfig().CREDIT_CARD_SECURITY_CHECK == Config.CreditCardSecurityCheck.CV2)
		{
			rootView.findViewById(R.id.lblCV2).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.lblAuthorisation).setVisibility(View.GONE);
			((EditText) rootView.findViewById(R.id.txtPassword)).setHint(R.string.cv2_hint);
			((EditText) rootView.findViewById(R.id.txtPassword)).setInputType(InputType.TYPE_CLASS_NUMBER);
			((EditText) rootView.findViewById(R.id.txtPassword)).setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
		}

		setCancelable(true);

		return rootView;
	}

	@Override
	public void onClick(View v)
	{
		String password = ((TextView) rootView.findViewById(R.id.txtPassword)).getText().toString();

		// An empty field gets the mandatory-fields message; any other length than three, e.g. "12"
		// or "1234", gets the CV2-invalid message.
		if (password.equals(""))
			Toast.makeText(getActivity(), R.string.all_fields_are_mandatory, Toast.LENGTH_LONG).show();
		else if (password.length() > 3 || password.length() < 3)
			Toast.makeText(getActivity(), R.string.cv2_invalid, Toast.LENGTH_LONG).show();
		else
		{
			onComplete.run(password);

			dismiss();
		}
	}

	public void setOnComplete(Action<String> onComplete)
	{
		this.onComplete = onComplete;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);

		// Cancel reports "FAIL" instead of a code, so the caller learns the dialog closed without
		// input.
		onComplete.run("FAIL");
	}

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsHelper.INSTANCE.sendScreenName(AuthorisationFragment.class.getSimpleName(), GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
    }
}
