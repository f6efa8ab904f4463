/*
 * Turns a registration response into a Login, putting the user's profile fields on its profile and
 * the token on the Login itself. initialise creates the Login that parse then fills key by key,
 * and getLogin returns it.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.JSON;
import com.ralvirex.premium.taxipro.model.entities.Login;

public class RegisterResponse extends BaseResponse
{
	/**
	 * Created in initialise; parse dereferences it without a null check.
	 */
	private Login login;

	/* (non-Javadoc)
	 * @see com.ralvirex.premium.taxipro.model.respsonses.BaseResponse#initialise()
	 */
	@Override
	protected void initialise()
	{
		// A new Login per initialise call, so values from an earlier parse do not carry over.
		login = new Login();
	}

	@Override
	public void parse(JSON.JSONParseEvent event)
	{
		/* Get the name and the value of the current json name/value pair */
		String name = event.getName();
		String value = event.getValue();

		// Each branch calls login.getProfile() again, so Login must return a non-null profile or
		// these keys throw NullPointerException. Keys match case-sensitively and unknown keys are
		// ignored.
		if (name.equals("AddressText"))
		{
			login.getProfile().setAddressText(value);
		}
		else if (name.equals("CanBook"))
		{
			// The boolean keys use Boolean.parseBoolean, so only "true" in any case gives true.
			login.getProfile().setBook(Boolean.parseBoolean(value));
		}
		else if (name.equals("CanPayCash"))
		{
			login.getProfile().setPayCash(Boolean.parseBoolean(value));
		}
		else if (name.equals("CanPayCreditCard"))
		{
			login.getProfile().setPayCreditCard(Boolean.parseBoolean(value));
		}
		else if (name.equals("City"))
		{
			login.getProfile().setCity(value);
		}
		else if (name.equals("Country"))
		{
			login.getProfile().setCountry(value);
		}
		else if (name.equals("FirstName"))
		{
			login.getProfile().setFirstName(value);
		}
		else if (name.equals("LastName"))
		{
			login.getProfile().setLastName(value);
		}
		else if (name.equals("IsAdmin"))
		{
			login.getProfile().setAdmin(Boolean.parseBoolean(value));
		}
		else if (name.equals("NewUserName"))
		{
			login.getProfile().setNewUserName(value);
		}
		else if (name.equals("Password"))
		{
			login.getProfile().setPassword(value);
		}
		else if (name.equals("Roles"))
		{
			login.getProfile().setRoles(value);
		}
		else if (name.equals("Telephone"))
		{
			// The JSON key "Telephone" maps to the phone field, and "UserName" below maps to
			// username.
			login.getProfile().setPhone(value);
		}
		else if (name.equals("UserId"))
		{
			// Integer.parseInt throws NumberFormatException on a non-integer UserId.
			login.getProfile().setUserId(Integer.parseInt(value));
		}
		else if (name.equals("UserName"))
		{
			login.getProfile().setUsername(value);
		}
		else if (name.equals("ZipCode"))
		{
			login.getProfile().setZipCode(value);
		}
		else if (name.equals("Token"))
		{
			// The token goes on the Login, not on its profile.
			login.setToken(value);
		}
	}

	/* (non-Javadoc)
	 * @see com.ralvirex.premium.taxipro.model.respsonses.BaseResponse#addListItem()
	 */
	@Override
	public void addListItem()
	{
	}

	/**
	 * Gets the login response details.
	 *
	 * @return the login
	 */
	public Login getLogin()
	{
		return login;
	}

	/**
	 * Sets the login response details.
	 *
	 * @param login the login to set
	 */
	public void setLogin(Login login)
	{
		// Replaces the object that later parse calls would write into.
		this.login = login;
	}
}
