/*
 * Mutable record of one stored card: id, masked number, description, an iPhone flag, a validity
 * flag and the owning user's id. Only the id, number and validity can be read back; the other
 * three are write-only here.
 */
package com.ralvirex.premium.taxipro.model.entities;

/**
 * The user's stored credit card; the number comes masked from the server.
 */
public class CreditCard
{
    private int id;
    private String number;
    private String description;
    private boolean forIPhone;
    /**
     * Defaults to false, so a card whose validity was never set reads as invalid.
     */
    private boolean valid;
    private int userId;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getNumber()
    {
        return number;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setForIPhone(boolean forIPhone)
    {
        this.forIPhone = forIPhone;
    }

    public boolean isValid()
    {
        return valid;
    }

    public void setValid(boolean valid)
    {
        this.valid = valid;
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }
}
