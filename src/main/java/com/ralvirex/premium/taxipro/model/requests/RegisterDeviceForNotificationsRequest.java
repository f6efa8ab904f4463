/*
 * Registers the device for notifications under RegisterDeviceForNotifications, and the reply is a
 * RegisterDeviceForNotificationsResponse. The single protected field is emitted by the base
 * class's reflection.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.RegisterDeviceForNotificationsResponse;

public class RegisterDeviceForNotificationsRequest extends BaseRequest
{
	// ****************************************************************************
	// JSON
	// ****************************************************************************
    protected String deviceToken;

	// ****************************************************************************
	// GETTER & SETTER
	// ****************************************************************************
    public String getRegistrationId()
    {
        return deviceToken;
    }

    public void setRegistrationId(String registrationId)
    {
        // The accessors are named for a registration id, but the JSON key comes from the field
        // name, so the value is sent as deviceToken; it is left out when null.
        this.deviceToken = registrationId;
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
		return new RegisterDeviceForNotificationsResponse();
	}

	@Override
	public String getRequestMethod()
	{
		return "RegisterDeviceForNotifications";
	}
}
