/*
 * Holds nine values that are given once to the constructor and read back through getters. The
 * class has no setters, so an instance keeps the values it was built with.
 */
package com.belterel.util;

public class LoginInfo {

    private String firstName;
    private String lastName;
    private String phone;
    private String email;
    private String password;
    private String code;
    private String promo;
    private boolean emailVerification;
    private int countryCodePos;

    public LoginInfo(String first, String last, String phone, String email,
                     String password, String code, String promo, boolean emailVerification, int countryCodePos) {
        this.firstName = first;
        this.lastName = last;
        this.phone = phone;
        this.email = email;
        this.password = password;
        this.code = code;
        this.promo = promo;
        this.emailVerification = emailVerification;
        this.countryCodePos = countryCodePos;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * Joins the two names with one space and does no null check; Java string concatenation turns a
     * null into the text "null", e.g. "first" and null give "first null".
     */
    public String getFullName() {
        return firstName + " " + lastName;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getCode() {
        return code;
    }

    public String getPromo() {
        return promo;
    }

    public boolean getEmailVerification() {
        return emailVerification;
    }

    public int getCountryCodePos() {
        return countryCodePos;
    }
}
