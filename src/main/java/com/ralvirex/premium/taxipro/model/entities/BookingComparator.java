/*
 * Orders booking lists, first by status group and then with the newest booking first. Statuses map
 * to priorities from 0 to 4, and lower priorities sort first. Ties are broken by booking date and
 * then by booking id, both in descending order. Pairs with a null, a non-booking object or a
 * missing booking date compare as equal.
 */
package com.ralvirex.premium.taxipro.model.entities;

import java.util.Comparator;

public class BookingComparator implements Comparator<Object>{

    @Override
    public int compare(Object lhs, Object rhs) {

        if(lhs == null || rhs == null) return 0;
        // A BookingDescription compared with another kind of object sorts after it, and two
        // non-bookings compare as equal.
        if(!(lhs instanceof BookingDescription) || !(rhs instanceof BookingDescription)) return lhs instanceof BookingDescription ? 1 : rhs instanceof BookingDescription ? -1 : 0;
        BookingDescription lhsBooking = (BookingDescription)lhs;
        BookingDescription rhsBooking = (BookingDescription)rhs;
        if(lhsBooking.getBookingDate() != null && rhsBooking.getBookingDate() != null){
            int lhsPriority = getStatusPriority(lhsBooking.getStatus());
            int rhsPriority = getStatusPriority(rhsBooking.getStatus());
            // For example, CONFIRMED (1) against COMPLETED (3) gives -2, so the confirmed booking
            // comes first.
            int result = lhsPriority - rhsPriority;

            if(result == 0){
                // The arguments are reversed, so later dates and then higher booking ids sort
                // earlier.
                result = rhsBooking.getBookingDate().compareTo(lhsBooking.getBookingDate());
                if(result == 0){
                    result = rhsBooking.getBookingId().compareTo(lhsBooking.getBookingId());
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
