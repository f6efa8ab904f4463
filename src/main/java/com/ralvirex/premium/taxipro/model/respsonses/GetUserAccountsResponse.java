/*
 * Builds a list of Account items from the Content array of a user accounts reply, setting one
 * field per matching event; getAccounts returns the list.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.Account;
import com.ralvirex.premium.taxipro.model.entities.JSON;

import java.util.List;

/**
 * Class for parsing JSON responses when getting the user's CabX accounts
 * details.
 */
public class GetUserAccountsResponse extends BaseListResponse<Account> {

	@Override
	protected Account getNewItem() {
		return new Account();
	}

	@Override
	public void parse(JSON.JSONParseEvent e) {
		String name = e.getName();
		String value = e.getValue();

		if (e.getArrayName().equals("Content")) {
			// These are separate if statements, not an else-if chain. AccountId must match
			// exactly, while the other keys ignore case, so name or NAME also sets the account
			// name.
			if (name.equals("AccountId")) {
				current.setAccountId(value);
			}
			if (name.equalsIgnoreCase("Name")){
				current.setAccountName(value);
			}
			if (name.equalsIgnoreCase("CabExchangeIdentifier")){
				current.setCabExchangeIdentifier(value);
			}
			if (name.equalsIgnoreCase("ReferenceId")){
				current.setReferenceId(value);
			}
		}
	}

	public List<Account> getAccounts() {
		return list;
	}
}
