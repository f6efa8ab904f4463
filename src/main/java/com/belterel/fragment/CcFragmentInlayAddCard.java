/*
 * Runs an inline form for adding a payment card. Text watchers reformat the number into blocks of
 * four and the expiry into MM/YY as the user types. They also detect the brand from the leading
 * digits, show only that brand's logo, and run a Luhn check once 16 or more digits are present.
 * Submit checks terms, number, name, expiry and CV2 in that order, asks for a card type if none
 * was detected, then sends an add-card request; when an id comes back, it hands a masked number to
 * the parent and advances it. A card.io scan fills the same fields, so the same watchers handle
 * scanned input. Submit reads the card type and expiry month and year that the watchers last
 * parsed, not the raw text.
 */
package com.belterel.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.requests.AddCreditCardRequest;
import com.ralvirex.premium.taxipro.model.respsonses.AddCreditCardResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.belterel.GoogleAnalyticsHelper;
import com.belterel.R;
import com.belterel.TaxiPro;
import com.belterel.TaxiProApp;
import com.belterel.view.CustomFontTextView;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

public class CcFragmentInlayAddCard extends CcFragmentInlay {
	/**
	 * These flags record whether the error icon is showing, so it is cleared once: the card icon
	 * when fewer than 16 digits remain, the expiry icon when the text is no longer five
	 * characters.
	 */
	private boolean mShowCardInvalid = false;
	private boolean mShowExpiryInvalid = false;

	private View mRootView;
	private EditText mCardNum;
	private EditText mCardName;
	private EditText mCardExpiry;
	private EditText mCardCv2;
	private View mVisa;
	private View mMastercard;
	private View mAmex;
	private View mDiscover;
	private View mJcb;
	/**
	 * Both are parsed from a complete MM/YY by the expiry watcher, and the year stays two digits.
	 * The month is reset to 0 while the expiry is incomplete, which makes submit reject it.
	 */
	int mExpMonth;
	int mExpYear;
	private CustomFontTextView mScanCcBtn;


