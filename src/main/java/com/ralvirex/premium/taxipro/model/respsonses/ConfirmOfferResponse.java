/*
 * Reads a booking confirmation reply into two objects at once, a BookingOffer and a
 * PromotionDetail, both created in initialise. Each parse event is run through two separate name
 * chains, one for offer fields and one for promotion fields. Their key names do not overlap, so
 * any event sets at most one field. The caller reads the results back through getOffer and
 * getPromotion.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.BookingOffer;
import com.ralvirex.premium.taxipro.model.entities.JSON;
import com.ralvirex.premium.taxipro.model.entities.PromotionDetail;

/**
 * Class for parsing JSON responses when confirming a booking offer. The data is
 * a single item (not a list of items).
 */
public class ConfirmOfferResponse extends BaseResponse {

	private BookingOffer offer;
	private PromotionDetail promotion;

	@Override
	protected void initialise() {
		offer = new BookingOffer();
		promotion = new PromotionDetail();
	}

	@Override
	public void parse(JSON.JSONParseEvent e) {
		String name = e.getName();
		String value = e.getValue();

		// Matching ignores which object or array the event came from, so a key such as BookingId
		// is taken wherever it appears, and a later one overwrites the earlier.
		if (name.equals("BookingId")) {
			offer.setBookingId(Integer.parseInt(value));
		} else if (name.equals("BookingReference")) {
			offer.setBookingReference(value);
		} else if (name.equals("CabExchangeVendorId")) {
			offer.setCabExchangeVendorId(Integer.parseInt(value));
		} else if (name.equals("EtaSeconds")) {
			offer.setEtaSeconds(Integer.parseInt(value));
		} else if (name.equals("IsAvailable")) {
			// Only the exact text YES gives true; yes, Yes or true all give false, unlike the
			// promotion flags below, which use Boolean.parseBoolean.
			offer.setAvailable(value.equals("YES"));
		} else if (name.equals("IsChanged")) {
			offer.setChanged(value.equals("YES"));
		} else if (name.equals("JobNumber")) {
			offer.setJobNumber(value);
		} else if (name.equals("OfferId")) {
			offer.setOfferId(Integer.parseInt(value));
		} else if (name.equals("PreviousPrice")) {
			offer.setPreviousPrice(Float.parseFloat(value));
		} else if (name.equals("Price")) {
			offer.setPrice(Float.parseFloat(value));
		} else if (name.equals("PricingMethod")) {
			offer.setPricingMethod(value);
		} else if (name.equals("SearchId")) {
			offer.setSearchId(Integer.parseInt(value));
		} else if (name.equals("VendorName")) {
			offer.setVendorName(value);
		} else if (name.equals("VendorPhone")) {
			offer.setVendorPhone(value);
		} else if (name.equals("PaReq") && !value.equals("")) {
			offer.ensureSagePay3DAuth().setPaReq(value);
		} else if (name.equals("AcsUrl") && !value.equals("")) {
			offer.ensureSagePay3DAuth().setAcsUrl(value);
		} else if (name.equals("ThreeDSecurePostPge") && !value.equals("")) {
			offer.ensureSagePay3DAuth().setThreeDSecurePostPage(value);
		}

		// Promotion
		if (name.equals("PromotionId")) {
			promotion.setPromotionId(Integer.parseInt(value));
		} else if (name.equals("PromotionDetails")) {
			promotion.setPromotionDetails(value);
		} else if (name.equals("PromotionRule")) {
			promotion.setPromotionRule(value);
		} else if (name.equals("Description")) {
			promotion.setDescription(value);
		} else if (name.equals("PromotionType")) {
			promotion.setPromotionType(value);
		} else if (name.equals("IsForCreditCardBookings")) {
			// Boolean.parseBoolean gives true only for the text true in any case, so a value of
			// YES here gives false.
			promotion.setForCreditCardBookings(Boolean.parseBoolean(value));
		} else if (name.equals("IsForCashBookings")) {
			promotion.setForCashBookings(Boolean.parseBoolean(value));
		} else if (name.equals("IsForAccountBookings")) {
			promotion.setForAccountBookings(Boolean.parseBoolean(value));
		} else if (name.equals("PromotionDetailId")) {
			promotion.setPromotionDetailId(Integer.parseInt(value));
		} else if (name.equals("VendorId")) {
			promotion.setVendorId(Integer.parseInt(value));
		} else if (name.equals("AmountToDeduct")) {
			promotion.setAmountToDeduct(Float.parseFloat(value));
		} else if (name.equals("Reason")) {
			promotion.setReason(value);
		}
	}

	@Override
	public void addListItem() {
	}

	public BookingOffer getOffer() {
		return offer;
	}

	public void setOffer(BookingOffer offer) {
		this.offer = offer;
	}

	/**
	 * The promotion field is private with no setter, so it is changed only by initialise.
	 */
	public PromotionDetail getPromotion() {
		return promotion;
	}
}
