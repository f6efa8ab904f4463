/*
 * Serializes a taxi booking, with an optional promotion, into the body of a best-offer search.
 * addToJSON appends comma-led key/value pairs for passengers, pickup, time, wheelchair need,
 * vehicle, payment and note, then the destination, a payment id and the promotion. Because each
 * pair starts with a comma, the builder must already hold at least one field when addToJSON runs.
 * createResponse and getRequestMethod pair the call name SearchBestOffer with
 * SearchBestOfferResponse, which parses the reply.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.entities.Booking;
import com.ralvirex.premium.taxipro.model.entities.PromotionDetail;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.SearchBestOfferResponse;

import java.util.Calendar;

public class SearchBestOfferRequest extends BaseRequest
{
	private Booking booking;
	/**
	 * Optional; when set it is written as a one-element promotionsDetails array.
	 */
	private PromotionDetail promotion;
	
	@Override
	protected void addToJSON(StringBuilder builder)
	{
		// Without a booking nothing is appended, and the promotion is skipped too because it is
		// only written inside this branch.
		if (booking != null)
		{
			// A pickup time in the past is moved to now
			if (booking.getTimeStamp().before(Calendar.getInstance()))
			{
				Calendar proposedDate = Calendar.getInstance();
				// This writes into the Booking passed to setBooking, so the caller's booking keeps
				// the new time after the request is built.
				booking.setTimeStamp(proposedDate);
			}
			
			builder.append(",");
			builder.append(getJSONString("numberOfPax", booking.getPassengers()));
			builder.append(",");
			// The pickup address text is sent twice, here and again as pickUpAddressText below.
			builder.append(getJSONString("pickUpAddress", booking.getPickup().getAddressText()));
			builder.append(",");
			builder.append(getJSONString("pickUpLatitude", booking.getPickup().getLatitude()));
			builder.append(",");
			builder.append(getJSONString("pickUpLongitude", booking.getPickup().getLongitude()));
			builder.append(",");
			builder.append(getJSONString("pickUpDate", booking.getTimeStamp()));
			builder.append(",");
			builder.append(getJSONString("wheelChair", booking.hasWheelchairAccess() ? "YES" : "NO"));
			builder.append(",");
			// Vehicle and payment go out in their toString form; a null vehicle or payment type
			// throws NullPointerException here.
			builder.append(getJSONString("vehicleType", booking.getVehicle().toString()));
			builder.append(",");
			builder.append(getJSONString("paymentType", booking.getPayment().toString()));
			builder.append(",");
			builder.append(getJSONString("driverNote", booking.getNote()));
			builder.append(",");
			builder.append(getJSONString("pickUpAddressId", booking.getPickup().getAddressId()));
			builder.append(",");
			builder.append(getJSONString("pickUpHouseOrBusiness", booking.getPickup().getHouseNumberOrBusinessName()));
			builder.append(",");
			builder.append(getJSONString("pickUpAddressText", booking.getPickup().getAddressText()));
			builder.append(",");
			builder.append(getJSONString("pickUpStreetText", booking.getPickup().getStreetText()));
			builder.append(",");
			builder.append(getJSONString("pickUpStreetName", booking.getPickup().getStreetName()));
			// With a dropoff, its id, house or business name, address text, street name and
			// coordinates are all sent.
			if (booking.getDropoff() != null)
			{
				builder.append(",");
				builder.append(getJSONString("destinationAddressId", booking.getDropoff().getAddressId()));
				builder.append(",");
				builder.append(getJSONString("destinationHouseOrBusiness", booking.getDropoff().getHouseNumberOrBusinessName()));
				builder.append(",");
				builder.append(getJSONString("destinationAddressText", booking.getDropoff().getAddressText()));
				builder.append(",");
				builder.append(getJSONString("destinationStreetName", booking.getDropoff().getStreetName()));
				builder.append(",");
				builder.append(getJSONString("destinationAddress", booking.getDropoff().getAddressText()));
				builder.append(",");
				builder.append(getJSONString("destinationLatitude", booking.getDropoff().getLatitude()));
				builder.append(",");
				builder.append(getJSONString("destinationLongitude", booking.getDropoff().getLongitude()));
			}
			else
			{
				// Without a dropoff the destination keys are still sent, with an empty address and
				// a latitude and longitude of 0.
				builder.append(",");
				builder.append(getJSONString("destinationAddress", ""));
				builder.append(",");
				builder.append(getJSONString("destinationLatitude", 0));
				builder.append(",");
				builder.append(getJSONString("destinationLongitude", 0));

			}
			// At most one payment id is added: InvoicedAccount sends accountId, Account sends
			// creditCardId only when it is not 0, and any other payment type sends neither.
			if (booking.getPayment() == Booking.PaymentType.InvoicedAccount)
			{
				builder.append(",");
				builder.append(getJSONString("accountId", booking.getAccountId()));
			}
			else if (booking.getPayment() == Booking.PaymentType.Account && booking.getCreditCardId() != 0)
			{
				builder.append(",");
				builder.append(getJSONString("creditCardId", booking.getCreditCardId()));
			}
			
			if (promotion != null)
			{
				// The array and object brackets are written by hand around the two promotion
				// pairs.
				builder.append(",\"promotionsDetails\":[{");
				builder.append(getJSONString("PromotionId", promotion.getPromotionId()));
				builder.append(",");
				builder.append(getJSONString("PromotionDetails", promotion.getPromotionDetails()));
				builder.append("}]");
			}
		}
	}

	public SearchBestOfferRequest() 
	{
	}
	
	@Override
	public BaseResponse createResponse() 
	{	
		return new SearchBestOfferResponse();
	}
	
	public String getRequestMethod() 
	{
		return "SearchBestOffer";
	}

	public Booking getBooking()
	{
		return booking;
	}

	public void setBooking(Booking booking)
	{
		this.booking = booking;
	}

	public PromotionDetail getPromotion() 
	{
		return promotion;
	}

	public void setPromotion(PromotionDetail promotion) 
	{
		this.promotion = promotion;
	}
}