	/**
	 * Request code used when starting the card.io scan activity in onScanCcPressed.
	 */
	public int CC_SCAN_REQUEST_CODE = 100;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_cc_add_card_inlay, container, false);
		mCardNum = (EditText)mRootView.findViewById(R.id.txtCcAddNumber);
		mCardNum.addTextChangedListener(mCardNumberWatcher);

		mCardName = (EditText)mRootView.findViewById(R.id.txtCcAddName);

		mCardExpiry = (EditText)mRootView.findViewById(R.id.txtCcAddExpiry);
		mCardExpiry.addTextChangedListener(mCardExpiryWatcher);

		mCardCv2 = (EditText)mRootView.findViewById(R.id.txtCcAddCv2);
		mCardCv2.addTextChangedListener(mCardCv2Watcher);

		mVisa = mRootView.findViewById(R.id.imgCcAddVisa);
		mMastercard = mRootView.findViewById(R.id.imgCcAddMastercard);
		mAmex = mRootView.findViewById(R.id.imgCcAddAmex);
		mDiscover = mRootView.findViewById(R.id.imgCcAddDiscover);
		mJcb = mRootView.findViewById(R.id.imgCcAddJcb);

		mRootView.findViewById(R.id.btnCcSubmit).setOnClickListener(this);
		mRootView.findViewById(R.id.btnCcAddTerms).setOnClickListener(this);

		//expand the touch area for scan button
		View scanContainer = mRootView.findViewById(R.id.rl_scan_cc_container);
		// The button's hit rect is only valid after layout, so this work is posted. The click
		// listener is also attached here, so scan taps do nothing until the runnable has run.
		scanContainer.post(new Runnable() {
			@Override
			public void run() {
				Rect delegateArea = new Rect();
				mScanCcBtn = (CustomFontTextView) mRootView.findViewById(R.id.img_cc_add_camera_icon);
				mScanCcBtn.setOnClickListener(CcFragmentInlayAddCard.this);
				mScanCcBtn.getHitRect(delegateArea);
				// The touch area grows by 100 pixels to the right and bottom. The delegate must
				// sit on the parent, which then forwards touches in that area to the button.
				delegateArea.right += 100;
				delegateArea.bottom += 100;
				TouchDelegate expandedArea = new TouchDelegate(delegateArea, mScanCcBtn);
				if (View.class.isInstance(mScanCcBtn.getParent())) {
					((View) mScanCcBtn.getParent()).setTouchDelegate(expandedArea);
				}
			}
		});
		return mRootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The watchers are fields that outlive the view, so they are detached from the old
		// EditTexts here.
		mCardNum.removeTextChangedListener(mCardNumberWatcher);
		mCardExpiry.removeTextChangedListener(mCardExpiryWatcher);
		mCardCv2.removeTextChangedListener(mCardCv2Watcher);
	}

	/**
	 * Splits at the space nearest the middle; spaces are searched in the name field's text, which
	 * the only caller also passes in. For "John Smith" (length 10, centre 5), the space at 4 sets
	 * left_of_centre to 4 and right stays 9; since 5-4=1 ≤ 9-5=4, the result is "John " and
	 * "Smith". With no space, such as "Bob", the split falls at the end, the last name is empty,
	 * and submit rejects it.
	 */
	private String[] getFistAndLastNames(String name) {
		String[] names = {"", ""};
		if (name.length() == 0)
			return names;
		int left_of_centre = -1;
		int right_of_centre = name.length() - 1;
		int centre = name.length() / 2;
		int i = 0;
		do
		{
			i = mCardName.getText().toString().indexOf(" ", i + 1);
			if (i > centre)
			{
				right_of_centre = i;
				break;
			}
			else if(i > -1)
				left_of_centre = i;
		} while (i > -1);
		// The nearer space wins, and a tie goes to the left one.
		if (centre - left_of_centre <= right_of_centre - centre)
			centre = left_of_centre;
		else
			centre = right_of_centre;

		// The split character, normally the space, stays at the end of the first name.
		names[0] = String.valueOf(name.subSequence(0, centre + 1));
		names[1] = String.valueOf(name.substring(centre + 1));
		return names;
	}

	/**
	 * The order must match the first eight CardType constants, because the picker maps the tapped
	 * index straight to CardType.values()[which]. UNKNOWN comes ninth and is never offered.
	 */
	private final String[] mReadableCardTypes = new String[] {"Visa", "MasterCard", "Visa Electron", "MasterCard Debit", "Delta", "American Express", "Discover/Diners Club", "Japan Credit Bureau"};
	private enum CardType { VISA, MC, UKE, MCDEBIT, DELTA, AMEX, DC, JCB, UNKNOWN}
	private CardType mCardType = CardType.UNKNOWN;

	private void getCardTypeFromUser() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setTitle(this.getString(R.string.card_type));
		builder.setItems(mReadableCardTypes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only the type is stored; the logos are not updated and submit does not rerun, so
				// the user has to tap submit again.
				mCardType = CardType.values()[which];
			}
		});
		builder.show();
	}

	/**
	 * Each failed check shows its own error and returns, so only the first bad field is flagged
	 * per tap.
	 */
	private void btnSubmit_Click() {
		//step 1 - check that they have accepted the terms and conditions
		CheckBox chkAcceptTerms = (CheckBox)mRootView.findViewById(R.id.chkCcAddAcceptTerms);
		if (!chkAcceptTerms.isChecked())
		{
			Toast.makeText(this.getActivity(), R.string.error_accept_cc_terms, Toast.LENGTH_SHORT).show();
			return;
		}
		//step 2 - check that the card number is valid
		String card_no = mCardNum.getText().toString().replaceAll(" ", "");
		// This only requires seven or more digits once spaces are removed; the Luhn result from
		// typing does not block submit.
		if (!card_no.matches("^[0-9]{7,}$")) {
			mCardNum.setError(getString(R.string.error_invalid_card_number));
			return;
		}

		// work out first and last names
		String[] names = getFistAndLastNames(mCardName.getText().toString());
		String first_name = names[0];
		String last_name = names[1];

		if(first_name.equals("") || last_name.equals("")) {
			mCardName.setError(getString(R.string.error_invalid_name));
			return;
		}

		// Uses the month and year parsed by the expiry watcher; the year is two digits, so 14 to
		// 30 are accepted.
		if (mExpMonth < 1 || mExpMonth > 12 || mExpYear < 14 || mExpYear > 30) {
			mCardExpiry.setError(getString(R.string.error_invalid_card_expiry));
			return;
		}
		String cv2 = mCardCv2.getText().toString();
		if (cv2 == null || cv2.length() < 3) {
			mCardCv2.setError(getString(R.string.error_invalid_cv2));
			return;
		}
		// The type comes from prefix detection or from an earlier pick in the dialog.
		if (mCardType == CardType.UNKNOWN)
		{
			getCardTypeFromUser();
			return;
		}
		// The enum constant name is what gets sent, for example "MC" or "AMEX".
		String type = mCardType.toString();
		AddCreditCardRequest addCC = new AddCreditCardRequest();
		addCC.setCreditCardType(type);
		addCC.setCreditCardNumber(card_no);
		addCC.setFirstName(first_name);
		addCC.setLastName(last_name);
		addCC.setExpiryMonth(mExpMonth);
		// The two-digit year becomes four digits, so 27 is sent as 2027.
		addCC.setExpiryYear(mExpYear+2000);
		addCC.setCvv2(cv2);

		TaxiPro.showProgressDialog(false);

		TaxiProApp.getCommunicator().makeRequest(addCC, new Action<BaseResponse>() {
			@Override
			public void run(BaseResponse value) {
				TaxiPro.dismissProgressDialog();
				if (value != null && value.isSuccess()) {
					AddCreditCardResponse response = (AddCreditCardResponse)value;
					// A success response with id 0 is treated as the card not being added.
					if (response.getCreditCardId() != 0) {
						String num = "";
						// All but the last four digits become X, so "4111111111111111" turns into
						// "XXXXXXXXXXXX1111".
						for(int i = 0; i < card_no.length() - 4; i++)
							num += "X";

						num += card_no.substring(card_no.length() - 4);
						getParentInstance().setCcDetails(response.getCreditCardId(), num);
						getParentInstance().proceed();
					}
					else {
						TaxiPro.showAlert(getString(R.string.warning_credit_card_not_added));
					}
				}
				else {
					TaxiPro.handleServerError(value);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnCcSubmit:
				btnSubmit_Click();
				break;
			case R.id.img_cc_add_camera_icon:
				onScanCcPressed();
				break;
			case R.id.btnCcAddTerms:
				new CcTermsFragment().show(getFragmentManager(), "dialog2");
				break;
		}
	}

	TextWatcher mCardCv2Watcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			// The keyboard hides at exactly three characters; typing a fourth does not trigger it
			// again.
			if(s.length() == 3) {
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mCardCv2.getWindowToken(), 0);
			}

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after){}
		public void onTextChanged(CharSequence s, int start, int before, int count){}
	};

	/**
	 * Keeps the number in blocks of four by requiring spaces at positions 4, 9, 14 and 19. Calling
	 * setText runs this watcher again; only that second, correctly spaced pass restores the cursor
	 * and validates the number.
	 */
	TextWatcher mCardNumberWatcher = new TextWatcher() {
		int CursorPos = 0;

		public void afterTextChanged(Editable s) {
			boolean add_spaces = false;
			for(int i = 4; i <= 20; i += 5)
			{
				if (s.length() > i && s.charAt(i) != ' ')
					add_spaces = true;
			}
			if (add_spaces) {
				String no_spaces = s.toString().replace(" ", "");
				StringBuilder strBuild = new StringBuilder(no_spaces);

				// Inserting into the spaceless text in rising order works because each inserted
				// space shifts later positions by one; "12345" becomes "1234 5".
				for(int i = 4; i <= 20; i += 5)
				{
					if(s.length() > i)
						strBuild = strBuild.insert(i, ' ');
				}

				mCardNum.setText(strBuild.toString());
			}
			else {
				// CursorPos comes from beforeTextChanged; -1, or a value past the end, puts the
				// cursor at the end.
				if (CursorPos > -1 && CursorPos < s.length())
					Selection.setSelection(s, CursorPos);
				else
					Selection.setSelection(s, s.length());

				validateCardNumber(s.toString());
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after){
			// Only a pure insert or a pure delete records a position, either just after the
			// inserted text or at the deletion point.
			if(count == 0 || after == 0) {
				if (start == s.length())
					CursorPos = -1; //moved to the end, so reset to end position
				else
					CursorPos = start + after;
			}
		}
		public void onTextChanged(CharSequence s, int start, int before, int count){}
	};

	/**
	 * DeleteSlash carries a backspace over the slash from beforeTextChanged to afterTextChanged.
	 * CursorPos keeps the cursor where the edit happened across the reformatting.
	 */
	TextWatcher mCardExpiryWatcher = new TextWatcher() {
		int CursorPos = 0;
		boolean DeleteSlash = false;
		public synchronized void afterTextChanged(Editable s) {
			if (!DeleteSlash) {
				if (s.toString().contains("/")) {
					// A slash anywhere but index 2 is moved there: "1/25" becomes "125" and then
					// "12/5".
					if (s.length() <= 2 || s.charAt(2) != '/') {
						String no_space = s.toString().replaceAll("/", "");
						StringBuilder strBuild = new StringBuilder(no_space);
						if (strBuild.length() == 2)
							strBuild.append('/');
						else if (strBuild.length() > 2)
							strBuild.insert(2, '/');

						mCardExpiry.setText(strBuild.toString());
						return;
					}
				} else if (s.length() == 2) {
					mCardExpiry.setText(s.toString() + "/");
					return;
				}

				if (CursorPos > -1 && CursorPos < s.length())
					Selection.setSelection(s, CursorPos);
				else
					Selection.setSelection(s, s.length());

				// Only a full "MM/YY" is parsed; until five characters are present the month is
				// cleared, so submit refuses the expiry.
				if (s.length() == 5) {
					// Month and year are read at fixed positions, 0–1 and 3–4.
					mExpMonth = Integer.parseInt(s.toString().substring(0, 2));
					mExpYear = Integer.parseInt(s.toString().substring(3, 5));
					// An out-of-range month or year shows the error icon; a valid one moves focus
					// to the CV2 field.
					if (mExpMonth < 1 || mExpMonth > 12 || mExpYear < 14 || mExpYear > 30) {
						mShowExpiryInvalid = true;
						mCardExpiry.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.indicator_input_error, 0);
					}
					else
						mCardCv2.requestFocus();
				} else {
					mExpMonth = 0;
					if (mShowExpiryInvalid) {
						mShowExpiryInvalid = false;
						mCardExpiry.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					}
				}
			} else {
				// Backspacing over the slash of "12/" leaves "12", which keeps only "1". Otherwise
				// the two-character rule would put the slash straight back.
				DeleteSlash = false;
				mCardExpiry.setText(String.valueOf(s.charAt(0)));
				CursorPos = -1;
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after){
			// This catches deleting the single character at index 2, which is the slash.
			if (start == 2 && count == 1 && after == 0)
				DeleteSlash = true;

			if (count == 0 || after == 0) {
				if (start == s.length())
					CursorPos = -1; //moved to the end, so reset to end position
				else
					CursorPos = start + after;
			}
		}
		public void onTextChanged(CharSequence s, int start, int before, int count){}
	};

	/**
	 * Does nothing if the type is unchanged. UNKNOWN shows all five logos, and a known type shows
	 * only its own. UKE, MCDEBIT and DELTA have no logo, so all five are hidden.
	 */
	private void setCardType(CardType type) {
		if (mCardType != type) {
			if (type == CardType.UNKNOWN) {
				mVisa.setVisibility(View.VISIBLE);
				mMastercard.setVisibility(View.VISIBLE);
				mAmex.setVisibility(View.VISIBLE);
				mDiscover.setVisibility(View.VISIBLE);
				mJcb.setVisibility(View.VISIBLE);
				mCardType = CardType.UNKNOWN;
			}
			else {
				mVisa.setVisibility(View.INVISIBLE);
				mMastercard.setVisibility(View.INVISIBLE);
				mAmex.setVisibility(View.INVISIBLE);
				mDiscover.setVisibility(View.INVISIBLE);
				mJcb.setVisibility(View.INVISIBLE);
				switch (type) {
					case VISA:
						mVisa.setVisibility(View.VISIBLE);
						break;
					case MC:
						mMastercard.setVisibility(View.VISIBLE);
						break;
					case AMEX:
						mAmex.setVisibility(View.VISIBLE);
						break;
					case DC:
						mDiscover.setVisibility(View.VISIBLE);
						break;
					case JCB:
						mJcb.setVisibility(View.VISIBLE);
						break;
				}
				mCardType = type;
			}
		}
	}

	private boolean checkLuhn(int[] cardNo) {
		int nDigits = cardNo.length;

		int nSum = 0;
		boolean isSecond = false;
		// Works from the rightmost digit, doubling every second one. For "4111111111111111", the
		// eight undoubled 1s give 8, the seven doubled 1s give 14 and the doubled 4 gives 8; the
		// total of 30 passes.
		for (int i = nDigits - 1; i >= 0; i--)
		{
			int d = cardNo[i];

			if (isSecond == true)
				d = d * 2;

			// We add two digits to handle
			// cases that make two digits
			// after doubling
			nSum += d / 10;
			nSum += d % 10;

			isSecond = !isSecond;
		}
		return (nSum % 10 == 0);
	}

	private void validateCardNumber(String s) {
		// check card type.
		//VISA: 4XXX
		//Mastercard:  5[1–5]XX
		//AMEX: 3[47]XX
		//Discover: 6(?:5|011)
		//JCB: 35, 2131, 1800
		//Diners Club: 3(?:0[0-5]|[68])
		if (s.length() > 0 && s.length() < 5) {
			if (s.charAt(0) == '4')
				setCardType(CardType.VISA);
			else if (s.length() > 1 && s.substring(0, 2).matches("^5[1-5]$"))
				setCardType(CardType.MC);
			else if (s.length() > 1 && s.substring(0, 2).matches("^3[47]$"))
				setCardType(CardType.AMEX);
			else if (s.matches("^6(?:5|011)[0-9]{0,2}$"))
				setCardType(CardType.DC);
			else if (s.matches("^(?:35|2131|1800)[0-9]{0,2}$"))
				setCardType(CardType.JCB);
			else if (s.matches("^3(?:0[0-5]|[68])[0-9]{0,2}$"))
				setCardType(CardType.DC);
			else
				setCardType(CardType.UNKNOWN);
		}
		else if (s.length() == 0)
			setCardType(CardType.UNKNOWN);

		String no_spaces = s.replace(" ", "");
		// Luhn only runs at 16 or more digits. A valid number of exactly 16 digits moves focus to
		// the name; a failing one keeps the icon until the count drops below 16.
		if(no_spaces.length() >= 16) {

			int[] int_array = new int[no_spaces.length()];
			for (int i = 0; i < no_spaces.length(); i++) {
				int_array[i] = Integer.parseInt(String.valueOf(no_spaces.charAt(i)));
			}

			if (!checkLuhn(int_array))
			{
				mShowCardInvalid = true;
				mCardNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.indicator_input_error, 0);
			}
			else {
				// That card number is valid!
				if (no_spaces.length() == 16)
					mCardName.requestFocus();
			}

			}
		else {
			if(mShowCardInvalid && no_spaces.length() < 16)
			{
				mShowCardInvalid = false;
				mCardNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}

		// The parent shows the typed text, spaces included, on its card image.
		getParentInstance().setCcImageText(s.toString());
	}

	public void onScanCcPressed() {

		Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);

		// These card.io extras ask the scanner to capture expiry and CVV as well.
		scanIntent.putExtra("io.card.payment.requireExpiry", true);
		scanIntent.putExtra("io.card.payment.requireCVV", true);

		startActivityForResult(scanIntent, CC_SCAN_REQUEST_CODE);
	}

	/**
	 * The brand is set from the first four digits first, because the watcher only detects it while
	 * the text is that short. Setting expiry text such as "07/27" runs the expiry watcher, which
	 * parses the month and year; 2027 % 1000 gives 27.
	 */
	public void onCcCardScanComplete(CreditCard scanResult)
	{
		validateCardNumber(scanResult.cardNumber.substring(0, 4));
		mCardNum.setText(scanResult.cardNumber);
		mCardNumberWatcher.afterTextChanged(mCardNum.getEditableText());
		String expiryMonth, expiryYear;
		if (scanResult.isExpiryValid()) {
			if(scanResult.expiryMonth < 10)
				expiryMonth = "0" + scanResult.expiryMonth;
			else
				expiryMonth = Integer.toString(scanResult.expiryMonth);

			// Update expiry year
			expiryYear = Integer.toString(scanResult.expiryYear%1000);
			mCardExpiry.setText(String.format("%s/%s", expiryMonth, expiryYear));
		}
		if(scanResult.cvv != null) {
			mCardCv2.setText(scanResult.cvv);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		GoogleAnalyticsHelper.INSTANCE.sendScreenName(CcFragmentInlayAddCard.class.getSimpleName(), GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
	}
}
