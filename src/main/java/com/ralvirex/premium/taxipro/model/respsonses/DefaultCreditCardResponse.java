/*
 * Fills one CreditCard from a default credit card reply: initialise creates it, parse sets one
 * field per matching event name, and getCreditCard returns it.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.CreditCard;
import com.ralvirex.premium.taxipro.model.entities.JSON;

/**
 * Class for parsing JSON responses when getting details about a user's default
 * credit card.
 */
public class DefaultCreditCardResponse extends BaseResponse {

	private CreditCard creditCard;

	@Override
	protected void initialise() {
		creditCard = new CreditCard();
	}

	@Override
	public void parse(JSON.JSONParseEvent e) {
		String name = e.getName();
		String value = e.getValue();
		
		// CreditCardId and UserId throw NumberFormatException on non-integer text. IsForIPhone and
		// IsValid are true only for the text true in any case, so YES or 1 give false.
		if (name.equals("CreditCardId")) {
			creditCard.setId(Integer.parseInt(value));
		} else if (name.equals("CreditCardNumber")) {
			creditCard.setNumber(value);
		} else if (name.equals("Description")) {
			creditCard.setDescription(value);
		} else if (name.equals("IsForIPhone")) {
			creditCard.setForIPhone(Boolean.parseBoolean(value));
		} else if (name.equals("IsValid")) {
			creditCard.setValid(Boolean.parseBoolean(value));
		} else if (name.equals("UserId")) {
			creditCard.setUserId(Integer.parseInt(value));
		}
	}

	@Override
	public void addListItem() {
	}

	public CreditCard getCreditCard() {
		return creditCard;
	}

	public void setCreditCard(CreditCard creditCard) {
		this.creditCard = creditCard;
	}
}
