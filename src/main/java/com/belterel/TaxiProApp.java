/*
 * Runs the app's account and data flows as static helpers over the shared session from
 * getSession() and local storage in DAL. A login sends the MD5 hash of the password and, on
 * success, stores it for auto login. afterLogin then fills the session, starts booking events,
 * fetches recent bookings and favourites and notifies TaxiPro; push registration follows. Logout
 * works in reverse: it stops events and tracking, unregisters the push id, then clears the stored
 * credentials, accounts and session. Popular locations come from a local cache, refreshed when a
 * week old, and are filtered by distance.
 */
package com.belterel;

import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.widget.Toast;

import com.ralvirex.premium.taxipro.model.DAL;
import com.ralvirex.premium.taxipro.model.Extensions;
import com.ralvirex.premium.taxipro.model.ModelLibrary;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.AutoLogin;
import com.ralvirex.premium.taxipro.model.entities.BookingComparator;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.entities.BookingEvent;
import com.ralvirex.premium.taxipro.model.entities.CarLocation;
import com.ralvirex.premium.taxipro.model.entities.DistanceComparator;
import com.ralvirex.premium.taxipro.model.entities.Login;
import com.ralvirex.premium.taxipro.model.entities.NewFormatPointOfInterest;
import com.ralvirex.premium.taxipro.model.entities.PushNotificationId;
import com.ralvirex.premium.taxipro.model.requests.BookingListRequest;
import com.ralvirex.premium.taxipro.model.requests.LoginRequest;
import com.ralvirex.premium.taxipro.model.requests.LogoutRequest;
import com.ralvirex.premium.taxipro.model.requests.MapMarkersRequest;
import com.ralvirex.premium.taxipro.model.requests.POICacheRequest;
import com.ralvirex.premium.taxipro.model.requests.RegisterDeviceForNotificationsRequest;
import com.ralvirex.premium.taxipro.model.requests.UnRegisterDeviceForNotificationsRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BookingListResponse;
import com.ralvirex.premium.taxipro.model.respsonses.LoginResponse;
import com.ralvirex.premium.taxipro.model.respsonses.MapMarkersResponse;
import com.ralvirex.premium.taxipro.model.respsonses.POICacheResponse;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class TaxiProApp extends ModelLibrary {

    /**
     * Hands each booking event to TaxiPro.handleBookingEvent; startEvents registers this handler
     * with the events manager.
     */
    public static Action<BookingEvent> handleBookingEvent = new Action<BookingEvent>() {

        @Override
        public void run(BookingEvent value) {
            TaxiPro.handleBookingEvent(value);
        }
    };

    /**
     * Hands each car position to TaxiPro; startTracking passes it to the track manager for one
     * booking.
     */
    private static Action<CarLocation> handleTrackingEvent = new Action<CarLocation>() {

        @Override
        public void run(CarLocation value) {
            TaxiPro.handleTrackingEvent(value);
        }
    };

    /**
     * The plain password is hashed here, so the request, the auto login record and the profile
     * only ever hold the MD5 hash.
     */
    public static void handleLogin(String userName, String password, boolean isAutologin,
                                   final Runnable runAfter) {
        String md5Password = Extensions.getMD5String(password);
        handleLoginWorker(userName, md5Password, isAutologin, runAfter);
    }

    /**
     * The stored AutoLogin already holds the hash, so it goes to the worker without hashing again.
     * The follow-up checks LOGIN, which only a successful response sets, and sends the user to the
     * login screen otherwise.
     */
    public static void handleLogin(AutoLogin auto) {
        handleLoginWorker(auto.getUserName(), auto.getPassword(), true, new Runnable() {

            @Override
            public void run() {
                if (getSession().LOGIN == null) {
                    TaxiPro.forceLogin();
                }
            }
        });
    }

    /**
     * Builds the login request with the major.minor app version, the OS release and the device
     * model. The callback treats a success as a new session and a failure as a toast. runAfter
     * runs after either outcome.
     */
    private static void handleLoginWorker(final String userName,
                                          final String md5Password, final boolean autoLogin,
                                          final Runnable runAfter) {

        LoginRequest req = new LoginRequest();
        // Stored accounts are cleared before the request is sent, so they are gone even if this
        // login fails.
        DAL.clearAccounts();
        req.setUsername(userName);
        req.setPassword(md5Password);
        req.setVersion(getAppVersionName());
        req.setOsVersion(android.os.Build.VERSION.RELEASE);
        req.setDeviceVersion(android.os.Build.MODEL);
        getCommunicator().makeRequest(req, new Action<BaseResponse>() {

            @Override
            public void run(BaseResponse value) {
                LoginResponse loginResp = (LoginResponse) value;
                if (loginResp.isSuccess()) {
                    // The old auto login record is deleted before the new one is inserted, so the
                    // stored credential is the one that just worked.
                    DAL.autologinDelete();

                    AutoLogin auto = new AutoLogin();
                    auto.setUserName(userName);
                    auto.setPassword(md5Password);
                    DAL.autologinInsert(auto);

                    afterLogin(loginResp.getLogin());
                    // Must follow afterLogin, which replaces PROFILE; set earlier, the hash would
                    // land on the old profile. checkPassword compares against this value.
                    getSession().PROFILE.setPassword(md5Password);
                    getSession().retrieveAccounts();
                    registerGoogleCloudMessaging();
                } else if (loginResp.getMessage() != null) {
                    Toast.makeText(getInstance(), loginResp.getMessage().getDetails(),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getInstance(), R.string.error_server,
                            Toast.LENGTH_LONG).show();
                }
                // Runs on success and on failure alike; the auto login path relies on this to
                // detect a failed login.
                if (runAfter != null) {
                    runAfter.run();
                }
            }
        });
    }

    /**
     * Hashes the input the same way as at login and compares it with the hash kept on the session
     * profile.
     */
    public static boolean checkPassword(String password) {
        String md5Password = Extensions.getMD5String(password);
        return md5Password.equals(getSession().PROFILE.getPassword());
    }

    /**
     * Keeps at most the first two dot-separated parts of versionName: "3.2.17" gives "3.2" and "5"
     * gives "5". Returns an empty string if the package info can't be read.
     */
    public static String getAppVersionName() {
        String appVersion = "";
        try {
            String fullAppVersion = getInstance().getPackageManager().getPackageInfo(getInstance().getPackageName(), 0).versionName;
            appVersion = "";
            // keep only the major and minor parts of the version name
            String[] tokens = fullAppVersion.split("\\.");
            if (tokens.length > 0) {
                String delim = "";
                for (int i = 0; i < 2 && i < tokens.length; i++) {
                    appVersion += delim + tokens[i];
                    delim = ".";
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVersion;
    }

    /**
     * Returns versionName unchanged, or an empty string if the package info can't be read.
     */
    public static String getFullAppVersionName() {
        String appVersion = "";
        try {
            appVersion = getInstance().getPackageManager().getPackageInfo(getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVersion;
    }

    /**
     * LOGIN and PROFILE are set first, then events start, bookings and favourites are requested
     * and TaxiPro is told about the login.
     */
    public static void afterLogin(Login login) {
        getSession().LOGIN = login;
        getSession().PROFILE = login.getProfile();
        startEvents();
        getLatestBookings();
        getFavourites();
        TaxiPro.handleLogin();

    }

    public static void getLatestBookings() {
        getLatestBookings(null);
    }

    /**
     * Asks for page 1 with a page size of 3 and sorts the result with BookingComparator before
     * storing it. On a null or failed response LATEST_BOOKINGS becomes null and runAfter is not
     * run.
     */
    public static void getLatestBookings(final Runnable runAfter) {
        BookingListRequest req = new BookingListRequest();
        req.setPage(1);
        req.setPageSize(3);

        getCommunicator().makeRequest(req, new Action<BaseResponse>() {

            @Override
            public void run(BaseResponse value) {
                if (value != null && value.isSuccess()) {
                    Collections.sort(((BookingListResponse) value).getBookings(),
                            new BookingComparator());
                    getSession().LATEST_BOOKINGS = ((BookingListResponse) value)
                            .getBookings();
                    if (runAfter != null) {
                        TaxiPro.safeAction(runAfter);
                    }
                } else {
                    getSession().LATEST_BOOKINGS = null;
                }
            }
        });
    }

    public static void getFavourites() {
        getFavourites(null);
    }

    /**
     * Asks for favourite and recent points in one request and converts them with
     * parseFromOldPOIList. A failure stores null favourites. Unlike getLatestBookings, the
     * callback runs after both outcomes.
     */
    public static void getFavourites(final Runnable callback) {
        MapMarkersRequest req = new MapMarkersRequest();
        ArrayList<String> types = new ArrayList<String>();
        types.add("POI_FAVOURITES");
        types.add("POI_RECENT");
        req.setTypes(types);
        req.setVersion(getAppVersionName());
        getCommunicator().makeRequest(req, new Action<BaseResponse>() {

            @Override
            public void run(BaseResponse value) {
                if (value != null && value.isSuccess()) {
                    getSession().setFAVOURITES(
                            NewFormatPointOfInterest
                                    .parseFromOldPOIList(((MapMarkersResponse) value).getMarkers()));
                } else {
                    getSession().setFAVOURITES(null);

                }
                if (callback != null) {
                    TaxiPro.safeAction(callback);
                }
            }
        });
    }

    /**
     * Linear search of LATEST_BOOKINGS for the first booking with this id. Returns null when the
     * list is null or has no match.
     */
    public static BookingDescription findBooking(int bookingId) {
        BookingDescription result = null;
        if (getSession().LATEST_BOOKINGS == null) {
            return result;
        }
        for (BookingDescription item : getSession().LATEST_BOOKINGS) {
            if (item.getBookingId() == bookingId) {
                result = item;
                break;
            }
        }
        return result;
    }

    public static void startEvents() {
        getEventsManager().start(handleBookingEvent);
    }

    public static void stopEvents() {
        getEventsManager().stop();
    }

    public static void startTracking(int bookingId) {
        getTrackManager().start(bookingId, handleTrackingEvent);
    }

    public static void stopTracking() {
        getTrackManager().stop();
    }

    /**
     * Events and tracking stop before the progress dialog shows. The logout request is sent only
     * if unregistering succeeded, and no response is awaited. Stored credentials, accounts and
     * session are cleared in either case.
     */
    public static void logout() {
        stopEvents();
        getTrackManager().stop();
        TaxiPro.showProgressDialog(false);
        unregisterForNotifications(new Action<Boolean>() {

            @Override
            public void run(Boolean value) {
                TaxiPro.dismissProgressDialog();
                if (value) {
                    LogoutRequest req = new LogoutRequest();
                    getCommunicator().makeRequest(req, null);
                }
                DAL.autologinDelete();
                DAL.writeAccounts(new ArrayList<>());
                getSession().clear();
                TaxiPro.handleLogout();
                Toast.makeText(getInstance(), R.string.logout_message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A null date means the cache was never filled. Example: an update ten days ago is before the
     * seven-day mark, so a refresh starts.
     */
    public static void updatePopularLocations() {
        Calendar lastUpdate = DAL.getLastPOIUpdate();
        Calendar aWeekAgo = Calendar.getInstance();
        aWeekAgo.add(Calendar.DAY_OF_MONTH, -7);
        // refresh the cached popular locations when older than a week
        if (lastUpdate == null || lastUpdate.before(aWeekAgo)) {
            doUpdatePopulars();
        }
    }

    private static void doUpdatePopulars() {
        POICacheRequest req = new POICacheRequest();
        req.setFromDate("2014-01-01");
        // The cache is written only on a successful response; a failure leaves the old entries in
        // place.
        getCommunicator().makeRequest(req, new Action<BaseResponse>() {

            @Override
            public void run(BaseResponse value) {
                if (value != null && value.isSuccess()) {
                    DAL.writePopularPOIs(((POICacheResponse) value).getPopularLocations());
                }
            }
        });
    }

    /**
     * Among the locations that contain the point, picks the nearest one within 50 metres, or null.
     * Example: distances of 30 and 45 give the 30 metre one; a single one at 60 gives null.
     */
    public static NewFormatPointOfInterest getLocalPopularLocation(double latitude,
                                                                   double longtitude) {
        List<NewFormatPointOfInterest> popularLocations = getPopularLocations(latitude, longtitude);
        NewFormatPointOfInterest result = null;
        float MAX_RADIUS = 50;
        // Starts one above the limit, so the first candidate within 50 metres always replaces it.
        float closestDistance = MAX_RADIUS + 1;
        if (popularLocations != null && popularLocations.size() > 0) {
            // distanceBetween writes its result into element 0, so one array is reused for every
            // candidate.
            float[] distance = new float[1];
            for (NewFormatPointOfInterest popularLocation : popularLocations) {
                Location.distanceBetween(latitude, longtitude,
                        popularLocation.getLatitude(), popularLocation.getLongitude(), distance);
                if (distance[0] <= MAX_RADIUS && distance[0] < closestDistance) {
                    closestDistance = distance[0];
                    result = popularLocation;
                }
            }
        }
        return result;
    }

    /**
     * Reads the cached POIs and keeps those whose own radius contains the point, then sorts them
     * with a DistanceComparator built from the query point. An empty cache gives an empty list.
     */
    public static List<NewFormatPointOfInterest> getPopularLocations(double latitude,
                                                                     double longtitude) {
        List<NewFormatPointOfInterest> popularLocations = NewFormatPointOfInterest
                .parseFromOldPOIList(DAL.getPopularPOIs());
        List<NewFormatPointOfInterest> result = new ArrayList<>();
        float[] distance = new float[1];
        for (NewFormatPointOfInterest popularLocation : popularLocations) {
            Location.distanceBetween(latitude, longtitude,
                    popularLocation.getLatitude(), popularLocation.getLongitude(), distance);
            // the location radius is given in miles, distances are in metres
            double ONE_MILE = 1609.344;
            // Example: a radius of 0.5 miles allows 804.672 metres.
            double radius = ONE_MILE * popularLocation.getRadius();
            if (distance[0] <= radius) {
                result.add(popularLocation);
            }
        }
        DistanceComparator comp = new DistanceComparator(latitude, longtitude);
        Collections.sort(result, comp);
        return result;
    }

    /**
     * Only runs with Play Services available, and gives up if the package version code can't be
     * read. A stored id that has the current version code is first unregistered at the server and
     * then dropped. The thread then registers a new id.
     */
    private static void registerGoogleCloudMessaging() {
        if (TaxiPro.hasGooglePlayServices()) {
            int versionCode = getAppVersion();
            try {
                versionCode = getInstance().getPackageManager().getPackageInfo(getInstance().getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                return;
            }
            final int vCode = versionCode;

            PushNotificationId pushNotification = DAL.pushNotificationGet();
            if (pushNotification != null && pushNotification.getVersion() == vCode) {
                unregisterForNotifications(null);
                pushNotification = null;

            }
            if (pushNotification == null
                    || pushNotification.getVersion() != vCode) {
                // GoogleCloudMessaging.register is a blocking network call, so it runs on a
                // separate thread.
                Thread thr = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        String registrationId;
                        GoogleCloudMessaging gcm;
                        try {
                            gcm = GoogleCloudMessaging.getInstance(getInstance());
                            registrationId = gcm.register(new String[]{"YOUR_GCM_SENDER_ID"});
                            PushNotificationId pushNotification = new PushNotificationId();
                            pushNotification.setRegistrationId(registrationId);
                            pushNotification.setVersion(vCode);
                            // The id is saved with its version code before
                            // registerForNotifications reads it back from DAL. On an IOException
                            // nothing is saved and the server isn't told.
                            DAL.pushNotificationUpdate(pushNotification);
                            registerForNotifications();
                        } catch (IOException e) {
                        }
                    }
                });
                thr.start();
            }
        }
    }

    /**
     * Returns -1 when the package info can't be read.
     */
    private static int getAppVersion() {
        int versionCode = -1;
        try {
            versionCode = getInstance().getPackageManager().getPackageInfo(
                    getInstance().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * Only acts with a logged-in session and a stored push id. The server's reply only matters on
     * failure: the server message summary is shown, or a generic error if there is no message.
     */
    private static void registerForNotifications() {
        if (getSession().LOGIN != null) {
            PushNotificationId push = DAL.pushNotificationGet();
            if (push != null) {
                RegisterDeviceForNotificationsRequest req = new RegisterDeviceForNotificationsRequest();
                req.setRegistrationId(push.getRegistrationId());
                getCommunicator().makeRequest(req, new Action<BaseResponse>() {

                    @Override
                    public void run(BaseResponse value) {
                        if (value == null || (!value.isSuccess() && value.getMessage() == null)) {
                            Toast.makeText(getInstance().getApplicationContext(),
                                    R.string.error_server, Toast.LENGTH_LONG).show();
                        } else if (!value.isSuccess()) {
                            Toast.makeText(getInstance().getApplicationContext(),
                                    value.getMessage().getSummary(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                return;
            }
        }
    }

    /**
     * The callback gets true only on a successful response and runs before any error toast.
     */
    private static void unregisterForNotifications(final Action<Boolean> action) {
        if (getSession().LOGIN != null) {
            PushNotificationId push = DAL.pushNotificationGet();
            if (push != null) {
                UnRegisterDeviceForNotificationsRequest req = new UnRegisterDeviceForNotificationsRequest();
                req.setDeviceToken(push.getRegistrationId());
                getCommunicator().makeRequest(req, new Action<BaseResponse>() {

                    @Override
                    public void run(BaseResponse value) {
                        // The action is invoked before the toast logic, so logout continues even
                        // when an error is shown.
                        if (action != null) {
                            action.run(value != null && value.isSuccess());
                        }
                        if (value == null || (!value.isSuccess() && value.getMessage() == null)) {
                            Toast.makeText(getInstance().getApplicationContext(),
                                    R.string.error_server, Toast.LENGTH_LONG).show();
                        } else if (!value.isSuccess()) {
                            Toast.makeText(getInstance().getApplicationContext(),
                                    value.getMessage().getSummary(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                return;
            }
        }
        // nothing to unregister, still let the caller finish its work
        if (action != null) {
            action.run(true);
        }
    }
}
