package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.JSON;

/**
 * Class for parsing JSON responses when a user has requested a password change.
 * No data is contained in the responses so this class does no processing.
 */
public class ForgotPasswordResponse extends BaseResponse {

	@Override
	protected void initialise() {
	}

	@Override
	public void parse(JSON.JSONParseEvent e) {
	}
	
	@Override
	public void addListItem() {
	}
}
