/*
 * Describes the GetVendorCoverage call, which sends no fields of its own: addToJSON appends
 * nothing, and createResponse supplies VendorCoverageResponse to parse the reply.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.VendorCoverageResponse;

public class VendorCoverageRequest extends BaseRequest
{
    @Override
    protected void addToJSON(StringBuilder builder)
    {
        
    }
    
    @Override
    public BaseResponse createResponse()
    {
        return new VendorCoverageResponse();
    }
    
    public String getRequestMethod()
    {
        return "GetVendorCoverage";
    }
}
