/*
 * Describes the GetPromotionsForUser call, which adds no body fields of its own because addToJSON
 * appends nothing; UserPromotionsResponse parses the reply.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.UserPromotionsResponse;

public class UserPromotionsRequest extends BaseRequest
{
    @Override
    protected void addToJSON(StringBuilder builder)
    {
        
    }

    public UserPromotionsRequest()
    {
        
    }
    
    @Override
    public BaseResponse createResponse()
    {
        return new UserPromotionsResponse();
    }
    
    public String getRequestMethod()
    {
        return "GetPromotionsForUser";
    }
}
