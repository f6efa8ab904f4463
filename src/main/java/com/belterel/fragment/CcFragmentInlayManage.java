/*
 * Shows the parent's saved card and offers replace or add, plus delete. A card id of 0 means there
 * is no card: delete is hidden and the replace button reads "add". Replace always calls the
 * parent's proceed. Delete sends the stored id and, on success, clears the parent's id, image text
 * and details, then hides itself.
 */
package com.belterel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.requests.DeleteCreditCardRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.belterel.GoogleAnalyticsHelper;
import com.belterel.R;
import com.belterel.TaxiPro;
import com.belterel.TaxiProApp;

public class CcFragmentInlayManage extends CcFragmentInlay {
	Button mReplace;
	Button mDelete;
	private View mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_cc_manage_inlay, container, false);
		mReplace = (Button)mRootView.findViewById(R.id.btnCcReplace);
		mReplace.setOnClickListener(this);
		mDelete = (Button)mRootView.findViewById(R.id.btnCcDelete);

		if(getParentInstance().getCcId() == 0) {
			mRootView.findViewById(R.id.btnCcDelete).setVisibility(View.GONE);
			mReplace.setText(R.string.add);
		} else {
			// Delete gets a listener only when a card exists.
			mDelete.setOnClickListener(this);
		}
		getParentInstance().setCcImageText(getParentInstance().getCcNumber());
		return mRootView;
	}

	private void btnDelete_Click() {
		DeleteCreditCardRequest delete = new DeleteCreditCardRequest();
		delete.setCreditCardId(getParentInstance().getCcId());
		TaxiPro.showProgressDialog(false);
		TaxiProApp.getCommunicator().makeRequest(delete, new Action<BaseResponse>() {
			@Override
			public void run(BaseResponse value) {
				// On failure nothing local changes apart from server-error handling. The progress
				// dialog is dismissed after either branch.
				if(value != null && value.isSuccess()) {
					getParentInstance().setCcId(0);
					getParentInstance().setCcImageText(null);
					mReplace.setText(R.string.add);
					getParentInstance().setCcDetails(0, null);
					mRootView.findViewById(R.id.btnCcDelete).setVisibility(View.GONE);
					// The listener is removed so the hidden button cannot send the request again.
					mDelete.setOnClickListener(null);
				}
				else {
					TaxiPro.handleServerError(value);
				}
				TaxiPro.dismissProgressDialog();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnCcReplace:
				getParentInstance().proceed();
				break;
			case R.id.btnCcDelete:
				btnDelete_Click();
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		GoogleAnalyticsHelper.INSTANCE.sendScreenName(CcFragmentInlayManage.class.getSimpleName(), GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
	}
}
