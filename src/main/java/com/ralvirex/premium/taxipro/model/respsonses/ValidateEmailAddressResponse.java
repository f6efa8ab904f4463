package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.JSON;

public class ValidateEmailAddressResponse extends BaseResponse
{
	/**
	 * Stays false until a "Content" pair is parsed.
	 */
	private boolean validEmailAddress;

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
		/* Get the name of the current json name/value pair */
		String name = event.getName();

		/* The result is carried in the "Content" value */
		if (name.equals("Content"))
		{
			// Only "true", in any case, gives true. "yes", "1" or an empty value give false.
			validEmailAddress = Boolean.parseBoolean(event.getValue());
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
	 * @return the validEmailAddress
	 */
	public boolean isValidEmailAddress()
	{
		return validEmailAddress;
	}
	
	/**
	 * @param validEmailAddress the validEmailAddress to set
	 */
	public void setValidEmailAddress(boolean validEmailAddress)
	{
		this.validEmailAddress = validEmailAddress;
	}
}
