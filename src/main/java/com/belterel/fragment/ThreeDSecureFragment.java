/*
 * Shows an information page for 3-D Secure card checks in a WebView with JavaScript enabled. The
 * Continue button hides itself and, if setBookingOffer has supplied an offer, posts the offer's
 * PaReq and AcsUrl to its post page. The WebViewClient starts a connecting animation at each page
 * start and reveals the WebView when some pages finish. A finished URL containing "termurl" shows
 * a failure toast and goes back, and one containing "ViewBooking" passes the offer to the
 * activity. The animation cycles four drawables every 500 ms on a static handler while
 * mDoAnimation is true.
 */
package com.belterel.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvirex.premium.taxipro.model.entities.BookingOffer;
import com.belterel.GoogleAnalyticsHelper;
import com.belterel.R;
import com.belterel.TaxiPro;
import com.belterel.TaxiProApp;

import org.apache.http.util.EncodingUtils;

public class ThreeDSecureFragment extends Fragment {

    private View mRootView;
    private WebView mWebView;
    /**
     * Null until setBookingOffer is called; without it, Continue only hides itself.
     */
    private BookingOffer mBookingOffer;
    private TextView mProgress;

    private Drawable[] mProgressImages;
    /**
     * Index into mProgressImages, kept in 0..3 by connectingAnimation.
     */
    private int mAnimCounter = 0;
    /**
     * Each instance keeps its own flags, so its loop ends with it; the handler is shared.
     */
    private boolean mDoAnimation = false;
    /**
     * True while a connectingAnimation run is pending, so showConnecting does not post a second
     * loop.
     */
    private boolean mIsLooping = false;
    private static Handler handler = new Handler();


    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag makes the next animation run stop re-posting itself.
        mDoAnimation = false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_three_d_secure, container, false);

        mWebView = (WebView) mRootView.findViewById(R.id.wvCcThreeDSecure);
        mWebView.setWebViewClient(client);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.loadUrl(TaxiProApp.getConfig().THREE_D_SECURE_INFO_URL);

        mRootView.findViewById(R.id.btnThreeDSecureContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden even when no offer is set, so it cannot be pressed again.
                v.setVisibility(View.GONE);
                if(mBookingOffer != null) {
                    load3DSecurePage();
                }
            }
        });

        // Setup for start animation.
        mProgress = (TextView) mRootView.findViewById(R.id.tvCcThreeDSecureConnecting);

        mProgressImages = new Drawable[4];
        mProgressImages[0] = getActivity().getResources().getDrawable(R.drawable.progress1);
        mProgressImages[1] = getActivity().getResources().getDrawable(R.drawable.progress2);
        mProgressImages[2] = getActivity().getResources().getDrawable(R.drawable.progress3);
        mProgressImages[3] = getActivity().getResources().getDrawable(R.drawable.progress4);

        for(int i = 0; i < 4; i++) {
            // setCompoundDrawables draws a drawable only with bounds set, so each one gets its
            // intrinsic size here.
            mProgressImages[i].setBounds(0, 0, mProgressImages[i].getIntrinsicWidth(), mProgressImages[i].getIntrinsicHeight());
        }

        return mRootView;
    }

    public void setBookingOffer(BookingOffer booking) {
        mBookingOffer = booking;
    }

    private void load3DSecurePage() {
        // Backslashes are removed from all three values, and spaces in PaReq become "%2b", the
        // encoded plus sign; for example "a\/b c" becomes "a/b%2bc".
        String pa_req = mBookingOffer.getSagePay3DAuth().getPaReq()
                        .replace("\\","")
                        .replace(" ", "%2b");

        String acs_url = mBookingOffer.getSagePay3DAuth().getAcsUrl()
                         .replace("\\","");

        String three_d_secure_url = mBookingOffer.getSagePay3DAuth().getThreeDSecurePostPage()
                                    .replace("\\","");

        // Builds a form body "PaReq=…&AcsUrl=…" in UTF-8; the ACS URL is inserted without further
        // encoding.
        byte[] data = EncodingUtils.getBytes(String.format("PaReq=%s&AcsUrl=%s", pa_req, acs_url), "UTF-8");

        mWebView.postUrl(three_d_secure_url, data);
    }

    private WebViewClient client = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showConnecting();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Pages off the booking host, and the info page, are revealed at once; other
            // booking-host pages leave the connecting animation up.
            if(!url.contains("booking-host.example") || url.contains(TaxiProApp.getConfig().THREE_D_SECURE_INFO_URL)) {
                showWebView();
            }

            // "termurl" is checked first, so a URL that contains both strings takes the failure
            // path.
            if(url.contains("termurl")) {
                Toast.makeText(getActivity(), R.string.authentication_failed, Toast.LENGTH_LONG).show();
                getActivity().onBackPressed();
            }
            else if(url.contains("ViewBooking")) {
                ((TaxiPro)getActivity()).showBookingComplete(mBookingOffer);
            }
            super.onPageFinished(view, url);
        }

    };

    private void showWebView() {
        mDoAnimation = false;
        mProgress.setVisibility(View.INVISIBLE);
        mWebView.setVisibility(View.VISIBLE);
    }

    private void showConnecting() {
        // While already animating, further page starts change nothing; otherwise the loop restarts
        // from frame 0 and the WebView is hidden.
        if(!mDoAnimation) {
            mAnimCounter = 0;
            mDoAnimation = true;
            mProgress.setCompoundDrawables(null, null, null, mProgressImages[0]);
            mProgress.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.INVISIBLE);

            // A run left pending from an earlier loop keeps going now that the flag is set again,
            // so no new post is needed.
            if(!mIsLooping) {
                handler.post(connectingAnimation);
                mIsLooping = true;
            }
        }
    }

    private Runnable connectingAnimation = new Runnable() {
        @Override
        public void run() {
            // Post-increment shows the current frame and then advances; for example, counter 3
            // shows image 3, becomes 4, and wraps to 0.
            mProgress.setCompoundDrawables(null, null, null, mProgressImages[mAnimCounter++]);

            if (mAnimCounter > 3) {
                mAnimCounter = 0;
            }
            // When the flag is false the loop ends without re-posting and marks itself as no
            // longer looping.
            if (mDoAnimation) {
                handler.postDelayed(connectingAnimation, 500);
                mIsLooping = true;
            }
            else {
                mIsLooping = false;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        GoogleAnalyticsHelper.INSTANCE.sendScreenName(ThreeDSecureFragment.class.getSimpleName(), GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
    }

}
