/*
 * Confirms an offer with payment and contact details, and the reply is parsed into a
 * ConfirmOfferResponse. The base class's reflection emits the protected fields under their own
 * names. The private promotion is invisible to that reflection, so addToJSON writes it as a
 * one-element promotionsDetails array.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.entities.PromotionDetail;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.ConfirmOfferResponse;

public class ConfirmOfferRequest extends BaseRequest
{
    // ****************************************************************************
    // JSON
    // ****************************************************************************
    protected int offerId;
    /**
     * Boxed, so it can be left null, and then no creditCardId key is sent; offerId is a primitive
     * and is always sent, as 0 if never set.
     */
    protected Integer creditCardId;
    protected String cv2;
    /**
     * Sent under the key phoneNo even though its accessors are named getPhone and setPhone,
     * because reflection uses the field name.
     */
    protected String phoneNo;
    protected String preAuthPrice;

    protected String fullName;

    /**
     * Being private, it cannot be read by the base class's reflection and reaches the JSON only
     * through addToJSON.
     */
    private PromotionDetail promotion;

    // ****************************************************************************
    // GETTERS & SETTER
    // ****************************************************************************
    public int getOfferId()
    {
        return offerId;
    }
    public void setOfferId(int offerId)
    {
        this.offerId = offerId;
    }
    public Integer getCreditCardId()
    {
        return creditCardId;
    }
    public void setCreditCardId(Integer creditCardId)
    {
        this.creditCardId = creditCardId;
    }
    public String getCv2()
    {
        return cv2;
    }
    public void setCv2(String cv2)
    {
        this.cv2 = cv2;
    }
    public String getPhone()
    {
        return phoneNo;
    }
    public void setPhone(String phoneNo)
    {
        this.phoneNo = phoneNo;
    }
    public String getFullName()
    {
        return fullName;
    }
    public void setFullName(String fullName)
    {
        this.fullName = fullName;
    }
    public String getPreAuthPrice()
    {
        return preAuthPrice;
    }
    public void setPreAuthPrice(String preAuthPrice)
    {
        this.preAuthPrice = preAuthPrice;
    }
    public PromotionDetail getPromotion()
    {
        return promotion;
    }
    public void setPromotion(PromotionDetail promotion)
    {
        this.promotion = promotion;
    }
    // ****************************************************************************
    // ABSTRACT METHODS
    // ****************************************************************************
    @Override
    protected void addToJSON(StringBuilder builder)
    {
        if (promotion != null)
        {
            // The leading comma is needed because the base entries always come first. Whatever
            // promotion.toJSON() returns becomes the array's only element, and with a null
            // promotion no key is sent.
            builder.append(",\"promotionsDetails\":[");
            builder.append(promotion.toJSON());
            builder.append("]");
        }
    }

    @Override
    public BaseResponse createResponse()
    {
        return new ConfirmOfferResponse();
    }

    @Override
    public String getRequestMethod()
    {
        return "ConfirmOffer";
    }
}
