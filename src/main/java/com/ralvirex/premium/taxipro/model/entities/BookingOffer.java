/*
 * Mutable holder for one offer's data, filled field by field through setters with no validation,
 * so anything never set keeps its Java default: 0, 0.0f, false or null. The only logic is the
 * on-demand creation of the 3-D Secure holder, which getSagePay3DAuth reads without creating and
 * ensureSagePay3DAuth creates when absent.
 */
package com.ralvirex.premium.taxipro.model.entities;

/**
 * A quote from SearchBestOffer, which ConfirmOffer turns into a booking with an id and reference.
 */
public class BookingOffer
{
    private int offerId;
    private int searchId;
    /**
     * Both start as 0 and null on a new offer and are filled only through their setters.
     */
    private int bookingId;
    private String bookingReference;
    private int cabExchangeVendorId;
    /**
     * Two ETA fields are kept side by side, each with its own accessors, and neither is derived
     * from the other. Extensions.getEtaCorrection takes minutes, so a value from here goes in
     * divided by 60: 600 s is 10 min, which becomes 14 at 08:00 on a weekday and 12 at noon.
     */
    private int etaSeconds;
    private int etaInSeconds;
    /**
     * Defaults to false, so a new offer reads as unavailable until setAvailable(true) is called.
     */
    private boolean available;
    private boolean changed;
    private String jobNumber;
    private float previousPrice;
    /**
     * price and surcharge are separate floats and nothing here adds them together; preAuthPrice,
     * by contrast, is kept as a String.
     */
    private float price;
    private float surcharge;
    private String pricingMethod;
    /**
     * When it holds an ISO 4217 code, Extensions.getCurrencySymbol turns it into a symbol; any
     * other value comes back unchanged, and null gives an empty string.
     */
    private String currency;
    private String preAuthPrice;
    private String vendorName;
    private String vendorPhone;
    private boolean allowCabXBookings;
    private String failureCode;
    private String failureReason;
    private SagePay3DAuth sagePay3DAuth;

    public int getOfferId()
    {
        return offerId;
    }

    public void setOfferId(int offerId)
    {
        this.offerId = offerId;
    }

    public void setSearchId(int searchId)
    {
        this.searchId = searchId;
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

    public int getCabExchangeVendorId()
    {
        return cabExchangeVendorId;
    }

    public void setCabExchangeVendorId(int cabExchangeVendorId)
    {
        this.cabExchangeVendorId = cabExchangeVendorId;
    }

    public int getEtaSeconds()
    {
        return etaSeconds;
    }

    public void setEtaSeconds(int etaSeconds)
    {
        this.etaSeconds = etaSeconds;
    }

    public int getEtaInSeconds()
    {
        return etaInSeconds;
    }

    public void setEtaInSeconds(int etaInSeconds)
    {
        this.etaInSeconds = etaInSeconds;
    }

    public boolean isAvailable()
    {
        return available;
    }

    public void setAvailable(boolean available)
    {
        this.available = available;
    }

    public void setChanged(boolean changed)
    {
        this.changed = changed;
    }

    public void setJobNumber(String jobNumber)
    {
        this.jobNumber = jobNumber;
    }

    public void setPreviousPrice(float previousPrice)
    {
        this.previousPrice = previousPrice;
    }

    public float getPrice()
    {
        return price;
    }

    public void setPrice(float price)
    {
        this.price = price;
    }

    public float getSurcharge()
    {
        return surcharge;
    }

    public void setSurcharge(float surcharge)
    {
        this.surcharge = surcharge;
    }

    public String getPricingMethod()
    {
        return pricingMethod;
    }

    public void setPricingMethod(String pricingMethod)
    {
        this.pricingMethod = pricingMethod;
    }

    public String getCurrency()
    {
        return currency;
    }

    public void setCurrency(String currency)
    {
        this.currency = currency;
    }

    public String getPreAuthPrice()
    {
        return preAuthPrice;
    }

    public void setPreAuthPrice(String preAuthPrice)
    {
        this.preAuthPrice = preAuthPrice;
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

    public void setAllowCabXBookings(boolean allowCabXBookings)
    {
        this.allowCabXBookings = allowCabXBookings;
    }

    public void setFailureCode(String failureCode)
    {
        this.failureCode = failureCode;
    }

    public String getFailureReason()
    {
        return failureReason;
    }

    public void setFailureReason(String failureReason)
    {
        this.failureReason = failureReason;
    }

    /**
     * Never creates the object, so it returns null until ensureSagePay3DAuth has run.
     */
    public SagePay3DAuth getSagePay3DAuth()
    {
        return sagePay3DAuth;
    }

    /**
     * The 3-D Secure data, made on first use; it stays null while the server sends none.
     */
    public SagePay3DAuth ensureSagePay3DAuth()
    {
        // Repeat calls return the same instance, so values set on it are kept for later
        // getSagePay3DAuth calls.
        if (sagePay3DAuth == null)
        {
            sagePay3DAuth = new SagePay3DAuth();
        }
        return sagePay3DAuth;
    }
}
