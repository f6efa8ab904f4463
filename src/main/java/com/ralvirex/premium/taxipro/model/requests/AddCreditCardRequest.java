/*
 * Card-registration request sent under the method name AddCreditCard. A caller fills the seven
 * fields through the setters, and the server's reply is read into an AddCreditCardResponse.
 * addToJSON adds nothing, so the body holds only what the reflective pass writes.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.AddCreditCardResponse;

/**
 * All fields go out through the reflective pass; a null String is left out. The reply's Content
 * is the new card's id.
 */
public class AddCreditCardRequest extends BaseRequest
{
    // ****************************************************************************
    // JSON
    // ****************************************************************************
    protected String creditCardType;
    /**
     * Holds the full number as entered; once stored, the server hands it back masked, as
     * CreditCard holds it.
     */
    protected String creditCardNumber;
    protected String firstName;
    protected String lastName;
    /**
     * int fields cannot be null, so an unset month or year stays 0 and, unlike a null String, is
     * still sent. Neither value is range-checked here.
     */
    protected int expiryMonth;
    protected int expiryYear;
    protected String cvv2;

    // ****************************************************************************
    // GETTERS & SETTER
    // ****************************************************************************
    public void setCreditCardType(String creditCardType)
    {
        this.creditCardType = creditCardType;
    }
    public void setCreditCardNumber(String creditCardNumber)
    {
        this.creditCardNumber = creditCardNumber;
    }
    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }
    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }
    public void setExpiryMonth(int expiryMonth)
    {
        this.expiryMonth = expiryMonth;
    }
    public void setExpiryYear(int expiryYear)
    {
        this.expiryYear = expiryYear;
    }
    public void setCvv2(String cvv2)
    {
        this.cvv2 = cvv2;
    }

    // ****************************************************************************
    // ABSTRACT METHODS
    // ****************************************************************************
    @Override
    protected void addToJSON(StringBuilder builder)
    {
    }

    /**
     * Each call returns a new, empty response object, so replies to different calls never share
     * response state.
     */
    @Override
    public BaseResponse createResponse()
    {
        return new AddCreditCardResponse();
    }

    /**
     * Constant, so every instance targets the same server operation whatever its field values.
     */
    @Override
    public String getRequestMethod()
    {
        return "AddCreditCard";
    }
}
