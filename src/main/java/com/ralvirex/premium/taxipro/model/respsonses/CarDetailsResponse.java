/*
 * Builds a single CarDetails from a car details reply: initialise creates the object, and each
 * parse event whose name matches a known key sets one field on it, so events must arrive only
 * after initialise has run. Numeric keys are parsed with Integer or Double, the ImageEncoded key
 * is decoded into a bitmap, and getCarDetails returns the filled object.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import android.graphics.BitmapFactory;
import android.util.Base64;

import com.ralvirex.premium.taxipro.model.entities.CarDetails;
import com.ralvirex.premium.taxipro.model.entities.JSON;

/**
 * Class for parsing JSON responses when getting car details.
 */
public class CarDetailsResponse extends BaseResponse {

	private CarDetails carDetails;

	@Override
	protected void initialise() {
		carDetails = new CarDetails();
	}

	@Override
	public void parse(JSON.JSONParseEvent e) {
		String name = e.getName();
		String value = e.getValue();

		// Matching is by exact, case-sensitive name only, with no check of the enclosing array, so
		// a later event with the same name overwrites the earlier value.
		if (name.equals("AuthorizationReference")) {
			carDetails.setAuthorizationReference(value);
		} else if (name.equals("BookingId")) {
			carDetails.setBookingId(Integer.parseInt(value));
		} else if (name.equals("BookingReference")) {
			carDetails.setBookingReference(value);
		} else if (name.equals("CarDetailsId")) {
			carDetails.setCarDetailsId(Integer.parseInt(value));
		} else if (name.equals("Distance")) {
			carDetails.setDistance(Double.parseDouble(value));
		} else if (name.equals("DriverForename")) {
			carDetails.setDriverForename(value);
		} else if (name.equals("DriverSurname")) {
			carDetails.setDriverSurname(value);
		} else if (name.equals("DriverTelephoneNumber")) {
			carDetails.setDriverTelephoneNumber(value);
		} else if (name.equals("EtaSeconds")) {
			carDetails.setEtaSeconds(Integer.parseInt(value));
		} else if (name.equals("ImageEncoded")) {
			byte[] bytesOfImage;
			// The Java literal "\\" is a single backslash, so an escaped value such as ab\/cd
			// becomes ab/cd before Base64 decoding. Any exception raised while decoding is caught
			// and dropped, so a bad image leaves the image field as it was and parsing goes on.
			try {
				// Strip escape backslashes before decoding the Base64 image data
				bytesOfImage = Base64.decode(value.replace("\\", ""), Base64.DEFAULT);
				this.carDetails.setImage(BitmapFactory.decodeByteArray(bytesOfImage, 0, bytesOfImage.length));
			} catch (Exception ex) {
			}
		} else if (name.equals("LocationDateTime")) {
			carDetails.setLocationDateTime(e.getDateValue());
		} else if (name.equals("LocationLatitude")) {
			carDetails.setLocationLatitude(Double.parseDouble(value));
		} else if (name.equals("LocationLongitude")) {
			carDetails.setLocationLongitude(Double.parseDouble(value));
		} else if (name.equals("VehicleCallSign")) {
			carDetails.setVehicleCallSign(value);
		} else if (name.equals("VehicleColour")) {
			carDetails.setVehicleColour(value);
		} else if (name.equals("VehicleMake")) {
			carDetails.setVehicleMake(value);
		} else if (name.equals("VehicleModel")) {
			carDetails.setVehicleModel(value);
		} else if (name.equals("TaxiLicenceNumber")) {
			carDetails.setTaxiLicenceNumber(value);
		} else if (name.equals("VehicleRegistrationNumber")) {
			carDetails.setVehicleRegistrationNumber(value);
		}
	}

	@Override
	public void addListItem() {	
	}

	public CarDetails getCarDetails() {
		return carDetails;
	}

	public void setCarDetails(CarDetails carDetails) {
		this.carDetails = carDetails;
	}
}
