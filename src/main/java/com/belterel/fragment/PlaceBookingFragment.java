/*
 * Shows the booking held by the host activity and lets the user change its time, passenger count,
 * driver note, drop-off and payment method before placing it. Each change writes into the shared
 * booking object and calls searchOffers, whose callback quoteResponse renders the price, surcharge
 * and promotion discount and caches the returned offer in the offer field. Placing the booking
 * checks the drop-off, payment details and login. It then confirms the cached offer, or searches
 * and confirms in one step when offer is null, and the confirmation opens either the 3-D Secure
 * view or the booking-complete view. The handlers rely on rootView, booking and mShowPromo, which
 * onCreateView and showPromotionViews set up first.
 */
package com.belterel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralvirex.premium.taxipro.model.Extensions;
import com.ralvirex.premium.taxipro.model.entities.Account;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.Booking;
import com.ralvirex.premium.taxipro.model.entities.BookingOffer;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.ralvirex.premium.taxipro.model.entities.PromotionDetail;
import com.ralvirex.premium.taxipro.model.entities.SagePay3DAuth;
import com.ralvirex.premium.taxipro.model.requests.ConfirmOfferRequest;
import com.ralvirex.premium.taxipro.model.requests.MapMarkersRequest;
import com.ralvirex.premium.taxipro.model.requests.SearchBestOfferRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.ConfirmOfferResponse;
import com.ralvirex.premium.taxipro.model.respsonses.MapMarkersResponse;
import com.ralvirex.premium.taxipro.model.respsonses.SearchBestOfferResponse;
import com.belterel.GoogleAnalyticsHelper;
import com.belterel.MARTIN;
import com.belterel.R;
import com.belterel.TaxiPro;
import com.belterel.TaxiProApp;
import com.belterel.util.AppStateController;
import com.belterel.util.CreditCardHelper;
import com.belterel.util.PromotionsTool;
import com.belterel.view.HintArrayAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PlaceBookingFragment extends Fragment implements View.OnClickListener, DateTimePickerFragment.DateSelectedListener, AddDriverNoteFragment.AddDriverNoteClickListener, AdapterView.OnItemSelectedListener, PassengerPickerFragment.OnNumberOfPassengersSelectedListener {

	/**
	 * Holds the "price before" text; quoteResponse shows it only when a promotion applies and its
	 * discount is nonzero.
	 */
	private TextView mQuoteDiscount;
	private TextView mEtaLabel;
    public static final String BOOKINGS_EVENT_KEY = "Bookings";
	/**
	 * Taken from the host activity in onCreateView and changed in place by every handler, so its
	 * fields are what each search and confirmation sends.
	 */
	private Booking booking;
	/**
	 * Last available offer from a display search; null means the next placement must search again
	 * before confirming.
	 */
	private BookingOffer offer = null;
    /**
     * Session accounts read in showBookingDetails; spinner positions 0..size-1 map to these
     * entries, and one extra trailing position is the generic account label.
     */
    private List<Account> accounts = null;

    private View rootView;

	private TextView mQuote;
	/**
	 * Recomputed by showPromotionViews from the current payment type; both the displayed price and
	 * the promotion attached to requests depend on it.
	 */
	private boolean mShowPromo = false;

    private View mPromoTitle;
    private View mPromoSeparator;
    private TextView mPromoDescription;
    /**
     * Corrected ETA in minutes from the last map-markers response, reused by updateEta while
     * mMapMarkersExipary is in the future.
     */
    private int mMapMarkersEta;
    /**
     * Set to the current time in onCreateView, so the cached marker ETA starts out expired; each
     * marker response moves it one minute ahead.
     */
    private Calendar mMapMarkersExipary;
    /**
     * Runs after the default card lookup started by btnCreditCard_Click: a checked helper with a
     * positive card id is copied into the booking and a new quote is searched, and anything else
     * sends the user to add a card.
     */
    private Runnable mAfterCcCheck = new Runnable() {

		public void run() {
			TaxiPro.dismissProgressDialog();

			CreditCardHelper cc_help = getTaxiProActivity().getCreditCardHelper();

			if (cc_help.isChecked() && cc_help.getCreditCardId() > 0) {

				booking.setCreditCardId(cc_help.getCreditCardId());
				searchOffers();

			} else {

				goToAddCreditCard();

			}

		}

	};
	

	/**
	 * Renders a display search result. Example with a promotion: price 10.00, discount 3.00,
	 * surcharge 1.50 gives 7.00 + 1.50 = 8.50 shown and 11.50 as the before price. With price 2.00
	 * and discount 5.00 the discounted price clamps to 0, and the surcharge is added to neither
	 * value.
	 */
	private Action<BaseResponse> quoteResponse = new Action<BaseResponse>() {

		public void run(BaseResponse value) {

            // The response can arrive after the fragment has been detached, when getString and
            // getActivity are no longer usable.
            if (isAdded()) {

                rootView.findViewById(R.id.prgQuote).setVisibility(View.GONE);
                mQuoteDiscount.setVisibility(View.GONE);
                mQuote.setVisibility(View.VISIBLE);

                if (value != null && value.isSuccess()) {

                    SearchBestOfferResponse response = (SearchBestOfferResponse) value;

                    BookingOffer return_offer = response.getOffer();

                    // PRINT THE BEST OFFER
                    if (MARTIN.isPrintBestOffer()) {
                        MARTIN.SHOW_SEARCH_BEST_OFFER_INFO(return_offer.getCabExchangeVendorId(), return_offer.getVendorName(), return_offer.getEtaSeconds());
                    }

                    handlePromotionResponse(response.getPromotion());

                    // can't do much here... use the no offers string.
                    if (!return_offer.isAvailable() || return_offer.getOfferId() == 0) {

                        if (return_offer.getFailureReason() != null && !return_offer.getFailureReason().equals("")) {

                            Toast.makeText(getActivity(), return_offer.getFailureReason(), Toast.LENGTH_LONG).show();
                        } else {

                            Toast.makeText(getActivity(), R.string.no_offers, Toast.LENGTH_LONG).show();
                        }

                        doNoFairQuote();
                        offer = null;

                    } else {

                        offer = return_offer;
                        updateEta(offer.getEtaInSeconds());
                        String symbol = Extensions.getCurrencySymbol(return_offer.getCurrency());

                        float full_price = return_offer.getPrice();
                        float surcharge = return_offer.getSurcharge();
                        float discount = PromotionsTool.getDiscount();

                        float discounted_price = full_price;
                        if (mShowPromo) discounted_price = Math.max(full_price - discount, 0);

                        // The surcharge is only added when something is left to pay, so a fully
                        // discounted trip shows 0.00.
                        if (discounted_price > 0) {

                            discounted_price += surcharge;
                            full_price += surcharge;
                        }

                        String costing_method;
                        // Any pricing method other than "fixed" is labelled as an estimate.
                        if (offer.getPricingMethod().equals("fixed")) {
                            costing_method = getString(R.string.fixed_brackets);
                        } else {
                            costing_method = getString(R.string.estimated_brackets);
                        }

                        mQuote.setText(String.format("%s%.2f %s", symbol, discounted_price, costing_method));

                        // Returning here leaves the discount label hidden, as set at the top of
                        // this callback.
                        if (!mShowPromo || discount == 0) return;

                        mQuoteDiscount.setVisibility(View.VISIBLE);
                        mQuoteDiscount.setText(String.format("%s %s%.2f", getString(R.string.price_before_brackets), symbol, full_price));
                    }

                } else {
                    // Failure path: the server's detail text is shown when present, and either way
                    // the quote label falls back and the cached offer is cleared.
                    if (value != null && value.getMessage() != null && value.getMessage().getDetails() != null && !value.getMessage().getDetails().equals("")) {

                        doNoFairQuote();
                        Toast.makeText(getActivity(), value.getMessage().getDetails(), Toast.LENGTH_LONG).show();
                        offer = null;

                    } else {

                        doNoFairQuote();
                        offer = null;
                    }
                }

            }

		}
	};

	/**
	 * Called by the authorisation dialog; re-runs placement with an empty CV2.
	 */
	private Runnable authorisationSuccess = new Runnable() {

		public void run() {

			btnPlaceBooking_Click("");
		}

	};

	/**
	 * A failed authorisation does nothing, so placement simply stops.
	 */
	private Runnable authorisationFail = new Runnable() {

		public void run() { }
	};

    @Override
    public void onStop() {

        super.onStop();

        // Pending quote and marker requests are cancelled by their response class names when the
        // fragment stops.
        TaxiProApp.getCommunicator().cancelRequest(SearchBestOfferResponse.class.getName());
        TaxiProApp.getCommunicator().cancelRequest(MapMarkersResponse.class.getName());
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_slide_in_booking, container, false);

        mPromoTitle = rootView.findViewById(R.id.lblPromotionTitle);
        mPromoSeparator = rootView.findViewById(R.id.viewPromotionSeparator);
        mPromoDescription = (TextView) rootView.findViewById(R.id.lblPromotionDetails);
        mQuoteDiscount = ((TextView) rootView.findViewById(R.id.lblQuoteDiscount));
		mQuote = ((TextView) rootView.findViewById(R.id.lblQuote));
        mEtaLabel = ((TextView) rootView.findViewById(R.id.lblBookingEta));

        // Starts the marker ETA cache as expired, so the first short ETA triggers a marker
        // request.
        mMapMarkersExipary = Calendar.getInstance();

		booking = getTaxiProActivity().getBooking();

        rootView.findViewById(R.id.rlTime).setOnClickListener(this);
        rootView.findViewById(R.id.rlDriverNote).setOnClickListener(this);
        rootView.findViewById(R.id.rlPickup).setOnClickListener(this);
        rootView.findViewById(R.id.rlDropOff).setOnClickListener(this);
        rootView.findViewById(R.id.rlFairQuote).setOnClickListener(this);
        rootView.findViewById(R.id.btnPlaceBooking).setOnClickListener(this);
        rootView.findViewById(R.id.rlPickup).setOnClickListener(this);
        rootView.findViewById(R.id.rlDropOff).setOnClickListener(this);
        rootView.findViewById(R.id.btnCash).setOnClickListener(this);
        rootView.findViewById(R.id.btnCreditCard).setOnClickListener(this);
        rootView.findViewById(R.id.btnAccount).setOnClickListener(this);
        rootView.findViewById(R.id.rlPassengers).setOnClickListener(this);

		// Without a booking there is nothing to show, so the app goes back to the main state.
		if (booking != null) {

			showBookingDetails();

		} else {

			getTaxiProActivity().getAppStateController().setAppState(AppStateController.AppState.MAIN);
		}

		return rootView;
	}


	/**
	 * Fills every view from the booking and ends with a new search. It also runs again after a
	 * passenger change, which is why it clears offer and rebuilds the account controls.
	 */
	private void showBookingDetails() {

		offer = null;

		NewFormatAddress b_address = NewFormatAddress.parseFromOldAddress(booking.getPickup());

		((TextView)rootView.findViewById(R.id.lblPickupAddress1)).setText(b_address.getFirstLine(true));
		((TextView)rootView.findViewById(R.id.lblPickupAddress2)).setText(b_address.getSecondLine());

		// The drop-off row and quote row are only switched on when the stored drop-off parses to
		// an address; otherwise the layout's own visibility stays.
		if (booking.getDropoff() != null) {

            NewFormatAddress dropoff_address = NewFormatAddress.parseFromOldAddress(booking.getDropoff());

            if (dropoff_address.hasAddress()) {

                ((TextView)rootView.findViewById(R.id.lblDropoffAddress1)).setText(dropoff_address.getFirstLine(true));
                ((TextView)rootView.findViewById(R.id.lblDropoffAddress2)).setText(dropoff_address.getSecondLine());

                rootView.findViewById(R.id.rlDropOff).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.rlFairQuote).setVisibility(View.GONE);
                rootView.findViewById(R.id.rlQuote).setVisibility(View.VISIBLE);

            }

		}


		// A booking time that has already passed is shown as ASAP rather than as a date.
		if (Calendar.getInstance().after(booking.getTimeStamp())) {

			((TextView)rootView.findViewById(R.id.lblDateTime)).setText(R.string.asap);

		} else {

			((TextView)rootView.findViewById(R.id.lblDateTime)).setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(booking.getTimeStamp().getTime()));

		}

		// buttons and account
        ((ToggleButton)rootView.findViewById(R.id.btnCash)).setChecked(booking.getPayment() == Booking.PaymentType.Cash);
        ((ToggleButton)rootView.findViewById(R.id.btnCreditCard)).setChecked(booking.getPayment() == Booking.PaymentType.Account);
        ((ToggleButton) rootView.findViewById(R.id.btnAccount)).setChecked(booking.getPayment() == Booking.PaymentType.InvoicedAccount);

        // Counts the visible payment buttons for the row's weight sum: cash always, plus one for
        // credit card and one for accounts. For example, card allowed and two accounts gives 3.
        int numPaymentMethods = 1;

		// Card payment is offered only when the profile allows it and the last known country is
		// "GB".
		if (TaxiProApp.getSession().PROFILE != null && TaxiProApp.getSession().PROFILE.canPayCreditCard() && NewFormatAddress.getLastKnownCountry().equals("GB")) {

            ++numPaymentMethods;
            rootView.findViewById(R.id.btnCreditCard).setVisibility(View.VISIBLE);

        } else {

			rootView.findViewById(R.id.btnCreditCard).setVisibility(View.GONE);
		}

        accounts = TaxiProApp.getSession().getAccounts();

        // With no accounts, both the account frame and the spinner are hidden.
        if (accounts.size() == 0) {

            rootView.findViewById(R.id.frmAccount).setVisibility(View.GONE);
            rootView.findViewById(R.id.ddlAccounts).setVisibility(View.GONE);

        } else {

            // A single account is named on the button directly and no spinner adapter is set,
            // which btnAccount_Click uses to tell the cases apart.
            if (accounts.size() == 1) {

                ((ToggleButton)rootView.findViewById(R.id.btnAccount)).setText(accounts.get(0).getAccountName());
                ((ToggleButton)rootView.findViewById(R.id.btnAccount)).setTextOn(accounts.get(0).getAccountName());
                ((ToggleButton)rootView.findViewById(R.id.btnAccount)).setTextOff(accounts.get(0).getAccountName());
                rootView.findViewById(R.id.btnAccount).setSelected(true);

            } else {

                ((ToggleButton)rootView.findViewById(R.id.btnAccount)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_more, 0);

                // The selection defaults to the trailing generic entry. For example, with 3
                // accounts the names array has 4 items and index 3 stays selected unless the
                // booking is invoiced to one of the three account ids.
                String account_id = booking.getAccountId();

                int list_selection = accounts.size();
                String[] account_names = new String[accounts.size() + 1];

                for (int i = 0; i < accounts.size(); ++i) {

                    account_names[i] = accounts.get(i).getAccountName();
                    if (booking.getPayment() == Booking.PaymentType.InvoicedAccount && account_id != null && account_id.equals(accounts.get(i).getAccountId())) list_selection = i;
                }

                account_names[account_names.length - 1] = getString(R.string.account);

                Spinner ddlAccounts = ((Spinner)rootView.findViewById(R.id.ddlAccounts));

                rootView.findViewById(R.id.ddlAccounts).setVisibility(View.VISIBLE);

                HintArrayAdapter<String> adapter = new HintArrayAdapter<String>(getActivity(), R.layout.list_item_invisible_text, account_names);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                ddlAccounts.setAdapter(adapter);
                ddlAccounts.setSelection(list_selection);
                ddlAccounts.setOnItemSelectedListener(this);

            }

            ++numPaymentMethods;
            rootView.findViewById(R.id.frmAccount).setVisibility(View.VISIBLE);
        }

        ((LinearLayout) rootView.findViewById(R.id.llPaymentMethods)).setWeightSum(numPaymentMethods);

        ((TextView)rootView.findViewById(R.id.lblPassengers)).setText(String.valueOf(booking.getPassengers()));

        showPromotionViews();

		searchOffers();

	}


    /**
     * A promotion shows only when one is loaded and its flag matches the payment type, where
     * Account means credit card and InvoicedAccount means an account; the views are hidden in
     * every other case.
     */
    private void showPromotionViews() {

        mShowPromo = false;
        if (PromotionsTool.PROMO != null) {

            switch (booking.getPayment()) {

                case Cash:
                    if (PromotionsTool.PROMO.isForCashBookings()) mShowPromo = true;
                    break;
                case Account:
                    if (PromotionsTool.PROMO.isForCreditCardBookings()) mShowPromo = true;
                    break;
                case InvoicedAccount:
                    if (PromotionsTool.PROMO.isForAccountBookings()) mShowPromo = true;
                    break;
                default:
                    break;

            }


            if (mShowPromo) {

                mPromoSeparator.setVisibility(View.VISIBLE);
                mPromoTitle.setVisibility(View.VISIBLE);
                mPromoDescription.setVisibility(View.VISIBLE);

                mPromoDescription.setText(PromotionsTool.PROMO.getDescription());
            }

        }

        if (!mShowPromo) {

            mPromoTitle.setVisibility(View.GONE);
            mPromoSeparator.setVisibility(View.GONE);
            mPromoDescription.setVisibility(View.GONE);
        }

    }


	/**
	 * Clears the cached offer and shows the progress indicator until quoteResponse replaces it.
	 * The promotion state is recomputed first so the request carries the promotion only when it
	 * applies to the current payment type.
	 */
	private void searchOffers() {

		offer = null;

		rootView.findViewById(R.id.prgQuote).setVisibility(View.VISIBLE);
		mQuoteDiscount.setVisibility(View.GONE);
		mQuote.setVisibility(View.GONE);

		showPromotionViews();

		SearchBestOfferRequest c_search = new SearchBestOfferRequest();
		c_search.setBooking(booking);

		if (mShowPromo && PromotionsTool.PROMO != null) {
			c_search.setPromotion(PromotionsTool.PROMO);
		}

		TaxiProApp.getCommunicator().makeRequest(c_search, quoteResponse);

	}


	/**
	 * Assumes the host activity is TaxiPro; the cast throws otherwise.
	 */
	private TaxiPro getTaxiProActivity() {

		return (TaxiPro)getActivity();
	}


    @Override
	public void onClick(View view) {

		// Dispatches row and button taps; showPromotionViews runs after every tap because a
		// payment button may have changed which promotion applies.
		switch (view.getId()) {

        case R.id.rlPickup:

            getTaxiProActivity().getAppStateController().setAppState(AppStateController.AppState.MAIN);
            break;

        case R.id.rlDropOff:
        case R.id.rlFairQuote:

            // Both the drop-off row and the fair-quote row open the quick pick centred on the
            // pickup coordinates.
            getTaxiProActivity().showDropoffQuickPickView(booking.getPickup().getLatitude(), booking.getPickup().getLongitude());
            break;

        case R.id.rlTime:
            DateTimePickerFragment picker = new DateTimePickerFragment();
            picker.setSelectedDate(booking.getTimeStamp());
            picker.show(getFragmentManager(), "TIMEPICKER");
            // The listener is attached after show; the picker reports back through onDateSelected.
            picker.setOnDateSelectedListener(this);
            break;

        case R.id.btnCash:
            btnCash_Click();
            break;
        case R.id.btnCreditCard:
            btnCreditCard_Click();
            break;
        case R.id.btnAccount:
            btnAccount_Click();
            break;
        case R.id.rlPassengers:
            PassengerPickerFragment passengerPicker = new PassengerPickerFragment();
            passengerPicker.setNumPassengers(booking.getPassengers());
            passengerPicker.show(getFragmentManager(), "PASSENGERPICKER");
            passengerPicker.setOnNumberOfPassengersSelectedListener(this);
            break;

        case R.id.rlDriverNote:
            AddDriverNoteFragment driverNote = new AddDriverNoteFragment();
            driverNote.setAddDriverNoteListener(this);
            driverNote.setDriverNote(booking.getNote());
            driverNote.show(getFragmentManager(), "NOTE");
            break;

        case R.id.btnPlaceBooking:
            btnPlaceBooking_Click("");
            break;

		}

        showPromotionViews();
	}


    /**
     * Switches to invoiced payment. A spinner adapter exists only when several accounts are
     * listed, in which case the user picks from the dropdown; otherwise the first account is used.
     */
    private void btnAccount_Click() {

        ((ToggleButton)rootView.findViewById(R.id.btnAccount)).setChecked(true);
        ((ToggleButton)rootView.findViewById(R.id.btnCash)).setChecked(false);
        ((ToggleButton)rootView.findViewById(R.id.btnCreditCard)).setChecked(false);

        booking.setPayment(Booking.PaymentType.InvoicedAccount);

        if (((Spinner)rootView.findViewById(R.id.ddlAccounts)).getAdapter() != null) {

            // Picking the account already selected fires no selection callback, so the shown one
            // is taken now and a new pick replaces it.
            Spinner ddlAccounts = (Spinner) rootView.findViewById(R.id.ddlAccounts);
            // The position guard skips the trailing generic entry, whose selection would set an
            // empty account id.
            if (ddlAccounts.getSelectedItemPosition() < accounts.size()) onItemSelected(ddlAccounts, null, ddlAccounts.getSelectedItemPosition(), ddlAccounts.getSelectedItemId());
            // Opens the dropdown; the user's choice arrives in onItemSelected, which searches
            // again.
            rootView.findViewById(R.id.ddlAccounts).performClick();

        } else {

            booking.setAccountId(accounts.get(0).getAccountId());
            searchOffers();
        }

    }


	/**
	 * Clears the cached offer and opens the card view after warning that no card is attached.
	 */
	private void goToAddCreditCard() {

		Toast.makeText(getActivity(), R.string.no_credit_card_attached, Toast.LENGTH_LONG).show();
		offer = null;
		getTaxiProActivity().showCcView(true);
	}


	/**
	 * Account payment type is the credit card option. A known card id is used at once; a helper
	 * that has already checked and found none leads to adding a card; otherwise the default card
	 * is requested behind a progress dialog and mAfterCcCheck continues.
	 */
	private void btnCreditCard_Click() {

		((ToggleButton)rootView.findViewById(R.id.btnCreditCard)).setChecked(true);
		((ToggleButton)rootView.findViewById(R.id.btnCash)).setChecked(false);
        ((ToggleButton) rootView.findViewById(R.id.btnAccount)).setChecked(false);

        // Any invoiced account id is cleared so it is not sent with a card booking.
        booking.setAccountId("");
		booking.setPayment(Booking.PaymentType.Account);

		CreditCardHelper cc_help = getTaxiProActivity().getCreditCardHelper();

		if (cc_help.getCreditCardId() != 0) {

			booking.setCreditCardId(cc_help.getCreditCardId());
			searchOffers();

		} else {

			offer = null;

			if (cc_help.isChecked()) {

				goToAddCreditCard();

			} else {

				TaxiPro.showProgressDialog(false);
				cc_help.doDefaultCreditCardRequest(mAfterCcCheck);

			}
		}
	}


	private void btnCash_Click() {

		((ToggleButton)rootView.findViewById(R.id.btnCash)).setChecked(true);
		((ToggleButton)rootView.findViewById(R.id.btnCreditCard)).setChecked(false);
        ((ToggleButton)rootView.findViewById(R.id.btnAccount)).setChecked(false);

        // Cash clears both the account id and the card id before searching.
        booking.setAccountId("");
		booking.setCreditCardId(0);
		booking.setPayment(Booking.PaymentType.Cash);

		searchOffers();
	}

    /**
     * Entered first with an empty CV2 from the button, then again with the CV2 from the
     * authorisation dialog. Each pass checks drop-off and payment details, requires a login, then
     * books the cached offer or searches first.
     */
    private void btnPlaceBooking_Click(String cv2) {

        // A booking without a valid drop-off only continues when canProceedWithoutDropoff allows
        // it.
        if (!(booking.getDropoff() != null && booking.getDropoff().isValidAddress()) && !canProceedWithoutDropoff()) return;

        switch (booking.getPayment()) {

            case Account:
                // With no card on the booking, the helper's card is used if it has one. The cached
                // offer is dropped so the booking goes through a new search with the card
                // attached.
                if (booking.getCreditCardId() == 0) {

                    CreditCardHelper cc_help = getTaxiProActivity().getCreditCardHelper();

                    if (cc_help.getCreditCardId() == 0) {

                        goToAddCreditCard();
                        return;

                    } else {

                        booking.setCreditCardId(cc_help.getCreditCardId());
                        offer = null;

                    }

                }

                // Without a CV2 this opens the authorisation dialog and returns false, ending this
                // pass; the dialog's callback re-enters with the CV2.
                if (!verifyBooking(cv2 != null && !cv2.equals(""))) return;
                break;

            case InvoicedAccount:
                // The generic spinner entry leaves an empty account id, so invoiced bookings stop
                // here until a real account is picked.
                if (booking.getAccountId() == null || booking.getAccountId().equals("")) {

                    Toast.makeText(getActivity(), R.string.warning_select_account, Toast.LENGTH_SHORT).show();
                    return;
                }
                break;

        }

        // A booking needs a logged-in session, so the user is sent to register instead.
        if (TaxiProApp.getSession().LOGIN == null) {

            getTaxiProActivity().showRegisterView(false);
            Toast.makeText(getActivity(), R.string.warning_booking_login, Toast.LENGTH_LONG).show();

        } else {

            // A null offer means no usable quote is cached, so search and confirmation run back to
            // back.
            if (offer == null) {

                searchAndMakeBooking(cv2);

            } else {

                TaxiPro.showProgressDialog(false);
                makeBooking(offer, cv2);
            }

        }

    }


    /**
     * An empty reason means the promotion was applied; a nonzero promotion id with a reason means
     * it was refused, and the reason is appended to the warning.
     */
    private void handlePromotionResponse(PromotionDetail pd) {

        if (pd.getPromotionId() != 0 && !pd.getReason().equals("")) {

            String error = getString(R.string.promotions_not_applied);
            error += pd.getReason();

            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Only card payments whose profile forces a destination are blocked; cash and account bookings
     * may go without a drop-off.
     */
    private boolean canProceedWithoutDropoff() {

        boolean proceed = true;

        if (booking.getPayment() == Booking.PaymentType.Account && TaxiProApp.getSession().PROFILE.getForceDestinationForCreditCard()) {

            TaxiPro.showAlert(getActivity().getResources().getString(R.string.force_destination));
            proceed = false;
        }

        return proceed;
    }


	/**
	 * 3-D Secure is needed when any one of the three fields is nonempty.
	 */
	private boolean is3dSecureRequired(SagePay3DAuth three_d) {

		return ((three_d.getAcsUrl() != null && !three_d.getAcsUrl().equals("")) ||
				(three_d.getPaReq() != null && !three_d.getPaReq().equals("")) ||
				(three_d.getThreeDSecurePostPage() != null && !three_d.getThreeDSecurePostPage().equals("")));
	}


	/**
	 * The data is usable only when all three fields are nonempty; for example, an ACS URL alone
	 * makes authentication required but invalid, which ends in the booking error toast.
	 */
	private boolean is3dSecureInfoValid(SagePay3DAuth three_d) {

		return ((three_d.getAcsUrl() != null && !three_d.getAcsUrl().equals("")) &&
				(three_d.getPaReq() != null && !three_d.getPaReq().equals("")) &&
				(three_d.getThreeDSecurePostPage() != null && !three_d.getThreeDSecurePostPage().equals("")));
	}


	/**
	 * Confirms the given offer, which shadows the field. The card id is sent only for card
	 * payments, and null otherwise. The pre-authorisation amount is the offer's own pre-auth price
	 * for cards and its plain price as text for other payments.
	 */
	private void makeBooking(BookingOffer offer, String cv2) {

		final BookingOffer c_offer = offer;

		ConfirmOfferRequest confirm = new ConfirmOfferRequest();
		confirm.setFullName(TaxiProApp.getSession().PROFILE.getFullName());
		confirm.setPhone(TaxiProApp.getSession().PROFILE.getPhone());
		confirm.setCreditCardId(booking.getPayment() == Booking.PaymentType.Account ? Integer.valueOf(booking.getCreditCardId()) : null);
        confirm.setCv2(cv2);
		confirm.setPreAuthPrice(booking.getPayment() == Booking.PaymentType.Account ? c_offer.getPreAuthPrice() : String.valueOf(c_offer.getPrice()));
		confirm.setOfferId(offer.getOfferId());

        if (mShowPromo && PromotionsTool.PROMO != null) {

            ArrayList<PromotionDetail> promo_list = new ArrayList<PromotionDetail>();
            promo_list.add(PromotionsTool.PROMO);

            confirm.setPromotion(PromotionsTool.PROMO);

        }

		TaxiProApp.getCommunicator().makeRequest(confirm, new Action<BaseResponse>() {

			public void run(BaseResponse value) {

				if (value != null && value.isSuccess()) {

                    GoogleAnalyticsHelper.Event bookingEvent = GoogleAnalyticsHelper.INSTANCE.getEvent(BOOKINGS_EVENT_KEY);
                    bookingEvent.category = "Place Booking";
                    bookingEvent.action = "Booking";
                    GoogleAnalyticsHelper.INSTANCE.sendEvent(bookingEvent, GoogleAnalyticsHelper.TrackerName.APP_TRACKER);

					ConfirmOfferResponse confirmBookingResponse = ((ConfirmOfferResponse)value);

					final BookingOffer bookedOffer = confirmBookingResponse.getOffer();

                    PromotionDetail promotion = confirmBookingResponse.getPromotion();
                    handlePromotionResponse(promotion);
                    // The booking id is stored for the promotion only when the promotion was
                    // applied, shown by an empty reason.
                    if (PromotionsTool.PROMO != null && promotion.getPromotionId() != 0 && promotion.getReason().equals("")) {

                        PromotionsTool.setPromoBookingId(getActivity(), bookedOffer.getBookingId());
                    }

					// The progress dialog opened by the caller is dismissed on every path before
					// moving on or showing an error.
					TaxiPro.dismissProgressDialog();

					if (bookedOffer.getSagePay3DAuth() != null && is3dSecureRequired(bookedOffer.getSagePay3DAuth())) {

						if (is3dSecureInfoValid(bookedOffer.getSagePay3DAuth())) {

							getTaxiProActivity().showThreeDSecureView(bookedOffer);

						} else {

							Toast.makeText(getActivity(), R.string.error_booking_error, Toast.LENGTH_LONG).show();
						}

					} else {

						getTaxiProActivity().showBookingComplete(bookedOffer);

					}

				} else {
					if (value != null && value.getMessage() != null && value.getMessage().getDetails() != null && !value.getMessage().getDetails().equals("")) {

						TaxiPro.dismissProgressDialog();
						Toast.makeText(getActivity(), value.getMessage().getDetails(), Toast.LENGTH_LONG).show();

					} else {

						TaxiPro.dismissProgressDialog();
						Toast.makeText(getActivity(), R.string.error_booking_error, Toast.LENGTH_LONG).show();
					}
				}

			}
		});

	}


	/**
	 * Searches and confirms in one flow behind a progress dialog, which stays up into makeBooking.
	 * The offer found here is passed on directly and never stored in the offer field.
	 */
	private void searchAndMakeBooking(final String cv2) {

		TaxiPro.showProgressDialog(false);

		SearchBestOfferRequest search = new SearchBestOfferRequest();
		search.setBooking(booking);

        if (mShowPromo && PromotionsTool.PROMO != null) search.setPromotion(PromotionsTool.PROMO);

		TaxiProApp.getCommunicator().makeRequest(search, new Action<BaseResponse>() {

			public void run(BaseResponse value) {

				if (value != null && value.isSuccess()) {

					SearchBestOfferResponse response = (SearchBestOfferResponse) value;

					BookingOffer search_offer = response.getOffer();

					handlePromotionResponse(response.getPromotion());

					// Same availability rule as the display search: unavailable or id 0 means no
					// booking.
					if (search_offer.isAvailable() && search_offer.getOfferId() != 0) {

						makeBooking(search_offer, cv2);

					} else {

						TaxiPro.dismissProgressDialog();

						if (search_offer.getFailureReason() != null && !search_offer.getFailureReason().equals("")) {

							Toast.makeText(getActivity(), search_offer.getFailureReason(), Toast.LENGTH_LONG).show();
						} else {

							Toast.makeText(getActivity(), R.string.no_offers, Toast.LENGTH_LONG).show();
						}

					}

				} else {

					if (value != null && value.getMessage() != null && value.getMessage().getDetails() != null && !value.getMessage().getDetails().equals("")) {

						TaxiPro.dismissProgressDialog();
						Toast.makeText(getActivity(), value.getMessage().getDetails(), Toast.LENGTH_LONG).show();

					} else {

						TaxiPro.dismissProgressDialog();
						Toast.makeText(getActivity(), R.string.error_booking_error, Toast.LENGTH_LONG).show();
					}
				}

			}
		});

	}


	public void onDateSelected(Calendar date) {

		booking.setTimeStamp(date);

		// The ETA label is only shown for a chosen time that has already passed, which is treated
		// as ASAP.
		mEtaLabel.setVisibility(date.before(Calendar.getInstance()) ? View.VISIBLE : View.INVISIBLE);

		if (Calendar.getInstance().after(date)) {

			((TextView)rootView.findViewById(R.id.lblDateTime)).setText(R.string.asap);

		} else {

			((TextView)rootView.findViewById(R.id.lblDateTime)).setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date.getTime()));

		}

		searchOffers();
	}


	public void onAddDriverNote(String note) {

		booking.setNote(note);
		searchOffers();
	}


	/**
	 * Quote fallback text: without a drop-off the fair-quote prompt is shown, otherwise two
	 * dashes.
	 */
	private void doNoFairQuote() {

		if (booking.getDropoff() == null) {

			mQuote.setText(R.string.fair_quote);

		} else {

			mQuote.setText(R.string.two_dashes);
		}

	}


	private void showEta(int padded_eta) {
        // Hidden for more than 4 passengers, for ETAs outside 3 to 20 minutes, or when the booking
        // time is still in the future; showEta(0) therefore always hides the label.
        if (booking.getPassengers() > 4 || padded_eta > 20 || padded_eta < 3 || !Calendar.getInstance().after(booking.getTimeStamp())) {
            mEtaLabel.setVisibility(View.INVISIBLE);
            return;
        }

        mEtaLabel.setText(String.format(getString(R.string.pickup_time_estimate), padded_eta));
        mEtaLabel.setVisibility(View.VISIBLE);
    }


	private void updateEta(int eta_in_seconds) {
        // Seconds become whole minutes by integer division before correction; for example, 179
        // seconds gives 2.
        int padded_eta = Extensions.getEtaCorrection(eta_in_seconds / 60, Calendar.getInstance());
        if (padded_eta >= 3) {
            showEta(padded_eta);
        } else {
            // A short offer ETA falls back to a cached marker ETA of at least 3 minutes if it has
            // not expired. Otherwise the label is hidden and a marker request refreshes it.
            if (mMapMarkersExipary.after(Calendar.getInstance()) && mMapMarkersEta >= 3) {
                showEta(mMapMarkersEta);
            } else {
                showEta(0);
                getMapMarkersEta();
            }
        }
    }

    /**
     * Asks for taxi markers around the pickup and takes the first marker's average ETA, corrected
     * the same way as offer ETAs and cached for one minute.
     */
    private void getMapMarkersEta() {

        if (isAdded()) {

            MapMarkersRequest request = new MapMarkersRequest();
            request.setLatitude(booking.getPickup().getLatitude());
            request.setLongitude(booking.getPickup().getLongitude());
            request.setVersion(TaxiProApp.getAppVersionName());

            ArrayList<String> types = new ArrayList<String>();
            types.add("POI_TAXIS");
            request.setTypes(types);

            TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>() {

                @Override
                public void run(BaseResponse value) {

                    // Checked again because the response may come back after the fragment is
                    // detached.
                    if (isAdded() && value != null && value.isSuccess() && ((MapMarkersResponse) value).getMarkers() != null && ((MapMarkersResponse) value).getMarkers().size() > 0) {

                        int eta = ((MapMarkersResponse) value).getMarkers().get(0).getAverageEta();
                        mMapMarkersEta = Extensions.getEtaCorrection(eta / 60, Calendar.getInstance());
                        mMapMarkersExipary = Calendar.getInstance();
                        mMapMarkersExipary.add(Calendar.MINUTE, 1);

                        showEta(mMapMarkersEta);

                    }

                }
            });

        }

    }

	// called when an account is selected
	public void onItemSelected(AdapterView<?> listView, View v, int position, long id) {

		// Only the accounts spinner is handled here. A position past the real accounts is the
		// generic entry and gets an empty account id. Selections from any other view just clear
		// the cached offer.
		if (listView.getId() == R.id.ddlAccounts) {

            Account account;

            if (position >= accounts.size()) {

                account = new Account();

                account.setAccountId("");
                account.setAccountName(getString(R.string.account));

            } else {

                account = accounts.get(position);

            }

            booking.setAccountId(account.getAccountId());

            ((ToggleButton)rootView.findViewById(R.id.btnAccount)).setText(account.getAccountName());
            ((ToggleButton)rootView.findViewById(R.id.btnAccount)).setTextOn(account.getAccountName());
            ((ToggleButton)rootView.findViewById(R.id.btnAccount)).setTextOff(account.getAccountName());
            rootView.findViewById(R.id.btnAccount).setSelected(true);

            searchOffers();

        } else {

            offer = null;

        }

    }


    public void onNothingSelected(AdapterView<?> parent) { }


	/**
	 * Always returns false, so the current placement pass stops. With a card, the authorisation
	 * dialog takes over and its CV2 callback re-enters btnPlaceBooking_Click; without one, the
	 * user is sent to add a card.
	 */
	private boolean verifyCcBooking() {

        if (booking.getCreditCardId() != 0) {

            TaxiPro.showAuthorisationDialogue(authorisationSuccess, authorisationFail, new Action<String>() {

                public void run(String cv2) {

                    btnPlaceBooking_Click(cv2);
                }
            });

        } else {

            goToAddCreditCard();

        }

        return false;
    }


	private boolean verifyBooking(boolean hasCv2) {

		// A CV2 lets placement continue; without one, verifyCcBooking starts authorisation.
		return hasCv2 ? true : verifyCcBooking();
	}


    public void onNumberOfPassengersSet(int noPassengers) {

        // A passenger change hides the ETA, then redraws the whole booking, which also starts a
        // new search.
        booking.setPassengers(noPassengers);

        showEta(0);
        showBookingDetails();

    }

    @Override
    public void onResume() {

        super.onResume();

        // Reports this screen's class name as the screen view each time the fragment resumes.
        GoogleAnalyticsHelper.INSTANCE.sendScreenName(PlaceBookingFragment.class.getSimpleName(), GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
    }


}
