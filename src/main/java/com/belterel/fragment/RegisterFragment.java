/*
 * Runs a login and registration flow inside a child fragment area, moving through LOGIN, DETAILS,
 * VERIFY and, when a promo code applies, PROMO. proceed and goBack switch mRegState and swap the
 * inlay fragment. Every forward step is added to the child back stack, so goBack can pop it.
 * Entries handed to setLoginInfo are kept in private shared preferences, so reopening the flow
 * with a complete saved set jumps to verification unless the first-time argument is set. Leaving
 * the flow clears the child back stack and returns the host activity to its main state.
 */
package com.belterel.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belterel.GoogleAnalyticsHelper;
import com.belterel.R;
import com.belterel.TaxiPro;
import com.belterel.TaxiProApp;
import com.belterel.util.AppStateController;
import com.belterel.util.LoginInfo;

import java.util.ArrayList;

public class RegisterFragment extends Fragment {
	
	public static final String FIRST_TIME_USER_KEY = "FIRST_TIME_USER";
	
	private enum RegState {
		LOGIN, DETAILS, VERIFY, PROMO
	}
	final static String VALIDATION_PROMO_CODE_KEY = "VALIDATION_PROMO_CODE";
	private final String VALIDATION_SHARED_PREFERENCES = "VALIDATION_SHARED_PREFERENCES";
	private final String VALIDATION_FIRST_NAME_KEY = "VALIDATION_FIRST_NAME";
	private final String VALIDATION_LAST_NAME_KEY = "VALIDATION_LAST_NAME";
	private final String VALIDATION_PHONE_NUMBER_KEY = "VALIDATION_PHONE_NUMBER";
	private final String VALIDATION_EMAIL_KEY = "VALIDATION_EMAIL";
	private final String VALIDATION_PASSWORD_KEY = "VALIDATION_PASSWORD";
	private final String VALIDATION_CODE_KEY = "VALIDATION_CODE";
	private final String VALIDATION_ENABLE_EMAIL_VERIFY_KEY = "VALIDATION_ENABLE_EMAIL_VERIFY";
	private final String VALIDATION_COUNTRY_CODE_POS_KEY = "VALIDATION_COUNTRY_CODE_POS";	
	
	/**
	 * Passed to setCustomAnimations as the enter, exit, pop-enter and pop-exit animations for
	 * every inlay swap.
	 */
	private int[] mAnims = { R.anim.extra_slide_left, R.anim.extra_push_left, R.anim.extra_push_right, R.anim.extra_slide_right};

