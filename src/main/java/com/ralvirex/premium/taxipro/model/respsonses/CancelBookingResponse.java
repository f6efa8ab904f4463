package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.JSON;

/**
 * Class for parsing JSON responses when cancelling bookings. No data is
 * contained in the responses so this class does no processing.
 */
public class CancelBookingResponse extends BaseResponse {

	@Override
	protected void initialise() {
	}

	/**
	 * Every parse event is ignored, so a response leaves nothing to read back.
	 */
	@Override
	public void parse(JSON.JSONParseEvent e) {
	}

	@Override
	public void addListItem() {	
	}
}
