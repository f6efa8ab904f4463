package com.ralvirex.premium.taxipro.model;

import java.util.regex.Pattern;

/**
 * Checks on what the user types before it is sent.
 */
public class Validation
{
    // A local part, "@", and a domain of dot-separated labels ending in a label of two or more
    // letters, e.g. "ann.lee@example.co.uk".
    private static final Pattern EMAIL_ADDRESS = Pattern.compile(
            "^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*"
            + "@([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}$");

    public static boolean isValidEmailAddress(String email)
    {
        return email != null && EMAIL_ADDRESS.matcher(email).matches();
    }
}
