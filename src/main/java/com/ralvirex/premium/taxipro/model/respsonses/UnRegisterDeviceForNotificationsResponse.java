/*
 * Response for unregistering a device from notifications that keeps no data; each override is
 * empty, so only BaseResponse state is left.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.JSON;

public class UnRegisterDeviceForNotificationsResponse extends BaseResponse
{

	/* (non-Javadoc)
	 * @see com.ralvirex.premium.taxipro.model.respsonses.BaseResponse#initialise()
	 */
	@Override
	protected void initialise()
	{
	}

	/**
	 * Discards every event, as nothing in the body is kept.
	 */
	@Override
	public void parse(JSON.JSONParseEvent event)
	{
	}

	/* (non-Javadoc)
	 * @see com.ralvirex.premium.taxipro.model.respsonses.BaseResponse#addListItem()
	 */
	@Override
	public void addListItem()
	{
	}
}
