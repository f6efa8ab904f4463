package com.belterel.fragment;

import com.belterel.TaxiProApp;

/**
 * Dialog showing the credit card terms page from Config; the close button dismisses it.
 */
public class CcTermsFragment extends PrivacyPolicyFragment {

    @Override
    protected String getUrl() {
        return TaxiProApp.getConfig().CREDIT_CARD_TERMS_URL;
    }
}
