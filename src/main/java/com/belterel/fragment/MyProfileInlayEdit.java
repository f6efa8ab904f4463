/*
 * Lets the user change their first and last name and, optionally, their password, and saves the
 * changes to the server. onCreateView fills the name fields from the session Profile. The checkbox
 * shows or hides the password block. When Save is tapped and nothing differs, it goes straight to
 * the parent's proceed(); otherwise it asks for confirmation and then calls saveProfile.
 * saveProfile validates the input and writes the new values into the shared session Profile before
 * sending the request. On failure it restores the old values; on success it refreshes any stored
 * auto-login hash and calls proceed().
 */
package com.belterel.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ralvirex.premium.taxipro.model.DAL;
import com.ralvirex.premium.taxipro.model.Extensions;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.AutoLogin;
import com.ralvirex.premium.taxipro.model.entities.Profile;
import com.ralvirex.premium.taxipro.model.requests.SaveProfileRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.belterel.GoogleAnalyticsHelper;
import com.belterel.R;
import com.belterel.TaxiPro;
import com.belterel.TaxiProApp;

public class MyProfileInlayEdit extends MyProfileInlay implements View.OnClickListener {

    Button mSaveProfileBtn;
    CheckBox mChangePasswordChkBox;
    /**
     * Shown only while the checkbox is ticked; saveProfile checks this view's visibility to decide
     * whether a password change goes into the request.
     */
    View mChangePasswordContainer;

    EditText mFirstNameEdt;
    EditText mLastNameEdt;

