/*
 * Keeps the distance and the ETA in seconds from an estimate reply as two plain fields, which
 * parse sets from events named Distance and EtaSeconds.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.JSON;

/**
 * Class for parsing JSON responses containing ETA and distance estimates.
 */
public class EstimatedTimeAndDistanceResponse extends BaseResponse {

	private double distance;
	private int etaSeconds;

	/**
	 * Nothing needs creating here, since both fields are primitives that start at 0.
	 */
	@Override
	protected void initialise() {
	}

	@Override
	public void parse(JSON.JSONParseEvent e) {
		String name = e.getName();

		// EtaSeconds must be a whole number: 90.5 throws NumberFormatException there, while
		// Distance accepts it.
		if (name.equals("Distance")) {
			distance = Double.parseDouble(e.getValue());
		} else if (name.equals("EtaSeconds")) {
			etaSeconds = Integer.parseInt(e.getValue());
		}
	}

	@Override
	public void addListItem() {
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public int getEtaSeconds() {
		return etaSeconds;
	}

	public void setEtaSeconds(int etaSeconds) {
		this.etaSeconds = etaSeconds;
	}
}
