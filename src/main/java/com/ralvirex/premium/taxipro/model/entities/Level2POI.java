package com.ralvirex.premium.taxipro.model.entities;

import com.ralvirex.premium.taxipro.model.ModelLibrary;

import java.util.Locale;

/**
 * POI entry within a category (poiId). Titles and images are resolved to resources by name.
 */
public class Level2POI
{
    private int id;
    private int poiId;
    private String name;
    private String imageName;
    private int tag;
    private String serverPOIName;

    public Level2POI()
    {

    }

    public Level2POI(int id, int poiId, String name, String image, int tag, String serverPOIName)
    {
        this.id = id;
        this.poiId = poiId;
        this.name = name;
        this.imageName = image;
        this.tag = tag;
        this.serverPOIName = serverPOIName;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getPOIName()
    {
        return name;
    }

    public void setPOIName(String name)
    {
        this.name = name;
    }

    public int getPoiId()
    {
        return poiId;
    }

    public void setPoiId(int poiId)
    {
        this.poiId = poiId;
    }

    public String getImageName()
    {
        return imageName;
    }

    public void setImageName(String imageName)
    {
        this.imageName = imageName;
    }

    /**
     * @return an R.drawable id from the image file name
     */
    public int getImageResource()
    {
        // Every ".png" in the name is removed, not just a suffix. Only spaces become underscores,
        // and other characters are kept, unlike getResourceName. For example, "Petrol Station.png"
        // becomes "petrol_station". A null imageName throws NullPointerException.
        String imageResourceName = imageName.replace(".png", "").replace(' ', '_').toLowerCase(Locale.UK);
        return ModelLibrary.getResourceByName("drawable", imageResourceName);
    }

    public int getTag()
    {
        return tag;
    }

    public void setTag(int tag)
    {
        this.tag = tag;
    }

    public String getServerPOIName()
    {
        return serverPOIName;
    }

    public void setServerPOIName(String serverPOIName)
    {
        this.serverPOIName = serverPOIName;
    }

    /**
     * Same mapping as Level1POI: each run of non-letters becomes "_", then the result is
     * lowercased. A null name throws NullPointerException.
     */
    protected String getResourceName()
    {
        return name.replaceAll("[^a-zA-Z]+", "_").toLowerCase(Locale.UK);
    }

    /**
     * @return the resource id associated with the title for this POI (e.g. when "petrol_station" is (one of) the POI names, it
     * should resolve to the resource named "petrol_station"). Returns 0 if no corresponding resource is found.
     */
    public int getTitleResourceId()
    {
        return ModelLibrary.getResourceByName("string", getResourceName());
    }

    /**
     * @return the localised string of the corresponding title resource if one is found. If no corresponding
     * resource is found, return the unadulterated string stored in name.
     */
    public String getLocalisedName()
    {
        // A resource id of 0 means no match, so the raw name is shown.
        int res_id = getTitleResourceId();
        return res_id != 0 ? ModelLibrary.getInstance().getString(res_id) : name;
    }
}
