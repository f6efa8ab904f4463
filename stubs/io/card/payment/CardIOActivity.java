/*
 * Stand-in for card.io's CardIOActivity (io.card.payment): the camera screen. It shows a prompt while its
 * CardScanner looks for a card; when one is read, the project's ScanFinishRunnable hands it on to
 * DataEntryActivity, whose result (the card as the EXTRA_SCAN_RESULT extra, RESULT_OK; or RESULT_CANCELED)
 * becomes this activity's result. Extras read: "io.card.payment.requireExpiry", "io.card.payment.requireCVV".
 */
package io.card.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

public class CardIOActivity extends Activity {
    public static final String EXTRA_SCAN_RESULT = "io.card.payment.scanResult";
    public static final String EXTRA_REQUIRE_EXPIRY = "io.card.payment.requireExpiry";
    public static final String EXTRA_REQUIRE_CVV = "io.card.payment.requireCVV";

    /** Request code of DataEntryActivity. */
    static final int requestCode = 10;
    /** The frame of the last card read, shown by DataEntryActivity. */
    static Bitmap previewBitmap;

    CardScanner scanner;
    CreditCard scanResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        TextView prompt = new TextView(this);
        prompt.setGravity(Gravity.CENTER);
        prompt.setText("Hold the card in front of the camera");
        setContentView(prompt);
        scanner = new CardScanner(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (scanner != null)
            scanner.resumeScanning();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (scanner != null)
            scanner.b();
    }

    void onCardRead(CreditCard card) {
        scanResult = card;
        new ScanFinishRunnable(this).run();
    }

    /** Stops the scanner for good, then runs then if given. */
    void disconnectCamera(Runnable then) {
        if (scanner != null) {
            scanner.b();
            scanner = null;
        }
        if (then != null)
            then.run();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CardIOActivity.requestCode) {
            setResult(resultCode, data);
            finish();
        }
    }
}
