/*
 * Turns parse events from a vendor coverage reply into a list of VendorCoverage items. getNewItem
 * supplies empty items, parse writes each field event from the Content array into the inherited
 * current item, and getCabXVendorCoverage hands back the inherited list.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.JSON;
import com.ralvirex.premium.taxipro.model.entities.VendorCoverage;

import java.util.List;

/**
 * Class for parsing JSON responses containing vendor coverage details. Vendor
 * coverage details are held in a list.
 */
public class CabXVendorCoverageResponse extends BaseListResponse<VendorCoverage> {

	@Override
	protected VendorCoverage getNewItem() {
		return new VendorCoverage();
	}

	@Override
	public void parse(JSON.JSONParseEvent e) {
		String name = e.getName();
		String value = e.getValue();

		// Events outside the Content array are ignored, as are names not matched below, and a
		// repeated name overwrites the earlier value.
		if (e.getArrayName().equals("Content")) {
			if (name.equals("Id")) {
				// Id, Radius and Rating go through Integer.parseInt, so a value such as 2.5 throws
				// NumberFormatException.
				current.setId(Integer.parseInt(value));
			} else if (name.equals("Name")) {
				current.setName(value);
			} else if (name.equals("Radius")) {
				current.setRadius(Integer.parseInt(value));
			} else if (name.equals("Latitude")) {
				current.getCentre().setLatitude(Double.parseDouble(value));
			} else if (name.equals("Longitude")) {
				current.getCentre().setLongitude(Double.parseDouble(value));
			} else if (name.equals("Reference")) {
				current.setReference(value);
			} else if (name.equals("Time")) {
				current.setTime(e.getDateValue());
			} else if (name.equals("Rating")) {
				current.setRating(Integer.parseInt(value));
			}
		}
	}

	public List<VendorCoverage> getCabXVendorCoverage() {
		return this.list;
	}
}
