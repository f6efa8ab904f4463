/*
 * Sends the GetCabXOperatorCoverage operation with no fields of its own, so its JSON holds only
 * the base client, agent and token entries; the reply is parsed into a CabXVendorCoverageResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.CabXVendorCoverageResponse;

public class CabXVendorCoverageRequest extends BaseRequest
{
    @Override
    protected void addToJSON(StringBuilder builder)
    {
    }

    @Override
    public BaseResponse createResponse()
    {
        return new CabXVendorCoverageResponse();
    }

    @Override
    public String getRequestMethod()
    {
        return "GetCabXOperatorCoverage";
    }
}
