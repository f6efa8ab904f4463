/*
 * Hosts the credit-card screens as child fragments and steps between three states: manage, add
 * card, complete. On creation it opens add card directly when asked to. Otherwise it shows manage
 * if the card helper is already checked, or shows a progress dialog and asks the helper for the
 * default card, moving to manage in the callback. Each step replaces the inlay in the child
 * container and pushes it on the child back stack, so goBack pops entries to undo steps. Leaving
 * pops this fragment from the activity's back stack and sets the app state to place-booking or
 * main.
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
import com.belterel.util.AppStateController;
import com.belterel.util.CreditCardHelper;

import io.card.payment.CreditCard;

public class CcFragment extends Fragment
{
	public static final String GO_TO_ADD_CARD_KEY = "GO_TO_ADD_CARD";
	public static final String RETURN_TO_PLACE_BOOKING_KEY = "RETURN_TO_PLACE_BOOKING";

	// Replace replaces the old fragment with new, thus losing it
	private FragmentManager mFrgMngr;
	/**
	 * Inlay currently shown, matching mCcState; null while the default-card request is pending on
	 * first creation.
	 */
	private CcFragmentInlay mFrg;
	private CcState mCcState;
	private CreditCardHelper mCreditCardHelper;

	/**
	 * When set there is no manage entry on the child back stack, so going back from add card or
	 * complete exits instead of popping.
	 */
	private boolean mGoToAdd;
	private boolean mReturnToPlaceBooking;

	/**
	 * Enter, exit, pop-enter and pop-exit animations, in the order setCustomAnimations takes them.
	 */
	private int[] mAnims =
			{
					R.anim.extra_slide_left, R.anim.extra_push_left,
					R.anim.extra_push_right, R.anim.extra_slide_right
			};

	private TextView mCardImage;
	private View mRootView;

	/**
	 * Runs when the default-card request finishes: it shows the card number, hides the progress
	 * dialog and moves to manage.
	 */
	private final Runnable mAfterCheck = new Runnable()
	{
		@Override
		public void run()
		{
			setCcImageText(mCreditCardHelper.getCreditCardNumber());
			TaxiPro.dismissProgressDialog();

			mCcState = CcState.MANAGE;
			mFrg = new CcFragmentInlayManage();

			changeInlayFragment();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = inflater.inflate(R.layout.fragment_cc, container, false);

		mCardImage = (TextView) mRootView.findViewById(R.id.lblCcCardImage);
		mFrgMngr = getChildFragmentManager();
		mCreditCardHelper = ((TaxiPro) getActivity()).getCreditCardHelper();


		// Argument values
		Bundle args = this.getArguments();
		// With no arguments, mReturnToPlaceBooking keeps its default of false, so exiting goes to
		// the main state.
		if (args != null) {
			mGoToAdd = args.getBoolean(GO_TO_ADD_CARD_KEY);
			mReturnToPlaceBooking = args.getBoolean(RETURN_TO_PLACE_BOOKING_KEY);
		}
		else
			mGoToAdd = false;


		if (mGoToAdd)
		{
			mCcState = CcState.ADD_CARD;
			mFrg = new CcFragmentInlayAddCard();
		}
		else if (mCreditCardHelper.isChecked())
		{
			setCcImageText(mCreditCardHelper.getCreditCardNumber());

			mCcState = CcState.MANAGE;
			mFrg = new CcFragmentInlayManage();
		}
		else
		{
			// Check for default card
			TaxiPro.showProgressDialog(false);
			mCreditCardHelper.doDefaultCreditCardRequest(mAfterCheck);
		}


		// Skipped while the default-card request is pending; mAfterCheck commits the inlay later.
		if (mFrg != null)
			changeInlayFragment();

		return mRootView;
	}


	private void changeInlayFragment()
	{
		// Set before the commit so the inlay can call proceed and goBack on this fragment.
		mFrg.setParentInstance(this);

		// The back stack name includes the state, e.g. "CcMANAGE" or "CcADD_CARD".
		mFrgMngr
				.beginTransaction()
				.setCustomAnimations(mAnims[0], mAnims[1], mAnims[2], mAnims[3])
				.replace(R.id.frgCcDisplay, mFrg)
				.addToBackStack("Cc" + mCcState)
				.commit();
	}


	//////////////////////////////////////////////////////////////////            ENUM
	private enum CcState
	{
		MANAGE, ADD_CARD, COMPLETE
	}







	//////////////////////////////////////////////////////////////////            INLAY JUMPS
	void proceed()
	{
		// Manage leads to add card, add card to complete, and complete exits without a new
		// transaction.
		switch (mCcState)
		{
			case MANAGE:
				mFrg = new CcFragmentInlayAddCard();
				mCcState = CcState.ADD_CARD;
				break;

			case ADD_CARD:
				mFrg = new CcFragmentInlayComplete();
				mCcState = CcState.COMPLETE;
				break;

			case COMPLETE:
				exitCc();
				return;
		}

		changeInlayFragment();
	}

	public void goBack()
	{
		switch (mCcState)
		{
			case MANAGE:
				exitCc();
				break;

			case ADD_CARD:
				if (mGoToAdd)
					exitCc();
				else
				{
					// One pop undoes the add-card replace and returns to the manage inlay.
					mFrgMngr.popBackStack();
					mCcState = CcState.MANAGE;
				}
				break;

			case COMPLETE:
				if (mGoToAdd)
					exitCc();
				else
				{
					// Two pops undo both the add-card and complete steps, returning to manage.
					mFrgMngr.popBackStack();
					mFrgMngr.popBackStack();
					mCcState = CcState.MANAGE;
				}
				break;
		}
	}


	private void exitCc()
	{
		// Removes this fragment's entry from the activity's back stack before the app state
		// changes.
		getActivity().getSupportFragmentManager().popBackStack();

		if (mReturnToPlaceBooking)
			((TaxiPro) getActivity()).getAppStateController().setAppState(AppStateController.AppState.PLACE_BOOKING);
		else
			((TaxiPro) getActivity()).getAppStateController().setAppState(AppStateController.AppState.MAIN);
	}





	//////////////////////////////////////////////////////////////////            CC WORKINGS
	void setCcImageText( String s )
	{
		// A null or empty number shows the no-card text on the card label.
		if (s == null || s.equals(""))
			mCardImage.setText(R.string.no_credit_card);
		else
			mCardImage.setText(s);
	}


	int getCcId()
	{
		return mCreditCardHelper.getCreditCardId();
	}

	void setCcId( int id )
	{
		mCreditCardHelper.setCreditCardId(id);
	}

	String getCcNumber()
	{
		return mCreditCardHelper.getCreditCardNumber();
	}


	/**
	 * Stores the id and number in the shared helper and refreshes the card label to match.
	 */
	void setCcDetails( int id, String ccNumber )
	{
		setCcId(id);
		mCreditCardHelper.setCreditCardNumber(ccNumber);
		setCcImageText(ccNumber);
	}

	public void setCcDetailsFromScan( CreditCard scanResults )
	{
		// Scan results reach the inlay only while the add-card inlay is the current one; otherwise
		// they are dropped.
		if (mCcState == CcState.ADD_CARD && mFrg instanceof CcFragmentInlayAddCard)
			((CcFragmentInlayAddCard) mFrg).onCcCardScanComplete(scanResults);
	}

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsHelper.INSTANCE.sendScreenName(CcFragment.class.getSimpleName(), GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
    }
}
