/*
 * Shows the signed-in profile's name, phone and email from the session. It also switches a child
 * container between a manage inlay and an edit inlay. Each inlay gets a back reference to this
 * fragment. proceed() moves MANAGE to EDIT or back, putting a new inlay instance in the container.
 * handleBackButton either pops the edit inlay or leaves the screen and sets the app state to MAIN.
 * mState must match the inlay on screen, because both methods branch on it.
 */
package com.belterel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belterel.GoogleAnalyticsHelper;
import com.belterel.R;
import com.belterel.TaxiPro;
import com.belterel.TaxiProApp;
import com.belterel.util.AppStateController;

/**
 * Contains the My Profile view and swaps its inlay fragment
 * between the manage and edit views.
 * 
 * @see MyProfileInlay
 */
public class MyProfileFragment extends Fragment {

	private static enum MyProfileState {
		MANAGE, EDIT;
	}

	TextView mPhoneNoTv;
	TextView mEmailTv;
	TextView mFirstNameTv;
	TextView mLastNameTv;

	private MyProfileInlay mInlayFrg;
	private FragmentManager mFragmentManager;
	private MyProfileState mState;

	/**
	 * Slots are enter, exit, pop-enter and pop-exit, in the order setCustomAnimations takes them;
	 * used when moving forward to EDIT.
	 */
	private static final int[] swap_anim = { R.anim.extra_slide_left,
			R.anim.extra_push_left, R.anim.extra_push_right,
			R.anim.extra_slide_right };
	
	/**
	 * The same four slots with directions reversed, used when returning from EDIT to MANAGE.
	 */
	private static final int[] swap_reverse_anim = { R.anim.extra_push_right,
		R.anim.extra_slide_right, R.anim.extra_slide_left,
		R.anim.extra_push_left };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_my_profile,
				container, false);
		
		mFirstNameTv = (TextView) rootView
				.findViewById(R.id.lbl_profile_first_name);
		mLastNameTv = (TextView) rootView
				.findViewById(R.id.lbl_profile_last_name);
		mPhoneNoTv = (TextView) rootView
				.findViewById(R.id.lbl_profile_user_phone_no);
		mEmailTv = (TextView) rootView.findViewById(R.id.lbl_profile_user_email);
		
		mFirstNameTv.setText(TaxiProApp.getSession().PROFILE.getFirstName());
		mLastNameTv.setText(TaxiProApp.getSession().PROFILE.getLastName());
		// A "+" is prepended to the session's phone value for display.
		mPhoneNoTv.setText("+"+TaxiProApp.getSession().PROFILE.getPhone());
		mEmailTv.setText(TaxiProApp.getSession().PROFILE.getUsername());

		mState = MyProfileState.MANAGE;

		mFragmentManager = getChildFragmentManager();

		// This first inlay goes through the same transaction, so it too lands on the child back
		// stack.
		mInlayFrg = new MyProfileInlayManageProfile();
		changeInlayFragment(swap_anim);
		return rootView;
	}

	private void changeInlayFragment(int[] anims) {
		mInlayFrg.setParentInstance(this);
		// Every swap is added to the child back stack under "My Profile", so popBackStack in
		// handleBackButton undoes the latest replace.
		mFragmentManager.beginTransaction().setCustomAnimations(anims[0], anims[1], anims[2], anims[3])
				.addToBackStack("My Profile")
				.replace(R.id.frg_profile_edit_inlay, mInlayFrg).commit();
	}

	protected void proceed() {
		switch (mState) {
		case MANAGE:
			mInlayFrg = new MyProfileInlayEdit();
			mState = MyProfileState.EDIT;
			changeInlayFragment(swap_anim);
			break;
		case EDIT:
			// Only the first and last name labels are reloaded from the session after editing; the
			// phone and email labels are not.
			mFirstNameTv.setText(TaxiProApp.getSession().PROFILE.getFirstName());
			mLastNameTv.setText(TaxiProApp.getSession().PROFILE.getLastName());
			mInlayFrg = new MyProfileInlayManageProfile();
			mState = MyProfileState.MANAGE;
			changeInlayFragment(swap_reverse_anim);
			break;
		}
	}

	public void handleBackButton() {
		switch (mState) {
		case MANAGE:
			exitMyProfile();
			break;
		case EDIT:
			// Restores the previous manage inlay through the back stack, with the pop animations,
			// instead of creating a new one.
			mFragmentManager.popBackStack();
			mState = MyProfileState.MANAGE;
			break;
		}
	}

	private void exitMyProfile() {
		// Pops the activity-level back stack before switching the app state to MAIN.
		getActivity().getSupportFragmentManager().popBackStack();
		TaxiPro activity = (TaxiPro) getActivity();
		activity.getAppStateController().setAppState(AppStateController.AppState.MAIN);
	}

	@Override
	public void onResume() {
		super.onResume();
		GoogleAnalyticsHelper.INSTANCE.sendScreenName(MyProfileFragment.class.getSimpleName(), GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
	}
}
