/*
 * Collects map markers from a nearby points reply into a list of PointOfInterest items. parse
 * copies each field event inside the Content array onto the inherited current item, getNewItem
 * supplies empty items, and getMarkers returns the inherited list itself rather than a copy.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.JSON;
import com.ralvirex.premium.taxipro.model.entities.PointOfInterest;

import java.util.List;

/**
 * Class for parsing JSON responses containing markers drawn on the map.
 * Markers, which are points of interest (e.g. locations) are held in a list.
 */
public class GetNearestMapMarktersResponse extends BaseListResponse<PointOfInterest> {

	@Override
	public void parse(JSON.JSONParseEvent event) {
		String name = event.getName();
		String value = event.getValue();

		// Events from any other array are ignored, as are names not listed here; matching is exact
		// and case-sensitive.
		if (event.getArrayName().equals("Content")) {
			if (name.equals("ActionType")) {
				current.setActionType(value);
			} else if (name.equals("AddressId")) {
				// Identifiers such as AddressId, FavouriteId and PointOfInterestId are kept as
				// strings, so they never fail to parse.
				current.setAddressId(value);
			} else if (name.equals("AddressText")) {
				current.setAddressText(value);
			} else if (name.equals("AnnotationViewBackground")) {
				current.setAnnotationViewBackground(value);
			} else if (name.equals("AverageEta")) {
				// AverageEta, EtaSeconds and Index go through Integer.parseInt and throw
				// NumberFormatException on text such as 3.5.
				current.setAverageEta(Integer.parseInt(value));
			} else if (name.equals("DetailsIcon")) {
				current.setDetailsIcon(value);
			} else if (name.equals("EtaSeconds")) {
				current.setEtaSeconds(Integer.parseInt(value));
			} else if (name.equals("FavouriteId")) {
				current.setFavouriteId(value);
			} else if (name.equals("FullStreetName")) {
				current.setFullStreetName(value);
			} else if (name.equals("HouseNumberRequired")) {
				current.setHouseNumberRequired(Boolean.parseBoolean(value));
			} else if (name.equals("HouseOrBusiness")) {
				// The key HouseOrBusiness feeds setHouseNumberOrBusinessName, so the JSON name and
				// the setter name differ.
				current.setHouseNumberOrBusinessName(value);
			} else if (name.equals("Index")) {
				current.setIndex(Integer.parseInt(value));
			} else if (name.equals("Latitude")) {
				current.setLatitude(Double.parseDouble(value));
			} else if (name.equals("ListIcon")) {
				current.setListIcon(value);
			} else if (name.equals("Longitude")) {
				current.setLongitude(Double.parseDouble(value));
			} else if (name.equals("MapIcon")) {
				current.setMapIcon(value);
			} else if (name.equals("PointOfInterestId")) {
				current.setPointOfInterestId(value);
			} else if (name.equals("StreetName")) {
				current.setStreetName(value);
			} else if (name.equals("StreetText")) {
				current.setStreetText(value);
			} else if (name.equals("Text")) {
				current.setText(value);
			} else if (name.equals("Title")) {
				current.setTitle(value);
			} else if (name.equals("Type")) {
				current.setType(value);
			}
		}
	}

	@Override
	protected PointOfInterest getNewItem() {
		return new PointOfInterest();
	}

	/**
	 * The caller gets the live list, so any change made to it shows through this response.
	 */
	public List<PointOfInterest> getMarkers() {
		return this.list;
	}
}
