package com.ralvirex.premium.taxipro.model.entities;

import java.util.Calendar;

/**
 * A change to one of the user's bookings, as the server reports it. eventId is unique across all
 * events and is what already-seen events are recognised by.
 */
public class BookingEvent
{
    /**
     * What happened to the booking. The event name is "booking" followed by the constant, e.g.
     * "bookingDispatched", the form push notifications name events in.
     */
    public enum EventType
    {
        Confirmed,
        Accepted,
        Dispatched,
        VehicleArrived,
        PassengerOnBoard,
        Completed,
        Cancelled,
        NoFare,
        Message
    }

    private int eventId;
    private int bookingId;
    private String bookingReference;
    private Float confirmedPrice;
    private String confirmedCurrency;
    private Calendar dateTimeReceived;
    private String eventMessage;
    private EventType eventType;
    private String jobNumber;
    private BookingDescription.BookingStatus status;
    private String statusLabel;
    private Float surcharge;
    private boolean paidWithCreditCard;

    public int getEventId()
    {
        return eventId;
    }

    public void setEventId(int eventId)
    {
        this.eventId = eventId;
    }

    public int getBookingId()
    {
        return bookingId;
    }

    public void setBookingId(int bookingId)
    {
        this.bookingId = bookingId;
    }

    public String getBookingReference()
    {
        return bookingReference;
    }

    public void setBookingReference(String bookingReference)
    {
        this.bookingReference = bookingReference;
    }

    public void setConfirmedPrice(Float confirmedPrice)
    {
        this.confirmedPrice = confirmedPrice;
    }

    public void setConfirmedCurrency(String confirmedCurrency)
    {
        this.confirmedCurrency = confirmedCurrency;
    }

    public void setDateTimeReceived(Calendar dateTimeReceived)
    {
        this.dateTimeReceived = dateTimeReceived;
    }

    public String getEventMessage()
    {
        return eventMessage;
    }

    public void setEventMessage(String eventMessage)
    {
        this.eventMessage = eventMessage;
    }

    public EventType getEventType()
    {
        return eventType;
    }

    public void setEventType(EventType eventType)
    {
        this.eventType = eventType;
    }

    public void setJobNumber(String jobNumber)
    {
        this.jobNumber = jobNumber;
    }

    public BookingDescription.BookingStatus getStatus()
    {
        return status;
    }

    public void setStatus(BookingDescription.BookingStatus status)
    {
        this.status = status;
    }

    public void setStatusLabel(String statusLabel)
    {
        this.statusLabel = statusLabel;
    }

    public void setSurcharge(Float surcharge)
    {
        this.surcharge = surcharge;
    }

    public void setpaidWithCreditCard(boolean paidWithCreditCard)
    {
        this.paidWithCreditCard = paidWithCreditCard;
    }

    /**
     * E.g. "bookingDispatched"; null when the event has no type.
     */
    public String getEventName()
    {
        return eventType != null ? "booking" + eventType.name() : null;
    }

    /**
     * When the event was received, in seconds since 1970; 0 when unknown.
     */
    public int getEventTimeInSeconds()
    {
        return dateTimeReceived != null ? (int) (dateTimeReceived.getTimeInMillis() / 1000) : 0;
    }
}
