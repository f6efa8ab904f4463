package com.belterel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belterel.GoogleAnalyticsHelper;
import com.belterel.R;

/**
 * Last card step: confirms the card was added, and its button leaves the flow.
 */
public class CcFragmentInlayComplete extends CcFragmentInlay {
	private View mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_cc_complete_inlay, container, false);
		mRootView.findViewById(R.id.btnCcComplete).setOnClickListener(this);
		getParentInstance().setCcImageText(getParentInstance().getCcNumber());
		return mRootView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnCcComplete:
				// From COMPLETE the parent exits the card flow.
				getParentInstance().proceed();
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		GoogleAnalyticsHelper.INSTANCE.sendScreenName(CcFragmentInlayComplete.class.getSimpleName(), GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
	}
}