    EditText mCurrentPasswordEdt;
    EditText mNewPasswordEdt;
    EditText mConfirmPasswordEdt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_my_profile_edit_inlay, container, false);
        mSaveProfileBtn = (Button) rootView.findViewById(R.id.btn_profile_save_changes);
        mSaveProfileBtn.setOnClickListener(this);

        mChangePasswordChkBox = (CheckBox) rootView.findViewById(R.id.chk_box_profile_change_password);
        mChangePasswordChkBox.setOnClickListener(this);

        mChangePasswordContainer = rootView.findViewById(R.id.ll_profile_edit_password);

        mFirstNameEdt = (EditText) rootView.findViewById(R.id.edt_profile_first_name);
        mLastNameEdt = (EditText) rootView.findViewById(R.id.edt_profile_last_name);

        mCurrentPasswordEdt = (EditText) rootView.findViewById(R.id.edt_profile_current_password);
        mNewPasswordEdt = (EditText) rootView.findViewById(R.id.edt_profile_new_password);
        mConfirmPasswordEdt = (EditText) rootView.findViewById(R.id.edt_profile_confirm_password);

        // The fields start with the session values, so hasBeenEdited sees no change until the user
        // types something.
        mFirstNameEdt.setText(TaxiProApp.getSession().PROFILE.getFirstName());
        mLastNameEdt.setText(TaxiProApp.getSession().PROFILE.getLastName());

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.chk_box_profile_change_password:
                boolean isChecked = mChangePasswordChkBox.isChecked();
                // Hiding the block does not clear what was typed, so hasBeenEdited still counts
                // text left in hidden password fields as an edit.
                mChangePasswordContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.btn_profile_save_changes:
                // Unchanged input skips both the dialog and the server request.
                if(hasBeenEdited())
                    confirmProfileChanges();
                else
                    getParentInstance().proceed();
                break;
        }
    }

    /**
     * Reports a change when the joined "first last" string (e.g. "Ann" and "Lee" give "Ann Lee")
     * differs from the profile's full name, or when any of the three password fields holds text.
     */
    private boolean hasBeenEdited()
    {
        String firstName = mFirstNameEdt.getText().toString();
        String lastName = mLastNameEdt.getText().toString();
        String fullname = firstName + " " +lastName;
        Profile profile = TaxiProApp.getSession().PROFILE;

        return !fullname.equals(profile.getFullName()) ||
                (!mCurrentPasswordEdt.getText().toString().isEmpty() ||
                !mNewPasswordEdt.getText().toString().isEmpty() ||
                !mConfirmPasswordEdt.getText().toString().isEmpty());

    }

    private void confirmProfileChanges()
    {
        // Only the positive button leads to saveProfile; the negative button just closes the
        // dialog and leaves the profile untouched.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                saveProfile();


            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.setMessage(getString(R.string.warning_save_profile_changes));
        dialog.show();

    }

    private void saveProfile()
    {
        String firstName = mFirstNameEdt.getText().toString();
        String lastName = mLastNameEdt.getText().toString();
        String fullname = firstName + " " +lastName;

        // An empty first or last name stops the save with an alert before the profile is modified.
        if(firstName.isEmpty() || lastName.isEmpty())
            TaxiPro.showAlert(getString(R.string.all_fields_are_mandatory));
        else {
            final String currentPassword = mCurrentPasswordEdt.getText().toString();
            final String newPassword = mNewPasswordEdt.getText().toString();
            String confirmPassword = mConfirmPasswordEdt.getText().toString();
            // Both hashes are computed up front; the new hash is captured by the response callback
            // to check whether the auto-login record should follow.
            String encryptedPassword = Extensions.getMD5String(currentPassword);
            final String encryptedNewPassword = Extensions.getMD5String(newPassword);

            SaveProfileRequest request = new SaveProfileRequest();
            final Profile profile = TaxiProApp.getSession().PROFILE;
            final String oldFirstName = profile.getFirstName(), oldLastName = profile.getLastName(), oldPassword = profile.getPassword();

            // The container's visibility, not the checkbox itself, decides whether the password is
            // being changed.
            if (mChangePasswordContainer.getVisibility() == View.VISIBLE) //Password changes are/have been made
            {
                // The current password must be given, and its MD5 must match the hash held in the
                // session profile.
                if (currentPassword.isEmpty() || !encryptedPassword.equals(profile.getPassword())) {
                    TaxiPro.showAlert(getString(R.string.error_incorrect_password));
                    return;
                }

                // The previous check guarantees currentPassword is non-empty here, so this only
                // rejects an empty new password.
                if (newPassword.isEmpty() && !currentPassword.isEmpty()) {
                    TaxiPro.showAlert(getString(R.string.error_invalid_password));
                    return;
                }

                // The two new passwords are compared only while the confirm field is visible.
                if (mConfirmPasswordEdt.getVisibility() == View.VISIBLE) {
                    if (!newPassword.equals(confirmPassword)) {
                        TaxiPro.showAlert(getString(R.string.error_invalid_password_match));
                        return;
                    }
                }

                // The profile keeps only the hash, while the request carries both the hash and the
                // clear text.
                profile.setPassword(encryptedNewPassword);
                request.setPassword(encryptedNewPassword);
                request.setClearPassword(newPassword);
            }

            // The shared session profile is changed before the server answers; the values captured
            // above let the failure branch undo this.
            profile.setFirstName(firstName);
            profile.setLastName(lastName);

            request.setFullName(fullname);
            request.setProfile(profile);

            TaxiPro.showProgressDialog(false);

            TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>() {
                @Override
                public void run(BaseResponse value) {

                    AutoLogin autoLogin = DAL.autologinGet();

                    // The auto-login record is updated only after a successful save, when such a
                    // record exists and the profile now holds the new hash, which is true after
                    // this save set a new password.
                    if (value != null && value.isSuccess() && autoLogin != null && encryptedNewPassword.equals(profile.getPassword())) {
                        DAL.autologinUpdate(encryptedNewPassword);
                    }

                    TaxiPro.dismissProgressDialog();
                    if (value != null && value.isSuccess())
                        getParentInstance().proceed();
                    else {
                        // Any failure, including a null response, rolls back all three values,
                        // even the password when it was not part of this save.
                        profile.setFirstName(oldFirstName);
                        profile.setLastName(oldLastName);
                        profile.setPassword(oldPassword);
                        TaxiPro.handleServerError(value);
                    }
                }
            });

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsHelper.INSTANCE.sendScreenName(MyProfileInlayEdit.class.getSimpleName(), GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
    }

}
