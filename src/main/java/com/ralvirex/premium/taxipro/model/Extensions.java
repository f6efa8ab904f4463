package com.ralvirex.premium.taxipro.model;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;

/**
 * Small helpers shared by the screens: password hashing, money and distance display, and the ETA
 * shown to the user.
 */
public class Extensions
{
    /**
     * @return the MD5 of the UTF-8 bytes of value as 32 lower-case hex digits, the form passwords
     * are sent and stored in.
     */
    public static String getMD5String(String value)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
            {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the symbol of an ISO 4217 currency code in the device locale, e.g. "£" for "GBP";
     * an unknown code is returned as it is, and null gives "".
     */
    public static String getCurrencySymbol(String currencyCode)
    {
        if (currencyCode == null)
        {
            return "";
        }
        try
        {
            return Currency.getInstance(currencyCode).getSymbol(Locale.getDefault());
        }
        catch (IllegalArgumentException e)
        {
            return currencyCode;
        }
    }

    /**
     * Pads an ETA in minutes with the time the driver needs to set off: 2 minutes, or 4 in the
     * weekday rush hours (7 to 10 and 16 to 19). An ETA of 0 or less means none is known and stays
     * 0.
     */
    public static int getEtaCorrection(int etaMinutes, Calendar time)
    {
        if (etaMinutes <= 0)
        {
            return 0;
        }
        int hour = time.get(Calendar.HOUR_OF_DAY);
        int day = time.get(Calendar.DAY_OF_WEEK);
        boolean weekday = day != Calendar.SATURDAY && day != Calendar.SUNDAY;
        boolean rushHour = (hour >= 7 && hour < 10) || (hour >= 16 && hour < 19);
        return etaMinutes + (weekday && rushHour ? 4 : 2);
    }

    /**
     * @return a distance in kilometres for display, e.g. "2.5 km"; under one kilometre it is given
     * in metres, e.g. "250 m".
     */
    public static String toDistance(float kilometres)
    {
        if (kilometres < 1)
        {
            return String.format(Locale.getDefault(), "%d m", Math.round(kilometres * 1000));
        }
        return String.format(Locale.getDefault(), "%.1f km", kilometres);
    }
}
