/*
 * Builds the list of map points of interest from a parsed JSON response, one PointOfInterest per
 * element of the "Content" array. getNewItem supplies each empty entry, and parse fills the
 * inherited current entry one name/value event at a time. getMarkers hands back the inherited list
 * once parsing has finished.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.JSON;
import com.ralvirex.premium.taxipro.model.entities.PointOfInterest;

import java.util.List;

public class MapMarkersResponse extends BaseListResponse<PointOfInterest>
{
	/* (non-Javadoc)
	 * @see com.ralvirex.premium.taxipro.model.respsonses.BaseListResponse#getNewItem()
	 */
	@Override
	protected PointOfInterest getNewItem()
	{
		// Returns a fresh instance on every call, so no two entries share field values.
		return new PointOfInterest();
	}
	
	/**
	 * Events outside the "Content" array are ignored. Inside it, the key is compared
	 * case-sensitively and unknown keys are dropped. A repeated key overwrites the earlier value
	 * on the same entry.
	 */
	@Override
	public void parse(JSON.JSONParseEvent event)
	{
		/* Get the name and the value of the current json name/value pair */
		String name = event.getName();
		String value = event.getValue();

		/* Check the array name for the expected name */
		if (event.getArrayName().equals("Content"))
		{
			if (name.equals("ActionType"))
			{
				current.setActionType(value);
			}
			else if (name.equals("AddressId"))
			{
				current.setAddressId(value);
			}
			else if (name.equals("AddressText"))
			{
				current.setAddressText(value);
			}
			else if (name.equals("AnnotationViewBackground"))
			{
				current.setAnnotationViewBackground(value);
			}
			else if (name.equals("AverageEta"))
			{
				// Integer.parseInt throws NumberFormatException on a non-integer such as "12.5" or
				// an empty string.
				current.setAverageEta(Integer.parseInt(value));
			}
			else if (name.equals("DetailsIcon"))
			{
				current.setDetailsIcon(value);
			}
			else if (name.equals("EtaSeconds"))
			{
				current.setEtaSeconds(Integer.parseInt(value));
			}
			else if (name.equals("FavouriteId"))
			{
				current.setFavouriteId(value);
			}
			else if (name.equals("FullStreetName"))
			{
				current.setFullStreetName(value);
			}
			else if (name.equals("HouseNumberRequired"))
			{
				// Boolean.parseBoolean yields true only for "true" in any letter case; "1" or
				// "yes" gives false.
				current.setHouseNumberRequired(Boolean.parseBoolean(value));
			}
			else if (name.equals("HouseOrBusiness"))
			{
				// The JSON key "HouseOrBusiness" feeds the house-number-or-business-name field.
				current.setHouseNumberOrBusinessName(value);
			}
			else if (name.equals("Index"))
			{
				current.setIndex(Integer.parseInt(value));
			}
			else if (name.equals("Latitude"))
			{
				// Double.parseDouble throws on non-numeric text, so a malformed coordinate aborts
				// the parse.
				current.setLatitude(Double.parseDouble(value));
			}
			else if (name.equals("ListIcon"))
			{
				current.setListIcon(value);
			}
			else if (name.equals("Longitude"))
			{
				current.setLongitude(Double.parseDouble(value));
			}
			else if (name.equals("MapIcon"))
			{
				current.setMapIcon(value);
			}
			else if (name.equals("PointOfInterestId"))
			{
				current.setPointOfInterestId(value);
			}
			else if (name.equals("StreetName"))
			{
				current.setStreetName(value);
			}
			else if (name.equals("StreetText"))
			{
				current.setStreetText(value);
			}
			else if (name.equals("Text"))
			{
				current.setText(value);
			}
			else if (name.equals("Title"))
			{
				current.setTitle(value);
			}
			else if (name.equals("Type"))
			{
				current.setType(value);
			}
		}
	}

	/**
	 * Gets Markers returned.
	 *
	 * @return the markers
	 */
	public List<PointOfInterest> getMarkers()
	{
		// Returns the inherited list itself rather than a copy, so changes made by callers are
		// visible here.
		return list;
	}
	
}
