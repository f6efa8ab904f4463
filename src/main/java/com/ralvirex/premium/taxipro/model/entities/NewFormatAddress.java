/*
 * Holds an address split into business name, house number, street and town, with coordinates and a
 * country code, and builds the two display lines of an address cell. getFirstLine, getSecondLine
 * and getEditAddressHouseNumber choose a layout by country code. "CO" gets its own layout, codes
 * listed in houseAfterStreetCountries put the number after the street, and every other code uses
 * the default. When an address has no country, the static lastKnownCountry is used instead.
 * setCountry overwrites that static with any non-empty code, so the last country set on any
 * instance affects the layout of all the others. parseFromOldAddress builds one of these from an
 * Address by splitting its text at commas.
 */
package com.ralvirex.premium.taxipro.model.entities;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class NewFormatAddress
{
    /**
     * Matches the whole string: one or more digits followed by optional letters. "12" and "12B"
     * match, while "12-14", "B12" and "" do not.
     */
    public static final String HOUSE_NUMBER_REGEX = "^[0-9]+[a-zA-Z]*$";

    private String businessName;
    private String houseNumber;
    private String street;
    private String town;
    private String addressId;
    private double longitude;
    private double latitude;
    /**
     * parseFromOldAddress sets this true only when the old address had non-empty house number or
     * business text.
     */
    private boolean validAddress;
    private String country;

    /**
     * Shared by every instance and empty at start. With no country anywhere, "" matches neither
     * "CO" nor either list, so the default layout is used.
     */
    private static String lastKnownCountry = "";
    private static Locale lastCountryLocale = Locale.ENGLISH;

    //Countries where the street name is edited first and the house number is edited separately
    private static final String[] editStreetCountries = { "BR", "AR", "UY", "EC", "PE", "RU", "BG", "ME" };

    //Countries which have the house number after the street
    private static final String[] houseAfterStreetCountries = { "ES", "BR", "PE", "PT", "RU", "SR", "US" };

    public NewFormatAddress()
    {
    }

    /**
     * Copies field by field and does not call setCountry, so copying never changes
     * lastKnownCountry.
     */
    public NewFormatAddress(NewFormatAddress addr)
    {
        businessName = addr.businessName;
        houseNumber = addr.houseNumber;
        street = addr.street;
        town = addr.town;
        addressId = addr.addressId;
        longitude = addr.longitude;
        latitude = addr.latitude;
        validAddress = addr.validAddress;
        country = addr.country;
    }

    public String getBusinessName()
    {
        return businessName;
    }

    public void setBusinessName(String businessName)
    {
        this.businessName = businessName;
    }

    public String getHouseNumber()
    {
        return houseNumber;
    }

    public void setHouseNumber(String houseNumber)
    {
        this.houseNumber = houseNumber;
    }

    public String getStreet()
    {
        return street;
    }

    public void setStreet(String street)
    {
        this.street = street;
    }

    public String getTown()
    {
        return town;
    }

    public void setTown(String town)
    {
        this.town = town;
    }

    public String getAddressId()
    {
        return addressId;
    }

    public void setAddressId(String addressId)
    {
        this.addressId = addressId;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public boolean isValidAddress()
    {
        return validAddress;
    }

    public void setValidAddress(boolean validAddress)
    {
        this.validAddress = validAddress;
    }

    public String getCountry()
    {
        return country;
    }

    public void setCountry(String country)
    {
        this.country = country;
        // Null or empty codes leave the shared fallback untouched; any other code becomes the
        // fallback for every address without its own country.
        if (country != null && !country.equals(""))
        {
            setLastKnownCountry(country);
        }
    }

    public static String getLastKnownCountry()
    {
        return lastKnownCountry;
    }

    public static void setLastKnownCountry(String lastKnownCountry)
    {
        NewFormatAddress.lastKnownCountry = lastKnownCountry;
    }

    /**
     * Case-insensitive linear search of the list. A null code matches nothing and gives false.
     */
    public static boolean requiresEditStreetName(String check_country)
    {
        boolean ret = false;
        for (String code: editStreetCountries)
        {
            if (code.equalsIgnoreCase(check_country))
            {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Used by the first- and second-line builders to choose the street-then-number layout; the
     * search works like requiresEditStreetName.
     */
    public static boolean requiresHouseAfterStreet(String check_country)
    {
        boolean ret = false;
        for (String code: houseAfterStreetCountries)
        {
            if (code.equalsIgnoreCase(check_country))
            {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Both coordinates must be non-zero and street plus town must be non-empty. For example,
     * latitude 51.5 with longitude 0.0 gives false even when a street is set.
     */
    public boolean hasAddress()
    {
        String street_town = "";
        if (this.street != null)
        {
            street_town += this.street;
        }
        if (this.town != null)
        {
            street_town += this.town;
        }
        return this.latitude != 0 && this.longitude != 0 && street_town != null && !street_town.equals("");
    }

    public static Locale getLastCountryLocale()
    {
        return lastCountryLocale;
    }

    public static void setLastCountryLocale(Locale locale)
    {
        lastCountryLocale = locale;
    }

    //Picks a locale for a changed country code; falls back to English when no locale matches
    public static boolean requiresNewLocaleSearch(String new_country_code)
    {
        // An unchanged code, compared case-insensitively, returns false and leaves everything
        // alone. Otherwise the first available locale with that country is stored. If none
        // matches, English is stored, and true is returned only when the stored locale was not
        // already that exact Locale.ENGLISH object. lastKnownCountry is not updated here, and a
        // null code throws a NullPointerException.
        if (!new_country_code.equalsIgnoreCase(lastKnownCountry))
        {
            Locale[] available_locales = Locale.getAvailableLocales();
            for (Locale locale: available_locales)
            {
                if (locale.getCountry().equalsIgnoreCase(new_country_code))
                {
                    setLastCountryLocale(locale);
                    return true;
                }
            }
            if (getLastCountryLocale() != Locale.ENGLISH)
            {
                setLastCountryLocale(Locale.ENGLISH);
                return true;
            }
        }
        return false;
    }

    private static boolean isValidString(String s)
    {
        // Only null and "" count as invalid, so a string of spaces is treated as present.
        return s != null && !s.equals("");
    }


    //Functions to work out what the top-most line of the address cell should display. The business name or house number may not exist,
    //and in some countries the house number comes after the street

    //Stores the input as a house number if it matches the regex, otherwise as a business name
    public void setBusinessNameAndHouseNumber(String input)
    {
        // Exactly one field takes the input and the other is set to "", not null: "221B" becomes
        // the house number and "Station Cafe" the business name. "" fails the regex and so becomes
        // an empty business name, and null input throws.
        if (input.matches(HOUSE_NUMBER_REGEX))
        {
            setHouseNumber(input);
            setBusinessName("");
        }
        else
        {
            setHouseNumber("");
            setBusinessName(input);
        }
    }

    //Returns the business name, or the house number if there is no business name, or an empty string
    public String getBusinessNameOrHouseNumber()
    {
        // A business name wins over a house number when both are set, and the result is never
        // null.
        String businessName_houseNumber = getBusinessName();
        if (!isValidString(businessName_houseNumber))
        {
            String houseNum = getHouseNumber();
            if (isValidString(houseNum))
            {
                businessName_houseNumber = houseNum;
            }
            else
            {
                businessName_houseNumber = "";
            }
        }
        return businessName_houseNumber;
    }

    /**
     * The business name alone fills the line when present. Otherwise the street comes first and
     * the number after it, with a space only when both exist: "Gran Via" and "12" give "Gran Via
     * 12".
     */
    private String getHouseAfterStreetFirstLine()
    {
        String retval;
        if (isValidString(getBusinessName()))
        {
            retval = getBusinessName();
        }
        else
        {
            retval = "";
            if (isValidString(getStreet()))
            {
                retval += getStreet();
                if (isValidString(getHouseNumber()))
                {
                    retval += " ";
                }
            }
            if (isValidString(getHouseNumber()))
            {
                retval += getHouseNumber();
            }
        }
        return retval;
    }

    /**
     * Empty unless a street exists. An incomplete address always gets the " - " separator, so a
     * street alone gives "Calle 10 - " for editing, while a complete one adds it only when a
     * business name or house number follows. Business name and house number can both appear,
     * separated by a space.
     */
    private String getColombianFirstLine(boolean is_address_complete)
    {
        String retval = "";
        if (isValidString(getStreet()))
        {
            retval += getStreet();
            if ((is_address_complete && (isValidString(getBusinessNameOrHouseNumber()))) || !is_address_complete)
            {
                retval += " - ";
            }
            if (isValidString(getBusinessName()))
            {
                retval += getBusinessName();
                if (isValidString(getHouseNumber()))
                {
                    retval += " ";
                }
            }
            if (isValidString(getHouseNumber()))
            {
                retval += getHouseNumber();
            }
        }
        return retval;
    }

    /**
     * The business name alone fills the line when present. Otherwise the number comes first and
     * the street after it: "12" and "High Street" give "12 High Street".
     */
    private String getDefaultFirstLine()
    {
        String retval;
        if (isValidString(getBusinessName()))
        {
            retval = getBusinessName();
        }
        else
        {
            retval = "";
            if (isValidString(getHouseNumber()))
            {
                retval += getHouseNumber();
                if (isValidString(getStreet()))
                {
                    retval += " ";
                }
            }
            if (isValidString(getStreet()))
            {
                retval += getStreet();
            }
        }
        return retval;
    }

    public String getFirstLine(boolean is_address_complete)
    {
        String current_country = getCountry();
        if (current_country == null || current_country.equals(""))
        {
            current_country = getLastKnownCountry();
        }
        // "CO" is checked first, case-insensitively, because it is in neither list; every other
        // code then goes to the list check.
        return  current_country.equalsIgnoreCase("CO") ? getColombianFirstLine(is_address_complete) :
                requiresHouseAfterStreet(current_country) ? getHouseAfterStreetFirstLine() : getDefaultFirstLine();
    }

    //Second line for countries which have the house number after the street
    public String getHouseAfterStreetSecondLine()
    {
        // When a business name took the first line, the street, number and town move here, as in
        // "Gran Via 12, Madrid". Otherwise the first line already shows street and number, so only
        // the town is shown.
        StringBuilder sb = new StringBuilder();
        if (isValidString(getBusinessName()))
        {
            if (isValidString(getStreet()))
            {
                sb.append(getStreet());
            }
            if (isValidString(getHouseNumber()))
            {
                if (isValidString(getStreet()))
                {
                    sb.append(" ");
                }
                sb.append(getHouseNumber());
            }
            if (isValidString(getTown()))
            {
                if (isValidString(getStreet()) || isValidString(getHouseNumber()))
                {
                    sb.append(", ");
                }
                sb.append(getTown());
            }
        }
        else
        {
            if (isValidString(getTown()))
            {
                sb.append(getTown());
            }
        }
        return sb.toString();
    }

    /**
     * The Colombian first line already holds street, business and number, so only the town is
     * left, or "".
     */
    public String getColombianSecondLine()
    {
        String second_line = "";
        if (isValidString(getTown()))
        {
            second_line = getTown();
        }
        return second_line;
    }

    //If does not require house after street, or is the default country
    public String getDefaultSecondLine()
    {
        // Mirrors the house-after-street version with the number first: the business name case
        // gives "12 High Street, Leeds", and otherwise only the town is shown.
        StringBuilder sb = new StringBuilder();
        if (isValidString(getBusinessName()))
        {
            if (isValidString(getHouseNumber()))
            {
                sb.append(getHouseNumber());
            }
            if (isValidString(getStreet()))
            {
                if (isValidString(getHouseNumber()))
                {
                    sb.append(" ");
                }
                sb.append(getStreet());
            }
            if (isValidString(getTown()))
            {
                if (isValidString(getStreet()) || isValidString(getHouseNumber()))
                {
                    sb.append(", ");
                }
                sb.append(getTown());
            }
        }
        else
        {
            if (isValidString(getTown()))
            {
                sb.append(getTown());
            }
        }
        return sb.toString();
    }

    public String getSecondLine()
    {
        String current_country = getCountry();
        if (current_country == null || current_country.equals(""))
        {
            current_country = getLastKnownCountry();
        }
        return  current_country.equalsIgnoreCase("CO") ? getColombianSecondLine() :
                requiresHouseAfterStreet(current_country) ? getHouseAfterStreetSecondLine() : getDefaultSecondLine();
    }

    public SpannableString getTwoLinesWithBold()
    {
        String title = getFirstLine(true);
        // The bold span covers the title, and the normal span starts one character later to skip
        // the newline. For example, a title "Cafe" of length 4 is bold over 0–4, the "\n" sits at
        // 4, and normal text runs from 5 to the end. An empty title gives a zero-length bold span.
        String body  = String.format("%s\n%s", title, getSecondLine());
        SpannableString value = new SpannableString(body);
        value.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), 0);
        value.setSpan(new StyleSpan(Typeface.NORMAL), title.length() + 1, body.length(), 0);
        return value;
    }

    //Returns the text for the house number field when editing an address. In Colombia this is the whole first line
    public String getEditAddressHouseNumber()
    {
        String current_country = getCountry();
        if (current_country == null || current_country.equals(""))
        {
            current_country = getLastKnownCountry();
        }
        // For Colombia the field holds the whole incomplete-style first line, including the street
        // and " - " separator even when there is no number.
        return  current_country.equalsIgnoreCase("CO") ? getFirstLine(false) : getBusinessNameOrHouseNumber();
    }


    //Conversion methods from the old Address class to here
    public static NewFormatAddress parseFromOldAddress(Address old_address)
    {
        NewFormatAddress new_address = new NewFormatAddress();
        // A null old address yields an empty instance with validAddress false, zero coordinates
        // and a null country, and leaves lastKnownCountry unchanged.
        if (old_address != null)
        {
            String house_or_business = "";
            if (isValidString(old_address.getHouseNumberOrBusinessName()))
            {
                house_or_business = old_address.getHouseNumberOrBusinessName().trim();
            }
            if (isValidString(house_or_business))
            {
                new_address.setValidAddress(true);
                new_address.setBusinessNameAndHouseNumber(house_or_business); //split into house number or business name
            }
            else
            {
                new_address.setValidAddress(false);
            }

            // The first non-empty source wins: street text, then address text, then full street
            // name.
            String full_address = old_address.getStreetText();
            if (!isValidString(full_address))
            {
                full_address = old_address.getAddressText();
                if (!isValidString(full_address))
                {
                    full_address = old_address.getFullStreetName();
                }
            }

            if (isValidString(full_address))
            {
                if (isValidString(house_or_business))
                {
                    //Remove the house number or business name from the first address line
                    int first_line_break = full_address.indexOf(",");
                    // With no comma, the whole text is treated as the first line.
                    if (first_line_break < 0)
                    {
                        first_line_break = full_address.length();
                    }
                    // Skipped when the text starts with a comma, since there is then no first line
                    // to strip.
                    if (first_line_break > 0)
                    {
                        String first_line = full_address.substring(0, first_line_break);
                        // Pattern.quote makes characters such as "." or "(" in a business name
                        // match literally, and only the first occurrence is removed. "12 High
                        // Street, Leeds, LS1" with "12" becomes "High Street, Leeds, LS1".
                        first_line = first_line.replaceFirst(Pattern.quote(house_or_business), "");
                        first_line = first_line.trim();

                        full_address = first_line + full_address.substring(first_line_break);
                    }
                }

                // split drops trailing empty pieces, so text made only of commas gives an empty
                // array, and the length check keeps the street unset. The example above gives
                // street "High Street" and town "Leeds, LS1".
                String[] address_lines = full_address.split(",");
                if (address_lines.length > 0)
                {
                    new_address.setStreet(address_lines[0].trim());
                }
                String town = "";
                for (int i = 1; i < address_lines.length; ++i)
                {
                    town += address_lines[i].trim();
                    if (i < address_lines.length - 1)
                    {
                        town += ", ";
                    }
                }
                // Set to "" when there was only one piece, so the town is then empty rather than
                // null.
                new_address.setTown(town);
            }
            new_address.setAddressId(old_address.getAddressId());

            new_address.setLongitude(old_address.getLongitude());
            new_address.setLatitude(old_address.getLatitude());
            // Set last through setCountry, so any non-empty old country also becomes the shared
            // fallback for all addresses.
            new_address.setCountry(old_address.getCountry());
        }
        return new_address;
    }

    public static List<NewFormatAddress> parseFromOldAddressList(List<Address> old_addresses)
    {
        List<NewFormatAddress> ret = new ArrayList<>();
        // Order is kept, null elements become empty instances, and a null list throws a
        // NullPointerException.
        for (Address old: old_addresses)
        {
            ret.add(parseFromOldAddress(old));
        }
        return ret;
    }
}
