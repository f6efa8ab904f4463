package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.entities.JSON;

/**
 * Single-object response. Matching names update one Address wherever they appear, and a later pair
 * with the same name overwrites an earlier one.
 */
public class NearestAddressResponse extends BaseResponse
{
	private Address address;

	/* (non-Javadoc)
	 * @see com.ralvirex.premium.taxipro.model.respsonses.BaseResponse#initialise()
	 */
	@Override
	protected void initialise()
	{
		// Created here so parse can set fields without a null check.
		address = new Address();
	}

	@Override
	public void parse(JSON.JSONParseEvent event)
	{
		/* Get the name and the value of the current json name/value pair */
		String name = event.getName();
		String value = event.getValue();

		if (name.equals("FullStreetName"))
		{
			address.setFullStreetName(value);
		}
		else if (name.equals("AddressText")) 
		{
			address.setAddressText(value);
		}
		else if (name.equals("StreetText"))
		{
			address.setStreetText(value);
		}
		else if (name.equals("HouseNumber"))
		{
			// The key here is "HouseNumber", unlike "HouseOrBusiness" in the marker and cache
			// lists.
			address.setHouseNumberOrBusinessName(value);
		}
		else if (name.equals("AddressId"))
		{
			address.setAddressId(value);
		}
		else if (name.equals("StreetName"))
		{
			address.setStreetName(value);
		}
		else if (name.equals("Latitude"))
		{
			// A non-numeric latitude or longitude throws NumberFormatException.
			address.setLatitude(Double.parseDouble(value));
		}
		else if (name.equals("Longitude"))
		{
			address.setLongitude(Double.parseDouble(value));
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
	 * Gets nearest address returned.
	 *
	 * @return the address
	 */
	public Address getAddress()
	{
		return address;
	}
	
	/**
	 * Sets nearest address returned.
	 *
	 * @param address the address to set
	 */
	public void setAddress(Address address)
	{
		this.address = address;
	}
	
}
