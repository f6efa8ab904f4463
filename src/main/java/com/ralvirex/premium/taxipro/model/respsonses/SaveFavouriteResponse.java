/*
 * Reads the numeric id returned when a favourite is saved. parse takes it from the "Content" value
 * and getFavouriteId returns it; if "Content" never arrives, the id stays 0.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.JSON;

public class SaveFavouriteResponse extends BaseResponse
{
	private int favouriteId;

	/* (non-Javadoc)
	 * @see com.ralvirex.premium.taxipro.model.respsonses.BaseResponse#initialise()
	 */
	@Override
	protected void initialise()
	{
	}

	@Override
	public void parse(JSON.JSONParseEvent event)
	{
		// Only the name "Content" is checked; its value "42" becomes 42, while non-numeric text
		// throws NumberFormatException.
		if (event.getName().equals("Content"))
		{
			favouriteId = Integer.parseInt(event.getValue());
		}
	}

	/* (non-Javadoc)
	 * @see com.ralvirex.premium.taxipro.model.respsonses.BaseResponse#addListItem()
	 */
	@Override
	public void addListItem()
	{
	}

	/**
	 * @return the favouriteId
	 */
	public int getFavouriteId()
	{
		return favouriteId;
	}

	/**
	 * @param favouriteId the favouriteId to set
	 */
	public void setFavouriteId(int favouriteId)
	{
		this.favouriteId = favouriteId;
	}
}
