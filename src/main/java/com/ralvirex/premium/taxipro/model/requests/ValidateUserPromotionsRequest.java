/*
 * Sends the promotions to check as a JSON array for the VerifyPromotionsForUser call, building
 * each entry from that promotion's own toJSON output.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.entities.PromotionDetail;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.ValidateUserPromotionsResponse;

import java.util.ArrayList;
import java.util.List;

public class ValidateUserPromotionsRequest extends BaseRequest
{
	private List<PromotionDetail> promotions;
	protected boolean prevalidate;

    @Override
    protected void addToJSON(StringBuilder builder)
    {
	    // The key is always written, so a null or empty list still yields "promotions":[] rather
	    // than a missing field.
	    builder.append(", \"promotions\":[");
	    if (promotions != null)
	    {
		    // sep is empty for the first entry and a comma after it, so three promotions give
		    // a,b,c with no stray comma.
		    String sep = "";
		    for (PromotionDetail promo : promotions)
		    {
			    builder.append(sep);
			    builder.append(promo.toJSON());
			    sep = ",";
		    }
	    }	    
	    builder.append("]");
    }
    
    @Override
    public BaseResponse createResponse()
    {
        return new ValidateUserPromotionsResponse();
    }
    
    public String getRequestMethod()
    {
        return "VerifyPromotionsForUser";
    }

	public ValidateUserPromotionsRequest()
	{
		// Starts with an empty list so promotions can be added through getPromotions without
		// calling the setter first.
		promotions = new ArrayList<PromotionDetail>();
	}
	
	public List<PromotionDetail> getPromotions() 
	{
		return promotions;
	}

	public void setPromtions(List<PromotionDetail> promotions) 
	{
		this.promotions = promotions;
	}

	public boolean isPrevalidate()
	{
		return prevalidate;
	}

	public void setPrevalidate(boolean prevalidate)
	{
		this.prevalidate = prevalidate;
	}
}
