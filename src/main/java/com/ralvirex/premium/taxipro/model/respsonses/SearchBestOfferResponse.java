/*
 * Reads a best-offer search result into two objects, a BookingOffer and a PromotionDetail, both
 * created in initialise. parse runs every event through two separate keyword chains, one for offer
 * fields and one for promotion fields. The array name is not checked, so a key is applied wherever
 * it appears in the body. getOffer and getPromotion expose the results.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.BookingOffer;
import com.ralvirex.premium.taxipro.model.entities.JSON;
import com.ralvirex.premium.taxipro.model.entities.PromotionDetail;

public class SearchBestOfferResponse extends BaseResponse
{
	/**
	 * Created in initialise; parse writes into it without a null check.
	 */
	private BookingOffer offer;
	/**
	 * Filled from the same event stream as the offer, by keys that do not overlap with the offer
	 * keys.
	 */
	private PromotionDetail promotion;
	
	/* (non-Javadoc)
	 * @see com.ralvirex.premium.taxipro.model.respsonses.BaseResponse#initialise()
	 */
	@Override
	protected void initialise()
	{
		// Fresh objects per initialise, so an earlier parse leaves nothing behind.
		offer = new BookingOffer();
		promotion = new PromotionDetail();
	}

	@Override
	public void parse(JSON.JSONParseEvent event)
	{
		/* Get the name and the value of the current json name/value pair */
		String name = event.getName();
		String value = event.getValue();
		
		if (name.equals("BookingId"))
		{
			// Integer.parseInt throws NumberFormatException on a non-integer, here and in the
			// other integer keys.
			offer.setBookingId(Integer.parseInt(value));
		}
		else if (name.equals("BookingReference"))
		{
			offer.setBookingReference(value);
		}
		else if (name.equals("CabExchangeVendorId"))
		{
			offer.setCabExchangeVendorId(Integer.parseInt(value));
		}
		else if (name.equals("EtaSeconds"))
		{
			// "EtaSeconds" and "EtaInSeconds" are stored in separate fields, so both may be set.
			offer.setEtaSeconds(Integer.parseInt(value));
		}
		else if (name.equals("EtaInSeconds"))
		{
			offer.setEtaInSeconds(Integer.parseInt(value));
		}
		else if (name.equals("IsAvailable"))
		{
			// Only the exact text "YES" gives true; "yes" or "true" gives false.
			offer.setAvailable((value.equals("YES")) ? true : false);
		}
		else if (name.equals("IsChanged"))
		{
			offer.setChanged((value.equals("YES")) ? true : false);
		}
		else if (name.equals("JobNumber"))
		{
			offer.setJobNumber(value);
		}
		else if (name.equals("OfferId"))
		{
			offer.setOfferId(Integer.parseInt(value));
		}
		else if (name.equals("PreviousPrice"))
		{
			// Float.parseFloat throws on non-numeric text, here and for Price, Surcharge and
			// AmountToDeduct.
			offer.setPreviousPrice(Float.parseFloat(value));
		}
		else if (name.equals("Price"))
		{
			offer.setPrice(Float.parseFloat(value));
		}
		else if (name.equals("PricingMethod"))
		{
			offer.setPricingMethod(value);
		}
		else if (name.equals("SearchId"))
		{
			offer.setSearchId(Integer.parseInt(value));
		}
		else if (name.equals("Surcharge"))
		{
			offer.setSurcharge(Float.parseFloat(value));
		}
		else if (name.equals("VendorName"))
		{
			offer.setVendorName(value);
		}
		else if (name.equals("VendorPhone"))
		{
			offer.setVendorPhone(value);
		}
		else if (name.equals("Currency"))
		{
			offer.setCurrency(value);
		}
		else if (name.equals("AllowCabXBookings"))
		{
			// Unlike IsAvailable, this flag is true only for "true" in any letter case.
			offer.setAllowCabXBookings(Boolean.parseBoolean(value));
		}
		else if (name.equals("PreAuthPrice"))
		{
			// The pre-authorisation price is kept as raw text, not parsed like Price.
			offer.setPreAuthPrice(value);
		}
		else if (name.equals("FailureCode"))
		{
			offer.setFailureCode(value);
		}
		else if (name.equals("FailureReason"))
		{
			offer.setFailureReason(value);
		}
		// This chain starts with a plain if, so every key is tested against both chains. No key
		// appears in both, so each event sets at most one field.
		if (name.equals("PromotionId"))
		{
			promotion.setPromotionId(Integer.parseInt(value));
		}
		else if (name.equals("PromotionDetails"))
		{
			promotion.setPromotionDetails(value);
		}
		else if (name.equals("PromotionRule"))
		{
			promotion.setPromotionRule(value);
		}
		else if (name.equals("Description"))
		{
			promotion.setDescription(value);
		}
		else if (name.equals("PromotionType"))
		{
			promotion.setPromotionType(value);
		}
		else if (name.equals("IsForCreditCardBookings"))
		{
			// Boolean.parseBoolean, so "YES" here would give false.
			promotion.setForCreditCardBookings(Boolean.parseBoolean(value));
		}
		else if (name.equals("IsForCashBookings"))
		{
			promotion.setForCashBookings(Boolean.parseBoolean(value));
		}
		else if (name.equals("IsForAccountBookings"))
		{
			promotion.setForAccountBookings(Boolean.parseBoolean(value));
		}
		else if (name.equals("PromotionDetailId"))
		{
			promotion.setPromotionDetailId(Integer.parseInt(value));
		}
		else if (name.equals("VendorId"))
		{
			promotion.setVendorId(Integer.parseInt(value));
		}
		else if (name.equals("AmountToDeduct"))
		{
			promotion.setAmountToDeduct(Float.parseFloat(value));
		}
		else if (name.equals("Reason"))
		{
			promotion.setReason(value);
		}
	}

	/* (non-Javadoc)
	 * @see com.ralvirex.premium.taxipro.model.respsonses.BaseResponse#addListItem()
	 */
	@Override
	public void addListItem()
	{
	}
	
	/**
	 * @return the offer
	 */
	public BookingOffer getOffer()
	{
		return offer;
	}

	/**
	 * @param offer the offer to set
	 */
	public void setOffer(BookingOffer offer)
	{
		// Replaces the object that later parse calls write offer fields into.
		this.offer = offer;
	}
	
	/**
	 * @return the promotion
	 */
	public PromotionDetail getPromotion()
	{
		// Returns the promotion even if no promotion key arrived, with the fields still as the
		// constructor left them.
		return promotion;
	}
	
}
