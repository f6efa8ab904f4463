/*
 * Stand-in for card.io's CreditCard (io.card.payment), carried as the "io.card.payment.scanResult" extra.
 * The served card.io 5.5.1 lacks the CardIOActivity members the project's ScanFinishRunnable uses, so the
 * scanner's classes stand in here, this one with them.
 */
package io.card.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class CreditCard implements Parcelable {
    public String cardNumber;
    /** 1 to 12, 0 if unknown. */
    public int expiryMonth;
    /** Four digits, 0 if unknown. */
    public int expiryYear;
    /** Null if unknown. */
    public String cvv;

    public CreditCard(String cardNumber, int expiryMonth, int expiryYear, String cvv) {
        this.cardNumber = cardNumber;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.cvv = cvv;
    }

    /** A month from 1 to 12 of a year, not before the current month. */
    public boolean isExpiryValid() {
        if (expiryMonth < 1 || 12 < expiryMonth)
            return false;
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        return expiryYear > year || (expiryYear == year && expiryMonth >= now.get(Calendar.MONTH) + 1);
    }

    /** The number with all but its last four digits hidden. */
    public String getRedactedCardNumber() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < cardNumber.length(); i++)
            s.append(i < cardNumber.length() - 4 && Character.isDigit(cardNumber.charAt(i)) ? '\u2022' : cardNumber.charAt(i));
        return s.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardNumber);
        dest.writeInt(expiryMonth);
        dest.writeInt(expiryYear);
        dest.writeString(cvv);
    }

    public static final Parcelable.Creator<CreditCard> CREATOR = new Parcelable.Creator<CreditCard>() {
        @Override
        public CreditCard createFromParcel(Parcel source) {
            return new CreditCard(source.readString(), source.readInt(), source.readInt(), source.readString());
        }

        @Override
        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };
}
