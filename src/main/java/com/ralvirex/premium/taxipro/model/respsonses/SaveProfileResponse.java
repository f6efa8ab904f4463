/*
 * Response for saving a profile that stores nothing from the body; all overrides are empty, so
 * only BaseResponse state remains.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.JSON;

public class SaveProfileResponse extends BaseResponse
{

	/* (non-Javadoc)
	 * @see com.ralvirex.premium.taxipro.model.respsonses.BaseResponse#initialise()
	 */
	@Override
	protected void initialise()
	{
	}

	/* (non-Javadoc)
	 * @see com.ralvirex.premium.taxipro.model.respsonses.BaseResponse#parse(com.ralvirex.premium.taxipro.model.entities.JSON.JSONParseEvent)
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
