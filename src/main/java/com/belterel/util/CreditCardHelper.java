/*
 * Asks the server for the default credit card and keeps the result in three fields that callers
 * read through getters. The fields are set inside the Action callback passed to makeRequest, and
 * the caller's Runnable runs at the end of that callback whatever the outcome.
 */
package com.belterel.util;

import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.CreditCard;
import com.ralvirex.premium.taxipro.model.requests.DefaultCreditCardRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.DefaultCreditCardResponse;
import com.belterel.TaxiPro;
import com.belterel.TaxiProApp;

public class CreditCardHelper {

    private boolean Checked;
    private int CreditCardId;
    private String CreditCardNumber;

    public void doDefaultCreditCardRequest(final Runnable runnable) {
        DefaultCreditCardRequest getCC = new DefaultCreditCardRequest();
        TaxiProApp.getCommunicator().makeRequest(getCC, new Action<BaseResponse>() {
            @Override
            public void run(BaseResponse value) {
                // The progress dialog is dismissed on every response, whether it succeeded or not.
                TaxiPro.dismissProgressDialog();
                if (value != null && value.isSuccess()) {
                    // Set on any successful response, even when no valid card comes back, so it
                    // records that the request succeeded, not that a card exists.
                    Checked = true;
                    DefaultCreditCardResponse Result = (DefaultCreditCardResponse) value;

                    final CreditCard creditCard = Result.getCreditCard();
                    // A missing or invalid card leaves the earlier id and number unchanged.
                    if (creditCard != null && creditCard.isValid()) {
                        CreditCardId = creditCard.getId();
                        CreditCardNumber = creditCard.getNumber();
                    }

                } else {
                    TaxiPro.handleServerError(value);
                }

                // Runs after the fields are set or the error is handled, so the runnable can read
                // the getters; a null runnable is skipped.
                if (runnable != null)
                    runnable.run();
            }

        });
    }

    public int getCreditCardId() {
        return CreditCardId;
    }

    public void setCreditCardId(int creditCardId) {
        CreditCardId = creditCardId;
    }

    public String getCreditCardNumber() {
        return CreditCardNumber;
    }

    public void setCreditCardNumber(String creditCardNumber) {
        CreditCardNumber = creditCardNumber;
    }

    public boolean isChecked() {
        return Checked;
    }

    public void setChecked(boolean checked) {
        Checked = checked;
    }
}
