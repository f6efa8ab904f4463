/*
 * Stand-in for card.io's DataEntryActivity (io.card.payment): after a scan, shows the card read (its frame and
 * redacted number) and asks for what the camera cannot read or the caller requires: the expiry date (MM/YY,
 * android.R.id.text1) when "io.card.payment.requireExpiry" is set, the CVV (android.R.id.text2) when
 * "io.card.payment.requireCVV" is set. Done (android.R.id.button1) returns the card as the EXTRA_SCAN_RESULT
 * extra with RESULT_OK; Cancel (android.R.id.button2) or Back returns RESULT_CANCELED.
 */
package io.card.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DataEntryActivity extends Activity implements View.OnClickListener {
    private CreditCard mCard;
    private EditText mExpiry;
    private EditText mCvv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCard = getIntent().getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (CardIOActivity.previewBitmap != null && !CardIOActivity.previewBitmap.isRecycled()) {
            ImageView frame = new ImageView(this);
            frame.setImageBitmap(CardIOActivity.previewBitmap);
            layout.addView(frame);
        }
        TextView number = new TextView(this);
        number.setText(mCard.getRedactedCardNumber());
        layout.addView(number);
        if (getIntent().getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false)) {
            mExpiry = addField(layout, android.R.id.text1, "MM/YY",
                    InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
            if (mCard.expiryMonth > 0)
                mExpiry.setText(String.format("%02d/%02d", mCard.expiryMonth, mCard.expiryYear % 100));
        }
        if (getIntent().getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false)) {
            // The CVV field takes any three or four digits, whatever the card. card.io's own form
            // asks for the length that fits the card's type: four digits for American Express and
            // three for the others.
            mCvv = addField(layout, android.R.id.text2, "CVV", InputType.TYPE_CLASS_NUMBER);
        }
        // Only the expiry date and the CVV can be asked for here. card.io's form can also ask for
        // a postal code and the cardholder's name when the caller requires them.
        addButton(layout, android.R.id.button1, "Done");
        addButton(layout, android.R.id.button2, "Cancel");
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == android.R.id.button2) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (mExpiry != null) {
            String[] parts = mExpiry.getText().toString().trim().split("/");
            mCard.expiryMonth = 0;
            if (parts.length == 2 && parts[0].matches("\\d{1,2}") && parts[1].matches("\\d{2}|\\d{4}")) {
                mCard.expiryMonth = Integer.parseInt(parts[0]);
                mCard.expiryYear = Integer.parseInt(parts[1]);
                if (mCard.expiryYear < 100)
                    mCard.expiryYear += 2000;
            }
            if (!mCard.isExpiryValid()) {
                mExpiry.setError("Invalid expiry date");
                return;
            }
        }
        if (mCvv != null) {
            String cvv = mCvv.getText().toString().trim();
            if (!cvv.matches("\\d{3,4}")) {
                mCvv.setError("Invalid CVV");
                return;
            }
            mCard.cvv = cvv;
        }
        setResult(RESULT_OK, new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, mCard));
        finish();
    }

    private EditText addField(LinearLayout layout, int id, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setId(id);
        field.setHint(hint);
        field.setInputType(inputType);
        layout.addView(field);
        return field;
    }

    private void addButton(LinearLayout layout, int id, String text) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(this);
        layout.addView(button);
    }
}
