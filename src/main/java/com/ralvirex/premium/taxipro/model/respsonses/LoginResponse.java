/*
 * Turns a successful login reply into a Login object made in initialise. Most events set a field
 * on the profile reached through login.getProfile(), while Token is stored on the Login itself.
 * getLogin returns the result.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.JSON;
import com.ralvirex.premium.taxipro.model.entities.Login;

/**
 * Class for parsing JSON responses of when a user logs in successfully.
 */
public class LoginResponse extends BaseResponse {

	private Login login;

	@Override
	protected void initialise() {
		login = new Login();
	}

	@Override
	public void parse(JSON.JSONParseEvent e) {
		String name = e.getName();
		String value = e.getValue();
		
		// Each branch calls getProfile afresh, so all profile fields land on whatever object it
		// returns; if it returned null, the first matching event would throw NullPointerException.
		if (name.equals("AddressText")) {
			login.getProfile().setAddressText(value);
		} else if (name.equals("CanBook")) {
			// Flags such as CanBook and IsAdmin are true only for the text true in any case, so
			// YES or 1 give false.
			login.getProfile().setBook(Boolean.parseBoolean(value));
		} else if (name.equals("CanPayCash")) {
			login.getProfile().setPayCash(Boolean.parseBoolean(value));
		} else if (name.equals("CanPayCreditCard")) {
			login.getProfile().setPayCreditCard(Boolean.parseBoolean(value));
		} else if (name.equals("City")) {
			login.getProfile().setCity(value);
		} else if (name.equals("Country")) {
			login.getProfile().setCountry(value);
		} else if (name.equals("FirstName")) {
			login.getProfile().setFirstName(value);
		} else if (name.equals("LastName")) {
			login.getProfile().setLastName(value);
		} else if (name.equals("IsAdmin")) {
			login.getProfile().setAdmin(Boolean.parseBoolean(value));
		} else if (name.equals("NewUserName")) {
			login.getProfile().setNewUserName(value);
		} else if (name.equals("Password")) {
			login.getProfile().setPassword(value);
		} else if (name.equals("Roles")) {
			login.getProfile().setRoles(value);
		} else if (name.equals("Telephone")) {
			login.getProfile().setPhone(value);
		} else if (name.equals("UserId")) {
			// UserId is the only numeric field and throws NumberFormatException on non-integer
			// text.
			login.getProfile().setUserId(Integer.parseInt(value));
		} else if (name.equals("UserName")) {
			login.getProfile().setUsername(value);
		} else if (name.equals("ZipCode")) {
			login.getProfile().setZipCode(value);
		} else if (name.equals("Token")) {
			login.setToken(value);
		} else if (name.equals("ForceDestinationForCreditCard")) {
			login.getProfile().setForceDestinationForCreditCard(Boolean.parseBoolean(value));
		}
	}

	@Override
	public void addListItem() {
	}

	public Login getLogin() {
		return login;
	}

	/**
	 * Replacing the Login means later events fill the object passed in.
	 */
	public void setLogin(Login login) {
		this.login = login;
	}
}
