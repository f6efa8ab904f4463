package com.ralvirex.premium.taxipro.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.respsonses.BookingListResponse;
import com.ralvirex.premium.taxipro.model.respsonses.LoginResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Server replies parsed from JSON text the way Communicator parses them, through fromJSON.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponsesTest {

    @Test
    public void listResponseGivesOneItemPerContentElement() {
        BookingListResponse response = new BookingListResponse();
        response.fromJSON("{\"Status\":\"SUCCESS\",\"Messages\":[],\"Content\":["
                + "{\"BookingId\":7,\"BookingReference\":\"R7\",\"Status\":\"CONFIRMED\"},"
                + "{\"BookingId\":8,\"BookingReference\":\"R8\",\"Status\":\"COMPLETED\"}]}");

        assertTrue(response.isSuccess());
        assertEquals(2, response.getBookings().size());
        assertEquals("R7", response.getBookings().get(0).getBookingReference());
        assertEquals(8, (int) response.getBookings().get(1).getBookingId());
        assertEquals(BookingDescription.BookingStatus.COMPLETED, response.getBookings().get(1).getStatus());
    }

    @Test
    public void singleObjectResponseFillsTheLogin() {
        LoginResponse response = new LoginResponse();
        response.fromJSON("{\"Status\":\"SUCCESS\",\"Messages\":[],"
                + "\"Content\":{\"Token\":\"T0K\",\"FirstName\":\"Ann\",\"UserId\":5}}");

        assertTrue(response.isSuccess());
        assertEquals("T0K", response.getLogin().getToken());
        assertEquals("Ann", response.getLogin().getProfile().getFirstName());
    }

    @Test
    public void failureCarriesItsMessage() {
        LoginResponse response = new LoginResponse();
        response.fromJSON("{\"Status\":\"FAILURE\",\"Messages\":[{\"Code\":\"E42\","
                + "\"Summary\":\"Login failed\",\"Details\":\"Wrong email or password\"}]}");

        assertFalse(response.isSuccess());
        assertEquals("E42", response.getMessage().getCode());
        assertEquals("Wrong email or password", response.getMessage().getDetails());
    }
}
