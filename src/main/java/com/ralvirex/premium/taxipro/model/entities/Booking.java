package com.ralvirex.premium.taxipro.model.entities;

import java.util.Calendar;

/**
 * The booking being put together: a new one is for one passenger, paid in cash, in a saloon, to
 * be picked up now.
 */
public class Booking
{
    /**
     * Account is payment by credit card; InvoicedAccount is a business account.
     */
    public enum PaymentType
    {
        Cash,
        Account,
        InvoicedAccount
    }

    public enum VehicleType
    {
        Saloon,
        Estate,
        MPV
    }

    private Address pickup;
    private Address dropoff;
    private Calendar timeStamp = Calendar.getInstance();
    private int passengers = 1;
    private PaymentType payment = PaymentType.Cash;
    private VehicleType vehicle = VehicleType.Saloon;
    private boolean wheelchairAccess;
    private String note;
    private String accountId;
    private int creditCardId;

    public Address getPickup()
    {
        return pickup;
    }

    public void setPickup(Address pickup)
    {
        this.pickup = pickup;
    }

    public Address getDropoff()
    {
        return dropoff;
    }

    public void setDropoff(Address dropoff)
    {
        this.dropoff = dropoff;
    }

    /**
     * The pickup time; a time already past means as soon as possible.
     */
    public Calendar getTimeStamp()
    {
        return timeStamp;
    }

    public void setTimeStamp(Calendar timeStamp)
    {
        this.timeStamp = timeStamp;
    }

    public int getPassengers()
    {
        return passengers;
    }

    public void setPassengers(int passengers)
    {
        this.passengers = passengers;
    }

    public PaymentType getPayment()
    {
        return payment;
    }

    public void setPayment(PaymentType payment)
    {
        this.payment = payment;
    }

    public VehicleType getVehicle()
    {
        return vehicle;
    }

    public boolean hasWheelchairAccess()
    {
        return wheelchairAccess;
    }

    public String getNote()
    {
        return note;
    }

    public void setNote(String note)
    {
        this.note = note;
    }

    public String getAccountId()
    {
        return accountId;
    }

    public void setAccountId(String accountId)
    {
        this.accountId = accountId;
    }

    public int getCreditCardId()
    {
        return creditCardId;
    }

    public void setCreditCardId(int creditCardId)
    {
        this.creditCardId = creditCardId;
    }
}
