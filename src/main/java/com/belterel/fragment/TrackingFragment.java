/*
 * Shows the driver, vehicle, pick-up and arrival details of a booking in a panel that can grow to
 * nearly full screen height and shrink back. The host calls updateTrackingInfo to fill the views,
 * which also allows expanding, and calls showEtaDetails to refresh the arrival labels. Clicks on
 * the panel or its expand and collapse buttons, and the back key, move a four-value state field
 * through expandTrackingView and collapseTrackingView. Each of these animates layout heights over
 * 500 ms and sets its final state only when the animation ends. The cancel button collapses the
 * panel and then passes the cancellation to the TaxiPro host.
 */
package com.belterel.fragment;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.entities.CarDetails;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.belterel.GoogleAnalyticsHelper;
import com.belterel.R;
import com.belterel.TaxiPro;

/**
 * Tracking Fragment.
 *
 */
public class TrackingFragment extends Fragment implements View.OnKeyListener,
		View.OnClickListener {
	/**
	 * Values of state. The field starts at 0, so a new fragment is COLLAPSED. EXPANDING and
	 * COLLAPSING mark an animation in progress, and during one both toggle methods return early.
	 */
	public static int COLLAPSED = 0;
	public static int EXPANDING = 1;
	public static int EXPANDED = 2;
	public static int COLLAPSING = 3;
	/**
	 * Receives the cancel callback when set through passTaxiProInstance; when it is null, the
	 * hosting activity is cast to TaxiPro instead.
	 */
	private TaxiPro mTaxiPro = null;
	private ImageView mImgDriver;
	private TextView mDriverName, mTrackingModel, mTrackingReg, mOperatedBy,
			mTitleOperator;
	private TextView mExpand;
	private View mRootView = null;
	private View mTrackingArea, mTrackingExpanded;
	private TextView mAddressLine1, mAddressLine2, mPickupDate, mBookingRef;
	private int state;
	private TextView mCollapse, mArrivalTime, mArrivalDistance;
	/**
	 * Collapsed panel height captured by the first expand, so every later collapse returns to that
	 * same height; -1 means no expand has run yet.
	 */
	private int originalHeight = -1;
	/**
	 * Display height in pixels, read once in onCreateView and used as the basis of both animation
	 * ranges.
	 */
	private int screenHeight = -1;
	/**
	 * Stays false until updateTrackingInfo has filled the views, so an empty panel cannot expand.
	 */
	private boolean mEnableExpand = false;

	public TrackingFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_tracking, container,
				false);
		// Giving the root focus lets it receive the back key handled in onKey.
		mRootView.requestFocus();
		getViews();
		setListeners();
		// Placeholder photo shown until updateTrackingInfo supplies a bitmap with a non-zero
		// width.
		mImgDriver.setImageResource(R.drawable.nodriver);
		screenHeight = getScreenHeight();
		return mRootView;
	}

	void getViews() {
		mImgDriver = (ImageView) mRootView.findViewById(R.id.imgTrackingDriver);
		mDriverName = (TextView) mRootView
				.findViewById(R.id.lblTrackingDriverName);
		mTrackingModel = (TextView) mRootView
				.findViewById(R.id.lblTrackingModel);
		mTrackingReg = (TextView) mRootView.findViewById(R.id.lblTrackingReg);
		mOperatedBy = (TextView) mRootView
				.findViewById(R.id.lblTrackingOperatedBy);
		mTitleOperator = (TextView) mRootView
				.findViewById(R.id.lblTrackingTitleOperator);

		mExpand = (TextView) mRootView.findViewById(R.id.btnTrackingExpand);
		mTrackingExpanded = mRootView.findViewById(R.id.rlTrackingExpanded);
		mAddressLine1 = (TextView) mRootView.findViewById(R.id.lblTrackingAddressLine1);
		mAddressLine2 = (TextView) mRootView.findViewById(R.id.lblTrackingAddressLine2);
		mPickupDate = (TextView) mRootView.findViewById(R.id.lblTrackingPickupDate);
		mBookingRef = (TextView) mRootView.findViewById(R.id.lblTrackingBookingRef);

		mCollapse = (TextView) mRootView.findViewById(R.id.btnTrackingCollapse);

		mArrivalTime = (TextView) mRootView.findViewById(R.id.lblTrackingArrivalTime);
		mArrivalDistance = (TextView) mRootView.findViewById(R.id.lblTrackingArrivalDistance);

		mTrackingArea = mRootView.findViewById(R.id.rlTrackingArea);
	}

	void setListeners() {
		mRootView.setOnKeyListener(TrackingFragment.this);
		mExpand.setOnClickListener(TrackingFragment.this);
		mCollapse.setOnClickListener(TrackingFragment.this);
		mRootView.findViewById(R.id.btnTrackingCancel).setOnClickListener(
				TrackingFragment.this);
		mTrackingArea.setOnClickListener(TrackingFragment.this);
	}

	/**
	 * Shows the detail labels and the expand button and unlocks expansion; it runs as the last
	 * step of updateTrackingInfo.
	 */
	void makeViewsVisible() {
		mDriverName.setVisibility(View.VISIBLE);
		mTrackingModel.setVisibility(View.VISIBLE);
		mTrackingReg.setVisibility(View.VISIBLE);
		mOperatedBy.setVisibility(View.VISIBLE);
		mTitleOperator.setVisibility(View.VISIBLE);
		mExpand.setVisibility(View.VISIBLE);
		mEnableExpand = true;
	}

	/**
	 * This method updates carDetails of the driver who is on the way as well as
	 * the pick-up address
	 */
	public void updateTrackingInfo(CarDetails carDetails,
			BookingDescription bookingDescription) {
		// set car details
		mDriverName.setText(carDetails.getDriverFullName());
		// All views written here are looked up in onCreateView, so this method must be called
		// after the view exists.
		mTrackingModel.setText(carDetails.getVehicleColour() + " "
				+ carDetails.getVehicleDescription());
		mTrackingReg
				.setText(carDetails.getVehicleRegistrationNumber());
		mOperatedBy.setText(bookingDescription
				.getVendorName());

		// The photo replaces the placeholder only when a bitmap exists and its width is not zero;
		// otherwise the earlier image stays.
		if (carDetails.getImage() != null) {
			if (carDetails.getImage().getWidth() != 0) {
				mImgDriver.setImageBitmap(carDetails.getImage());
			}
		}

		// Set pick-up address and time
		NewFormatAddress pickUpAddr = NewFormatAddress
				.parseFromOldAddress(bookingDescription.getPickup());
		mAddressLine1.setText(pickUpAddr.getFirstLine(true));
		mAddressLine2.setText(pickUpAddr.getSecondLine());
		// Date and time are formatted separately, using the device's medium date format and its
		// 12/24-hour time setting, then joined with a space.
		String date = DateFormat.getMediumDateFormat(getActivity()).format(
				bookingDescription.getPickupTime().getTime());
		String time = DateFormat.getTimeFormat(getActivity()).format(
				bookingDescription.getPickupTime().getTime());
		mPickupDate.setText(String.format("%s %s", date, time));

		// Set Booking Reference
		mBookingRef.setText(bookingDescription.getBookingReference());

		makeViewsVisible();
	}

	public void passTaxiProInstance(TaxiPro taxi_pro) {
		this.mTaxiPro = taxi_pro;
	}

	public void showEtaDetails(String eta_time, String eta_distance) {
		mArrivalTime.setText(eta_time);
		mArrivalDistance.setText(eta_distance);
	}

	@SuppressLint("NewApi")
	private int getScreenHeight() {
		// On API 13 and above the display size comes from getSize; older releases fall back to
		// getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			this.getActivity().getWindowManager().getDefaultDisplay()
					.getSize(size);
			return size.y;
		} else {
			return this.getActivity().getWindowManager().getDefaultDisplay()
					.getHeight();
		}
	}

	/**
	 * Height of the collapsed panel: the given view's measured height plus its top offset in its
	 * parent, which is the span from the parent's top to the bottom of that view.
	 */
	private int getCollapsedHeight(View tracking_expand) {
		tracking_expand.measure(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		return tracking_expand.getMeasuredHeight() + tracking_expand.getTop();
	}

	public void expandTrackingView() {
		// Ignores the call unless the panel is fully collapsed and data has arrived, which also
		// drops clicks made while an animation runs.
		if (this.state != COLLAPSED || !mEnableExpand) {
			return;
		}

		this.state = EXPANDING;

		mTrackingArea.measure(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		final int startHeight = this.getCollapsedHeight(mExpand);
		// Example: with a 1920-pixel screen and startHeight 300, endHeight is 1579, so both
		// heights grow from 300 to 1879.
		final int endHeight = this.screenHeight - startHeight - 41;
		if (this.originalHeight == -1)
			this.originalHeight = startHeight;

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// Each frame sets the height directly from the interpolated fraction and requests
				// a new layout, which is why willChangeBounds returns true.
				mTrackingArea.getLayoutParams().height = (int) (startHeight + endHeight
						* interpolatedTime);
				mTrackingExpanded.getLayoutParams().height = (int) (startHeight + endHeight
						* interpolatedTime);

				mRootView.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		a.setDuration(500);
		// The decelerate interpolator is set only on API 13 and above; older releases keep the
		// default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
			a.setInterpolator(this.getActivity(),
					android.R.interpolator.decelerate_quad);

		mRootView.startAnimation(a);

		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mCollapse.setVisibility(View.VISIBLE);
				// State becomes EXPANDED only here, so collapsing stays blocked until the 500 ms
				// animation has finished.
				state = EXPANDED;
			}
		});

		// Hidden at once; the collapse button appears only when the expand animation ends.
		mExpand.setVisibility(View.INVISIBLE);
	}

	public void collapseTrackingView() {
		// Only a fully expanded panel collapses. In every other state the call does nothing,
		// including when it comes from the cancel button.
		if (this.state != EXPANDED) {
			return;
		}

		this.state = COLLAPSING;

		mTrackingArea.measure(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// Uses the height saved by the first expand, so the panel returns to the same collapsed
		// size even if the layout has changed since then.
		final int startHeight = this.originalHeight == -1 ? this
				.getCollapsedHeight(mExpand) : this.originalHeight;
		// Here endHeight has no 41-pixel offset. With a 1920 screen and startHeight 300 it is
		// 1620, so the height runs from 1920 at the start down to 300 at the end.
		final int endHeight = this.screenHeight - startHeight;

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// Only the tracking area is animated here; mTrackingExpanded keeps the height the
				// expand animation gave it.
				mTrackingArea.getLayoutParams().height = (int) (startHeight + endHeight
						* (1 - interpolatedTime));
				mRootView.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		a.setDuration(500);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
			a.setInterpolator(this.getActivity(),
					android.R.interpolator.decelerate_quad);

		mRootView.startAnimation(a);

		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mExpand.setVisibility(View.VISIBLE);
				// Returning to COLLAPSED here allows expandTrackingView to run again.
				state = COLLAPSED;
			}
		});

		mCollapse.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Back is consumed only while the panel is expanded; in any other state, returning false
		// lets the key reach the host.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& this.state == TrackingFragment.EXPANDED) {
			this.collapseTrackingView();
			return true;
		}

		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rlTrackingArea:
		case R.id.btnTrackingCollapse:
		case R.id.btnTrackingExpand:
			// During an animation the state is neither COLLAPSED nor EXPANDED, so the collapse
			// call returns at once and the click has no effect.
			if (this.state == TrackingFragment.COLLAPSED)
				expandTrackingView();
			else
				collapseTrackingView();
			break;
		case R.id.btnTrackingCancel:
			// Collapses first if the panel is expanded, then hands the cancellation to the host.
			collapseTrackingView();

			if (mTaxiPro != null)
				mTaxiPro.cancelBooking_Callback();
			else
				((TaxiPro) this.getActivity()).cancelBooking_Callback();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports this screen by its class name each time the fragment resumes.
		GoogleAnalyticsHelper.INSTANCE.sendScreenName(TrackingFragment.class.getSimpleName(),
				GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
	}
}
