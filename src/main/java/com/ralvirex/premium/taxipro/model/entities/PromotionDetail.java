/*
 * Mutable promotion record that can write itself back as a JSON object using the server's key
 * names. toJSON writes members in a fixed order: the numeric and boolean members always, the
 * string members only when non-null, with appendString escaping them.
 */
package com.ralvirex.premium.taxipro.model.entities;

import java.util.Locale;

/**
 * A promotion the user may apply; promotionDetails holds the promotion code. An empty reason from
 * the server means the promotion was accepted, any other text says why not.
 */
public class PromotionDetail
{
    private int promotionId;
    private String promotionDetails;
    private String promotionRule;
    private String description;
    private String promotionType;
    private boolean forCreditCardBookings;
    private boolean forCashBookings;
    private boolean forAccountBookings;
    private int promotionDetailId;
    private int vendorId;
    /**
     * A float, so toJSON writes it with %f rather than as an integer.
     */
    private float amountToDeduct;
    private String reason;

    public int getPromotionId()
    {
        return promotionId;
    }

    public void setPromotionId(int promotionId)
    {
        this.promotionId = promotionId;
    }

    public String getPromotionDetails()
    {
        return promotionDetails;
    }

    public void setPromotionDetails(String promotionDetails)
    {
        this.promotionDetails = promotionDetails;
    }

    public void setPromotionRule(String promotionRule)
    {
        this.promotionRule = promotionRule;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setPromotionType(String promotionType)
    {
        this.promotionType = promotionType;
    }

    public boolean isForCreditCardBookings()
    {
        return forCreditCardBookings;
    }

    public void setForCreditCardBookings(boolean forCreditCardBookings)
    {
        this.forCreditCardBookings = forCreditCardBookings;
    }

    public boolean isForCashBookings()
    {
        return forCashBookings;
    }

    public void setForCashBookings(boolean forCashBookings)
    {
        this.forCashBookings = forCashBookings;
    }

    public boolean isForAccountBookings()
    {
        return forAccountBookings;
    }

    public void setForAccountBookings(boolean forAccountBookings)
    {
        this.forAccountBookings = forAccountBookings;
    }

    public void setPromotionDetailId(int promotionDetailId)
    {
        this.promotionDetailId = promotionDetailId;
    }

    public void setVendorId(int vendorId)
    {
        this.vendorId = vendorId;
    }

    public float getAmountToDeduct()
    {
        return amountToDeduct;
    }

    public void setAmountToDeduct(float amountToDeduct)
    {
        this.amountToDeduct = amountToDeduct;
    }

    public String getReason()
    {
        return reason;
    }

    public void setReason(String reason)
    {
        this.reason = reason;
    }

    /**
     * The promotion as a JSON object, under the keys the server sends it with. Null strings are
     * left out.
     */
    public String toJSON()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        // PromotionId comes first with no leading comma, so every later member can start with ", "
        // and the object stays well formed even when all strings are null.
        builder.append(String.format(Locale.UK, "\"PromotionId\": %d", promotionId));
        appendString(builder, "PromotionDetails", promotionDetails);
        appendString(builder, "PromotionRule", promotionRule);
        appendString(builder, "Description", description);
        appendString(builder, "PromotionType", promotionType);
        // %b writes true or false, which are JSON literals as they stand.
        builder.append(String.format(Locale.UK, ", \"IsForCreditCardBookings\": %b", forCreditCardBookings));
        builder.append(String.format(Locale.UK, ", \"IsForCashBookings\": %b", forCashBookings));
        builder.append(String.format(Locale.UK, ", \"IsForAccountBookings\": %b", forAccountBookings));
        // %d writes plain digits under Locale.UK with no grouping separators, e.g. 12345 stays
        // 12345.
        builder.append(String.format(Locale.UK, ", \"PromotionDetailId\": %d", promotionDetailId));
        builder.append(String.format(Locale.UK, ", \"VendorId\": %d", vendorId));
        // %f under Locale.UK always writes a dot and six decimals, e.g. 2.5f gives 2.500000, which
        // is still a JSON number.
        builder.append(String.format(Locale.UK, ", \"AmountToDeduct\": %f", amountToDeduct));
        appendString(builder, "Reason", reason);
        builder.append("}");
        return builder.toString();
    }

    private static void appendString(StringBuilder builder, String name, String value)
    {
        if (value != null)
        {
            // Backslashes are escaped first, so the backslashes added for quotes and newlines are
            // not doubled again; e.g. the value a"b is written as "a\"b".
            builder.append(String.format(", \"%s\": \"%s\"", name,
                    value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")));
        }
    }
}
