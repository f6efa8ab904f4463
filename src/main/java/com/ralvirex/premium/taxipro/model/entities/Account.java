/*
 * Plain data holder of four String fields, each with a getter and setter that pass the value
 * straight through with no checks, so every field reads null until its setter is called.
 */
package com.ralvirex.premium.taxipro.model.entities;

/**
 * A business account the user may book on (invoiced payment).
 */
public class Account
{
    /**
     * Kept as a String, the same type Booking uses for its own accountId.
     */
    private String accountId;
    private String accountName;
    private String cabExchangeIdentifier;
    private String referenceId;

    public String getAccountId()
    {
        return accountId;
    }

    public void setAccountId(String accountId)
    {
        this.accountId = accountId;
    }

    public String getAccountName()
    {
        return accountName;
    }

    public void setAccountName(String accountName)
    {
        this.accountName = accountName;
    }

    public String getCabExchangeIdentifier()
    {
        return cabExchangeIdentifier;
    }

    public void setCabExchangeIdentifier(String cabExchangeIdentifier)
    {
        this.cabExchangeIdentifier = cabExchangeIdentifier;
    }

    public String getReferenceId()
    {
        return referenceId;
    }

    public void setReferenceId(String referenceId)
    {
        this.referenceId = referenceId;
    }
}
