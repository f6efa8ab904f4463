/*
 * Shows the selected address as two read-only lines and lets the user refine it in an edit region
 * that animates open and closed. The state field guards every transition. expandEditView acts only
 * from COLLAPSED, collapseEditView only from EXPANDED, and their animation end listeners move the
 * state on to EXPANDED or COLLAPSED. While expanded, the house-number field (plus a street-name
 * field for some countries) holds pending text, which updateAddress writes into selectedAddress
 * when getSelectedAddress is called. Cancel, back and the IME send action all go through
 * cancelEdit, which collapses the region and restores the field from the stored address.
 */
package com.belterel.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.belterel.GoogleAnalyticsHelper;
import com.belterel.R;
import com.belterel.TaxiPro;
import com.belterel.view.CustomEditText;

public class EditAddressFragment extends Fragment implements View.OnKeyListener, TextView.OnEditorActionListener, CustomEditText.OnBackPressedListener, View.OnClickListener {

    //collapsing/expanding transition states, used to finalise data entry and prevent actions whilst an animation is executing
    public static int COLLAPSED = 0, EXPANDING = 1, EXPANDED = 2, COLLAPSING = 3;

    /**
     * Null until onCreateView inflates the layout, so setSelectedAddress can store an address
     * before there is anything to draw it on.
     */
    private View rootView = null;
    private NewFormatAddress selectedAddress;
    /**
     * Collapsed height taken on the first expansion and reused as the target of every later
     * collapse; -1 means it has not been measured yet.
     */
    private int originalHeight = -1;
    private int state;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_edit_address, container, false);
        rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
        return rootView;
    }

    /**
     * Before the view exists, the address is only stored; afterwards showAddressInfo is passed to
     * TaxiPro.safeAction to redraw the labels.
     */
    public void setSelectedAddress(NewFormatAddress selectedAddress) {
        this.selectedAddress = selectedAddress;
        if (rootView != null) {
            TaxiPro.safeAction(showAddressInfo);
        }
    }

    /**
     * While EXPANDED, text still in the edit fields is folded into the address first, so callers
     * get what the user typed without waiting for a collapse.
     */
    public NewFormatAddress getSelectedAddress() {
        if (state == EXPANDED) {
            updateAddress();
        }
        return selectedAddress;
    }

    /**
     * Fills both the read-only labels and the edit fields from selectedAddress. With no usable
     * address it only sets the error text on the first line, leaving the other fields and btnEdit
     * as they were.
     */
    private Runnable showAddressInfo = new Runnable() {
        @Override
        public void run() {
            final TextView line1 = (TextView) rootView.findViewById(R.id.txtAddressLine1), line2 = (TextView) rootView.findViewById(R.id.txtAddressLine2),
                    editLine1 = (TextView) rootView.findViewById(R.id.txtEditAddressLine1), editLine2 = (TextView) rootView.findViewById(R.id.txtEditAddressLine2);
            final EditText txtEdit = (EditText) rootView.findViewById(R.id.txtHouseNo);
            final EditText txtEditStreetName =(EditText) rootView.findViewById(R.id.txtStreetName);

            if (selectedAddress != null && selectedAddress.hasAddress()) {
                rootView.findViewById(R.id.btnEdit).setEnabled(true);

                line1.setText(selectedAddress.getFirstLine(true));
                line2.setText(selectedAddress.getSecondLine());

                editLine1.setText(selectedAddress.getStreet());
                txtEditStreetName.setText(selectedAddress.getStreet());
                editLine2.setText(selectedAddress.getSecondLine());
                // Seeded from getEditAddressHouseNumber, the same value cancelEdit puts back.
                txtEdit.setText(selectedAddress.getEditAddressHouseNumber());
            } else {
                line1.setText(R.string.error_invalid_address);
            }
        }
    };

    /**
     * Splits at the first dash into street (before) and house number or business name (after). For
     * example, "Calle 10 - 45" has its dash at index 9, giving street "Calle 10" and "45". A dash
     * at index 0 or 1 counts as no dash, so the whole trimmed text becomes the street and the
     * house number is cleared.
     */
    private void parseColombianAddress(final String line1){
        final int dash = line1.indexOf('-');
        if(dash > 1){

            //Set house Number/Buisness Name
            final String house_number_or_busniess = line1.substring(dash+1).trim();
            selectedAddress.setBusinessNameAndHouseNumber(house_number_or_busniess);

            //Set Street
            final String street = line1.substring(0,dash).trim();
            selectedAddress.setStreet(street);
        }else{
            //No dash, hence there is no house number
            selectedAddress.setBusinessNameAndHouseNumber("");
            //The name passed through the box is meant to replace the street address
            selectedAddress.setStreet(line1.trim());
        }
    }

    /**
     * Writes trimmed edit-field text into selectedAddress according to the country; blank fields
     * leave the address unchanged. In the street-name branch, the labels are redrawn only after a
     * non-blank street name.
     */
    private void updateAddress() {
        final String houseNo = ((TextView) rootView.findViewById(R.id.txtHouseNo)).getText().toString().trim();
        final String country = getCountry();
        if (NewFormatAddress.requiresEditStreetName(country)) {
            final String streetName = ((TextView) rootView.findViewById(R.id.txtStreetName)).getText().toString().trim();

            if (!houseNo.equals("")) {
                //house no
                selectedAddress.setBusinessNameAndHouseNumber(houseNo);
            }
            if (!streetName.equals("")) {
                //street name
                selectedAddress.setStreet(streetName);
                showAddressInfo.run();
            }
        }
        else if(country.equalsIgnoreCase("CO") && !houseNo.equals("")) {
            //There is a house number/business name and the country is Colombia, therefore try apply format
            parseColombianAddress(houseNo);
            showAddressInfo.run();
        }
        else {
            if (!houseNo.equals("")) {
                selectedAddress.setBusinessNameAndHouseNumber(houseNo);
                showAddressInfo.run();
            }
        }
    }

    /**
     * Falls back to NewFormatAddress.getLastKnownCountry when there is no address or its country
     * is null or empty.
     */
    private String getCountry() {
        String country = "";
        if (selectedAddress != null) {
            country = selectedAddress.getCountry();
        }
        if (country == null || country.equals("")) {
            country = NewFormatAddress.getLastKnownCountry();
        }
        return country;
    }

    public boolean isAddressValid() {
        return selectedAddress != null && selectedAddress.hasAddress();
    }

    /**
     * Reads the live edit field while EXPANDED and the stored value while COLLAPSED. During
     * EXPANDING or COLLAPSING both clauses fail, so the result is false.
     */
    public boolean addressHasHouseNumber() {
        return selectedAddress.hasAddress() &&
                (
                        (!((TextView) rootView.findViewById(R.id.txtHouseNo)).getText().toString().trim().equals("") && state == EXPANDED)
                                ||
                                (selectedAddress.getBusinessNameOrHouseNumber() != null && !selectedAddress.getBusinessNameOrHouseNumber().equals("") && state == COLLAPSED)
                );
    }

    /**
     * Location.distanceBetween writes the distance in metres into results[0]. More than 10 m
     * counts as moved, exactly 10 m does not, and with no address the result is always true.
     */
    public boolean hasMoved(double latitude, double longitude) {
        boolean moved = true;
        if (selectedAddress != null) {
            float[] results = new float[1];
            Location.distanceBetween(latitude, longitude, selectedAddress.getLatitude(), selectedAddress.getLongitude(), results);
            moved = results[0] > 10;
        }
        return moved;
    }

    /**
     * Does nothing during EXPANDING or COLLAPSING, so taps while an animation runs are ignored.
     */
    public void toggleEditView() {
        if (state == EXPANDED) {
            collapseEditView(true);
        }else if (state == COLLAPSED) {
            expandEditView();
        }
    }

    /**
     * Uses Display.getSize from API 13 (HONEYCOMB_MR2) and the older getHeight below it; the lint
     * suppression covers the guarded getSize call. The result is the display height in pixels.
     */
    @SuppressLint("NewApi")
   	private int getScreenHeight() {
               int screenHeight = 0;
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                   Point size = new Point();
                   getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                   screenHeight = size.y;
               }
               else {
            	   screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
               }
               
               return screenHeight;
   	}

    public void expandEditView() {
        if (state == COLLAPSED) {
            // Setting EXPANDING at once blocks a second expand and any collapse until the slide-in
            // ends.
            state = EXPANDING;

            final CustomEditText txtEditHouseNumber = (CustomEditText) rootView.findViewById(R.id.txtHouseNo),
                                 txtEditStreetName = (CustomEditText) rootView.findViewById(R.id.txtStreetName);

            final View lblAddressLine1 = rootView.findViewById(R.id.txtEditAddressLine1),
                    rlEditArea = rootView.findViewById(R.id.rlEditRegion),
                    lblRefineAddress = rootView.findViewById(R.id.lblRefine),
                    spacer = rootView.findViewById(R.id.book_place_holder);

            rootView.findViewById(R.id.btnEdit).setVisibility(View.INVISIBLE);


            // Measured once; the edit region's target height is this height, doubled when the
            // street-name field is also shown.
            txtEditHouseNumber.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final int  txtHeight;
            final String country = getCountry();
            if(NewFormatAddress.requiresEditStreetName(country)) {
                //two element view
                txtHeight = txtEditHouseNumber.getMeasuredHeight() * 2;
                txtEditStreetName.setVisibility(View.VISIBLE);
                lblAddressLine1.setVisibility(View.GONE);
            }
            else if(country.equalsIgnoreCase("CO")){
                //one element view
                txtHeight = txtEditHouseNumber.getMeasuredHeight();
                txtEditStreetName.setVisibility(View.GONE);
                lblAddressLine1.setVisibility(View.GONE);
            }else{
                txtHeight = txtEditHouseNumber.getMeasuredHeight();
                txtEditStreetName.setVisibility(View.GONE);
                lblAddressLine1.setVisibility(View.VISIBLE);
            }

            rootView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The root grows from its collapsed height by endHeight, reaching the full screen
            // height. For example, 300 px collapsed on a 1920 px screen grows by 1620 px to 1920.
            final int startHeight = getCollapsedHeight();
            // Only the first measurement is kept, so every collapse returns to the same height.
            if (originalHeight == -1) originalHeight = startHeight;
            final int endHeight = getScreenHeight() - startHeight;
           
            rlEditArea.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lblRefineAddress.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            final float density = getResources().getDisplayMetrics().density;
            final int lblHeight = lblRefineAddress.getMeasuredHeight();
            // The spacer grows to 50 dp, which is 100 px at density 2.0.
            final int spacerHeight = (int) (50 * density);

            txtEditHouseNumber.setVisibility(View.VISIBLE);
            lblRefineAddress.setVisibility(View.VISIBLE);
            
            // Each frame scales the edit region, refine label and spacer from 0 to their targets,
            // grows the root and requests layout. willChangeBounds returning true tells the
            // framework that view bounds change.
            Animation slideDownAnimation = new Animation() {
                @Override
                public boolean willChangeBounds() {
                    return true;
                }

                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    rlEditArea.getLayoutParams().height = (int) (txtHeight * interpolatedTime);
                    lblRefineAddress.getLayoutParams().height = (int) (lblHeight * interpolatedTime);
                    spacer.getLayoutParams().height = (int) (spacerHeight * interpolatedTime);

                    rootView.getLayoutParams().height = (int) (startHeight + (endHeight * interpolatedTime));
                    rootView.requestLayout();
                }
            };

            slideDownAnimation.setDuration(500);

            rootView.findViewById(R.id.txtEditAddressLine2).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.txtAddressLine1).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.txtAddressLine2).setVisibility(View.INVISIBLE);

            rootView.startAnimation(slideDownAnimation);
            slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // After the height animation, the edit region slides in from one parent width
                    // to the left. Fill-after keeps it in its end position, and only then does the
                    // state become EXPANDED.
                    TranslateAnimation slideAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, -1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
                    slideAnimation.setFillAfter(true);
                    slideAnimation.setDuration(500);
                    rlEditArea.startAnimation(slideAnimation);
                    rlEditArea.setVisibility(View.VISIBLE);
                    state = EXPANDED;
                }
            });

            // Focuses the house-number field, asks for the soft keyboard and puts the cursor after
            // the existing text.
            txtEditHouseNumber.requestFocus();
            final InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(txtEditHouseNumber, InputMethodManager.SHOW_IMPLICIT);

            // Listeners are attached on each expansion so that back, send and go on this field
            // reach this fragment.
            txtEditHouseNumber.setOnKeyListener(this);
            txtEditHouseNumber.setOnEditorActionListener(this);
            txtEditHouseNumber.setOnBackPressedListener(this);
            txtEditHouseNumber.setSelection(txtEditHouseNumber.getText().toString().length());

            ((TaxiPro) getActivity()).lockDrawer();
        }
    }

    /**
     * Forcing the state to EXPANDED lets collapseEditView's guard pass even mid-animation; when
     * already COLLAPSED this does nothing.
     */
    public void forceCollapseEditView() {
        if (state != COLLAPSED) {
            state = EXPANDED;
            collapseEditView(true);
        }
    }

    /**
     * unlockDrawer releases the drawer locked by expandEditView right away, not when the
     * animations end.
     */
    public void collapseEditView(boolean unlockDrawer) {
        if (state == EXPANDED) {
            TaxiPro.hideKeyboard();
            // COLLAPSING blocks re-entry and expand until the height animation's end listener sets
            // COLLAPSED.
            state = COLLAPSING;

            final InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            EditText t = (EditText) rootView.findViewById(R.id.txtHouseNo);
            inputManager.hideSoftInputFromWindow(t.getApplicationWindowToken(), 0);

            final EditText txtEdit = (EditText) rootView.findViewById(R.id.txtHouseNo);

            final View rlEditArea = rootView.findViewById(R.id.rlEditRegion),
                       lblRefineAddress = rootView.findViewById(R.id.lblRefine),
                       spacer = rootView.findViewById(R.id.book_place_holder);

            txtEdit.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final int txtHeight = txtEdit.getMeasuredHeight();

            rootView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Targets the height saved on the first expansion and measures afresh only if none was
            // saved. Because startHeight is screen minus endHeight, the root goes from full screen
            // at t=0 to endHeight at t=1, e.g. 1920 to 300 px.
            final int endHeight = (originalHeight == -1 ? getCollapsedHeight() : originalHeight);
            final int startHeight = getScreenHeight() - endHeight;
            
            rlEditArea.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lblRefineAddress.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            final float density = getResources().getDisplayMetrics().density;
            final int lblHeight = lblRefineAddress.getMeasuredHeight();
            final int spacerHeight = (int) (50 * density);

            // The edit region slides out to the left first; the labels swap back and the height
            // shrinks only when this ends, so the two animations play in sequence.
            TranslateAnimation slideAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
            slideAnimation.setFillAfter(true);
            slideAnimation.setDuration(500);
            slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Read-only lines return before the height shrinks, so they show during the
                    // shrink.
                    rootView.findViewById(R.id.txtEditAddressLine1).setVisibility(View.GONE);
                    rootView.findViewById(R.id.txtEditAddressLine2).setVisibility(View.GONE);
                    rootView.findViewById(R.id.txtAddressLine1).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.txtAddressLine2).setVisibility(View.VISIBLE);

                    Animation slideUpAddressAnimation = new Animation() {
                        @Override
                        public boolean willChangeBounds() {
                            return true;
                        }

                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            rlEditArea.getLayoutParams().height = (int) (txtHeight * (1 - interpolatedTime));
                            lblRefineAddress.getLayoutParams().height = (int) (lblHeight * (1 - interpolatedTime));
                            spacer.getLayoutParams().height = (int) (spacerHeight * (1 - interpolatedTime));

                            rootView.getLayoutParams().height = (int) (endHeight + (startHeight * (1 - interpolatedTime)));
                            rootView.requestLayout();

                            // Runs on every frame, so the refine label is hidden from the first
                            // frame of the shrink.
                            lblRefineAddress.setVisibility(View.INVISIBLE);
                        }
                    };
                    slideUpAddressAnimation.setDuration(500);

                    // The decelerate interpolator is set only from API 13; below that the default
                    // one is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                        slideUpAddressAnimation.setInterpolator(getActivity(), android.R.interpolator.decelerate_quad);
                    }
                    rootView.startAnimation(slideUpAddressAnimation);

                    slideUpAddressAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            rootView.findViewById(R.id.btnEdit).setVisibility(View.VISIBLE);
                            // COLLAPSED is reached only here, after both animations, so expand
                            // stays blocked until the shrink is over.
                            state = COLLAPSED;
                        }
                    });
                }
            });

            rlEditArea.startAnimation(slideAnimation);


            if (unlockDrawer) {
                ((TaxiPro) getActivity()).unlockDrawer();
            }
        }
    }

    /**
     * Collapsed height is two address-line heights plus the edit button's height, e.g. 2 × 48 + 96
     * = 192 px.
     */
    private int getCollapsedHeight() {
        rootView.findViewById(R.id.txtAddressLine1).measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.findViewById(R.id.btnEdit).measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        return rootView.findViewById(R.id.txtAddressLine1).getMeasuredHeight() * 2 + rootView.findViewById(R.id.btnEdit).getMeasuredHeight();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean consumed = true;

        // Back is consumed while the refine label is visible, which it is from the start of an
        // expansion until the first frame of the shrink; other keys return false and pass on.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (rootView.findViewById(R.id.lblRefine).getVisibility() == View.VISIBLE)) {
            collapseEditView(true);
        }else {
            consumed = false;
        }

        return consumed;
    }

    /**
     * Send cancels the edit and go asks the activity to set the pickup. Returning false leaves the
     * IME's default handling in place.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            cancelEdit();
        }
        if (actionId == EditorInfo.IME_ACTION_GO) {
            ((TaxiPro) getActivity()).setPickup(true);
        }
        return false;
    }

    @Override
    public void onBackPressed(View v) {
        // Back pressed inside the custom edit field is handled as a cancel.
        cancelEdit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                cancelEdit();
                break;
        }
    }

    /**
     * Collapses, then resets the field to the stored house number, so typed text is discarded and
     * updateAddress is never called on this path.
     */
    private void cancelEdit() {
        collapseEditView(true);
        if (selectedAddress != null) {
            ((TextView) rootView.findViewById(R.id.txtHouseNo)).setText(selectedAddress.getEditAddressHouseNumber());
        }
    }

    public int getState() {
        return this.state;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends this class's simple name as the screen name to the app tracker on every resume.
        GoogleAnalyticsHelper.INSTANCE.sendScreenName(EditAddressFragment.class.getSimpleName(), GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
    }
}