	private View mRootView;
	private RegisterInlayFragment mFrg;
	private FragmentManager mFrgMngr;
	private RegState mRegState;
	private LoginInfo mLoginInfo;
	/**
	 * Email-shaped device account names without duplicates, offered for auto-complete through
	 * getUserEmails.
	 */
	private ArrayList<String> mUsersEmails;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get all devices accounts and extract the email addresses (to make easy auto-complete)
		final Account[] accounts = AccountManager.get(getActivity()).getAccounts();
		mUsersEmails = new ArrayList<String>();  
	    if (accounts != null) { 
	        for (Account account : accounts) {  
	            // Names that are not email addresses are skipped, and an address found on two
	            // accounts is added once.
	            if(Patterns.EMAIL_ADDRESS.matcher(account.name).matches() && !mUsersEmails.contains(account.name))  
	            	mUsersEmails.add(account.name);
	        } 
	    }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_register, container, false);
		mFrgMngr = this.getChildFragmentManager();
		
		// Every new view restarts at LOGIN, and the calls below advance from there.
		mRegState = RegState.LOGIN;
		((TextView)mRootView.findViewById(R.id.lblRegisterTitle)).setText(R.string.login_caps);
		mFrg = new RegisterFragmentInlayLogin();
		changeInlayFragment();
		Bundle args = getArguments();
		// A first-time user skips the login inlay and starts at DETAILS.
		if (args != null && args.getBoolean(FIRST_TIME_USER_KEY)) { 			
			proceed();
		}
		else {
			openLoginInfo();	
			//If everything goes ok proceed directly to verification stage
			if(mLoginInfo != null) {
				// Two steps, LOGIN to DETAILS and then DETAILS to VERIFY, leave both earlier
				// inlays on the back stack so goBack can return to them.
				proceed();
				proceed();
			}
			
		}
		// Runs the queued child transactions now, so the current inlay is in place when the view
		// is returned.
		mFrgMngr.executePendingTransactions();
		return mRootView;
	}
	
	private void changeInlayFragment() {
		mFrg.setParentInstance(this);
		// The back stack entry is named after the state just entered, e.g. RegDETAILS after the
		// first proceed.
		mFrgMngr.beginTransaction().setCustomAnimations(mAnims[0], mAnims[1], mAnims[2], mAnims[3]).replace(R.id.frgRegisterDisplay, mFrg).addToBackStack("Reg"+mRegState).commit();
	}
	
	public void proceed() {
		// Each case sets the new inlay and state before the shared changeInlayFragment call; cases
		// that end the flow return early so no inlay is shown.
		switch(mRegState) {
			case LOGIN:
				((TextView)mRootView.findViewById(R.id.lblRegisterTitle)).setText(R.string.register_user);
				mFrg = new RegisterFragmentInlayDetails();
				mRegState = RegState.DETAILS;
				break;
			case DETAILS:
				mFrg = new RegisterFragmentInlayVerify();
				mRegState = RegState.VERIFY;
				break;
			case VERIFY:
				// Show promo fragment if available and the user is able to pay by credit card
				if(!"".equals(mLoginInfo.getPromo()) && TaxiProApp.getSession().PROFILE.canPayCreditCard()) {
					((TextView)mRootView.findViewById(R.id.lblRegisterTitle)).setText(R.string.promotions_caps);				
					mFrg = new RegisterFragmentInlayPromo();
					Bundle args = new Bundle();
					// The promo code reaches the promo inlay as an argument, since deleteLoginInfo
					// just below sets mLoginInfo to null.
					args.putString(VALIDATION_PROMO_CODE_KEY, mLoginInfo.getPromo());
					mFrg.setArguments(args);
					mRegState = RegState.PROMO;
				}
				else
					exitRegistration();
				// Delete login data after proceed from verification stage
				deleteLoginInfo();
				// Registration has been left: there is no next step to show
				if (mRegState == RegState.VERIFY)
					return;
				break;
			case PROMO:
				exitRegistration();
				return;
		}
		changeInlayFragment();
	}
	
	public void goBack() {
		switch(mRegState) {
			case LOGIN:
				// At the first step the flow is left entirely and the back press is passed on to
				// the activity.
				exitRegistration();
				getActivity().onBackPressed();
				break;
			case DETAILS:
				// Popping the details inlay brings back the login inlay, so the login title is
				// restored.
				mFrgMngr.popBackStack();
				((TextView)mRootView.findViewById(R.id.lblRegisterTitle)).setText(R.string.login_caps);
				mRegState = RegState.LOGIN;
				break;
			case VERIFY:
				// The title stays as it is, because DETAILS and VERIFY share the registration
				// title.
				mFrgMngr.popBackStack();				
				mRegState = RegState.DETAILS;
				break;
			// Going back from the promo step ends the flow, just as going forward does.
			case PROMO:
				exitRegistration();
				return;
		}
	}
	
	public void exitRegistration() {
		// A null name with POP_BACK_STACK_INCLUSIVE pops every child back stack entry at once,
		// removing all inlays; the host activity must be a TaxiPro.
		mFrgMngr.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		((TaxiPro) getActivity()).getAppStateController().setAppState(AppStateController.AppState.MAIN);
	}
	
	void deleteLoginInfo() {
		// Start the editor for editing (saving) fields
		SharedPreferences prefs = getActivity().getSharedPreferences(VALIDATION_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
				
		// Removes every stored field, the promo code included, and the line after drops the
		// in-memory copy too.
		edit.clear();
		//Commit the preferences
		edit.commit();		
		mLoginInfo = null;	
	}
	
	private void openLoginInfo() {
		// Fetch all saved fields from shared preferences
		SharedPreferences prefs = getActivity().getSharedPreferences(VALIDATION_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		String first_name = prefs.getString(VALIDATION_FIRST_NAME_KEY, "");
		String last_name = prefs.getString(VALIDATION_LAST_NAME_KEY, "");
		String phone = prefs.getString(VALIDATION_PHONE_NUMBER_KEY, "");
		String email = prefs.getString(VALIDATION_EMAIL_KEY, "");
		String password = prefs.getString(VALIDATION_PASSWORD_KEY, "");
		String code = prefs.getString(VALIDATION_CODE_KEY, "");
		String promo = prefs.getString(VALIDATION_PROMO_CODE_KEY, "");
		boolean enable_email = prefs.getBoolean(VALIDATION_ENABLE_EMAIL_VERIFY_KEY, false);
		int country_code = prefs.getInt(VALIDATION_COUNTRY_CODE_POS_KEY, 0);
		// All six text fields must be non-empty for the saved set to count, while promo, email
		// verification and country code position fall back to their defaults. An incomplete set is
		// wiped, which leaves mLoginInfo null.
		if(first_name.equals("") || last_name.equals("") || phone.equals("") || email.equals("") || password.equals("") || code.equals("")) {
			deleteLoginInfo();
		}
		else	
			mLoginInfo = new LoginInfo(first_name, last_name, phone, email, password, code, promo, enable_email, country_code);		
	}
	
	private void saveLoginInfo() {
		// Start the editor for editing (saving) fields
		SharedPreferences prefs = getActivity().getSharedPreferences(VALIDATION_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();

		// Put all fields in shared preferences
		edit.putString(VALIDATION_FIRST_NAME_KEY, mLoginInfo.getFirstName());
		edit.putString(VALIDATION_LAST_NAME_KEY, mLoginInfo.getLastName());
		edit.putString(VALIDATION_PHONE_NUMBER_KEY, mLoginInfo.getPhone());
		edit.putString(VALIDATION_EMAIL_KEY, mLoginInfo.getEmail());
		edit.putString(VALIDATION_PASSWORD_KEY, mLoginInfo.getPassword());
		edit.putString(VALIDATION_CODE_KEY, mLoginInfo.getCode());
		edit.putString(VALIDATION_PROMO_CODE_KEY, mLoginInfo.getPromo());
		edit.putBoolean(VALIDATION_ENABLE_EMAIL_VERIFY_KEY, mLoginInfo.getEmailVerification());
		edit.putInt(VALIDATION_COUNTRY_CODE_POS_KEY, mLoginInfo.getCountryCodePos());
		//Commit the editor
		edit.commit();
	}
	
	LoginInfo getLoginInfo(){
		return mLoginInfo;
	}
	
	/**
	 * Stores the entries and writes them out at once, so a later reopening of the flow can resume
	 * at verification.
	 */
	void setLoginInfo(LoginInfo info) {
		mLoginInfo = info;
		saveLoginInfo();
	}
	
	ArrayAdapter<String> getUserEmails() {
		// Builds a new adapter over the collected addresses on each call.
		return new ArrayAdapter<String>(getActivity(), R.layout.list_item_auto_suggest, mUsersEmails);
	}

	@Override
	public void onResume() {
		super.onResume();
		GoogleAnalyticsHelper.INSTANCE.sendScreenName(RegisterFragment.class.getSimpleName(), GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
	}
}
