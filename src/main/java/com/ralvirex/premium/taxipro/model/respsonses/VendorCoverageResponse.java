/*
 * Collects latitude and longitude values into Coord items from the "Coordinates" array of a parse
 * event stream; getVendorCoverage returns the inherited list.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.Coord;
import com.ralvirex.premium.taxipro.model.entities.JSON;

import java.util.List;

public class VendorCoverageResponse extends BaseListResponse<Coord> {

	@Override
	protected Coord getNewItem() {
		return new Coord();
	}

	@Override
	protected void initialise() {
		super.initialise();
		// Uses the same array name that parse checks below.
		setListName("Coordinates");
	}

	@Override
	public void parse(JSON.JSONParseEvent event) {
		String name = event.getName();
		String value = event.getValue();

        if( event.getArrayName().equals ("Coordinates")) {
            if (name.equals("Latitude")) {
                // Double.parseDouble throws NumberFormatException on text that is not a number.
                current.setLatitude(Double.parseDouble(value));
            } else if (name.equals("Longitude")) {
                current.setLongitude(Double.parseDouble(value));
            }
        }
	}

	public List<Coord> getVendorCoverage() {
		return list;
	}
}
