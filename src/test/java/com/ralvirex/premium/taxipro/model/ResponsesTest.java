/*
 * Parses sample server replies with fromJSON and checks the getters: a list reply yields one
 * booking per Content element, a single-object reply fills the login and its profile, and a
 * FAILURE reply carries its message and leaves the budget null. Two more tests sort with
 * BookingComparator: one where a booking has no status, and one where string rows sit among
 * bookings.
 */
package com.ralvirex.premium.taxipro.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvirex.premium.taxipro.model.entities.BookingComparator;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.respsonses.BookingListResponse;
import com.ralvirex.premium.taxipro.model.respsonses.LoginResponse;
import com.ralvirex.premium.taxipro.model.respsonses.RefreshRemainingBudgetResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Server replies parsed from JSON text the way Communicator parses them, through fromJSON.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponsesTest {

    @Test
    public void listResponseGivesOneItemPerContentElement() {
        BookingListResponse response = new BookingListResponse();
        // Content is an array here, and its two elements must come back as two bookings in the
        // same order, R7 then booking 8.
        response.fromJSON("{\"Status\":\"SUCCESS\",\"Messages\":[],\"Content\":["
                + "{\"BookingId\":7,\"BookingReference\":\"R7\",\"Status\":\"CONFIRMED\"},"
                + "{\"BookingId\":8,\"BookingReference\":\"R8\",\"Status\":\"COMPLETED\"}]}");

        assertTrue(response.isSuccess());
        assertEquals(2, response.getBookings().size());
        assertEquals("R7", response.getBookings().get(0).getBookingReference());
        // The cast makes assertEquals compare plain numbers through its long overload.
        assertEquals(8, (int) response.getBookings().get(1).getBookingId());
        // The Status text COMPLETED must map to the enum constant of the same name.
        assertEquals(BookingDescription.BookingStatus.COMPLETED, response.getBookings().get(1).getStatus());
    }

    @Test
    public void singleObjectResponseFillsTheLogin() {
        LoginResponse response = new LoginResponse();
        // Content is a single object here; FirstName sits beside Token in the JSON, yet it is read
        // back through getProfile().
        response.fromJSON("{\"Status\":\"SUCCESS\",\"Messages\":[],"
                + "\"Content\":{\"Token\":\"T0K\",\"FirstName\":\"Ann\",\"UserId\":5}}");

        assertTrue(response.isSuccess());
        assertEquals("T0K", response.getLogin().getToken());
        assertEquals("Ann", response.getLogin().getProfile().getFirstName());
    }

    @Test
    public void failureCarriesItsMessage() {
        LoginResponse response = new LoginResponse();
        // This failure reply has no Content key, and its one message carries Code, Summary and
        // Details.
        response.fromJSON("{\"Status\":\"FAILURE\",\"Messages\":[{\"Code\":\"E42\","
                + "\"Summary\":\"Login failed\",\"Details\":\"Wrong email or password\"}]}");

        assertFalse(response.isSuccess());
        assertEquals("E42", response.getMessage().getCode());
        // getDetails gives the Details text, not the Summary.
        assertEquals("Wrong email or password", response.getMessage().getDetails());
    }

    @Test
    public void failureCarriesNoBudget() {
        RefreshRemainingBudgetResponse response = new RefreshRemainingBudgetResponse();
        // With no Content in the reply, the budget must stay null.
        response.fromJSON("{\"Status\":\"FAILURE\",\"Messages\":[{\"Code\":\"E1\",\"Summary\":\"No account\"}]}");

        assertNull(response.getBudget());
    }

    @Test
    public void bookingWithNoStatusYetIsSortedAsTheAppSortsItsBookings() {
        // Booking 8 has a null status; Arrays.asList gives a fixed-size list that Collections.sort
        // can still reorder in place.
        List<BookingDescription> bookings = Arrays.asList(booking(7, BookingDescription.BookingStatus.COMPLETED), booking(8, null));
        Collections.sort(bookings, new BookingComparator());

        // The booking with no status must sort ahead of the completed one.
        assertEquals(8, (int) bookings.get(0).getBookingId());
    }

    @Test
    public void rowsThatAreNotBookingsKeepTheirOrderBeforeTheBookings() {
        List<Object> rows = Arrays.asList("Earlier", booking(7, BookingDescription.BookingStatus.CONFIRMED), "Later");
        Collections.sort(rows, new BookingComparator());

        // Collections.sort is stable, so the two strings must end up before the booking and keep
        // their given order where the comparator ranks them equal.
        assertEquals(Arrays.asList("Earlier", "Later"), rows.subList(0, 2));
    }

    private static BookingDescription booking(int id, BookingDescription.BookingStatus status) {
        BookingDescription booking = new BookingDescription();
        booking.setBookingId(id);
        // Each booking is dated at the moment it is built, so none reaches the comparator with a
        // null date.
        booking.setBookingDate(Calendar.getInstance());
        booking.setStatus(status);
        return booking;
    }
}
