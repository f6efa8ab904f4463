/*
 * Mutable holder of the user's profile fields. Most are write-only here; only the first and last
 * names, password, phone, username, the card-payment flag and the destination flag can be read
 * back, and getFullName joins the two names.
 */
package com.ralvirex.premium.taxipro.model.entities;

/**
 * The logged-in user's details as the server keeps them; password holds the MD5 of the password.
 */
public class Profile
{
    private String addressText;
    private boolean book;
    private boolean payCash;
    private boolean payCreditCard;
    private String city;
    private String country;
    private String firstName;
    private String lastName;
    private boolean admin;
    private String newUserName;
    private String password;
    private String roles;
    private String phone;
    /**
     * 0 until set, like every other int and boolean here; strings start as null.
     */
    private int userId;
    private String username;
    private String zipCode;
    private boolean forceDestinationForCreditCard;

    public void setAddressText(String addressText)
    {
        this.addressText = addressText;
    }

    public void setBook(boolean book)
    {
        this.book = book;
    }

    public void setPayCash(boolean payCash)
    {
        this.payCash = payCash;
    }

    /**
     * Read as a capability; it is false until set, so card payment is off for a fresh profile.
     */
    public boolean canPayCreditCard()
    {
        return payCreditCard;
    }

    public void setPayCreditCard(boolean payCreditCard)
    {
        this.payCreditCard = payCreditCard;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public void setCountry(String country)
    {
        this.country = country;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public void setAdmin(boolean admin)
    {
        this.admin = admin;
    }

    public void setNewUserName(String newUserName)
    {
        this.newUserName = newUserName;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setRoles(String roles)
    {
        this.roles = roles;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public void setZipCode(String zipCode)
    {
        this.zipCode = zipCode;
    }

    /**
     * Also false until set.
     */
    public boolean getForceDestinationForCreditCard()
    {
        return forceDestinationForCreditCard;
    }

    public void setForceDestinationForCreditCard(boolean forceDestinationForCreditCard)
    {
        this.forceDestinationForCreditCard = forceDestinationForCreditCard;
    }

    /**
     * First and last name joined by one space, as the profile screen builds it.
     */
    public String getFullName()
    {
        // String concatenation turns a missing name into the text "null", e.g. first name "Sam"
        // with no last name gives "Sam null", and two empty names give a single space.
        return firstName + " " + lastName;
    }
}
