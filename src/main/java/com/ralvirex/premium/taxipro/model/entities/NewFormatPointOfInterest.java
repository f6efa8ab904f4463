package com.ralvirex.premium.taxipro.model.entities;

import com.ralvirex.premium.taxipro.model.ModelLibrary;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A PointOfInterest in the split address format the screens show. radius is in miles.
 */
public class NewFormatPointOfInterest extends NewFormatAddress
{
    private String pointOfInterestId;
    private String favouriteId;
    private String text;
    private String title;
    private String detailsIcon;
    private int radius;

    /**
     * The address goes through NewFormatAddress.parseFromOldAddress; the place's id, favourite id,
     * text, title, icon and radius are carried over.
     */
    public NewFormatPointOfInterest(PointOfInterest old_poi)
    {
        super(NewFormatAddress.parseFromOldAddress(old_poi));
        pointOfInterestId = old_poi.getPointOfInterestId();
        favouriteId = old_poi.getFavouriteId();
        text = old_poi.getText();
        title = old_poi.getTitle();
        detailsIcon = old_poi.getDetailsIcon();
        radius = old_poi.getRadius();
    }

    public String getPointOfInterestId()
    {
        return pointOfInterestId;
    }

    public String getFavouriteId()
    {
        return favouriteId;
    }

    public String getText()
    {
        return text;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getDetailsIcon()
    {
        return detailsIcon;
    }

    public int getRadius()
    {
        return radius;
    }

    /**
     * @return the R.drawable id named by the details icon, mapped as Level2POI maps image names
     * (e.g. "Petrol Station.png" gives "petrol_station"), or 0 when there is no icon or no such
     * drawable.
     */
    public int getDetailsIconResource()
    {
        if (detailsIcon == null || detailsIcon.equals(""))
        {
            return 0;
        }
        return ModelLibrary.getResourceByName("drawable", detailsIcon.replace(".png", "").replace(' ', '_').toLowerCase(Locale.UK));
    }

    public static List<NewFormatPointOfInterest> parseFromOldPOIList(List<PointOfInterest> old_pois)
    {
        List<NewFormatPointOfInterest> ret = new ArrayList<>();
        for (PointOfInterest old_poi : old_pois)
        {
            ret.add(new NewFormatPointOfInterest(old_poi));
        }
        return ret;
    }
}
