/*
 * Reads the id of the deleted credit card from the Content value of the reply and exposes it
 * through getCreditCardId.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.JSON;

/**
 * Class for parsing JSON responses when a credit card has been deleted.
 */
public class DeleteCreditCardResponse extends BaseResponse {

	private int creditCardId;

	@Override
	protected void initialise() {
	}

	@Override
	public void parse(JSON.JSONParseEvent e) {
		// Without a Content event the id stays 0; non-integer text throws NumberFormatException.
		if (e.getName().equals("Content")) {
			creditCardId = Integer.parseInt(e.getValue());
		}
	}

	@Override
	public void addListItem() {
	}

	public int getCreditCardId() {
		return creditCardId;
	}

	public void setCreditCardId(int creditCardId) {
		this.creditCardId = creditCardId;
	}
}
