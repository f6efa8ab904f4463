package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.JSON;

/**
 * Class for parsing JSON responses when checking if the user is within a valid
 * CabX vendor's coverage area.
 */
public class CheckCoverageResponse extends BaseResponse {

	boolean inCoverage;

	@Override
	protected void initialise() {
	}

	@Override
	public void parse(JSON.JSONParseEvent e) {
		// Boolean.parseBoolean gives true only for "true" in any case, so any other Content value
		// yields false.
		if (e.getName().equals("Content")) {
			inCoverage = Boolean.parseBoolean(e.getValue());
		}
	}
	
	@Override
	public void addListItem() {
	}

	public boolean isInCoverage() {
		return inCoverage;
	}

	public void setInCoverage(boolean inCoverage) {
		this.inCoverage = inCoverage;
	}
}
