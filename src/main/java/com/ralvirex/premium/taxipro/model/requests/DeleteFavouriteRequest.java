/*
 * Deletes one saved favourite by id under the DeleteFavourite operation, and the reply is a
 * DeleteFavouriteResponse. favouriteId is protected, so the base class's reflection emits it.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.DeleteFavouriteResponse;

public class DeleteFavouriteRequest extends BaseRequest
{
    // ****************************************************************************
    // JSON
    // ****************************************************************************
    protected int favouriteId;

    // ****************************************************************************
    // GETTERS & SETTER
    // ****************************************************************************
    public int getFavouriteId()
    {
        return favouriteId;
    }
    /**
     * A primitive int, so an id that was never set is still sent as favouriteId: 0 rather than
     * left out.
     */
    public void setFavouriteId(int favouriteId)
    {
        this.favouriteId = favouriteId;
    }

    // ****************************************************************************
    // ABSTRACT METHODS
    // ****************************************************************************
    @Override
    protected void addToJSON(StringBuilder builder)
    {
    }

    @Override
    public BaseResponse createResponse()
    {
        return new DeleteFavouriteResponse();
    }

    @Override
    public String getRequestMethod()
    {
        return "DeleteFavourite";
    }
}
