/*
 * Builds the user's list of promotions, one PromotionDetail per element of the "Content" array.
 * getNewItem supplies each empty entry, parse fills the inherited current entry with the same
 * promotion keys SearchBestOfferResponse reads, and getPromotions returns the list.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.JSON;
import com.ralvirex.premium.taxipro.model.entities.PromotionDetail;

import java.util.List;

public class UserPromotionsResponse extends BaseListResponse<PromotionDetail>
{
	/* (non-Javadoc)
	 * @see com.ralvirex.premium.taxipro.model.respsonses.BaseListResponse#getNewItem()
	 */
	@Override
	protected PromotionDetail getNewItem()
	{
		// Creates a new instance on every call, so entries never share state.
		return new PromotionDetail();
	}
	
	/**
	 * Only events inside the "Content" array are applied. Keys match case-sensitively, unknown
	 * keys are ignored, and a repeated key overwrites the earlier value.
	 */
	@Override
	public void parse(JSON.JSONParseEvent event)
	{
		/* Get the name and the value of the current json name/value pair */
		String name = event.getName();
		String value = event.getValue();
		
		/* Check the array name for the expected name */
		if (event.getArrayName().equals("Content"))
		{
			if (name.equals("PromotionId"))
			{
				// Integer.parseInt throws NumberFormatException on a non-integer, as with
				// PromotionDetailId and VendorId.
				current.setPromotionId(Integer.parseInt(value));
			}
			else if (name.equals("PromotionDetails"))
			{
				current.setPromotionDetails(value);
			}
			else if (name.equals("PromotionRule"))
			{
				current.setPromotionRule(value);
			}
			else if (name.equals("Description"))
			{
				current.setDescription(value);
			}
			else if (name.equals("PromotionType"))
			{
				current.setPromotionType(value);
			}
			else if (name.equals("IsForCreditCardBookings"))
			{
				// Only "true", in any letter case, gives true; every other value gives false.
				current.setForCreditCardBookings(Boolean.parseBoolean(value));
			}
			else if (name.equals("IsForCashBookings"))
			{
				current.setForCashBookings(Boolean.parseBoolean(value));
			}
			else if (name.equals("IsForAccountBookings"))
			{
				current.setForAccountBookings(Boolean.parseBoolean(value));
			}
			else if (name.equals("PromotionDetailId"))
			{
				current.setPromotionDetailId(Integer.parseInt(value));
			}
			else if (name.equals("VendorId"))
			{
				current.setVendorId(Integer.parseInt(value));
			}
			else if (name.equals("AmountToDeduct"))
			{
				// Float.parseFloat accepts "2.50" as 2.5 but throws on empty or non-numeric text.
				current.setAmountToDeduct(Float.parseFloat(value));
			}
			else if (name.equals("Reason"))
			{
				current.setReason(value);
			}
		}
	}

	/**
	 * @return the promotions
	 */
	public List<PromotionDetail> getPromotions()
	{
		// Returns the inherited list itself, not a copy.
		return list;
	}
}
