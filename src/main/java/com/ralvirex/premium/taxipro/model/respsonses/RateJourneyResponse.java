/*
 * Response for a journey rating call that takes nothing from the body; each override is empty, so
 * it carries only what BaseResponse holds.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.JSON;

public class RateJourneyResponse extends BaseResponse
{

	/* (non-Javadoc)
	 * @see com.ralvirex.premium.taxipro.model.respsonses.BaseResponse#initialise()
	 */
	@Override
	protected void initialise()
	{
	}

	/**
	 * Every event is ignored; no field is read.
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
