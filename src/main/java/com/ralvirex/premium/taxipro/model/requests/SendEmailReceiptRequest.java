/*
 * Describes the SendEmailReceipt call, pairing that method name with SendEmailReceiptResponse and
 * holding a booking id. addToJSON appends nothing, so this class adds no fields to the body.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.SendEmailReceiptResponse;

public class SendEmailReceiptRequest extends BaseRequest
{
    protected int bookingId;

    @Override
	protected void addToJSON(StringBuilder builder)
	{
		
	}
    
    @Override
    public BaseResponse createResponse()
    {
        return new SendEmailReceiptResponse();
    }

    public String getRequestMethod()
    {
        return "SendEmailReceipt";
    }

	public int getBookingId() 
	{
		return bookingId;
	}

	public void setBookingId(int bookingId) 
	{
		this.bookingId = bookingId;
	}
}
