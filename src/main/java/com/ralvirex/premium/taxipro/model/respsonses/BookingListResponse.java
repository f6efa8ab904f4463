/*
 * Builds a list of BookingDescription items from the Content array of a booking list reply, one
 * item per element, in reply order. Each field is mapped by name onto the current item. From and
 * To fields go into the pickup and dropoff obtained through getOrCreatePickup and
 * getOrCreateDropoff.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.Booking;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.entities.JSON;

import java.util.List;

public class BookingListResponse extends BaseListResponse<BookingDescription> 
{
	public void parse(JSON.JSONParseEvent event)
	{
		String name = event.getName();
		String value = event.getValue();
		if (event.getArrayName().equals("Content"))
		{
			// Names are matched exactly, and utcBookingDate and utcPickUpTime use the event's date
			// value. ConfirmedPrice and Price accept null, and Passengers goes through
			// parseNullableInteger and never throws. BookingId, EtaSeconds, the coordinates and
			// Surcharge throw on null or malformed text, and Status and VehicleType must name an
			// enum constant exactly.
			if (name.equals("utcBookingDate"))
				current.setBookingDate(event.getDateValue());
			else if (name.equals("utcPickUpTime"))
				current.setPickupTime(event.getDateValue());
			else if (name.equals("BookingId"))
				current.setBookingId(Integer.parseInt(value));
			else if (name.equals("BookingReference"))
				current.setBookingReference(value);
			else if (name.equals("CabExchangeVendorId"))
				current.setCabExchangeVendorId(value);
			else if (name.equals("ConfirmedCurrency"))
				current.setConfirmedCurrency(value);
			else if (name.equals("ConfirmedPrice"))
				current.setConfirmedPrice(value != null ? Float.parseFloat(value) : null);
			else if (name.equals("CreditCardNo"))
				current.setCreditCardNo(value);
			else if (name.equals("EtaSeconds"))
				current.setEtaSeconds(Integer.parseInt(value));
			else if (name.equals("FromAddress"))
				current.getOrCreatePickup().setAddressText(value);
			else if (name.equals("FromLatitude"))
				current.getOrCreatePickup().setLatitude(Double.parseDouble(value));
			else if (name.equals("FromLongitude"))
				current.getOrCreatePickup().setLongitude(Double.parseDouble(value));
			else if (name.equals("JobNumber"))
				current.setJobNumber(value);
			else if (name.equals("PaidWithCreditCard"))
				current.setpaidByCreditCard(Boolean.parseBoolean(value));
			else if (name.equals("Passengers"))
				current.setPassengers(parseNullableInteger(value));
			else if (name.equals("Price"))
				current.setPrice(value != null ? Float.parseFloat(value) : null);
			else if (name.equals("PricingMethod"))
				current.setPricingMethod(value);
			else if (name.equals("Status"))
				current.setStatus(BookingDescription.BookingStatus.valueOf(value));
			else if (name.equals("StatusLabel"))
				current.setStatusLabel(value);
			else if (name.equals("Surcharge"))
				current.setSurcharge(Float.valueOf(value));
			else if (name.equals("ToAddress"))
				current.getOrCreateDropoff().setAddressText(value);
			else if (name.equals("ToLatitude"))
				current.getOrCreateDropoff().setLatitude(Double.parseDouble(value));
			else if (name.equals("ToLongitude"))
				current.getOrCreateDropoff().setLongitude(Double.parseDouble(value));
			else if (name.equals("VehicleType"))
				current.setVehicle(Booking.VehicleType.valueOf(value));
			else if (name.equals("VendorName"))
				current.setVendorName(value);
			else if (name.equals("VendorPhone"))
				current.setVendorPhone(value);			
			else if (name.equals("Currency"))
				current.setCurrency(value);			
		}
	}
	
	// Missing or malformed numbers give null
	private static Integer parseNullableInteger(String value)
	{
		try
		{
			// Surrounding spaces are trimmed first, so " 3 " gives 3, while "3.5" or an empty
			// string fail to parse.
			return value != null ? Integer.valueOf(value.trim()) : null;
		}
		catch (NumberFormatException e)
		{
			// The NumberFormatException becomes null, so a bad passenger count leaves the field
			// null instead of ending the parse.
			return null;
		}
	}
	
	@Override
	protected BookingDescription getNewItem()
	{
		return new BookingDescription();
	}
	
	/**
	 * Null until the first parse event creates the list in initialise.
	 */
	public List<BookingDescription> getBookings()
	{
		return list;
	}
	
	public void setBookings(List<BookingDescription> bookings)
	{
		list = bookings;
	}
}
