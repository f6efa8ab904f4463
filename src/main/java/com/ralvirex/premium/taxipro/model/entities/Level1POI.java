package com.ralvirex.premium.taxipro.model.entities;

import com.ralvirex.premium.taxipro.model.ModelLibrary;

import java.util.Locale;

/**
 * POI category. The display name comes from a string resource derived from _name, with _name
 * itself used when no resource matches.
 */
public class Level1POI
{
    private int id;
    private String _name;
    private String imageName;
    private int sortOrder;
    private String description;

    /**
     * Leaves _name null, so getResourceName and getLocalisedName throw NullPointerException until
     * setPOIName is called.
     */
    public Level1POI()
    {

    }

    public Level1POI(int id, String poiName, int sortOrder, String description)
    {
        this.id = id;
        this._name = poiName;
        this.sortOrder = sortOrder;
        this.description = description;
    }

    public Level1POI(int id, String poiName, int sortOrder, String description, String image)
    {
        this.id = id;
        this._name = poiName;
        this.sortOrder = sortOrder;
        this.description = description;
        this.imageName = image;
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
        return _name;
    }

    public void setPOIName(String name)
    {
        this._name = name;
    }

    public String getImageName()
    {
        return imageName;
    }

    public void setImageName(String imageName)
    {
        this.imageName = imageName;
    }

    public int getSortOrder()
    {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * Each run of non-letters, including digits, spaces and punctuation, becomes one underscore.
     * Lowercasing uses a fixed locale so the result does not change with the device language. For
     * example, "Business & Government" becomes "business_government".
     */
    protected String getResourceName()
    {
        return _name.replaceAll("[^a-zA-Z]+", "_").toLowerCase(Locale.UK);
    }

    /**
     * @return the resource id associated with the title for this POI (e.g. when "business_and_government" is (one of) the POI names, it
     * should resolve to the resource named "business_and_government"). Returns 0 if no corresponding resource is found.
     */
    public int getTitleResourceId()
    {
        return ModelLibrary.getResourceByName("string", getResourceName());
    }

    /**
     * @return the localised string of the corresponding title resource if one is found. If no corresponding
     * resource is found, return the unadulterated string stored in _name.
     */
    public String getLocalisedName()
    {
        // A resource id of 0 means no match, so the raw name is shown unchanged.
        int res_id = getTitleResourceId();
        return res_id != 0 ? ModelLibrary.getInstance().getString(res_id) : _name;
    }
}
