/*
 * Deletes one recent entry by id under the DeleteRecent operation, and the reply is a
 * DeleteRecentResponse. recentId is protected, so the base class's reflection emits it.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.DeleteRecentResponse;

public class DeleteRecentRequest extends BaseRequest
{
    // ****************************************************************************
    // JSON
    // ****************************************************************************
    protected int recentId;

    // ****************************************************************************
    // GETTERS & SETTER
    // ****************************************************************************
    public int getRecentId()
    {
        return recentId;
    }
    /**
     * A primitive int, so an id that was never set is still sent as recentId: 0 rather than left
     * out.
     */
    public void setRecentId(int recentId)
    {
        this.recentId = recentId;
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
        return new DeleteRecentResponse();
    }

    @Override
    public String getRequestMethod()
    {
        return "DeleteRecent";
    }

}
