package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.JSON;

/**
 * Class for parsing JSON responses when a user logs out. No data is contained
 * in the responses so this class does no processing.
 */
public class LogoutResponse extends BaseResponse {

	@Override
	protected void initialise() {
	}

	/**
	 * Every parse event is ignored, so nothing from the response body is kept.
	 */
	@Override
	public void parse(JSON.JSONParseEvent e) {
	}
	
	@Override
	public void addListItem() {
	}
}
