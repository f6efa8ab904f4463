/*
 * Reads the id of the newly added credit card from the reply's Content value.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.JSON;

public class AddCreditCardResponse extends BaseResponse 
{
	private int creditCardId;

	public int getCreditCardId() {
		return creditCardId;
	}

	public void setCreditCardId(int creditCardId) {
		this.creditCardId = creditCardId;
	}

	@Override
	public void parse(JSON.JSONParseEvent event) 
	{
		String name = event.getName();
		String value = event.getValue();
		if (name.equals("Content"))
		{
			// Integer.parseInt throws NumberFormatException if Content is null or not a whole
			// number.
			creditCardId = Integer.parseInt(value);			
		}		
	}

	/**
	 * There is no list to fill, so initialise and addListItem do nothing.
	 */
	@Override
	protected void initialise() 
	{		
	}

	@Override
	public void addListItem() 
	{		
	}
}
