/*
 * Stand-in for card.io's camera scanner (io.card.payment.CardScanner). There is no camera: the scanner is the
 * device, and the card held in front of it is cardInFront, which only a run or a test puts there. While scanning
 * it looks at a frame every FRAME_INTERVAL ms on the main thread; a card in front is read (its number and expiry
 * date, which are on its face; the CVV is not) and handed to the CardIOActivity.
 */
package io.card.payment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

public class CardScanner {
    /** The card held in front of the camera, or null. */
    public static volatile CreditCard cardInFront;

    private static final long FRAME_INTERVAL = 100;
    private static final int FRAME_WIDTH = 428, FRAME_HEIGHT = 270;

    private final CardIOActivity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CreditCard mRead;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            CreditCard card = cardInFront;
            if (card == null) {
                mHandler.postDelayed(this, FRAME_INTERVAL);
                return;
            }
            mRead = new CreditCard(card.cardNumber, card.expiryMonth, card.expiryYear, null);
            mActivity.onCardRead(mRead);
        }
    };

    CardScanner(CardIOActivity activity) {
        mActivity = activity;
    }

    /** Starts looking at frames. */
    void resumeScanning() {
        mHandler.removeCallbacks(mFrame);
        mHandler.post(mFrame);
    }

    /** Stops looking at frames. */
    void b() {
        mHandler.removeCallbacks(mFrame);
    }

    /** The frame the card was read from: the card with its number, or null if none was read. */
    Bitmap a() {
        if (mRead == null)
            return null;
        Bitmap frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(0xff1a3c6e);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(30);
        canvas.drawText(mRead.cardNumber, 30, FRAME_HEIGHT * 0.6f, paint);
        return frame;
    }
}
