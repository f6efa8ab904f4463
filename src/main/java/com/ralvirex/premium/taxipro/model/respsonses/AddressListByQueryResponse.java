/*
 * Turns an address search reply into a list of PointOfInterest items. BaseResponse creates a new
 * current item through addListItem whenever the Content array index changes, and parse then copies
 * each known field of that element onto it, so items appear in reply order.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.JSON;
import com.ralvirex.premium.taxipro.model.entities.PointOfInterest;

import java.util.List;

public class AddressListByQueryResponse extends BaseListResponse<PointOfInterest> 
{
	public void parse(JSON.JSONParseEvent event)
	{
		String name = event.getName();
		String value = event.getValue();
		// Only fields whose enclosing array is Content are read; fields with unmatched names are
		// dropped.
		if (event.getArrayName().equals("Content"))
		{
			// AverageEta, EtaSeconds and Index use Integer.parseInt and the coordinates use
			// Double.parseDouble, which throw on malformed text, while HouseNumberRequired is
			// false for anything but true in any letter case; HouseOrBusiness fills the house
			// number or business name.
			if (name.equals("ActionType"))
				current.setActionType(value);
			else if (name.equals("AddressId"))
				current.setAddressId(value);
			else if (name.equals("AddressText"))
				current.setAddressText(value);
			else if (name.equals("AnnotationViewBackground"))
				current.setAnnotationViewBackground(value);
			else if (name.equals("AverageEta"))
				current.setAverageEta(Integer.parseInt(value));
			else if (name.equals("DetailsIcon"))
				current.setDetailsIcon(value);
			else if (name.equals("EtaSeconds"))
				current.setEtaSeconds(Integer.parseInt(value));
			else if (name.equals("FavouriteId"))
				current.setFavouriteId(value);
			else if (name.equals("FullStreetName"))
				current.setFullStreetName(value);
			else if (name.equals("HouseNumberRequired"))
				current.setHouseNumberRequired(Boolean.parseBoolean(value));
			else if (name.equals("HouseOrBusiness"))
				current.setHouseNumberOrBusinessName(value);
			else if (name.equals("Index"))
				current.setIndex(Integer.parseInt(value));
			else if (name.equals("Latitude"))
				current.setLatitude(Double.parseDouble(value));
			else if (name.equals("ListIcon"))
				current.setListIcon(value);
			else if (name.equals("Longitude"))
				current.setLongitude(Double.parseDouble(value));
			else if (name.equals("MapIcon"))
				current.setMapIcon(value);
			else if (name.equals("PointOfInterestId"))
				current.setPointOfInterestId(value);
			else if (name.equals("StreetName"))
				current.setStreetName(value);
			else if (name.equals("StreetText"))
				current.setStreetText(value);
			else if (name.equals("Text"))
				current.setText(value);
			else if (name.equals("Title"))
				current.setTitle(value);
			else if (name.equals("Type"))
				current.setType(value);
		}
	}
	
	@Override
	protected PointOfInterest getNewItem()
	{
		return new PointOfInterest();
	}
	
	/**
	 * Null until the first parse event, because the list is created in initialise.
	 */
	public List<PointOfInterest> getAddresses()
	{
		return list;
	}
	
	/**
	 * A list set before parsing starts is replaced on the first event, when initialise runs.
	 */
	public void setAddresses(List<PointOfInterest> addresses)
	{
		list = addresses;
	}
}
