/*
 * Builds a list of BookingEvent items from the Content array of a reply, one per array element,
 * copying each recognized field onto the event that BaseListResponse created for that element.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.entities.BookingEvent;
import com.ralvirex.premium.taxipro.model.entities.JSON;

import java.util.List;

public class BookingEventsResponse extends BaseListResponse<BookingEvent> 
{
	public void parse(JSON.JSONParseEvent event)
	{
		String name = event.getName();
		String value = event.getValue();
		if (event.getArrayName().equals("Content"))
		{
			// Status and paidwithcreditcard are matched ignoring case, all other names exactly.
			// BookingConfirmedAmount accepts null, while Surcharge and the integer ids throw on
			// null or malformed text. EventType and Status must name an enum constant exactly or
			// valueOf throws IllegalArgumentException. DateTimeReceived uses the event's own date
			// value rather than the text.
			if (name.equals("BookingEventId"))
				current.setEventId(Integer.parseInt(value));
			else if (name.equals("BookingId"))
				current.setBookingId(Integer.parseInt(value));
			else if (name.equals("BookingReference"))
				current.setBookingReference(value);
			else if (name.equals("BookingConfirmedAmount"))
				current.setConfirmedPrice(value == null ? null : Float.parseFloat(value));
			else if (name.equals("BookingConfirmedCurrency"))
				current.setConfirmedCurrency(value);
			else if (name.equals("DateTimeReceived"))
				current.setDateTimeReceived(event.getDateValue());
			else if (name.equals("EventMessage"))
				current.setEventMessage(value);
			else if (name.equals("EventType"))
				current.setEventType(BookingEvent.EventType.valueOf(value));
			else if (name.equals("JobNumber"))
				current.setJobNumber(value);
			else if (name.equalsIgnoreCase("Status"))
				current.setStatus(BookingDescription.BookingStatus.valueOf(value));
			else if (name.equals("StatusLabel"))
				current.setStatusLabel(value);
			else if (name.equals("Surcharge"))
				current.setSurcharge(Float.valueOf(value));
			else if (name.equalsIgnoreCase("paidwithcreditcard"))
				current.setpaidWithCreditCard(Boolean.parseBoolean(value));
		}
	}
	
	@Override
	protected BookingEvent getNewItem()
	{
		return new BookingEvent();
	}
	
	public List<BookingEvent> getBookingEvents()
	{
		return list;
	}
	
	public void setBookingEvents(List<BookingEvent> bookings)
	{
		list = bookings;
	}
}
