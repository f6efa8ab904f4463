/*
 * Saves a named favourite place under SaveFavourite, and the reply is a SaveFavouriteResponse.
 * favouriteId and favouriteName are protected, so the base class's reflection emits them. The
 * private address is invisible to that reflection, so addToJSON flattens it into eight separate
 * keys.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.SaveFavouriteResponse;

public class SaveFavouriteRequest extends BaseRequest
{
    // ****************************************************************************
    // JSON
    // ****************************************************************************
    protected int favouriteId;
    protected String favouriteName;
    private Address address;

    // ****************************************************************************
    // GETTERS & SETTER
    // ****************************************************************************
    public int getFavouriteId()
    {
        return favouriteId;
    }
    /**
     * A primitive, so an id that was never set is still sent as favouriteId: 0.
     */
    public void setFavouriteId(int favouriteId)
    {
        this.favouriteId = favouriteId;
    }
    public String getFavouriteName()
    {
        return favouriteName;
    }
    public void setFavouriteName(String favouriteName)
    {
        this.favouriteName = favouriteName;
    }
    public Address getAddress()
    {
        return address;
    }
    public void setAddress(Address address)
    {
        this.address = address;
    }

    // ****************************************************************************
    // ABSTRACT METHODS
    // ****************************************************************************
    @Override
    protected void addToJSON(StringBuilder builder)
    {
        // With no address, none of the address keys are sent. Each entry is preceded by a comma
        // because the base entries always come first.
        if(address != null)
        {
            builder.append(",");
            // Each getter's declared return type fixes the getJSONString overload at compile time;
            // a null String is sent as an empty string, and a null Integer, Float or Double as
            // JSON null. The address text goes out twice, under address and under addressText.
            builder.append(getJSONString("address", address.getAddressText()));
            builder.append(",");
            builder.append(getJSONString("latitude", address.getLatitude()));
            builder.append(",");
            builder.append(getJSONString("longitude", address.getLongitude()));
            builder.append(",");
            builder.append(getJSONString("geographyAddressId", address.getAddressId()));
            builder.append(",");
            builder.append(getJSONString("houseNumberOrBusinessName", address.getHouseNumberOrBusinessName()));
            builder.append(",");
            builder.append(getJSONString("addressText", address.getAddressText()));
            builder.append(",");
            builder.append(getJSONString("streetText", address.getStreetText()));
            builder.append(",");
            builder.append(getJSONString("streetName", address.getStreetName()));
        }
    }

    @Override
    public BaseResponse createResponse()
    {
        return new SaveFavouriteResponse();
    }

    @Override
    public String getRequestMethod()
    {
        return "SaveFavourite";
    }
}
