package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.JSON;

/**
 * Holds account budget details from a flat response. A later pair with the same name overwrites
 * the earlier value.
 */
public class RefreshRemainingBudgetResponse extends BaseResponse
{
	private String accountId;
	private String accountName;
	private String cabExchangeIdentifier;
	private String referenceId;
	private Float budget;
	private String currency;

	/* (non-Javadoc)
	 * @see com.ralvirex.premium.taxipro.model.respsonses.BaseResponse#initialise()
	 */
	@Override
	protected void initialise()
	{
	}

	@Override
	public void parse(JSON.JSONParseEvent event)
	{
		/* Get the name and the value of the current json name/value pair */
		String name = event.getName();
		String value = event.getValue();
		
		// Names are compared ignoring case, unlike the other responses, so "accountid" or
		// "ACCOUNTID" also match.
		if (name.equalsIgnoreCase("AccountId"))
		{
			accountId = value;
		}
		else if (name.equalsIgnoreCase("Name"))
		{
			// The account name arrives under the key "Name", not "AccountName".
			accountName = value;
		}
		else if (name.equalsIgnoreCase("CabExchangeIdentifier"))
		{
			cabExchangeIdentifier = value;
		}
		else if (name.equalsIgnoreCase("ReferenceId"))
		{
			referenceId = value;
		}
		else if (name.equalsIgnoreCase("Budget"))
		{
			// Float.parseFloat reads "12.50" as 12.5f; a non-numeric or empty value throws
			// NumberFormatException.
			budget = Float.parseFloat(value);
		}
		else if (name.equalsIgnoreCase("Currency"))
		{
			currency = value;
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
	 * @return the accountId
	 */
	public String getAccountId()
	{
		return accountId;
	}

	/**
	 * @param accountId the accountId to set
	 */
	public void setAccountId(String accountId)
	{
		this.accountId = accountId;
	}

	/**
	 * @return the name
	 */
	public String getAccountName()
	{
		return accountName;
	}

	/**
	 * @param name the name to set
	 */
	public void setAccountName(String name)
	{
		this.accountName = name;
	}

	/**
	 * @return the cabExchangeIdentifier
	 */
	public String getCabExchangeIdentifier()
	{
		return cabExchangeIdentifier;
	}

	/**
	 * @param cabExchangeIdentifier the cabExchangeIdentifier to set
	 */
	public void setCabExchangeIdentifier(String cabExchangeIdentifier)
	{
		this.cabExchangeIdentifier = cabExchangeIdentifier;
	}

	/**
	 * @return the referenceId
	 */
	public String getReferenceId()
	{
		return referenceId;
	}

	/**
	 * @param referenceId the referenceId to set
	 */
	public void setReferenceId(String referenceId)
	{
		this.referenceId = referenceId;
	}

	/**
	 * @return the budget
	 */
	public Float getBudget()
	{
		return budget;
	}

	/**
	 * @param budget the budget to set
	 */
	public void setBudget(float budget)
	{
		this.budget = budget;
	}

	/**
	 * @return the currency
	 */
	public String getCurrency()
	{
		return currency;
	}

	/**
	 * @param currency the currency to set
	 */
	public void setCurrency(String currency)
	{
		this.currency = currency;
	}
}
