/*
 * Holds an address as a street, a house number or business name, coordinates and display texts. It
 * is built either from a geocoding JSON response (deprecated constructor) or from a
 * NewFormatAddress, which is formatted by country: Colombian, house-after-street, or the default
 * order. House-number ranges such as "10-20" are reduced to their middle number. Setting a
 * non-empty country records it as NewFormatAddress's last known country, which
 * parseFromNewFormatAddress uses when an address has no country.
 */
package com.ralvirex.premium.taxipro.model.entities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Address {

	private String addressId;
	private double longitude;
	private double latitude;
	private String streetName;
	private String streetText;
	private boolean validAddress;
	private String country;
	private String houseNumberOrBusinessName;
	private String fullStreetName;
	private String addressText;
	
    public Address() {
    }

    @Deprecated
	public Address(JSONObject geocodeResponse) {
		try {
			// Only the first result is read. A JSONException anywhere leaves the fields set so far
			// and prints the trace; for example, a missing "results" array leaves even addressId
			// unset.
			JSONObject results_object = geocodeResponse.getJSONArray("results").getJSONObject(0);
			
			setAddressId("-1");
			String houseNumberReplace = "";
			
			JSONObject latlng = results_object.getJSONObject("geometry").getJSONObject("location");
			this.latitude = latlng.getDouble("lat");
			this.longitude = latlng.getDouble("lng");

			JSONArray address_components = results_object.getJSONArray("address_components");
			for(int i = 0; i < address_components.length(); i++) {
				JSONObject item = address_components.getJSONObject(i);
				// Each component's type list is joined with "_", for example ["route"] becomes
				// "route", and the checks below test whether that text contains a type name.
				String name = item.getJSONArray("types").join("_");
				String value_long = item.getString("long_name");
				String value_short = item.getString("short_name");
				
				if (name.contains("street_number")) {
					
					if(isHouseNumberRange(value_long))
					{
						houseNumberReplace = value_long;
						// A range such as "10-20" is stored as "15", and the raw range is kept so
						// it can be replaced in the formatted address below.
						this.houseNumberOrBusinessName = getMiddleNumber(value_long);
					}
					else
						this.houseNumberOrBusinessName = value_long;
					
				} else if (name.contains("route")) {
					this.streetText = value_long;
					this.streetName = value_long;
				} else if (name.contains("country")) {
					setCountry(value_short);
				}
            }
            
            // The address counts as valid only when a house number was found.
            if (this.getHouseNumberOrBusinessName() != null && !this.getHouseNumberOrBusinessName().equals("")) {
            	this.validAddress = true;
            } else {
            	this.validAddress = false;
            }
            
            String formatted_address = results_object.getString("formatted_address");
            
            if(isHouseNumberRange(houseNumberReplace))
            {
            	// Makes the display text match the stored number, for example "10-20 High St"
            	// becomes "15 High St".
            	formatted_address = formatted_address.replaceFirst(houseNumberReplace, getMiddleNumber(houseNumberReplace));
            }
            
            setFullStreetName(formatted_address);
            setAddressText(formatted_address);
            
            if (this.getHouseNumberOrBusinessName() != null && !this.getHouseNumberOrBusinessName().equals("")) {
            	// The street text is the display text with the first occurrence of the house
            	// number removed and trimmed, for example "15 High St, Town" becomes "High St,
            	// Town".
            	this.setStreetText(getAddressText().replaceFirst(getHouseNumberOrBusinessName(), "").trim());
            } else {
            	this.setStreetText(getAddressText());
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    
    public String getFullStreetName() {
		return fullStreetName;
	}

	public void setFullStreetName(String fullStreetName) {
		this.fullStreetName = fullStreetName;
	}

	public String getAddressText() {
		return addressText;
	}

	public void setAddressText(String addressText) {
		this.addressText = addressText;
	}

	public String getHouseNumberOrBusinessName() {
		return houseNumberOrBusinessName;
	}

	public void setHouseNumberOrBusinessName(String houseNumberOrBusinessName) {
		// Ranges are reduced the same way as in the JSON constructor, so "4-8" is stored as "6".
		if(isHouseNumberRange(houseNumberOrBusinessName))
			this.houseNumberOrBusinessName = getMiddleNumber(houseNumberOrBusinessName);
		else
			this.houseNumberOrBusinessName = houseNumberOrBusinessName;
	}

	public boolean isHouseNumberRange(String number)
    {
    	// True when the text starts with a digit and contains a dash, for example "12-14", but not
    	// "A-1".
    	return isHouseNumber(number) && number.contains("-");
    }

    public boolean isHouseNumber(String number)
    {
    	return number != null && !number.equals("") && number.charAt(0) >= '0' && number.charAt(0) <= '9'; 
    }

    public String getMiddleNumber(String number)
    {
    	String [] numbers = number.split("-");
    	try
    	{
	    	int from = Integer.parseInt(numbers[0].trim());
	    	int to = Integer.parseInt(numbers[1].trim());
	    	
	    	// Integer division truncates, so "10-15" gives 12. If either side fails to parse, or
	    	// there is no second part (as in "12-"), the exception is swallowed and the input is
	    	// returned unchanged.
	    	int result = (from + to) / 2;
	    	
	    	number = String.valueOf(result);
    	}
    	catch(Exception e){}
    	
    	return number; 
    }

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getStreetName() {
		// Never returns null, so callers such as string comparisons get "" for a missing street.
		return streetName != null ? streetName : "";
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	public String getStreetText() {
		return streetText;
	}

	public void setStreetText(String value) {
		this.streetText = value;
	}

	public boolean isValidAddress() {
		return validAddress;
	}

	public void setValidAddress(boolean validAddress) {
		this.validAddress = validAddress;
	}
	
	public boolean hasHouseNumber(){
		return this.houseNumberOrBusinessName != null && !this.houseNumberOrBusinessName.equals("");
	}
	
	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
		
		// A null or empty country leaves the last known country as it was.
		if(country != null && !country.equals(""))
			NewFormatAddress.setLastKnownCountry(country);
	}
	
	public static Address parseFromNewFormatAddress(NewFormatAddress new_address) {
		Address ret = new Address();
		
		ret.addressId = new_address.getAddressId();
		ret.longitude = new_address.getLongitude();
		ret.latitude = new_address.getLatitude();
		ret.validAddress = new_address.isValidAddress();
		// The fields are assigned directly, so the country is not recorded as last known and
		// house-number ranges are not reduced here.
		ret.country = new_address.getCountry();
		ret.houseNumberOrBusinessName = new_address.getBusinessNameOrHouseNumber();
		ret.streetName = new_address.getStreet();
		
		String current_country = new_address.getCountry();
		if (current_country == null || current_country.equals(""))
		{
			current_country = NewFormatAddress.getLastKnownCountry();
		}
		
		// The country comes from the address or, when that is empty, from the last known country.
		// "CO" selects the Colombian layout, countries flagged by requiresHouseAfterStreet put the
		// number after the street, and all others use the default layout.
		if (current_country.equalsIgnoreCase("CO"))
		{
			parseToColombianAddress(ret, new_address);
		}
		else if (NewFormatAddress.requiresHouseAfterStreet(current_country))
		{
			parseToHouseAfterStreetAddress(ret, new_address);
		}
		else
		{
			parseToDefaultAddress(ret, new_address);
		}
		
		return ret;
	}
	
	private static void parseToHouseAfterStreetAddress(Address ret, NewFormatAddress new_address)
	{
		StringBuilder sb = new StringBuilder();
		
		// Each layout builds streetText as "street, town", with the comma only when both are
		// non-empty; for example, a null street gives just the town.
		if (new_address.getStreet() != null) sb.append(new_address.getStreet());
		
		if (new_address.getTown() != null && !new_address.getTown().equals("")) {
			if (new_address.getStreet() != null && !new_address.getStreet().equals("")) {
				sb.append(", ");
			}
			sb.append(new_address.getTown());
		}
		
		ret.streetText = sb.toString();
		
		String business_name = new_address.getBusinessName();
		if(business_name != null && !business_name.equals("")) business_name += ", ";
		else business_name = "";
		
		String house_no = new_address.getHouseNumber();
		if(house_no == null || house_no.equals("")) house_no = "";
		
		String street_name = new_address.getStreet();
		if(street_name == null) street_name = "";
		if(street_name != null 
			&& !street_name.equals("") 
			&& !house_no.equals("")) street_name += " ";
		
		// For example, business "Cafe", street "Main Road" and house "12" give "Cafe, Main Road
		// 12". The town is not part of this text.
		String full_address = business_name + street_name + house_no;

		ret.setAddressText(full_address);
		ret.setFullStreetName(full_address);
		
	}

	private static void parseToColombianAddress(Address ret, NewFormatAddress new_address) {
		StringBuilder sb = new StringBuilder();
		
		if (new_address.getStreet() != null) sb.append(new_address.getStreet());
		
		if (new_address.getTown() != null && !new_address.getTown().equals("")) {
			if (new_address.getStreet() != null && !new_address.getStreet().equals("")) {
				sb.append(", ");
			}
			sb.append(new_address.getTown());
		}
		
		ret.streetText = sb.toString();
		
		String businessName = new_address.getBusinessName();
		if(businessName == null || businessName.equals("")) businessName = "";
		
		String houseNumber = "";
		if(new_address.getHouseNumber() != null && !new_address.getHouseNumber().equals("")) houseNumber = " - " + new_address.getHouseNumber();
		
		String full_address = "";
		
		// With both a business and a house number, the business leads; with only a business, it
		// takes the number's place after the street, for example "Calle 5 - Cafe, Town".
		if(!businessName.equals("") && !houseNumber.equals("")) full_address += businessName + ", ";
		else if(!businessName.equals("")) houseNumber = " - " + businessName;
		
		// Without a street, the house number is dropped, so business "Cafe", house "12" and town
		// "Town" give "Cafe, Town". With street "Calle 5" they give "Cafe, Calle 5 - 12, Town".
		if(new_address.getStreet() != null && !new_address.getStreet().equals("")) {
			full_address += new_address.getStreet();
			full_address += houseNumber;
			
			if(new_address.getTown() != null && !new_address.getTown().equals("")) {
				full_address += ", ";
			}
		}
		
		if(new_address.getTown() != null) {
			full_address += new_address.getTown();
		}
		
		ret.setAddressText(full_address);
		ret.setFullStreetName(full_address);
    	
	}
	
	private static void parseToDefaultAddress(Address ret, NewFormatAddress new_address) {
		
		StringBuilder sb = new StringBuilder();
		
		if (new_address.getStreet() != null) sb.append(new_address.getStreet());
		
		if (new_address.getTown() != null && !new_address.getTown().equals("")) {
			if (new_address.getStreet() != null && !new_address.getStreet().equals("")) {
				sb.append(", ");
			}
			sb.append(new_address.getTown());
		}
		
		ret.streetText = sb.toString();
		
		String business_name = new_address.getBusinessName();
		if(business_name != null && !business_name.equals("")) business_name += ", ";
		else business_name = "";
		
		String house_no = new_address.getHouseNumber();
		if(house_no != null && !house_no.equals("")) house_no = house_no + " ";
		else house_no = "";
		
		String prepend = business_name + house_no;
		// streetText was already copied out, so prefixing the builder changes only the display
		// text, for example "Cafe, 12 High St, Town".
		sb.insert(0, prepend); //adds business name and housenumber to the beginning
		
		ret.setAddressText(sb.toString());
		ret.setFullStreetName(sb.toString());
		
	}
}
