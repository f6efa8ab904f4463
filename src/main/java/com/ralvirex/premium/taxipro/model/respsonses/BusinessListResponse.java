/*
 * Builds a list of addresses from the Content array. Each element starts as a plain Address and is
 * turned into a PointOfInterest the first time an icon or title field arrives. Address fields are
 * set directly on the current item, and point-of-interest fields go through getCurrentAsPOI.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.entities.JSON;
import com.ralvirex.premium.taxipro.model.entities.PointOfInterest;

import java.util.List;

public class BusinessListResponse extends BaseListResponse<Address> 
{
	public void parse(JSON.JSONParseEvent event)
	{
		String name = event.getName();
		String value = event.getValue();
		if (event.getArrayName().equals("Content"))
		{
			// HouseNumber is stored as the house number or business name. DetailsIcon, ListIcon,
			// MapIcon and Title trigger the switch to PointOfInterest.
			if (name.equals("FullStreetName"))
				current.setFullStreetName(value);
			else if (name.equals("AddressText"))
				current.setAddressText(value);
			else if (name.equals("StreetText"))
				current.setStreetText(value);
			else if (name.equals("HouseNumber"))
				current.setHouseNumberOrBusinessName(value);
			else if (name.equals("AddressId"))
				current.setAddressId(value);
			else if (name.equals("Latitude"))
				current.setLatitude(Double.parseDouble(value));
			else if (name.equals("Longitude"))
				current.setLongitude(Double.parseDouble(value));
			else if (name.equals("StreetName"))
				current.setStreetName(value);
			else if (name.equals("DetailsIcon"))
				getCurrentAsPOI().setDetailsIcon(value);
			else if (name.equals("ListIcon"))
				getCurrentAsPOI().setListIcon(value);
			else if (name.equals("MapIcon"))
				getCurrentAsPOI().setMapIcon(value);
			else if (name.equals("Title"))
				getCurrentAsPOI().setTitle(value);
		}
	}
	
	// Replaces the current plain address in the list with a point of interest copy when needed
	private PointOfInterest getCurrentAsPOI()
	{
		PointOfInterest result;
		
		if (current instanceof PointOfInterest)
			result = (PointOfInterest)current;
		else
		{
			// current is swapped in both places: the new object takes its place in the list and
			// becomes current, so later fields of the same element land on the PointOfInterest.
			list.remove(current);
			current = new PointOfInterest(current);
			list.add(current);
			result = (PointOfInterest)current;
		}
		
		return result;
	}
	
	@Override
	protected Address getNewItem()
	{
		return new Address();
	}
	
	public List<Address> getBusinesses()
	{
		return list;
	}
	
	public void setBusinesses(List<Address> businesses)
	{
		list = businesses;
	}
}
