package com.ralvirex.premium.taxipro.model.entities;

import java.util.Calendar;

/**
 * A vendor's service area: a circle of radius around the centre.
 */
public class VendorCoverage
{
    private int id;
    private String name;
    private int radius;
    private Coord centre = new Coord();
    private String reference;
    private Calendar time;
    private int rating;

    public void setId(int id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setRadius(int radius)
    {
        this.radius = radius;
    }

    /**
     * Never null: the parser fills the centre in place.
     */
    public Coord getCentre()
    {
        return centre;
    }

    public void setReference(String reference)
    {
        this.reference = reference;
    }

    public void setTime(Calendar time)
    {
        this.time = time;
    }

    public void setRating(int rating)
    {
        this.rating = rating;
    }
}
