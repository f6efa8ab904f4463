/*
 * Describes the UnRegisterDeviceForNotifications call, pairing that method name with its response
 * type and holding a device token. addToJSON appends nothing, so the token is not added to the
 * body by this class.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.UnRegisterDeviceForNotificationsResponse;

public class UnRegisterDeviceForNotificationsRequest extends BaseRequest
{
    protected String deviceToken;

    @Override
	protected void addToJSON(StringBuilder builder)
	{
		
	}
    
    @Override
    public BaseResponse createResponse()
    {
        return new UnRegisterDeviceForNotificationsResponse();
    }

    public String getRequestMethod()
    {
        return "UnRegisterDeviceForNotifications";
    }

	public String getDeviceToken() 
	{
		return deviceToken;
	}

	public void setDeviceToken(String token) 
	{
		this.deviceToken = token;
	}
}
