/*
 * Mutable Address subtype with the place data the server sends, plus converters to and from
 * NewFormatPointOfInterest. The copy constructor copies ten Address fields through the setters and
 * leaves every place field at its default; parseFromNewPOI builds on it and then sets six place
 * fields directly. After a round trip through the new format only the id, favourite id, text,
 * title, details icon and radius survive; type, action type, operation, background, list and map
 * icons, both ETAs, index and the house-number flag come back as null, 0 or false.
 */
package com.ralvirex.premium.taxipro.model.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * An address the server knows as a place: a marker, a favourite, a recent or a popular location.
 * averageEta is the average ETA in seconds of taxis near it; radius is in miles.
 */
public class PointOfInterest extends Address
{
    private String pointOfInterestId;
    private String favouriteId;
    private String text;
    private String title;
    private String type;
    private String actionType;
    private String operation;
    private String annotationViewBackground;
    private String detailsIcon;
    private String listIcon;
    private String mapIcon;
    private int averageEta;
    private int etaSeconds;
    private int index;
    private int radius;
    private boolean houseNumberRequired;

    /**
     * Every field starts null, 0 or false until the setters fill it.
     */
    public PointOfInterest()
    {
    }

    /**
     * Takes over every field of the address.
     */
    public PointOfInterest(Address address)
    {
        // Only address fields are copied here; callers such as parseFromNewPOI assign the place
        // fields afterwards.
        setAddressId(address.getAddressId());
        setLongitude(address.getLongitude());
        setLatitude(address.getLatitude());
        setStreetName(address.getStreetName());
        setStreetText(address.getStreetText());
        setValidAddress(address.isValidAddress());
        setCountry(address.getCountry());
        setHouseNumberOrBusinessName(address.getHouseNumberOrBusinessName());
        setFullStreetName(address.getFullStreetName());
        setAddressText(address.getAddressText());
    }

    public String getPointOfInterestId()
    {
        return pointOfInterestId;
    }

    public void setPointOfInterestId(String pointOfInterestId)
    {
        this.pointOfInterestId = pointOfInterestId;
    }

    public String getFavouriteId()
    {
        return favouriteId;
    }

    public void setFavouriteId(String favouriteId)
    {
        this.favouriteId = favouriteId;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setActionType(String actionType)
    {
        this.actionType = actionType;
    }

    public void setOperation(String operation)
    {
        this.operation = operation;
    }

    public void setAnnotationViewBackground(String annotationViewBackground)
    {
        this.annotationViewBackground = annotationViewBackground;
    }

    public String getDetailsIcon()
    {
        return detailsIcon;
    }

    public void setDetailsIcon(String detailsIcon)
    {
        this.detailsIcon = detailsIcon;
    }

    public void setListIcon(String listIcon)
    {
        this.listIcon = listIcon;
    }

    public void setMapIcon(String mapIcon)
    {
        this.mapIcon = mapIcon;
    }

    public int getAverageEta()
    {
        return averageEta;
    }

    public void setAverageEta(int averageEta)
    {
        this.averageEta = averageEta;
    }

    public void setEtaSeconds(int etaSeconds)
    {
        this.etaSeconds = etaSeconds;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public int getRadius()
    {
        return radius;
    }

    public void setRadius(int radius)
    {
        this.radius = radius;
    }

    public void setHouseNumberRequired(boolean houseNumberRequired)
    {
        this.houseNumberRequired = houseNumberRequired;
    }

    /**
     * Back to the old address format, keeping the place's id, favourite id, text, title, icon and
     * radius.
     */
    public static PointOfInterest parseFromNewPOI(NewFormatPointOfInterest new_poi)
    {
        // Address.parseFromNewFormatAddress rebuilds the plain address, and the copy constructor
        // then copies it field by field.
        PointOfInterest poi = new PointOfInterest(Address.parseFromNewFormatAddress(new_poi));
        // The private fields are set directly; the remaining place fields keep their defaults
        // because the new format does not carry them.
        poi.pointOfInterestId = new_poi.getPointOfInterestId();
        poi.favouriteId = new_poi.getFavouriteId();
        poi.text = new_poi.getText();
        poi.title = new_poi.getTitle();
        poi.detailsIcon = new_poi.getDetailsIcon();
        poi.radius = new_poi.getRadius();
        return poi;
    }

    /**
     * Keeps the input's order and size; an empty list gives an empty list, and a null list throws
     * NullPointerException from the for-each.
     */
    public static List<PointOfInterest> parseFromNewPOIList(List<NewFormatPointOfInterest> new_pois)
    {
        List<PointOfInterest> ret = new ArrayList<>();
        for (NewFormatPointOfInterest new_poi : new_pois)
        {
            ret.add(parseFromNewPOI(new_poi));
        }
        return ret;
    }
}
