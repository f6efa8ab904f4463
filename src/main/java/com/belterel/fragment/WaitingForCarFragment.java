/*
 * Shows a waiting screen with five animated arrows while a booking offer waits for a driver, and
 * counts seconds toward a timeout. A Runnable reposts itself on a static Handler once a second and
 * advances the arrow pattern. After 90 ticks (7 when MARTIN.isQuickContactingDriver() is true), it
 * either returns the TaxiPro host to the MAIN state with an alert, if the fragment is resumed, or
 * asks the host to record the timeout. setBookingOffer must be called before the view is created,
 * because onCreateView reads the vendor name from the offer. The cancel button asks for
 * confirmation and then cancels that offer through the host.
 */
package com.belterel.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvirex.premium.taxipro.model.entities.BookingOffer;
import com.belterel.GoogleAnalyticsHelper;
import com.belterel.MARTIN;
import com.belterel.R;
import com.belterel.TaxiPro;
import com.belterel.util.AppStateController;

/**
 * Waiting for car Fragment.
 *
 */
public class WaitingForCarFragment extends Fragment {
    private View rootView;
    private BookingOffer offer;
    /**
     * Static, so one handler is shared by every instance of the fragment.
     */
    private static Handler handler = new Handler();
    /**
     * Seconds elapsed. It is not reset when the view is created again, so a restarted chain
     * continues the count.
     */
    private int time = 0;
    private Runnable timerEvent = new Runnable() {
        @Override
        public void run() {
            // When the fragment is not attached to a TaxiPro, this check fails, nothing is
            // reposted, and the chain stops.
            if (getActivity() instanceof TaxiPro) {
                time++;
                int timeout = 90;
                if (MARTIN.isQuickContactingDriver()) {
                    timeout = 7;
                }
                // Reaching the timeout ends the chain, because only the else branch reposts.
                if (time >= timeout) {
                    // The app state changes and the alert appears only while the fragment is
                    // resumed; otherwise the host just records the timeout.
                    if (isResumed()) {
                        ((TaxiPro) getActivity()).removeContactingDriverKey();
                        ((TaxiPro) getActivity()).getAppStateController()
                                .setAppState(AppStateController.AppState.MAIN);
                        TaxiPro.showAlert(getString(R.string.booking_placed_no_response));
                    } else {
                        ((TaxiPro) getActivity()).setContactingDriverTimeout();
                    }
                } else {
                    handler.postDelayed(timerEvent, 1000);

                    // Cycles from 0 to 5 once a second. For example, time 9 gives 3, which lights
                    // arrows 1 to 3.
                    int number = time % 6;
                    showArrows(number);
                }
            }
        }
    };

    public WaitingForCarFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_waiting_for_driver,
                container, false);

        rootView.findViewById(R.id.btnWaitingCancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmCancel();
                    }
                });
        TextView tvVendor = (TextView) rootView.findViewById(R.id.vendor_name_lbl);
        // Fails if setBookingOffer was not called before the view is built, since offer is then
        // null.
        tvVendor.setText(offer.getVendorName());
        // A view created again restarts the one chain rather than starting a second one.
        handler.removeCallbacks(timerEvent);
        handler.postDelayed(timerEvent, 1000);

        return rootView;
    }

    public void setBookingOffer(BookingOffer offer) {
        this.offer = offer;
    }

    private void showArrows(int number) {
        ((TextView) rootView.findViewById(R.id.arrow1)).setTextColor(Color.rgb(255, 255, 255));
        ((TextView) rootView.findViewById(R.id.arrow2)).setTextColor(Color.rgb(255, 255, 255));
        ((TextView) rootView.findViewById(R.id.arrow3)).setTextColor(Color.rgb(255, 255, 255));
        ((TextView) rootView.findViewById(R.id.arrow4)).setTextColor(Color.rgb(255, 255, 255));
        ((TextView) rootView.findViewById(R.id.arrow5)).setTextColor(Color.rgb(255, 255, 255));

        // Cases fall through, so value n colors arrows n down to 1 orange. A value of 0 leaves all
        // five white after the reset above.
        switch (number) {
            case 5:
                ((TextView) rootView.findViewById(R.id.arrow5)).setTextColor(Color.rgb(247, 147, 29));
            case 4:
                ((TextView) rootView.findViewById(R.id.arrow4)).setTextColor(Color.rgb(247, 147, 29));
            case 3:
                ((TextView) rootView.findViewById(R.id.arrow3)).setTextColor(Color.rgb(247, 147, 29));
            case 2:
                ((TextView) rootView.findViewById(R.id.arrow2)).setTextColor(Color.rgb(247, 147, 29));
            case 1:
                ((TextView) rootView.findViewById(R.id.arrow1)).setTextColor(Color.rgb(247, 147, 29));
                break;
            default:
                break;
        }
    }

    private void confirmCancel() {
        final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
        dlg.setButton(AlertDialog.BUTTON_POSITIVE, getActivity()
                .getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes clears the contacting-driver key, returns the app to MAIN and cancels the
                // stored offer, in that order.
                dlg.dismiss();
                ((TaxiPro) getActivity()).removeContactingDriverKey();
                ((TaxiPro) getActivity()).getAppStateController()
                        .setAppState(AppStateController.AppState.MAIN);
                ((TaxiPro) getActivity()).cancelCurrentBooking(offer);
            }
        });
        dlg.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dlg.dismiss();
                    }
                });

        dlg.setMessage(getString(R.string.warning_cancel_booking));
        dlg.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen by its class name each time the fragment resumes.
        GoogleAnalyticsHelper.INSTANCE.sendScreenName(WaitingForCarFragment.class.getSimpleName(),
                GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
    }
}
