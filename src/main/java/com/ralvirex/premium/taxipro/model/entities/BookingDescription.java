/*
 * Holds the details of one taxi booking as mutable fields with getters and setters: identity,
 * prices and currencies, pickup time, passengers, vehicle, vendor, pickup and dropoff addresses,
 * card and account data, status and ETA. Nothing is validated or derived. The only logic is in
 * getOrCreatePickup and getOrCreateDropoff, which create an empty Address on first use. Boxed
 * fields stay null until set, while the primitive paidByCreditCard and etaSeconds start as false
 * and 0.
 */
package com.ralvirex.premium.taxipro.model.entities;

import java.util.Calendar;

public class BookingDescription
{
    /**
     * Boxed, so it is null until set; a caller unboxing it to int before that gets a
     * NullPointerException.
     */
    private Integer bookingId;

    private String bookingReference;

    private Calendar bookingDate;

    private String pricingMethod;

    /**
     * Paired with currency. The confirmed figures are kept in their own fields, and nothing here
     * keeps the two pairs in step.
     */
    private Float price;

    private String currency;

    private Float surcharge;

    private String confirmedCurrency;

    private Float confirmedPrice;

    private String jobNumber;

    private Calendar pickupTime;

    private Integer passengers;

    private Booking.VehicleType vehicle;

    private String vendorName;

    private String vendorPhone;

    private String cabExchangeVendorId;

    private Address pickup;

    private Address dropoff;

    /**
     * Stored and returned exactly as set; no masking or formatting is applied here.
     */
    private String creditCardNo;

    /**
     * Independent of statusLabel: setting one never updates the other, so callers must set both
     * when they need them to agree.
     */
    private BookingStatus status;

    private String statusLabel;

    private String accountId;

    private String accountName;

    /**
     * Primitive, so it reads false before it is set, and that looks the same as an explicit false.
     */
    private boolean paidByCreditCard;

    /**
     * Primitive, so 0 is both the default and a real value; an unset ETA cannot be told apart from
     * a zero one.
     */
    private int etaSeconds;

    /**
     * The status field itself starts as null, not UNKNOWN. Constants are declared in this order,
     * so ordinal() follows it with UNKNOWN at 0.
     */
    public enum BookingStatus
    {
        UNKNOWN,
        BOOKEDACTIVE,
        BOOKEDNOTACTIVE,
        CANCELLED,
        COMPLETED,
        CONFIRMED,
        DISPATCHED,
        NOFARE,
        PASSENGERONBOARD,
        VEHICLEARRIVED
    }

    /**
     * Returns the stored Calendar object itself, and Calendar is mutable, so changes made by the
     * caller also change this booking.
     */
    public Calendar getBookingDate()
    {
        return bookingDate;
    }

    public void setBookingDate(Calendar bookingDate)
    {
        this.bookingDate = bookingDate;
    }

    public Calendar getPickupTime()
    {
        return pickupTime;
    }

    public void setPickupTime(Calendar pickupTime)
    {
        this.pickupTime = pickupTime;
    }

    public Integer getBookingId()
    {
        return bookingId;
    }

    public void setBookingId(Integer bookingId)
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

    public String getCabExchangeVendorId()
    {
        return this.cabExchangeVendorId;
    }

    public void setCabExchangeVendorId(String cabExchangeVendorId)
    {
        this.cabExchangeVendorId = cabExchangeVendorId;
    }

    public String getConfirmedCurrency()
    {
        return confirmedCurrency;
    }

    public void setConfirmedCurrency(String confirmedCurrency)
    {
        this.confirmedCurrency = confirmedCurrency;
    }

    public Float getConfirmedPrice()
    {
        return confirmedPrice;
    }

    public void setConfirmedPrice(Float confirmedPrice)
    {
        this.confirmedPrice = confirmedPrice;
    }

    public String getCreditCardNo()
    {
        return creditCardNo;
    }

    public void setCreditCardNo(String creditCardNo)
    {
        this.creditCardNo = creditCardNo;
    }

    public int getEtaSeconds()
    {
        return etaSeconds;
    }

    public void setEtaSeconds(int etaSeconds)
    {
        this.etaSeconds = etaSeconds;
    }

    /**
     * Unlike getPickup, this never returns null. The first call stores a new empty Address, and
     * later calls return that same instance, so edits through it persist in this booking.
     */
    public Address getOrCreatePickup()
    {
        if (pickup == null)
        {
            pickup = new Address();
        }
        return pickup;
    }

    public Address getPickup()
    {
        return pickup;
    }

    public void setPickup(Address pickup)
    {
        this.pickup = pickup;
    }

    /**
     * Same lazy creation as getOrCreatePickup, for the dropoff address.
     */
    public Address getOrCreateDropoff()
    {
        if (dropoff == null)
        {
            dropoff = new Address();
        }
        return dropoff;
    }

    public Address getDropoff()
    {
        return dropoff;
    }

    public void setDropoff(Address dropoff)
    {
        this.dropoff = dropoff;
    }

    public String getJobNumber()
    {
        return jobNumber;
    }

    public void setJobNumber(String jobNumber)
    {
        this.jobNumber = jobNumber;
    }

    public Integer getPassengers()
    {
        return passengers;
    }

    public void setPassengers(Integer passengers)
    {
        this.passengers = passengers;
    }

    public Float getPrice()
    {
        return price;
    }

    public void setPrice(Float price)
    {
        this.price = price;
    }

    public String getCurrency()
    {
        return currency;
    }

    public void setCurrency(String currency)
    {
        this.currency = currency;
    }

    public String getPricingMethod()
    {
        return pricingMethod;
    }

    public void setPricingMethod(String pricingMethod)
    {
        this.pricingMethod = pricingMethod;
    }

    public BookingStatus getStatus()
    {
        return status;
    }

    public void setStatus(BookingStatus status)
    {
        this.status = status;
    }

    public String getStatusLabel()
    {
        return statusLabel;
    }

    public void setStatusLabel(String value)
    {
        statusLabel = value;
    }

    public Float getSurcharge()
    {
        return surcharge;
    }

    public void setSurcharge(Float surcharge)
    {
        this.surcharge = surcharge;
    }

    public Booking.VehicleType getVehicle()
    {
        return vehicle;
    }

    public void setVehicle(Booking.VehicleType vehicle)
    {
        this.vehicle = vehicle;
    }

    public String getVendorName()
    {
        return vendorName;
    }

    public void setVendorName(String vendorName)
    {
        this.vendorName = vendorName;
    }

    public String getVendorPhone()
    {
        return vendorPhone;
    }

    public void setVendorPhone(String vendorPhone)
    {
        this.vendorPhone = vendorPhone;
    }

    public String getAccountId()
    {
        return accountId;
    }

    public void setAccountId(String accountId)
    {
        this.accountId = accountId;
    }

    public String getAccountName()
    {
        return accountName;
    }

    public void setAccountName(String accountName)
    {
        this.accountName = accountName;
    }

    /**
     * Returns false both when the booking was marked as not paid by card and when the flag was
     * never set.
     */
    public boolean getpaidByCreditCard()
    {
        return paidByCreditCard;
    }

    public void setpaidByCreditCard(boolean paidByCreditCard)
    {
        this.paidByCreditCard = paidByCreditCard;
    }
}
