package com.ralvirex.premium.taxipro.model.entities;

import java.util.Comparator;

/**
 * Orders by status priority, lowest first, then newest booking date, then highest booking id.
 * Nulls or a missing date compare equal. Objects that are not BookingDescription sort before those
 * that are.
 */
public class BookingComparator implements Comparator<Object>{

    @Override
    public int compare(Object arg0, Object arg1) {

        if(arg0 == null || arg1 == null) return 0;
        if(!(arg0 instanceof BookingDescription) || !(arg1 instanceof BookingDescription)) return arg0 instanceof BookingDescription ? 1 : arg1 instanceof BookingDescription ? -1 : 0;
        BookingDescription obj1 = (BookingDescription)arg0;
        BookingDescription obj2 = (BookingDescription)arg1;
        if(obj1.getBookingDate() != null && obj2.getBookingDate() != null){
            int obj1Status = getStatusPriority(obj1.getStatus());
            int obj2Status = getStatusPriority(obj2.getStatus());
            int result = obj1Status - obj2Status;

            if(result == 0){
                result = obj2.getBookingDate().compareTo(obj1.getBookingDate());
                if(result == 0){
                    result = obj2.getBookingId().compareTo(obj1.getBookingId());
                }
            }
            return result;
        }
        return 0;
    }

    /**
     * Statuses not listed, and no status, get 0 and so sort before CONFIRMED and BOOKEDACTIVE.
     */
    private int getStatusPriority(BookingDescription.BookingStatus status) {
        if(status == null) return 0;
        switch(status){
            case CONFIRMED: return 1;
            case BOOKEDACTIVE: return 1;
            case BOOKEDNOTACTIVE: return 2;
            case COMPLETED: return 3;
            case CANCELLED: return 4;
            case NOFARE: return 4;
        }
        return 0;
    }
}
