package com.belterel.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belterel.GoogleAnalyticsHelper;
import com.belterel.R;
import com.belterel.TaxiProApp;

/**
 * Dialog showing the privacy policy page from Config; the close button dismisses it. Other pages from Config
 * show the same way by overriding getUrl.
 */
public class PrivacyPolicyFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.web_dialog, container, false);

        WebView webView = (WebView) rootView.findViewById(R.id.wvWebDialog);
        // Links open inside the dialog rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getUrl());

        rootView.findViewById(R.id.btnWebDialogClose).setOnClickListener(this);
        return rootView;
    }

    protected String getUrl() {
        return TaxiProApp.getConfig().PRIVACY_POLICY_URL;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsHelper.INSTANCE.sendScreenName(getClass().getSimpleName(), GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
    }
}
