/*
 * Holds the signed-in user's in-memory state: login, profile, the booking being built, recent
 * bookings and a cached list of favourite places. Favourites are loaded lazily from DAL's recents
 * and written back there whenever a non-null list is set. The location queries all go through
 * getFAVOURITES, so they share that cache. Booking queries filter LATEST_BOOKINGS by status.
 * Accounts are kept only in DAL: retrieveAccounts fetches and stores them, and getAccounts reads
 * them back.
 */
package com.ralvirex.premium.taxipro.model;

import android.location.Location;

import com.ralvirex.premium.taxipro.model.entities.Account;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.Booking;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.entities.DistanceComparator;
import com.ralvirex.premium.taxipro.model.entities.Login;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.ralvirex.premium.taxipro.model.entities.NewFormatPointOfInterest;
import com.ralvirex.premium.taxipro.model.entities.PointOfInterest;
import com.ralvirex.premium.taxipro.model.entities.Profile;
import com.ralvirex.premium.taxipro.model.requests.GetUserAccountsRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.GetUserAccountsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {

	public Login LOGIN = null;
	public Profile PROFILE = null;
	public Booking BOOKING = null;
	public List<BookingDescription> LATEST_BOOKINGS = null;
	public BookingDescription LATEST_BOOKING = null;
	/**
	 * Private so that reads go through getFAVOURITES, which fills it from DAL on demand.
	 */
	private List<NewFormatPointOfInterest> FAVOURITES;
	
	public boolean AUTO_TRACK_LATEST = false;
	
	public Session() {
		// The constructor and clear both give BOOKING a fresh Booking rather than null.
		BOOKING = new Booking();
	}

	public List<NewFormatPointOfInterest> getFAVOURITES() {
		// An empty list counts as not loaded, so an empty list passed to setFAVOURITES is replaced
		// by the stored recents on the next read.
		if (FAVOURITES == null || FAVOURITES.size() == 0) {
			FAVOURITES = NewFormatPointOfInterest.parseFromOldPOIList(DAL.getRecents());
		}
		
		return FAVOURITES;
	}

	public void setFAVOURITES(List<NewFormatPointOfInterest> FAVOURITES) {
		this.FAVOURITES = FAVOURITES;
		
		// A null list only drops the cache and writes nothing, so the next getFAVOURITES reloads
		// from DAL.
		if(FAVOURITES != null)
		{
			DAL.writeRecents(PointOfInterest.parseFromNewPOIList(FAVOURITES));
		}
	}
	
	public List<NewFormatPointOfInterest> getUniqueFavourites()
	{
		ArrayList<NewFormatPointOfInterest> result = new ArrayList<NewFormatPointOfInterest>();
		
		if(getFAVOURITES()!= null)
		{
			for(NewFormatPointOfInterest p : getFAVOURITES())
			{
				// Duplicates are found with NewFormatPointOfInterest's equals. The first
				// occurrence is kept and the original order is preserved.
				if(!result.contains(p)) result.add(p);
			}
		}
		
		return result;
	}
	
	public List<NewFormatPointOfInterest> getFavouritesByLocation(double latitude, double longitude) {
		
		DistanceComparator comp = new DistanceComparator(latitude, longitude);
		
		List<NewFormatPointOfInterest> list = getUniqueFavourites();
		List<NewFormatPointOfInterest> result = new ArrayList<NewFormatPointOfInterest>();
		
		// The list is a new one built by getUniqueFavourites, so sorting it leaves the cached
		// favourites in their original order.
		Collections.sort(list, comp);
		
		// Keeps at most the first three after sorting, or fewer when there are fewer unique
		// favourites.
		for(int i = 0; i < list.size() && i < 3; i++)
		{
			result.add(list.get(i));
		}
		
		return result;
	}
	
	public NewFormatPointOfInterest getNearestAddress(double latitude, double longitude, NewFormatAddress addr)
	{
		// Uses all favourites, duplicates included, in the order DistanceComparator gives for this
		// point.
		List<NewFormatPointOfInterest> nearby = getAllFavouritesByLocation(latitude, longitude);
		
		if(nearby == null || nearby.size() <= 0) return null;
		
		float distance[] = new float[1];
		
		for(NewFormatPointOfInterest poi : nearby)
		{
			// distanceBetween writes the distance in metres into distance[0], so the one-element
			// array is reused for each favourite.
			Location.distanceBetween(latitude, longitude, poi.getLatitude(), poi.getLongitude(), distance);
			
			if(distance[0] <= 75) //is within 75m
			{
				// With no address, the first favourite within 75 m is returned. Otherwise the
				// street names must match, ignoring case, so a closer favourite on another street
				// is skipped in favour of a later one that matches.
				if(addr == null || (poi.getStreet().equalsIgnoreCase(addr.getStreet()))) //check if it is the same address 
				{
					return poi;
				}
			}
		}
		
		return null;
	}
	
	public List<NewFormatPointOfInterest> getAllFavouritesByLocation(double latitude, double longitude) {
		
		DistanceComparator comp = new DistanceComparator(latitude, longitude);
		
		// The copy means the sort does not reorder the cached favourites.
		List<NewFormatPointOfInterest> list = new ArrayList<NewFormatPointOfInterest>();
		List<NewFormatPointOfInterest> result = new ArrayList<NewFormatPointOfInterest>();
		
		if(getFAVOURITES()!= null)
		{
			for(NewFormatPointOfInterest poi : getFAVOURITES())
			{
				list.add(poi);
			}
			
			Collections.sort(list, comp);
		}
		
		for(int i = 0; i < list.size(); i++)
		{
			result.add(list.get(i));
		}
		
		return result;
	}
	
	public boolean getAnyBookingActive()
	{
		if(LATEST_BOOKINGS != null && LATEST_BOOKINGS.size() > 0){
			
			for(BookingDescription b : LATEST_BOOKINGS)
			{
				// Only BOOKEDACTIVE passes this check, so the method returns true exactly when
				// some booking has that status. The other statuses listed in the switch do not
				// reach it by this path.
				if(b.getStatus() == BookingDescription.BookingStatus.BOOKEDACTIVE)
				{
					
					switch (b.getStatus()) {
			            case BOOKEDACTIVE:
			            case CONFIRMED:
			            case DISPATCHED:
			            case NOFARE:
			            case PASSENGERONBOARD:
			            case VEHICLEARRIVED:
			                return true;
			            default:
			                break;
			        }
				}
			}
		}
		
		return false;
	}
	
	public List<BookingDescription> getTrackableBookings()
	{
		ArrayList<BookingDescription> result = new ArrayList<BookingDescription>();
		
		if(LATEST_BOOKINGS != null)
		{
			for(BookingDescription booking : LATEST_BOOKINGS)
			{
				// Only dispatched bookings and those with the passenger on board are returned as
				// trackable.
				if(booking.getStatus() == BookingDescription.BookingStatus.DISPATCHED || booking.getStatus() == BookingDescription.BookingStatus.PASSENGERONBOARD)
					result.add(booking);
			}
		}
		
		return result;
	}
	
	public void clear(){
		LOGIN = null;
		PROFILE = null;
		BOOKING = new Booking();
		LATEST_BOOKING = null;
		LATEST_BOOKINGS = null;
		// Nulling the cache makes the next getFAVOURITES reload from DAL.
		FAVOURITES = null;
		AUTO_TRACK_LATEST = false;
	}
	
	public List<Account> getAccounts() {
		// Reads DAL on each call, so it reflects whatever retrieveAccounts last stored.
		return DAL.getAccounts();
	}
	
	public void retrieveAccounts() {
		GetUserAccountsRequest request = new GetUserAccountsRequest();
		// The request is asynchronous: accounts are written only when this callback runs, some
		// time after retrieveAccounts returns.
		ModelLibrary.getCommunicator().makeRequest(request, new Action<BaseResponse>() {
			public void run(BaseResponse value) {
				// A null or failed response replaces any stored accounts with an empty list.
				if (value == null || !value.isSuccess()) {
					ArrayList<Account> accounts = new ArrayList<Account>(); 
					DAL.writeAccounts(accounts);
				} else {
					// A successful response is assumed to be a GetUserAccountsResponse; any other
					// type would throw ClassCastException here.
					GetUserAccountsResponse resp = (GetUserAccountsResponse) value;
					List<Account> accounts = resp.getAccounts();
					DAL.writeAccounts(accounts);
				}
			}
		});
	}
}
