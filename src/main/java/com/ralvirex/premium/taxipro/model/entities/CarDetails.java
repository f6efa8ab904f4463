/*
 * Adds driver, vehicle and booking fields to the location data inherited from CarLocation, each
 * set one by one without checks. The two display getters combine pairs of fields through join,
 * which drops a null or empty part so no stray space appears, and never returns null. image is
 * held as an in-memory Bitmap and stays null until setImage is called.
 */
package com.ralvirex.premium.taxipro.model.entities;

import android.graphics.Bitmap;

/**
 * The driver and car of a booking, with the car's location as in CarLocation.
 */
public class CarDetails extends CarLocation
{
    private String authorizationReference;
    private int bookingId;
    private String bookingReference;
    private int carDetailsId;
    private String driverForename;
    private String driverSurname;
    private String driverTelephoneNumber;
    private Bitmap image;
    private String vehicleCallSign;
    private String vehicleColour;
    private String vehicleMake;
    private String vehicleModel;
    private String taxiLicenceNumber;
    private String vehicleRegistrationNumber;

    public void setAuthorizationReference(String authorizationReference)
    {
        this.authorizationReference = authorizationReference;
    }

    public void setBookingId(int bookingId)
    {
        this.bookingId = bookingId;
    }

    public void setBookingReference(String bookingReference)
    {
        this.bookingReference = bookingReference;
    }

    public void setCarDetailsId(int carDetailsId)
    {
        this.carDetailsId = carDetailsId;
    }

    public void setDriverForename(String driverForename)
    {
        this.driverForename = driverForename;
    }

    public void setDriverSurname(String driverSurname)
    {
        this.driverSurname = driverSurname;
    }

    public void setDriverTelephoneNumber(String driverTelephoneNumber)
    {
        this.driverTelephoneNumber = driverTelephoneNumber;
    }

    /**
     * Forename and surname joined by a space; a missing part is left out.
     */
    public String getDriverFullName()
    {
        return join(driverForename, driverSurname);
    }

    public Bitmap getImage()
    {
        return image;
    }

    public void setImage(Bitmap image)
    {
        this.image = image;
    }

    public void setVehicleCallSign(String vehicleCallSign)
    {
        this.vehicleCallSign = vehicleCallSign;
    }

    public String getVehicleColour()
    {
        return vehicleColour;
    }

    public void setVehicleColour(String vehicleColour)
    {
        this.vehicleColour = vehicleColour;
    }

    public void setVehicleMake(String vehicleMake)
    {
        this.vehicleMake = vehicleMake;
    }

    public void setVehicleModel(String vehicleModel)
    {
        this.vehicleModel = vehicleModel;
    }

    /**
     * Make and model joined by a space, e.g. "Skoda Octavia"; a missing part is left out.
     */
    public String getVehicleDescription()
    {
        return join(vehicleMake, vehicleModel);
    }

    public void setTaxiLicenceNumber(String taxiLicenceNumber)
    {
        this.taxiLicenceNumber = taxiLicenceNumber;
    }

    public String getVehicleRegistrationNumber()
    {
        return vehicleRegistrationNumber;
    }

    public void setVehicleRegistrationNumber(String vehicleRegistrationNumber)
    {
        this.vehicleRegistrationNumber = vehicleRegistrationNumber;
    }

    /**
     * Only null and the empty string count as missing; for example join("A", "B") gives "A B",
     * join("A", null) gives "A", join(null, "B") gives "B", and join(" ", "B") keeps the space and
     * gives "  B".
     */
    private static String join(String first, String second)
    {
        if (first == null || first.equals(""))
        {
            // With both parts missing this yields "" rather than null, so callers can show the
            // result directly.
            return second != null ? second : "";
        }
        if (second == null || second.equals(""))
        {
            // Reached only when first is non-empty and second is missing, so no separator is
            // added.
            return first;
        }
        return first + " " + second;
    }
}
