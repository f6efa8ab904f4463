/*
 * Shows the manage-profile screen with a single edit button; a tap on it hands control to the
 * parent's proceed().
 */
package com.belterel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belterel.GoogleAnalyticsHelper;
import com.belterel.R;

public class MyProfileInlayManageProfile extends MyProfileInlay implements View.OnClickListener {

    Button mEditProfileBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_my_profile_manage_inlay, container, false);
        mEditProfileBtn = (Button) rootView.findViewById(R.id.btn_profile_edit);
        mEditProfileBtn.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The edit button is the only view given this listener, so the view id is not checked.
        getParentInstance().proceed();
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsHelper.INSTANCE.sendScreenName(MyProfileInlayManageProfile.class.getSimpleName(), GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
    }
}
