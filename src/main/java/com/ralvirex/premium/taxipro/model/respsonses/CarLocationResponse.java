/*
 * Fills one CarLocation from a car location reply: initialise creates it, parse copies the
 * distance, ETA, timestamp and coordinates from events matched by exact name, and getCarLocation
 * returns it.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.CarLocation;
import com.ralvirex.premium.taxipro.model.entities.JSON;

/**
 * Class for parsing JSON responses containing car location details. The
 * location is one data item (not a list of items).
 */
public class CarLocationResponse extends BaseResponse {

	private CarLocation carLocation;

	@Override
	protected void initialise() {
		carLocation = new CarLocation();
	}

	@Override
	public void parse(JSON.JSONParseEvent e) {
		String name = e.getName();
		String value = e.getValue();

		// Distance and the coordinates go through Double.parseDouble and EtaSeconds through
		// Integer.parseInt, so a malformed number throws NumberFormatException; unmatched names
		// are ignored.
		if (name.equals("Distance")) {
			carLocation.setDistance(Double.parseDouble(value));
		} else if (name.equals("EtaSeconds")) {
			carLocation.setEtaSeconds(Integer.parseInt(value));
		} else if (name.equals("LocationDateTime")) {
			carLocation.setLocationDateTime(e.getDateValue());
		} else if (name.equals("LocationLatitude")) {
			carLocation.setLocationLatitude(Double.parseDouble(value));
		} else if (name.equals("LocationLongitude")) {
			carLocation.setLocationLongitude(Double.parseDouble(value));
		}
	}

	@Override
	public void addListItem() {
	}

	public CarLocation getCarLocation() {
		return carLocation;
	}

	/**
	 * Replacing the object means any later parse events write into the one passed in.
	 */
	public void setCarLocation(CarLocation carLocation) {
		this.carLocation = carLocation;
	}
}
