/*
 * Collects registration details, checks them, and asks the server to validate the phone number
 * using a four-digit code. onResume either refills the form from the parent's saved LoginInfo and
 * shows the enter-code panel, or guesses the area code from the SIM country or, after polling,
 * from the last known country. btnSubmit_Click checks the fields in order and prefixes the number
 * with the selected area code. It then builds a new LoginInfo and sends the request, and
 * onValidationCodeSent hands that LoginInfo to the parent and proceeds when the number is valid.
 * Area-code spinner positions and locale-table _id values are kept one apart throughout: position
 * = _id - 1.
 */
package com.belterel.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvirex.premium.taxipro.model.Validation;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.ralvirex.premium.taxipro.model.requests.ValidatePhoneNumberRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.ValidatePhoneNumberResponse;
import com.belterel.GoogleAnalyticsHelper;
import com.belterel.MARTIN;
import com.belterel.R;
import com.belterel.TaxiPro;
import com.belterel.TaxiProApp;
import com.belterel.locale.LocaleContract;
import com.belterel.util.LoginInfo;
import com.belterel.view.RegionCodeCursorAdapter;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.regex.Pattern;

public class RegisterFragmentInlayDetails extends RegisterInlayFragment implements
        TextView.OnEditorActionListener {

    private View mRootView;
    private Spinner mAreaCode;
    private View mSnackbar;
    private AutoCompleteTextView mPhoneNo;
    private TextView mPromo;

    private Button mSubmit;

    /**
     * Four-digit code for the current details; null until btnSubmit_Click generates one or reuses
     * the one in the saved LoginInfo.
     */
    private String mCode = null;
    /**
     * Holds the number as typed, then is rewritten by btnSubmit_Click into its area-code-prefixed
     * form before it is sent and stored.
     */
    private String mTelNo = "";
    /**
     * Taken from the parent on each resume and replaced by a new LoginInfo on every submit that
     * passes the checks; onValidationCodeSent gives it back to the parent.
     */
    private LoginInfo mLoginInfo;
    private boolean mEnableEmail;
    /**
     * True while the enter-code panel is shown, so that btnSubmit_Click collapses the panel
     * instead of submitting.
     */
    private boolean mEnableEnterCode = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_register_details_inlay, container, false);

        mAreaCode = (Spinner) mRootView.findViewById(R.id.ddlRegisterAreaCode);

        // The cursor stays open for the adapter's lifetime and is released in onDestroyView.
        Cursor cursor = getActivity().getContentResolver().query(
                LocaleContract.LocaleEntry.CONTENT_URI,
                RegionCodeCursorAdapter.REGION_CODE_COLUMNS,
                null, null, null);
        RegionCodeCursorAdapter cursorAdapter = new RegionCodeCursorAdapter(
                getActivity(), R.layout.spinner_register_code, cursor,
                RegionCodeCursorAdapter.REGION_CODE_COLUMNS, null, 0);
        cursorAdapter.setDropDownViewResource(R.layout.spinner_register_code_dropdown);

        mAreaCode.setAdapter(cursorAdapter);
        // Position 0 is refused on submit with the invalid-phone message, so a real area code must
        // be picked or set automatically.
        mAreaCode.setSelection(0);

        mPhoneNo = (AutoCompleteTextView) mRootView.findViewById(R.id.txtRegisterTelephone);
        AutoCompleteTextView email = (AutoCompleteTextView) mRootView.findViewById(R.id.txtRegisterEmail);
        email.setAdapter(getParentInstance().getUserEmails());

        mRootView.findViewById(R.id.btnRegisterLogin).setOnClickListener(this);

        mSubmit = (Button) mRootView.findViewById(R.id.btnRegisterSubmit);
        mSubmit.setOnClickListener(this);

        mPromo = (TextView) mRootView.findViewById(R.id.txtRegisterPromo);
        mPromo.setOnEditorActionListener(this);

        mSnackbar = mRootView.findViewById(R.id.rlRegisterSnackbar);

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next onCreateView queries a new cursor, so this one is closed with its view.
        ((RegionCodeCursorAdapter) mAreaCode.getAdapter()).changeCursor(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsHelper.INSTANCE.sendScreenName(RegisterFragment.class.getSimpleName(), GoogleAnalyticsHelper.TrackerName.APP_TRACKER);

        // Auto fill the form
        mLoginInfo = getParentInstance().getLoginInfo();
        // A saved LoginInfo means details were already submitted, so the form is refilled and the
        // enter-code panel is shown instead of guessing the area code.
        if (null != mLoginInfo) {
            ((TextView) mRootView.findViewById(R.id.txtRegisterFirstName)).setText(mLoginInfo.getFirstName());
            ((TextView) mRootView.findViewById(R.id.txtRegisterLastName)).setText(mLoginInfo.getLastName());
            ((TextView) mRootView.findViewById(R.id.txtRegisterEmail)).setText(mLoginInfo.getEmail());
            mPromo.setText(mLoginInfo.getPromo());
            ((TextView) mRootView.findViewById(R.id.txtRegisterPassword)).setText(mLoginInfo.getPassword());
            mAreaCode.setSelection(mLoginInfo.getCountryCodePos());
            String area_code = ((String) mAreaCode.getSelectedItem()).replace("+", "");
            // The saved phone begins with the area-code digits, which are cut off here: with "+44"
            // selected, 447700900123 is shown as 7700900123.
            mPhoneNo.setText(mLoginInfo.getPhone().substring(area_code.length()));

            showEnterCode();
        } else {
            lookupPhoneNumer();
        }
    }

    /**
     * Selects the area code whose tel_area_iso matches the SIM country and offers the device's own
     * number as the only autocomplete suggestion; otherwise it falls back to setSelectedItem.
     */
    private void lookupPhoneNumer() {
        // Use the SIM card country ISO code
        TelephonyManager tmgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tmgr.getSimCountryIso().toUpperCase(Locale.getDefault());
        if (iso != null) {
            String where = "tel_area_iso = ?";
            Cursor c = getActivity().getContentResolver().query(LocaleContract.LocaleEntry.CONTENT_URI,
                    new String[]{
                            "_id",
                            "tel_area_iso",
                            "tel_code"},
                    where, new String[]{iso}, null);
            try {
                if (c.moveToFirst()) {
                    // _id starts at 1 while spinner positions start at 0.
                    int position = c.getInt(c.getColumnIndex("_id")) - 1;
                    mAreaCode.setSelection(position);

                    String suggestion = tmgr.getLine1Number();
                    if (null != suggestion) {
                        String country_code = c.getString(c.getColumnIndex("tel_code"));
                        // Pattern.quote makes the code match literally, and every occurrence is
                        // removed, not only a leading one.
                        suggestion = suggestion.replaceAll(Pattern.quote(country_code), "");

                        String[] as_list = {suggestion};
                        mPhoneNo.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.list_item_auto_suggest, as_list));
                        // The finally block still closes the cursor on this early return; the
                        // fallback below runs when there is no matching row or no line number.
                        return;
                    }
                }
            } finally {
                c.close();
            }
        }

        // Fall back to the last known country once it is available
        setSelectedItem(mAreaCode);
    }

    /**
     * Re-enables the spinner and selects the last known country's row, or position 0 when no row
     * matches.
     */
    private void setAutoAreaCode(Spinner ddlAreaCode) {
        if (null != ddlAreaCode) {
            ddlAreaCode.setEnabled(true);
            ddlAreaCode.setSelection(getPhoneCodeByAreaCode(NewFormatAddress.getLastKnownCountry()));
        }
    }

    /**
     * Polls every 100 ms through TaxiPro.safeAction until a last known country appears or 3000 ms
     * have passed, then calls setAutoAreaCode; the spinner stays disabled meanwhile. Polling stops
     * without selecting anything once the fragment is no longer added.
     */
    private void setSelectedItem(final Spinner ddlAreaCode) {
        ddlAreaCode.setEnabled(false);

        final long start = System.currentTimeMillis();
        final Runnable loop = new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    if (!NewFormatAddress.getLastKnownCountry().equals("")) {
                        setAutoAreaCode(ddlAreaCode);
                    } else if ((System.currentTimeMillis() - start) > 3000) {
                        setAutoAreaCode(ddlAreaCode);
                    } else {
                        // Passes itself back to reschedule the same check in 100 ms.
                        TaxiPro.safeAction(this, 100);
                    }
                }
            }
        };
        TaxiPro.safeAction(loop);
    }

    /**
     * Maps an ISO region to a spinner position (_id - 1), or to 0 when no row matches, which
     * submit then refuses.
     */
    private int getPhoneCodeByAreaCode(String region) {
        String where = "tel_area_iso = ?";
        Cursor c = getActivity().getContentResolver().query(LocaleContract.LocaleEntry.CONTENT_URI,
                new String[]{"_id"},
                where, new String[]{region.toUpperCase(Locale.getDefault())}, null);
        try {
            if (c.moveToFirst()) {
                return c.getInt(c.getColumnIndex("_id")) - 1;
            }
        } finally {
            c.close();
        }

        return 0;
    }

    /**
     * True only when the selected row's tel_enable_email parses as true (Boolean.parseBoolean
     * ignores case) and the last known country is either not yet set or equal to that row's
     * tel_area_iso, ignoring case. The row is found by _id = position + 1, the inverse of the
     * mapping used elsewhere.
     */
    private boolean enableEmailValidation() {
        boolean ret = false;
        int pos = mAreaCode.getSelectedItemPosition() + 1;
        String where = "_id = ?";
        Cursor cursor = getActivity().getContentResolver().query(
                LocaleContract.LocaleEntry.CONTENT_URI,
                new String[]{"tel_area_iso", "tel_enable_email"},
                where, new String[]{Integer.toString(pos)}, null);
        try {
            if (cursor.moveToFirst()) {
                ret = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("tel_enable_email")));
                if (ret) {
                    String selected_country = cursor.getString(cursor.getColumnIndex("tel_area_iso"));
                    if (!NewFormatAddress.getLastKnownCountry().equalsIgnoreCase(selected_country)
                            && !NewFormatAddress.getLastKnownCountry().equals("")) {
                        return false;
                    }
                    ret = true;
                }
            }
        } finally {
            cursor.close();
        }

        return ret;
    }

    private void sendValidationRequest() {
        ValidatePhoneNumberRequest request = new ValidatePhoneNumberRequest();
        request.setPhoneNumber(mTelNo);
        request.setValidationCode(mCode);
        // The progress dialog shown here is dismissed in onValidationCodeSent on every outcome.
        TaxiPro.showProgressDialog(false);
        TaxiProApp.getCommunicator().makeRequest(request, onValidationCodeSent);
    }

    private void generateCode() {
        // Random four digit validation code
        mCode = String.format(Locale.US, "%04d", new SecureRandom().nextInt(10000));
    }

    private boolean isValidPhoneNumber(String input) {
        // Strips whitespace, parentheses, plus, hash and hyphen, then requires ten or more digits:
        // "(020) 7946-0000" becomes "02079460000", which has eleven digits, so it passes.
        return input.replaceAll("[\\s()+#-]", "").matches("\\d{10,}");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRegisterSubmit:
                btnSubmit_Click();
                break;

            case R.id.btnRegisterLogin:
                getParentInstance().goBack();
                break;

            case R.id.btnRegisterHaveCode:
                getParentInstance().proceed();
                break;
        }
    }

    /**
     * Expands the snackbar to full height and covers the fields with vRegisterDisableEdit so they
     * can't be edited. It also wires the have-code button to proceed and relabels submit as change
     * details.
     */
    private void showEnterCode() {
        mRootView.findViewById(R.id.vRegisterDisableEdit).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.btnRegisterHaveCode).setOnClickListener(this);
        mSubmit.setText(R.string.change_details);
        mEnableEnterCode = true;

        mSnackbar.getLayoutParams().height = (int) getResources().getDimension(R.dimen.snackbar_height);
    }

    /**
     * Collapses the snackbar from snackbar_height to 0 over 200 ms by rewriting its layout height
     * on each frame; with the anticipate interpolator the height first rises slightly above full
     * before it shrinks.
     */
    private void hideEnterCode() {
        final float expanded_height = getResources().getDimension(R.dimen.snackbar_height);
        Animation collapseAnimation = new Animation() {

            @Override
            public boolean willChangeBounds() {
                return true;
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                mSnackbar.getLayoutParams().height = (int) (expanded_height * (1.f - interpolatedTime));
                mSnackbar.requestLayout();
            }
        };
        collapseAnimation.setFillAfter(true);
        collapseAnimation.setDuration(200);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
            collapseAnimation.setInterpolator(getActivity(), android.R.interpolator.anticipate);
        collapseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Editing is unlocked at the start, so the fields are usable while the panel is
                // still closing.
                mRootView.findViewById(R.id.vRegisterDisableEdit).setVisibility(View.GONE);
                mRootView.findViewById(R.id.btnRegisterHaveCode).setOnClickListener(null);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Submit goes back to sending details only once the collapse has finished.
                mEnableEnterCode = false;
                mSubmit.setText(R.string.submit);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mSnackbar.startAnimation(collapseAnimation);
    }

    private void btnSubmit_Click() {
        // While the enter-code panel is shown, submit only unlocks the fields for editing.
        if (mEnableEnterCode) {
            hideEnterCode();

        } else {
            String password = ((TextView) mRootView.findViewById(R.id.txtRegisterPassword)).getText().toString();
            String email = ((TextView) mRootView.findViewById(R.id.txtRegisterEmail)).getText().toString();
            String first_name = ((TextView) mRootView.findViewById(R.id.txtRegisterFirstName)).getText().toString();
            String last_name = ((TextView) mRootView.findViewById(R.id.txtRegisterLastName)).getText().toString();

            mTelNo = mPhoneNo.getText().toString();
            String promo = "";
            if (!mPromo.getText().toString().equals("")) promo = mPromo.getText().toString();

            // Checks run in order, and the first failure shows one toast and stops. The ten-digit
            // rule applies only when "+44" is selected; other codes need only a non-empty number
            // once plus signs are removed.
            if (first_name.length() == 0 || last_name.length() == 0) {
                Toast.makeText(getActivity(), R.string.error_invalid_name, Toast.LENGTH_LONG).show();
            } else if (mAreaCode.getSelectedItemPosition() == 0) {
                Toast.makeText(getActivity(), R.string.error_invalid_phone_number, Toast.LENGTH_LONG).show();
            } else if ((!isValidPhoneNumber(mTelNo) && mAreaCode.getSelectedItem().equals("+44")) || mTelNo.replace("+", "").equals("")) {
                Toast.makeText(getActivity(), R.string.error_invalid_phone_number, Toast.LENGTH_LONG).show();
            } else if (!Validation.isValidEmailAddress(email)) {
                Toast.makeText(getActivity(), R.string.error_invalid_email, Toast.LENGTH_LONG).show();
            } else if (password.length() == 0) {
                Toast.makeText(getActivity(), R.string.error_invalid_password, Toast.LENGTH_LONG).show();
            } else {
                String startNo = ((String) mAreaCode.getSelectedItem()).replace("+", "");

                // With "+44" selected, 07700900123 becomes 447700900123 (the leading 0 is
                // replaced), 7700900123 gets 44 prepended, and +447700900123 only loses the plus.
                // The empty-number check above keeps charAt(0) in range.
                mTelNo = mTelNo.replace("+", "");
                if (mTelNo.charAt(0) == '0') {
                    mTelNo = startNo + mTelNo.substring(1);
                } else if (!mTelNo.startsWith(startNo)) {
                    mTelNo = startNo + mTelNo;
                }

                mEnableEmail = enableEmailValidation();

                // Keep the same code if the users edits incorrectly but doesn't
                // change his details
                if (mLoginInfo != null
                        && first_name.equals(mLoginInfo.getFirstName())
                        && last_name.equals(mLoginInfo.getLastName())
                        && mTelNo.equals(mLoginInfo.getPhone())
                        && email.equals(mLoginInfo.getEmail())) {
                    // Password and promo are not compared, so changing only those keeps the
                    // earlier code.
                    mCode = mLoginInfo.getCode();
                } else {
                    generateCode();
                }

                // Built before the request so that onValidationCodeSent can hand exactly these
                // details to the parent.
                mLoginInfo = new LoginInfo(first_name, last_name, mTelNo, email, password, mCode,
                        promo, mEnableEmail, mAreaCode.getSelectedItemPosition());

                if (MARTIN.isShowRegistrationCode()) MARTIN.SHOW_REGISTRATION_CODE(mCode);
                sendValidationRequest();
            }
        }
    }

    /**
     * Runs when the validation request completes. Null or unsuccessful responses go to
     * TaxiPro.handleServerError, and a successful response that rejects the number only shows a
     * toast, which leaves the user on this form.
     */
    private Action<BaseResponse> onValidationCodeSent = new Action<BaseResponse>() {
        @Override
        public void run(BaseResponse response) {

            TaxiPro.dismissProgressDialog();
            if (response == null || !response.isSuccess()) {
                TaxiPro.handleServerError(response);
                return;
            }

            ValidatePhoneNumberResponse res = (ValidatePhoneNumberResponse) response;
            if (res.isValidPhoneNumber()) {

                GoogleAnalyticsHelper.Event submitDetailsEvent = GoogleAnalyticsHelper.INSTANCE.getEvent("Register");
                submitDetailsEvent.category = "Registration";
                submitDetailsEvent.action = "Submit Details";
                GoogleAnalyticsHelper.INSTANCE.sendEvent(submitDetailsEvent, GoogleAnalyticsHelper.TrackerName.APP_TRACKER);

                getParentInstance().setLoginInfo(mLoginInfo);
                getParentInstance().proceed();
            } else {
                Toast.makeText(getActivity(), R.string.error_invalid_phone_number,
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            btnSubmit_Click();
        }
        // Returning false lets the default handling of the send action run as well.
        return false;
    }
}
