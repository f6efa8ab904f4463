// Stand-in for the taxi company's booking server, which the app reaches through Communicator
// (POST <serverurl>/<Method> with a JSON body, answered by {"Status","Messages","Content"}).
// JDK only, one process on a loopback port, state in memory, places seeded from places.csv.
// Start: javac -d /tmp/srv stubs/server/*.java && java -cp /tmp/srv server.BookingServer 8099
// In tests: BookingServer s = BookingServer.start(0); ... s.getPort() ... s.stop();
// The trip timetable runs in seconds times BookingServer.timeScale (system property bookingserver.timescale).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookingServer {
    /** Scale of the trip timetable: 1 = the seconds below, 0.01 = a hundred times faster. */
    public static volatile double timeScale = Double.parseDouble(System.getProperty("bookingserver.timescale", "1"));
    /** Seconds after booking at which a trip is accepted, dispatched, arrived, on board, completed. */
    static final int[] STEP_SECONDS = { 5, 10, 40, 50, 80 };
    static final String[] STEP_STATUS = { "CONFIRMED", "DISPATCHED", "VEHICLEARRIVED", "PASSENGERONBOARD", "COMPLETED" };
    static final String[] STEP_EVENT = { "Accepted", "Dispatched", "VehicleArrived", "PassengerOnBoard", "Completed" };
    static final String[] STEP_LABEL = { "Accepted", "Taxi dispatched", "Taxi arrived", "Passenger on board", "Journey complete" };
    /** Code of the promotion every user gets once. */
    public static final String PROMO_CODE = "WELCOME5";
    static final double SPEED = 8.33;           // m/s of a taxi in town
    static final double ROAD_FACTOR = 1.3;      // road distance per straight-line distance
    static final Set<String> RATINGS = new LinkedHashSet<String>(Arrays.asList("", "OneStar", "TwoStar", "ThreeStar", "FourStar", "FiveStar"));

    // ---- STATE ----
    static class Place { int id, radius; String cat, title, house, street, area, postcode, city, country; double lat, lng; }
    static class Vendor { int id; String name, phone, country, currency, prefix; List<double[]> poly = new ArrayList<double[]>(); }
    static class Account { String id, name, cabX, reference, currency; double budget; }
    static class Card { int id, month, year; String type, number, cvv, first, last; boolean valid = true; }
    static class Promo { int id; String code; double amount; boolean used; }
    static class Fav { int id; String name, address, house, streetText, streetName, addressId; double lat, lng; }
    static class User {
        int id; String email, md5, first, last, phone;
        Set<String> devices = new LinkedHashSet<String>();
        List<Card> cards = new ArrayList<Card>(); Card defaultCard;
        List<Fav> favourites = new ArrayList<Fav>(), recents = new ArrayList<Fav>();
        List<Promo> promos = new ArrayList<Promo>();
    }
    static class Car { int id; String callSign, forename, surname, phone, make, model, colour, reg, licence, country; double lat, lng; Booking trip; }
    static class Pt { String text, house, streetText, streetName, addressId; double lat, lng; }
    static class Offer {
        int id, pax, cardId; User user; Vendor vendor; Pt pickup, dropoff; String payment, vehicle, wheelChair, note, accountId, pricingMethod;
        long pickupTime; double distance, price, surcharge; int eta; Promo promo; String promoReason; boolean booked;
    }
    static class Booking {
        int id, step = -1; String ref, status = "CONFIRMED", label = "Booked", rating, feedback; User user; Offer offer; Car car; Card card;
        long bookedAt, start; double carLat, carLng;
    }
    static class Event { int id; Booking booking; String type, status, label, message; long at; }
    /** A card booking waiting for the card holder's 3-D Secure check; paRes is the issuer's answer once given. */
    static class Check { Booking booking; String paRes; boolean approved; }
    static class Fail extends Exception {
        final String code, summary;
        Fail(String code, String summary, String details) { super(details); this.code = code; this.summary = summary; }
    }

    private final List<Place> places = new ArrayList<Place>();
    private final List<Vendor> vendors = new ArrayList<Vendor>();
    private final Map<String, List<Account>> accountsByDomain = new HashMap<String, List<Account>>();
    private final List<User> users = new ArrayList<User>();
    private final Map<String, User> tokens = new HashMap<String, User>();
    private final List<Car> cars = new ArrayList<Car>();
    private final Map<Integer, Offer> offers = new HashMap<Integer, Offer>();
    private final List<Booking> bookings = new ArrayList<Booking>();
    private final List<Event> events = new ArrayList<Event>();
    private final Map<String, Check> checks = new HashMap<String, Check>();
    private final Map<Integer, List<Integer>> ratingsByVendor = new HashMap<Integer, List<Integer>>();
    private final SecureRandom random = new SecureRandom();
    private final long startedAt = System.currentTimeMillis();
    private int lastId = 1000;

    private HttpServer http;
    private ExecutorService pool;

    // ---- START & STOP ----
    public static void main(String[] args) throws IOException {
        BookingServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("Booking server listening on http://localhost:" + server.getPort() + "/");
    }

    /** Starts a server on the loopback port given, 0 for a free one. */
    public static BookingServer start(int port) throws IOException {
        BookingServer s = new BookingServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "booking-server"); t.setDaemon(true); return t; });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The address the app reaches this server at, as Config.xml gives it. */
    private String base() {
        return "http://localhost:" + getPort() + "/";
    }

    /** A random reference that cannot be guessed: tokens and the 3-D Secure check's references. */
    private String secret() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    BookingServer() throws IOException {
        loadPlaces();
        Account acc = new Account();
        acc.id = "ACC-1001"; acc.name = "Example Ltd"; acc.cabX = "CX-EXAMPLE"; acc.reference = "EXL-001"; acc.currency = "GBP"; acc.budget = 500;
        Account events = new Account();
        events.id = "ACC-1002"; events.name = "Example Events"; events.cabX = "CX-EXAMPLE"; events.reference = "EXL-002"; events.currency = "GBP"; events.budget = 200;
        accountsByDomain.put("example.com", new ArrayList<Account>(Arrays.asList(acc, events)));
        String[] fore = { "James", "Amira", "Tom", "Priya", "Kwame", "Sofia", "Liam", "Chen" };
        String[] sur = { "Walker", "Hussain", "Baker", "Patel", "Mensah", "Rossi", "Murphy", "Wei" };
        String[] make = { "LEVC TX", "Toyota Prius", "Skoda Octavia", "Mercedes Vito" };
        String[] colour = { "Black", "Silver", "White", "Blue" };
        for (Place p : places) {
            if (!Arrays.asList("TRAIN_STATION", "AIRPORT", "LANDMARK", "HOTEL").contains(p.cat)) continue;
            Car c = new Car();
            int n = cars.size();
            c.id = n + 1; c.country = p.country; c.lat = p.lat + 0.0012; c.lng = p.lng + 0.0008;
            c.callSign = "C" + (101 + n); c.forename = fore[n % 8]; c.surname = sur[(n * 3) % 8];
            String[] mm = make[n % 4].split(" ", 2); c.make = mm[0]; c.model = mm[1]; c.colour = colour[(n / 2) % 4];
            c.reg = p.country.equals("CO") ? String.format("WKN%03d", 100 + n) : String.format("LX%02d %c%cK", 60 + n, (char) ('A' + n % 26), (char) ('B' + n % 25));
            c.licence = String.format("%06d", 40000 + n * 37);
            c.phone = p.country.equals("CO") ? "+57300555" + String.format("%04d", n) : "+4477009" + String.format("%05d", n);
            cars.add(c);
        }
        newUser("demo@example.com", md5("demo"), "Demo", "User", "447700900123");
        System.out.println("[server] seeded user demo@example.com / demo, promotion code " + PROMO_CODE);
    }

    private void loadPlaces() throws IOException {
        String path = System.getProperty("bookingserver.places", "stubs/server/places.csv");
        InputStream in = new File(path).exists() ? new FileInputStream(path) : BookingServer.class.getResourceAsStream("places.csv");
        if (in == null) throw new IOException("seed file not found: " + path);
        Map<String, Vendor> byName = new LinkedHashMap<String, Vendor>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split(",", -1);
                if (f[1].equals("COVERAGE")) {
                    Vendor v = byName.get(f[2]);
                    if (v == null) {
                        v = new Vendor();
                        v.id = byName.size() + 1; v.name = f[2]; v.phone = f[4]; v.country = f[8];
                        v.currency = f[8].equals("CO") ? "COP" : "GBP";
                        v.prefix = f[2].replaceAll("(\\S)\\S*\\s*", "$1").toUpperCase(Locale.UK);
                        byName.put(f[2], v);
                    }
                    v.poly.add(new double[] { Double.parseDouble(f[9]), Double.parseDouble(f[10]) });
                    continue;
                }
                Place p = new Place();
                p.id = Integer.parseInt(f[0]); p.cat = f[1]; p.title = f[2]; p.house = f[3]; p.street = f[4]; p.area = f[5];
                p.postcode = f[6]; p.city = f[7]; p.country = f[8]; p.lat = Double.parseDouble(f[9]); p.lng = Double.parseDouble(f[10]);
                p.radius = Integer.parseInt(f[11]);
                places.add(p);
            }
        }
        vendors.addAll(byName.values());
    }

    // ---- HTTP ----
    private void serve(HttpExchange ex) throws IOException {
        String method = "";
        for (String part : ex.getRequestURI().getPath().split("/"))
            if (!part.isEmpty()) method = part;
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (PAGES.contains(method)) {
            page(ex, method, body);
            return;
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        try {
            Object parsed = Json.parse(body);
            if (!(parsed instanceof Map)) throw new Fail("INVALID_REQUEST", "Invalid request", "The request body is not a JSON object.");
            @SuppressWarnings("unchecked")
            Map<String, Object> q = (Map<String, Object>) parsed;
            Object content;
            synchronized (this) {
                advanceTrips();
                content = dispatch(resolve(method), q);
            }
            reply.put("Status", "SUCCESS");
            reply.put("Messages", new ArrayList<Object>());
            if (content != null) reply.put("Content", content);
        } catch (Fail f) {
            reply.put("Status", "FAILURE");
            reply.put("Messages", Collections.singletonList(map("Code", f.code, "Summary", f.summary, "Details", f.getMessage())));
        } catch (RuntimeException e) {
            reply.put("Status", "FAILURE");
            reply.put("Messages", Collections.singletonList(map("Code", "INVALID_REQUEST", "Summary", "Invalid request", "Details", String.valueOf(e.getMessage()))));
        }
        System.out.println("[server] " + method + " -> " + reply.get("Status"));
        byte[] out = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // ---- WEB PAGES: the app's web dialogs, and the 3-D Secure check that a card booking may need ----
    static final Set<String> PAGES = new LinkedHashSet<String>(Arrays.asList("PrivacyPolicy", "CreditCardTerms", "ThreeDSecureInfo",
            "ThreeDSecurePost", "Acs", "ThreeDSecureReturn", "ViewBooking", "termurl"));

    private void page(HttpExchange ex, String path, String body) throws IOException {
        Map<String, String> f = form(body);
        f.putAll(form(ex.getRequestURI().getRawQuery()));
        String base = base(), next = null, html;
        int status = 200;
        synchronized (this) {
            Check check = checks.get(f.get(path.equals("ThreeDSecureReturn") ? "MD" : "PaReq"));
            if (check != null && path.equals("ThreeDSecureReturn") && (check.paRes == null || !check.paRes.equals(f.get("PaRes"))))
                check = null;
            Booking b = check == null ? null : check.booking;
            if (b == null && Arrays.asList("ThreeDSecurePost", "Acs", "ThreeDSecureReturn").contains(path)) {
                status = 404;
                html = html("Unknown check", "<p>This payment check is unknown or has already ended.</p>");
            } else if (path.equals("PrivacyPolicy")) {
                html = html("Privacy policy", "<p>We keep your name, e-mail address, phone number, card and journeys to book your taxis, "
                        + "and share them only with the taxi company that takes your booking.</p><p>Ask us at any time to see or delete what we keep.</p>");
            } else if (path.equals("CreditCardTerms")) {
                html = html("Card payment terms", "<p>When you book with your card, the price and the card surcharge are reserved on the card "
                        + "and taken once the journey is complete.</p><p>A booking cancelled before the taxi is dispatched is not charged.</p>");
            } else if (path.equals("ThreeDSecureInfo")) {
                html = html("3-D Secure", "<p>Your card issuer may ask you to confirm this payment. Press Continue to go to the issuer's page.</p>");
            } else if (path.equals("ThreeDSecurePost")) {
                // Hands the check on to the issuer's page, with the address its answer returns to.
                html = autoPost("Contacting your card issuer", f.get("AcsUrl"), "PaReq", f.get("PaReq"), "TermUrl", base + "ThreeDSecureReturn", "MD", f.get("PaReq"));
            } else if (path.equals("Acs") && f.get("answer") == null) {
                html = html("Confirm your payment", "<p>Pay " + String.format(Locale.UK, "%.2f %s", total(b), b.offer.vendor.currency) + " to "
                        + esc(b.offer.vendor.name) + " for booking " + b.ref + " with card " + mask(b.card.number) + "?</p><form action=\""
                        + esc(base + "Acs") + "\" method=\"post\">" + hidden("PaReq", f.get("PaReq"), "TermUrl", f.get("TermUrl"), "MD", f.get("MD"))
                        + "<button name=\"answer\" value=\"approve\">Approve</button> <button name=\"answer\" value=\"refuse\">Refuse</button></form>");
            } else if (path.equals("Acs")) {
                // The issuer's answer goes back to the return address, under a reference of its own.
                check.approved = f.get("answer").equals("approve");
                // The answer here is a random reference that the return page only matches against
                // the one stored in the check. In 3-D Secure 1.0 the issuer's PaRes is a signed
                // message that the merchant verifies before it accepts the outcome.
                check.paRes = secret();
                html = autoPost("Returning to the booking", f.get("TermUrl"), "PaRes", check.paRes, "MD", f.get("MD"));
            } else if (path.equals("ThreeDSecureReturn")) {
                checks.remove(f.get("MD"));
                if (check.approved) {
                    goLive(b);
                    next = base + "ViewBooking?reference=" + b.ref;
                } else {
                    b.car.trip = null;
                    b.offer.booked = false;
                    System.out.println("[server] booking " + b.ref + " dropped: the card holder refused the 3-D Secure check");
                    next = base + "termurl?reference=" + b.ref;
                }
                html = "";
            } else if (path.equals("ViewBooking")) {
                html = html("Booking placed", "<p>Your payment is authorised and booking " + esc(f.get("reference")) + " is placed.</p>");
            } else {
                html = html("Payment not authorised", "<p>Your card issuer did not authorise the payment, so booking " + esc(f.get("reference")) + " was not placed.</p>");
            }
        }
        byte[] out = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        if (next != null) ex.getResponseHeaders().set("Location", next);
        ex.sendResponseHeaders(next != null ? 303 : status, next != null ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** A form's fields from an application/x-www-form-urlencoded body or query. */
    static Map<String, String> form(String encoded) {
        Map<String, String> f = new HashMap<String, String>();
        if (encoded != null)
            for (String pair : encoded.split("&"))
                if (pair.contains("="))
                    f.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
        return f;
    }

    static String html(String title, String content) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + content + "</body></html>";
    }

    /** A page that posts its form on by itself, as such pages do, with a button for a browser without scripts. */
    static String autoPost(String title, String action, String... fields) {
        return html(title, "<form action=\"" + esc(action) + "\" method=\"post\">" + hidden(fields)
                + "<button>Continue</button></form><script>document.forms[0].submit();</script>");
    }

    static String hidden(String... kv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            b.append("<input type=\"hidden\" name=\"").append(kv[i]).append("\" value=\"").append(esc(kv[i + 1])).append("\">");
        return b.toString();
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static final String[] METHODS = { "Login", "Register", "ValidatePhoneNumber", "ValidateEmailAddress", "SendPasswordEmail", "Logout",
            "SaveProfile", "RegisterDeviceForNotifications", "UnRegisterDeviceForNotifications", "GetBookingAccounts",
            "GetBookingAccountWithRefreshedBudget", "GetBookingList", "SearchBestOffer", "ConfirmOffer", "CancelBooking", "GetBookingEvents",
            "GetCarLocation", "GetCarDetails", "RateJourney", "SendEmailReceipt", "GetMapMarkers", "GetNearestMapMarkers",
            "GetPoiCacheOperations", "GetAddressListByQuery", "GetBusinessList", "SaveFavourite", "DeleteFavourite", "DeleteRecent",
            "GetDefaultCreditCard", "AddCreditCard", "InvalidateCreditCard", "GetPromotionsForUser", "VerifyPromotionsForUser",
            "GetVendorCoverage", "GetCabXOperatorCoverage", "CheckCoverage", "GetEstimatedTimeAndDistance", "GetNearestAddress" };
    static final Map<String, String> ALIASES = new HashMap<String, String>();
    static {
        for (String m : METHODS) ALIASES.put(m.toLowerCase(Locale.UK), m);
        String[][] more = { { "getbookings", "GetBookingList" }, { "validatephone", "ValidatePhoneNumber" }, { "forgotpassword", "SendPasswordEmail" },
                { "getuseraccounts", "GetBookingAccounts" }, { "deletecreditcard", "InvalidateCreditCard" }, { "userpromotions", "GetPromotionsForUser" },
                { "validateuserpromotions", "VerifyPromotionsForUser" }, { "validatepromotions", "VerifyPromotionsForUser" } };
        for (String[] a : more) ALIASES.put(a[0], a[1]);
    }

    /** Method names match in any case, with or without a leading "Get". */
    static String resolve(String method) {
        String m = method.toLowerCase(Locale.UK);
        if (ALIASES.containsKey(m)) return ALIASES.get(m);
        if (ALIASES.containsKey("get" + m)) return ALIASES.get("get" + m);
        if (m.startsWith("get") && ALIASES.containsKey(m.substring(3))) return ALIASES.get(m.substring(3));
        return method;
    }

    private Object dispatch(String m, Map<String, Object> q) throws Fail {
        switch (m) {
            case "Login": return login(q);
            case "Register": return register(q);
            case "ValidatePhoneNumber": return validatePhone(q);
            case "ValidateEmailAddress": return validateEmail(q);
            case "SendPasswordEmail": return forgotPassword(q);
            case "Logout": auth(q); tokens.remove(str(q, "token")); return null;
            case "SaveProfile": return saveProfile(q);
            case "RegisterDeviceForNotifications": return registerDevice(q, true);
            case "UnRegisterDeviceForNotifications": return registerDevice(q, false);
            case "GetBookingAccounts": return accounts(q);
            case "GetBookingAccountWithRefreshedBudget": return accountBudget(q);
            case "GetBookingList": return bookingList(q);
            case "SearchBestOffer": return searchBestOffer(q);
            case "ConfirmOffer": return confirmOffer(q);
            case "CancelBooking": return cancelBooking(q);
            case "GetBookingEvents": return bookingEvents(q);
            case "GetCarLocation": return carLocation(q);
            case "GetCarDetails": return carDetails(q);
            case "RateJourney": return rateJourney(q);
            case "SendEmailReceipt": return emailReceipt(q);
            case "GetMapMarkers": return mapMarkers(q);
            case "GetNearestMapMarkers": return nearestMarkers(q);
            case "GetPoiCacheOperations": return poiCache(q);
            case "GetAddressListByQuery": return addressSearch(q);
            case "GetBusinessList": return businessList(q);
            case "SaveFavourite": return saveFavourite(q);
            case "DeleteFavourite": return deleteFav(auth(q).favourites, integer(q, 0, "favouriteId", "id"), "favourite");
            case "DeleteRecent": return deleteFav(auth(q).recents, integer(q, 0, "recentId", "id"), "recent place");
            case "GetDefaultCreditCard": return defaultCard(q);
            case "AddCreditCard": return addCard(q);
            case "InvalidateCreditCard": return invalidateCard(q);
            case "GetPromotionsForUser": return promotions(q);
            case "VerifyPromotionsForUser": return verifyPromotions(q);
            case "GetVendorCoverage": return vendorCoverage(q);
            case "GetCabXOperatorCoverage": return operatorCoverage();
            case "CheckCoverage": return vendorAt(num(q, 0, "latitude", "pickUpLatitude", "lat"), num(q, 0, "longitude", "pickUpLongitude", "lng")) != null;
            case "GetEstimatedTimeAndDistance": return estimate(q);
            case "GetNearestAddress": return nearestAddress(q);
            default: throw new Fail("UNKNOWN_METHOD", "Unknown request", "The server does not know the request " + m + ".");
        }
    }

    // ---- ACCOUNTS ----
    private User auth(Map<String, Object> q) throws Fail {
        String token = str(q, "token");
        User u = token == null ? null : tokens.get(token);
        if (u == null)
            throw new Fail("NOT_AUTHORISED", "Not logged in", token == null || token.isEmpty() || token.equals("null")
                    ? "Please log in first." : "Your session has expired. Please log in again.");
        return u;
    }

    private User newUser(String email, String md5, String first, String last, String phone) {
        User u = new User();
        u.id = ++lastId; u.email = email; u.md5 = md5.toLowerCase(Locale.UK); u.first = first; u.last = last; u.phone = phone;
        Promo p = new Promo();
        p.id = ++lastId; p.code = PROMO_CODE; p.amount = 5;
        u.promos.add(p);
        users.add(u);
        return u;
    }

    private User findUser(String email) {
        for (User u : users)
            if (email != null && u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private Map<String, Object> loginContent(User u, String password) {
        String token = secret();
        tokens.put(token, u);
        Vendor home = u.phone != null && u.phone.startsWith("57") ? vendorFor("CO") : vendorFor("GB");
        return map("Token", token, "UserId", u.id, "UserName", u.email, "FirstName", u.first, "LastName", u.last, "Telephone", u.phone,
                "AddressText", "", "City", cityOf(home), "Country", home.country, "ZipCode", "",
                "IsAdmin", false, "Roles", "Passenger", "CanBook", true, "CanPayCash", true, "CanPayCreditCard", true,
                "ForceDestinationForCreditCard", false, "Password", password);
    }

    private Object login(Map<String, Object> q) throws Fail {
        User u = findUser(str(q, "username", "userName", "email", "emailAddress"));
        String password = str(q, "password");
        if (u == null || password == null || !u.md5.equalsIgnoreCase(password))
            throw new Fail("LOGIN_FAILED", "Login failed", "The e-mail address or password is not correct.");
        System.out.println("[server] login " + u.email);
        return loginContent(u, password);
    }

    private Object register(Map<String, Object> q) throws Fail {
        String email = str(q, "email", "emailAddress", "username");
        String password = str(q, "password");
        String clear = str(q, "clearPassword");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw new Fail("INVALID_EMAIL", "Registration failed", "Please give a valid e-mail address.");
        if (findUser(email) != null)
            throw new Fail("EMAIL_IN_USE", "Registration failed", "An account with the e-mail address " + email + " already exists.");
        if ((password == null || password.isEmpty()) && clear != null) password = md5(clear);
        if (password == null || password.isEmpty()) throw new Fail("INVALID_PASSWORD", "Registration failed", "Please choose a password.");
        String phone = digits(str(q, "phone", "phoneNo", "phoneNumber", "telephone"));
        if (phone.length() < 7) throw new Fail("INVALID_PHONE", "Registration failed", "Please give a valid phone number.");
        String[] name = split(str(q, "fullName", "name"));
        User u = newUser(email.trim(), password, name[0], name[1], phone);
        System.out.println("[server] registered " + u.email + " (user " + u.id + ")");
        return loginContent(u, password);
    }

    private Object validatePhone(Map<String, Object> q) {
        String phone = digits(str(q, "phoneNumber", "phone", "phoneNo"));
        boolean valid = phone.length() >= 7 && phone.length() <= 15;
        if (valid) System.out.println("[server] SMS code for +" + phone + " : " + str(q, "validationCode", "code"));
        return valid;
    }

    private Object validateEmail(Map<String, Object> q) {
        String email = str(q, "emailAddress", "email");
        boolean valid = email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
        if (valid) System.out.println("[server] e-mail code for " + email + " : " + str(q, "validationCode", "code"));
        return valid;
    }

    private Object forgotPassword(Map<String, Object> q) throws Fail {
        User u = findUser(str(q, "email", "emailAddress", "username"));
        if (u == null) throw new Fail("UNKNOWN_EMAIL", "Password reset failed", "There is no account with that e-mail address.");
        String temp = String.format("%08x", random.nextInt());
        u.md5 = md5(temp);
        System.out.println("[server] password e-mail to " + u.email + " : temporary password " + temp);
        return null;
    }

    private Object saveProfile(Map<String, Object> q) throws Fail {
        User u = auth(q);
        String first = str(q, "firstName"), last = str(q, "lastName");
        if (first == null && last == null) {
            String[] name = split(str(q, "fullName", "name"));
            first = name[0];
            last = name[1];
        }
        if (first != null && !first.trim().isEmpty()) u.first = first.trim();
        if (last != null) u.last = last.trim();
        String phone = digits(str(q, "telephone", "phone", "phoneNo"));
        if (phone.length() >= 7) u.phone = phone;
        String password = str(q, "password"), clear = str(q, "clearPassword");
        if ((password == null || password.isEmpty()) && clear != null && !clear.isEmpty()) password = md5(clear);
        if (password != null && !password.isEmpty()) u.md5 = password.toLowerCase(Locale.UK);
        System.out.println("[server] profile saved for " + u.email + ": " + u.first + " " + u.last);
        return null;
    }

    private Object registerDevice(Map<String, Object> q, boolean add) throws Fail {
        User u = auth(q);
        String device = str(q, "deviceToken", "registrationId");
        if (device == null || device.isEmpty()) throw new Fail("INVALID_DEVICE", "Device registration failed", "No device token was given.");
        if (add) u.devices.add(device);
        else u.devices.remove(device);
        return null;
    }

    private List<Account> accountsOf(User u) {
        List<Account> l = accountsByDomain.get(u.email.substring(u.email.indexOf('@') + 1).toLowerCase(Locale.UK));
        return l != null ? l : new ArrayList<Account>();
    }

    private Map<String, Object> accountItem(Account a) {
        return map("AccountId", a.id, "Name", a.name, "CabExchangeIdentifier", a.cabX, "ReferenceId", a.reference, "Budget", a.budget, "Currency", a.currency);
    }

    private Object accounts(Map<String, Object> q) throws Fail {
        List<Object> l = new ArrayList<Object>();
        for (Account a : accountsOf(auth(q))) {
            Map<String, Object> m = accountItem(a);
            m.remove("Budget");
            m.remove("Currency");
            l.add(m);
        }
        return l;
    }

    private Account account(User u, String id) throws Fail {
        for (Account a : accountsOf(u))
            if (a.id.equals(id)) return a;
        throw new Fail("UNKNOWN_ACCOUNT", "Unknown account", "The booking account " + id + " is not one of yours.");
    }

    private Object accountBudget(Map<String, Object> q) throws Fail {
        return accountItem(account(auth(q), str(q, "accountId")));
    }

    // ---- PLACES ----
    static String streetText(Place p) {
        return join(p.street, p.area, (p.city + " " + p.postcode).trim());
    }

    static String houseOf(Place p) {
        return !p.house.isEmpty() ? p.house : p.cat.equals("STREET") ? "" : p.title;
    }

    static String addressText(Place p, String house) {
        String street = house.isEmpty() || house.equals(p.title) ? streetText(p)
                : p.country.equals("CO") ? p.street + " # " + join(house, p.area, (p.city + " " + p.postcode).trim())
                : house + " " + streetText(p);
        return p.cat.equals("STREET") ? street : p.title + ", " + street;
    }

    private Map<String, Object> poi(Place p, String type, String house, double lat, double lng, String houseKey) {
        Map<String, Object> m = map("PointOfInterestId", String.valueOf(p.id), "Type", type, "Title", p.cat.equals("STREET") && !house.isEmpty() ? addressText(p, house) : p.title,
                "Text", streetText(p), "AddressText", addressText(p, house), "StreetText", streetText(p), "StreetName", p.street,
                "FullStreetName", p.street + ", " + p.city, "AddressId", String.valueOf(p.id), "Latitude", lat, "Longitude", lng);
        m.put(houseKey, house);
        if (houseKey.equals("HouseOrBusiness")) m.put("HouseNumberRequired", p.cat.equals("STREET") && house.isEmpty());
        return m;
    }

    private List<Place> byDistance(List<Place> l, double lat, double lng) {
        if (lat != 0 || lng != 0) l.sort(Comparator.comparingDouble(p -> metres(lat, lng, p.lat, p.lng)));
        return l;
    }

    private Object addressSearch(Map<String, Object> q) {
        String query = str(q, "query", "text", "searchText");
        double lat = num(q, 0, "latitude", "lat"), lng = num(q, 0, "longitude", "lng");
        List<Object> out = new ArrayList<Object>();
        if (query == null || query.trim().isEmpty()) return out;
        Matcher co = Pattern.compile("(?i)^\\s*(KR|CL|TV|DG|AV)\\s*(\\d+)\\s*([A-Z]?)\\s*(?:#|NO\\.?)?\\s*(\\d+)?\\s*([A-Z]?)\\s*(?:-\\s*(\\d+))?\\s*$").matcher(query);
        if (co.matches()) return colombian(co, lat, lng);
        List<String> words = new ArrayList<String>(Arrays.asList(normal(query).split(" ")));
        words.remove("");
        String house = "";
        if (words.size() > 1 && words.get(0).matches("\\d+[a-z]?")) house = words.remove(0).toUpperCase(Locale.UK);
        List<Place> found = new ArrayList<Place>();
        for (Place p : places) {
            List<String> hay = Arrays.asList(normal(join(p.title, p.street, p.area, p.postcode, p.city)).split(" "));
            boolean all = !words.isEmpty();
            for (String w : words) {
                boolean hit = false;
                for (String h : hay) hit |= h.startsWith(w);
                all &= hit;
            }
            if (all) found.add(p);
        }
        for (Place p : byDistance(found, lat, lng))
            if (out.size() < 20) out.add(poi(p, p.cat, p.cat.equals("STREET") ? house : houseOf(p), p.lat, p.lng, "HouseOrBusiness"));
        return out;
    }

    /** "CL 10 5": the street CL 10 at its crossing with the 5th; Bogota's grid reckoned from the nearest seeded street. */
    private Object colombian(Matcher m, double lat, double lng) {
        String type = m.group(1).toUpperCase(Locale.UK);
        boolean calle = !type.equals("KR") && !type.equals("TV");
        double number = Integer.parseInt(m.group(2)) + (m.group(3).isEmpty() ? 0 : 0.5);
        double cross = m.group(4) == null ? -1 : Integer.parseInt(m.group(4)) + (m.group(5).isEmpty() ? 0 : 0.5);
        Place base = null;
        double best = Double.MAX_VALUE;
        for (Place p : places) {
            if (!p.cat.equals("STREET") || !p.country.equals("CO") || p.street.length() < 3) continue;
            String t = p.street.substring(0, 2);
            if (calle != (!t.equals("KR") && !t.equals("TV"))) continue;
            double d = Math.abs(leading(p.street.substring(3)) - number);
            if (d < best) {
                best = d;
                base = p;
            }
        }
        List<Object> out = new ArrayList<Object>();
        if (base == null) return out;
        double baseNumber = leading(base.street.substring(3)), baseCross = leading(base.house);
        if (cross < 0) cross = baseCross;
        double block = 0.00095;
        double pLat = calle ? base.lat + (number - baseNumber) * block : base.lat + (cross - baseCross) * block;
        double pLng = calle ? base.lng - (cross - baseCross) * block : base.lng - (number - baseNumber) * block;
        Place p = new Place();
        p.id = base.id; p.cat = "STREET"; p.street = type + " " + m.group(2) + m.group(3).toUpperCase(Locale.UK);
        p.title = p.street; p.house = ""; p.area = ""; p.postcode = ""; p.city = base.city; p.country = "CO"; p.lat = pLat; p.lng = pLng;
        String plate = m.group(6) == null ? "" : m.group(6);
        String house = m.group(4) == null ? "" : m.group(4) + m.group(5).toUpperCase(Locale.UK) + "-" + plate;
        out.add(poi(p, "STREET", house, pLat, pLng, "HouseOrBusiness"));
        for (Place other : byDistance(new ArrayList<Place>(places), pLat, pLng))
            if (other.street.equalsIgnoreCase(p.street) && !other.cat.equals("STREET"))
                out.add(poi(other, other.cat, houseOf(other), other.lat, other.lng, "HouseOrBusiness"));
        return out;
    }

    private Object businessList(Map<String, Object> q) {
        String street = str(q, "streetName");
        String id = str(q, "streetId", "addressId");
        for (Place p : places)
            if (String.valueOf(p.id).equals(id) && (street == null || street.isEmpty())) street = p.street;
        List<Place> found = new ArrayList<Place>();
        for (Place p : places)
            if (street != null && p.street.equalsIgnoreCase(street.trim()) && !p.cat.equals("STREET")) found.add(p);
        List<Object> out = new ArrayList<Object>();
        for (Place p : byDistance(found, num(q, 0, "latitude", "lat"), num(q, 0, "longitude", "lng"))) {
            Map<String, Object> m = poi(p, p.cat, houseOf(p), p.lat, p.lng, "HouseNumber");
            m.keySet().removeAll(Arrays.asList("PointOfInterestId", "Type", "Text"));
            out.add(m);
        }
        return out;
    }

    private Object nearestMarkers(Map<String, Object> q) {
        double lat = num(q, 0, "latitude", "lat"), lng = num(q, 0, "longitude", "lng");
        int max = integer(q, 10, "maximum", "max");
        List<Object> out = new ArrayList<Object>();
        for (Place p : byDistance(new ArrayList<Place>(places), lat, lng))
            if (out.size() < max && metres(lat, lng, p.lat, p.lng) <= 5000) out.add(poi(p, p.cat, houseOf(p), p.lat, p.lng, "HouseOrBusiness"));
        return out;
    }

    private Object nearestAddress(Map<String, Object> q) {
        double lat = num(q, 0, "latitude", "lat"), lng = num(q, 0, "longitude", "lng");
        Place p = byDistance(new ArrayList<Place>(places), lat, lng).get(0);
        Map<String, Object> m = poi(p, p.cat, houseOf(p), p.lat, p.lng, "HouseNumber");
        m.keySet().removeAll(Arrays.asList("PointOfInterestId", "Type", "Text", "Title"));
        return m;
    }

    private Object poiCache(Map<String, Object> q) {
        List<Object> out = new ArrayList<Object>();
        Date from = date(str(q, "fromDate"));
        if (from != null && from.getTime() > startedAt) return out;
        for (Place p : places)
            if (p.radius > 0) {
                Map<String, Object> m = poi(p, p.cat, houseOf(p), p.lat, p.lng, "HouseOrBusiness");
                m.put("Radius", p.radius);
                m.put("Operation", "ADD");
                out.add(m);
            }
        return out;
    }

    private Object mapMarkers(Map<String, Object> q) throws Fail {
        double lat = num(q, 0, "latitude", "lat"), lng = num(q, 0, "longitude", "lng");
        List<String> types = new ArrayList<String>();
        Object t = first(q, "types", "type");
        if (t instanceof List)
            for (Object o : (List<?>) t) types.add(String.valueOf(o));
        else if (t != null) types.addAll(Arrays.asList(String.valueOf(t).split(",")));
        List<Object> out = new ArrayList<Object>();
        for (String type : types) {
            type = type.trim().toUpperCase(Locale.UK);
            if (type.equals("POI_FAVOURITES") || type.equals("POI_RECENT")) {
                boolean fav = type.equals("POI_FAVOURITES");
                for (Fav f : fav ? auth(q).favourites : auth(q).recents)
                    out.add(map("PointOfInterestId", String.valueOf(f.id), "FavouriteId", fav ? String.valueOf(f.id) : "0", "Type", type,
                            "Title", f.name, "Text", f.address, "AddressText", f.address, "StreetText", f.streetText, "StreetName", f.streetName,
                            "HouseOrBusiness", f.house, "AddressId", f.addressId, "Latitude", f.lat, "Longitude", f.lng));
            } else if (type.equals("POI_TAXIS"))
                out.addAll(taxis(lat, lng));
            else {
                List<Place> found = new ArrayList<Place>();
                for (Place p : places)
                    if (p.cat.equals(type)) found.add(p);
                for (Place p : byDistance(found, lat, lng)) out.add(poi(p, type, houseOf(p), p.lat, p.lng, "HouseOrBusiness"));
            }
        }
        return out;
    }

    private List<Car> freeCars(double lat, double lng, double within) {
        List<Car> l = new ArrayList<Car>();
        for (Car c : cars)
            if (c.trip == null && metres(lat, lng, c.lat, c.lng) <= within) l.add(c);
        l.sort(Comparator.comparingDouble(c -> metres(lat, lng, c.lat, c.lng)));
        return l;
    }

    static int eta(double metres) {
        return (int) Math.round(metres * ROAD_FACTOR / SPEED) + 60;
    }

    private List<Object> taxis(double lat, double lng) {
        List<Car> near = freeCars(lat, lng, 5000);
        int sum = 0, n = Math.min(3, near.size());
        for (int i = 0; i < n; i++) sum += eta(metres(lat, lng, near.get(i).lat, near.get(i).lng));
        List<Object> out = new ArrayList<Object>();
        for (Car c : near.subList(0, Math.min(10, near.size())))
            out.add(map("PointOfInterestId", String.valueOf(c.id), "Type", "POI_TAXIS", "Title", c.callSign, "Latitude", c.lat, "Longitude", c.lng,
                    "EtaSeconds", eta(metres(lat, lng, c.lat, c.lng)), "AverageEta", sum / n));
        return out;
    }

    private Object saveFavourite(Map<String, Object> q) throws Fail {
        User u = auth(q);
        int id = integer(q, 0, "favouriteId");
        Fav f = null;
        for (Fav x : u.favourites)
            if (x.id == id) f = x;
        if (f == null && id != 0) throw new Fail("UNKNOWN_FAVOURITE", "Favourite not saved", "The favourite " + id + " does not exist.");
        if (f == null) {
            f = new Fav();
            f.id = ++lastId;
            u.favourites.add(f);
        }
        f.address = first(str(q, "addressText", "address"), f.address, "");
        f.name = first(str(q, "favouriteName", "name"), f.name, f.address);
        f.house = first(str(q, "houseNumberOrBusinessName", "houseOrBusiness"), f.house, "");
        f.streetText = first(str(q, "streetText"), f.streetText, "");
        f.streetName = first(str(q, "streetName"), f.streetName, "");
        f.addressId = first(str(q, "geographyAddressId", "addressId"), f.addressId, "-1");
        if (first(q, "latitude") != null) {
            f.lat = num(q, 0, "latitude");
            f.lng = num(q, 0, "longitude");
        }
        return f.id;
    }

    private Object deleteFav(List<Fav> list, int id, String what) throws Fail {
        for (Fav f : list)
            if (f.id == id) {
                list.remove(f);
                return id;
            }
        throw new Fail("NOT_FOUND", "Not deleted", "The " + what + " " + id + " does not exist.");
    }

    private void addRecent(User u, Pt pt) {
        if (pt == null || pt.text == null || pt.text.isEmpty()) return;
        u.recents.removeIf(f -> f.address.equalsIgnoreCase(pt.text));
        Fav f = new Fav();
        f.id = ++lastId; f.name = pt.text; f.address = pt.text; f.house = pt.house; f.streetText = pt.streetText; f.streetName = pt.streetName;
        f.addressId = pt.addressId; f.lat = pt.lat; f.lng = pt.lng;
        u.recents.add(0, f);
        while (u.recents.size() > 10) u.recents.remove(10);
    }

    // ---- COVERAGE ----
    private Vendor vendorFor(String country) {
        for (Vendor v : vendors)
            if (v.country.equals(country)) return v;
        return vendors.get(0);
    }

    private String cityOf(Vendor v) {
        for (Place p : places)
            if (p.country.equals(v.country)) return p.city;
        return "";
    }

    /** The vendor whose polygon holds the point, by ray casting; null outside every polygon. */
    private Vendor vendorAt(double lat, double lng) {
        for (Vendor v : vendors) {
            boolean in = false;
            for (int i = 0, j = v.poly.size() - 1; i < v.poly.size(); j = i++) {
                double[] a = v.poly.get(i), b = v.poly.get(j);
                if ((a[1] > lng) != (b[1] > lng) && lat < (b[0] - a[0]) * (lng - a[1]) / (b[1] - a[1]) + a[0]) in = !in;
            }
            if (in) return v;
        }
        return null;
    }

    private Object vendorCoverage(Map<String, Object> q) {
        Vendor v = vendorAt(num(q, 0, "latitude", "lat"), num(q, 0, "longitude", "lng"));
        User u = tokens.get(str(q, "token"));
        for (int i = bookings.size() - 1; v == null && u != null && i >= 0; i--)
            if (bookings.get(i).user == u) v = bookings.get(i).offer.vendor;
        if (v == null) v = vendors.get(0);
        List<Object> coords = new ArrayList<Object>();
        for (double[] c : v.poly) coords.add(map("Latitude", c[0], "Longitude", c[1]));
        return Collections.singletonList(map("Coordinates", coords));
    }

    private Object operatorCoverage() {
        List<Object> out = new ArrayList<Object>();
        for (Vendor v : vendors) {
            double lat = 0, lng = 0, radius = 0;
            for (double[] c : v.poly) {
                lat += c[0] / v.poly.size();
                lng += c[1] / v.poly.size();
            }
            for (double[] c : v.poly) radius = Math.max(radius, metres(lat, lng, c[0], c[1]) / 1609.344);
            List<Integer> r = ratingsByVendor.getOrDefault(v.id, new ArrayList<Integer>());
            int rating = 0;
            for (int x : r) rating += x;
            out.add(map("Id", v.id, "Name", v.name, "Radius", (int) Math.round(radius), "Latitude", lat, "Longitude", lng,
                    "Reference", v.prefix, "Time", iso(startedAt), "Rating", r.isEmpty() ? 0 : Math.round((float) rating / r.size())));
        }
        return out;
    }

    private Object estimate(Map<String, Object> q) throws Fail {
        double lat = num(q, 0, "pickUpLatitude", "fromLatitude", "latitude", "lat"), lng = num(q, 0, "pickUpLongitude", "fromLongitude", "longitude", "lng");
        double toLat = num(q, 0, "destinationLatitude", "toLatitude"), toLng = num(q, 0, "destinationLongitude", "toLongitude");
        double d;
        if (toLat != 0 || toLng != 0) d = metres(lat, lng, toLat, toLng);
        else {
            List<Car> near = freeCars(lat, lng, 20000);
            if (near.isEmpty()) throw new Fail("NO_TAXIS", "No taxis", "There is no free taxi near that place.");
            d = metres(lat, lng, near.get(0).lat, near.get(0).lng);
        }
        return map("Distance", Math.round(d * ROAD_FACTOR), "EtaSeconds", eta(d));
    }

    // ---- BOOKING ----
    private static Pt point(Map<String, Object> q, String prefix, String houseKey) {
        double lat = num(q, 0, prefix + "Latitude"), lng = num(q, 0, prefix + "Longitude");
        if (lat == 0 && lng == 0) return null;
        Pt p = new Pt();
        p.lat = lat; p.lng = lng;
        p.text = first(str(q, prefix + "AddressText", prefix + "Address"), "", "");
        p.house = first(str(q, houseKey), "", "");
        p.streetText = first(str(q, prefix + "StreetText"), "", "");
        p.streetName = first(str(q, prefix + "StreetName"), "", "");
        p.addressId = first(str(q, prefix + "AddressId"), "-1", "-1");
        return p;
    }

    private Promo promo(User u, int id, String code) {
        if (u != null)
            for (Promo p : u.promos)
                if ((p.id == id || id == 0) && code != null && p.code.equalsIgnoreCase(code.trim())) return p;
        return null;
    }

    /** Why a promotion sent with a request is refused, "" when it is accepted. */
    private String promoReason(User u, Promo p, String payment) {
        if (u == null) return "Please log in to use a promotion code.";
        if (p == null) return "The promotion code is not valid.";
        if (p.used) return "The promotion code has already been used.";
        if ("InvoicedAccount".equals(payment)) return "The promotion is not valid for account bookings.";
        return "";
    }

    private Map<String, Object> promoItem(Promo p, int id, String code, String reason) {
        return map("PromotionId", p != null ? p.id : id, "PromotionDetails", code != null ? code : "", "PromotionRule", "One journey paid by card or cash",
                "Description", "5.00 off your next journey", "PromotionType", "FixedAmount", "IsForCreditCardBookings", true, "IsForCashBookings", true,
                "IsForAccountBookings", false, "PromotionDetailId", p != null ? p.id : id, "VendorId", 0, "AmountToDeduct", p != null ? p.amount : 0.0,
                "Reason", reason);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> firstPromotion(Map<String, Object> q) {
        Object l = first(q, "promotionsDetails", "promotionDetails", "promotions", "promotion");
        if (l instanceof List && !((List<Object>) l).isEmpty() && ((List<Object>) l).get(0) instanceof Map)
            return (Map<String, Object>) ((List<Object>) l).get(0);
        return l instanceof Map ? (Map<String, Object>) l : null;
    }

    private Object searchBestOffer(Map<String, Object> q) throws Fail {
        User u = tokens.get(str(q, "token"));
        Pt pickup = point(q, "pickUp", "pickUpHouseOrBusiness");
        if (pickup == null) throw new Fail("NO_PICKUP", "No pickup", "Please choose a pickup address.");
        Offer o = new Offer();
        o.id = ++lastId; o.user = u; o.pickup = pickup; o.dropoff = point(q, "destination", "destinationHouseOrBusiness");
        o.pax = Math.max(1, integer(q, 1, "numberOfPax", "passengers")); o.payment = first(str(q, "paymentType"), "Cash", "Cash");
        o.vehicle = first(str(q, "vehicleType"), "Saloon", "Saloon"); o.wheelChair = first(str(q, "wheelChair"), "NO", "NO");
        o.note = first(str(q, "driverNote"), "", ""); o.accountId = str(q, "accountId"); o.cardId = integer(q, 0, "creditCardId");
        Date when = date(str(q, "pickUpDate"));
        o.pickupTime = when == null ? System.currentTimeMillis() : Math.max(when.getTime(), System.currentTimeMillis());
        Map<String, Object> c = new LinkedHashMap<String, Object>();
        o.vendor = vendorAt(pickup.lat, pickup.lng);
        List<Car> near = o.vendor == null ? new ArrayList<Car>() : freeCars(pickup.lat, pickup.lng, 20000);
        String failure = o.vendor == null ? "We do not cover that pickup address yet."
                : o.dropoff != null && vendorAt(o.dropoff.lat, o.dropoff.lng) != o.vendor ? "The drop-off address is outside our area."
                : near.isEmpty() ? "There is no free taxi near the pickup address." : null;
        if (failure == null && "InvoicedAccount".equals(o.payment) && u == null) failure = "Please log in to book on account.";
        if (failure == null) {
            boolean co = o.vendor.currency.equals("COP");
            o.distance = o.dropoff == null ? 0 : metres(pickup.lat, pickup.lng, o.dropoff.lat, o.dropoff.lng) * ROAD_FACTOR;
            double km = o.distance / 1000, fare = co ? Math.max(7000, 4500 + 1100 * km) : Math.max(6, 3 + 1.8 * km);
            if (o.vehicle.equals("MPV") || o.pax > 4) fare *= 1.5;
            else if (o.vehicle.equals("Estate")) fare *= 1.1;
            o.price = money(fare, co);
            o.surcharge = o.payment.equals("Account") ? money(fare * 0.05, co) : 0;
            o.pricingMethod = o.dropoff == null ? "estimated" : "fixed";
            o.eta = eta(metres(pickup.lat, pickup.lng, near.get(0).lat, near.get(0).lng));
            if ("InvoicedAccount".equals(o.payment)) {
                Account a = account(u, o.accountId);
                if (a.budget < o.price) failure = "The booking account " + a.name + " has not enough budget left.";
            }
        }
        if (failure != null) {
            c.put("OfferId", 0);
            c.put("IsAvailable", "NO");
            c.put("FailureCode", o.vendor == null ? "OUT_OF_AREA" : "NOT_AVAILABLE");
            c.put("FailureReason", failure);
            return c;
        }
        Map<String, Object> pd = firstPromotion(q);
        double discount = 0;
        if (pd != null) {
            String code = str(pd, "PromotionDetails", "code");
            o.promo = promo(u, integer(pd, 0, "PromotionId"), code);
            o.promoReason = promoReason(u, o.promo, o.payment);
            if (o.promoReason.isEmpty()) discount = Math.min(o.promo.amount, o.price);
            c.putAll(promoItem(o.promo, integer(pd, 0, "PromotionId"), code, o.promoReason));
        }
        offers.put(o.id, o);
        c.putAll(map("OfferId", o.id, "SearchId", o.id, "IsAvailable", "YES", "IsChanged", "NO", "Price", o.price, "PreviousPrice", o.price,
                "Surcharge", o.surcharge, "Currency", o.vendor.currency, "PricingMethod", o.pricingMethod, "EtaInSeconds", o.eta, "EtaSeconds", o.eta,
                "PreAuthPrice", String.format(Locale.UK, "%.2f", o.price - discount + o.surcharge), "CabExchangeVendorId", o.vendor.id,
                "VendorName", o.vendor.name, "VendorPhone", o.vendor.phone, "AllowCabXBookings", false));
        return c;
    }

    private Object confirmOffer(Map<String, Object> q) throws Fail {
        User u = auth(q);
        Offer o = offers.get(integer(q, 0, "offerId"));
        if (o == null || (o.user != null && o.user != u))
            throw new Fail("UNKNOWN_OFFER", "Booking failed", "The offer has expired. Please search again.");
        if (o.booked) throw new Fail("OFFER_TAKEN", "Booking failed", "This offer has already been booked.");
        Card card = null;
        if (o.payment.equals("Account")) {
            int id = integer(q, o.cardId, "creditCardId");
            for (Card c : u.cards)
                if (c.id == id && c.valid) card = c;
            if (card == null) throw new Fail("NO_CARD", "Booking failed", "Please add a valid credit card.");
            String cv2 = str(q, "cv2", "cvv2");
            if (cv2 != null && !cv2.isEmpty() && !cv2.equals(card.cvv))
                throw new Fail("CARD_DECLINED", "Booking failed", "The card security code does not match.");
        }
        Account acc = "InvoicedAccount".equals(o.payment) ? account(u, o.accountId) : null;
        if (acc != null && acc.budget < o.price)
            throw new Fail("NO_BUDGET", "Booking failed", "The booking account " + acc.name + " has not enough budget left.");
        List<Car> near = freeCars(o.pickup.lat, o.pickup.lng, 20000);
        if (near.isEmpty()) throw new Fail("NO_TAXIS", "Booking failed", "There is no free taxi near the pickup address.");
        Map<String, Object> pd = firstPromotion(q);
        if (pd != null) {
            o.promo = promo(u, integer(pd, 0, "PromotionId"), str(pd, "PromotionDetails", "code"));
            o.promoReason = promoReason(u, o.promo, o.payment);
        }
        Booking b = new Booking();
        b.id = ++lastId; b.user = u; b.offer = o; b.card = card; b.car = near.get(0); b.car.trip = b;
        b.ref = o.vendor.prefix + "-" + b.id;
        o.user = u; o.booked = true;
        if (acc != null) acc.budget -= o.price;
        Map<String, Object> c = new LinkedHashMap<String, Object>();
        if (o.promo != null && o.promoReason != null)
            c.putAll(promoItem(o.promo, o.promo.id, o.promo.code, o.promoReason));
        if (card != null && enrolled(card)) {
            Check check = new Check();
            check.booking = b;
            // In 3-D Secure 1.0 the PaReq sent to the issuer is an encoded message that carries
            // the purchase details. Here it is only a random key into checks, and the page that
            // posts it also reuses it as MD.
            String paReq = secret();
            checks.put(paReq, check);
            c.putAll(map("PaReq", paReq, "AcsUrl", base() + "Acs", "ThreeDSecurePostPge", base() + "ThreeDSecurePost"));
            System.out.println("[server] booking " + b.ref + " waits for the card holder's 3-D Secure check");
        } else goLive(b);
        c.putAll(map("OfferId", o.id, "SearchId", o.id, "BookingId", b.id, "BookingReference", b.ref, "JobNumber", String.valueOf(b.id),
                "IsAvailable", "YES", "IsChanged", "NO", "Price", o.price, "PreviousPrice", o.price, "PricingMethod", o.pricingMethod,
                "EtaSeconds", o.eta, "CabExchangeVendorId", o.vendor.id, "VendorName", o.vendor.name, "VendorPhone", o.vendor.phone));
        return c;
    }

    /** The booking is placed: its trip starts on the timetable. */
    private void goLive(Booking b) {
        Offer o = b.offer;
        b.bookedAt = System.currentTimeMillis();
        o.pickupTime = Math.max(o.pickupTime, b.bookedAt);
        b.start = Math.max(b.bookedAt, o.pickupTime - 10 * 60 * 1000);
        b.carLat = b.car.lat; b.carLng = b.car.lng;
        if (o.promo != null && "".equals(o.promoReason)) o.promo.used = true;
        bookings.add(b);
        addRecent(b.user, o.dropoff);
        addRecent(b.user, o.pickup);
        addEvent(b, "Confirmed", "CONFIRMED", "Booked", "Booking " + b.ref + " has been placed.", b.bookedAt);
        System.out.println("[server] booking " + b.ref + " for " + b.user.email + ", car " + b.car.callSign + ", " + o.price + " " + o.vendor.currency);
    }

    private long stepTime(Booking b, int step) {
        return b.start + (long) (STEP_SECONDS[step] * 1000 * timeScale);
    }

    private void addEvent(Booking b, String type, String status, String label, String message, long at) {
        Event e = new Event();
        e.id = ++lastId; e.booking = b; e.type = type; e.status = status; e.label = label; e.message = message; e.at = at;
        events.add(e);
    }

    /** Moves every trip on along its timetable, one event per step reached. */
    private void advanceTrips() {
        long now = System.currentTimeMillis();
        for (Booking b : bookings)
            while (!b.status.equals("CANCELLED") && b.step < STEP_STATUS.length - 1 && now >= stepTime(b, b.step + 1)) {
                b.step++;
                b.status = STEP_STATUS[b.step];
                b.label = STEP_LABEL[b.step];
                String driver = b.car.forename + " " + b.car.surname;
                String[] text = { driver + " has accepted booking " + b.ref + ".", driver + " is on the way in a " + b.car.colour + " " + b.car.make + " " + b.car.model + " (" + b.car.reg + ").",
                        "Your taxi has arrived.", "Enjoy your journey.", "Your journey is complete. Thank you for travelling with " + b.offer.vendor.name + "." };
                addEvent(b, STEP_EVENT[b.step], b.status, b.label, text[b.step], stepTime(b, b.step));
                if (b.status.equals("COMPLETED")) {
                    Pt end = b.offer.dropoff != null ? b.offer.dropoff : b.offer.pickup;
                    b.car.lat = end.lat;
                    b.car.lng = end.lng;
                    b.car.trip = null;
                }
                System.out.println("[server] booking " + b.ref + " -> " + b.status);
            }
    }

    private Booking booking(Map<String, Object> q) throws Fail {
        User u = auth(q);
        int id = integer(q, 0, "bookingId");
        for (Booking b : bookings)
            if (b.id == id && b.user == u) return b;
        throw new Fail("UNKNOWN_BOOKING", "Unknown booking", "There is no booking " + id + " of yours.");
    }

    private double total(Booking b) {
        Offer o = b.offer;
        double discount = o.promo != null && "".equals(o.promoReason) ? Math.min(o.promo.amount, o.price) : 0;
        return o.price - discount + o.surcharge;
    }

    private Object bookingList(Map<String, Object> q) throws Fail {
        User u = auth(q);
        int page = Math.max(1, integer(q, 1, "page", "pageNumber")), size = integer(q, 10, "pageSize", "size");
        List<Booking> mine = new ArrayList<Booking>();
        for (Booking b : bookings)
            if (b.user == u) mine.add(0, b);
        List<Object> out = new ArrayList<Object>();
        for (int i = (page - 1) * Math.max(1, size); i < mine.size() && out.size() < Math.max(1, size); i++) {
            Booking b = mine.get(i);
            Offer o = b.offer;
            Map<String, Object> m = map("BookingId", b.id, "BookingReference", b.ref, "JobNumber", String.valueOf(b.id), "utcBookingDate", iso(b.bookedAt),
                    "utcPickUpTime", iso(o.pickupTime), "Status", b.status, "StatusLabel", b.label, "CabExchangeVendorId", String.valueOf(o.vendor.id),
                    "VendorName", o.vendor.name, "VendorPhone", o.vendor.phone, "Price", o.price, "Surcharge", o.surcharge, "Currency", o.vendor.currency,
                    "PricingMethod", b.status.equals("COMPLETED") ? "final" : o.pricingMethod, "CreditCardNo", b.card != null ? mask(b.card.number) : "",
                    "PaidWithCreditCard", b.card != null, "Passengers", o.pax, "EtaSeconds", o.eta,
                    "FromAddress", o.pickup.text, "FromLatitude", o.pickup.lat, "FromLongitude", o.pickup.lng);
            if (o.dropoff != null) m.putAll(map("ToAddress", o.dropoff.text, "ToLatitude", o.dropoff.lat, "ToLongitude", o.dropoff.lng));
            if (b.status.equals("COMPLETED")) m.putAll(map("ConfirmedPrice", total(b) - o.surcharge, "ConfirmedCurrency", o.vendor.currency));
            if (Arrays.asList("Saloon", "Estate", "MPV").contains(o.vehicle)) m.put("VehicleType", o.vehicle);
            out.add(m);
        }
        return out;
    }

    private Object cancelBooking(Map<String, Object> q) throws Fail {
        Booking b = booking(q);
        if (!Arrays.asList("CONFIRMED", "DISPATCHED", "VEHICLEARRIVED").contains(b.status))
            throw new Fail("CANNOT_CANCEL", "Not cancelled", "Booking " + b.ref + " can no longer be cancelled.");
        double[] at = carPosition(b, System.currentTimeMillis());
        b.car.lat = at[0];
        b.car.lng = at[1];
        b.car.trip = null;
        b.status = "CANCELLED";
        b.label = "Cancelled";
        if ("InvoicedAccount".equals(b.offer.payment)) account(b.user, b.offer.accountId).budget += b.offer.price;
        addEvent(b, "Cancelled", "CANCELLED", "Cancelled", "Booking " + b.ref + " has been cancelled.", System.currentTimeMillis());
        return null;
    }

    private Object bookingEvents(Map<String, Object> q) throws Fail {
        User u = auth(q);
        int after = integer(q, 0, "lastEventId", "fromEventId", "eventId");
        List<Event> mine = new ArrayList<Event>();
        for (Event e : events)
            if (e.booking.user == u && e.id > after) mine.add(e);
        List<Object> out = new ArrayList<Object>();
        for (Event e : mine.subList(Math.max(0, mine.size() - 50), mine.size())) {
            Booking b = e.booking;
            Map<String, Object> m = map("BookingEventId", e.id, "BookingId", b.id, "BookingReference", b.ref, "JobNumber", String.valueOf(b.id),
                    "EventType", e.type, "Status", e.status, "StatusLabel", e.label, "EventMessage", e.message, "DateTimeReceived", iso(e.at),
                    "PaidWithCreditCard", b.card != null);
            if (e.status.equals("COMPLETED"))
                m.putAll(map("BookingConfirmedAmount", total(b), "BookingConfirmedCurrency", b.offer.vendor.currency, "Surcharge", b.offer.surcharge));
            out.add(m);
        }
        return out;
    }

    /** Waits at its stand until dispatched, drives to the pickup by the arrival time, then on to the drop-off. */
    private double[] carPosition(Booking b, long now) {
        Pt p = b.offer.pickup, d = b.offer.dropoff != null ? b.offer.dropoff : p;
        if (now < stepTime(b, 1)) return new double[] { b.carLat, b.carLng };
        if (now < stepTime(b, 2)) {
            double f = (double) (now - stepTime(b, 1)) / Math.max(1, stepTime(b, 2) - stepTime(b, 1));
            return new double[] { b.carLat + (p.lat - b.carLat) * f, b.carLng + (p.lng - b.carLng) * f };
        }
        if (now < stepTime(b, 3)) return new double[] { p.lat, p.lng };
        double f = Math.min(1, (double) (now - stepTime(b, 3)) / Math.max(1, stepTime(b, 4) - stepTime(b, 3)));
        return new double[] { p.lat + (d.lat - p.lat) * f, p.lng + (d.lng - p.lng) * f };
    }

    private Map<String, Object> location(Booking b) throws Fail {
        if (b.status.equals("CANCELLED") || b.step < 0)
            throw new Fail("NO_CAR", "No car", b.step < 0 ? "No driver has accepted booking " + b.ref + " yet." : "Booking " + b.ref + " has been cancelled.");
        long now = System.currentTimeMillis();
        double[] at = carPosition(b, now);
        boolean toPickup = now < stepTime(b, 2);
        Pt target = toPickup || b.offer.dropoff == null ? b.offer.pickup : b.offer.dropoff;
        long etaMs = toPickup ? stepTime(b, 2) - now : 0;
        return map("Distance", Math.round(metres(at[0], at[1], target.lat, target.lng) * ROAD_FACTOR), "EtaSeconds", (int) Math.ceil(etaMs / 1000.0),
                "LocationDateTime", iso(now), "LocationLatitude", at[0], "LocationLongitude", at[1]);
    }

    private Object carLocation(Map<String, Object> q) throws Fail {
        return location(booking(q));
    }

    private Object carDetails(Map<String, Object> q) throws Fail {
        Booking b = booking(q);
        Car c = b.car;
        Map<String, Object> m = location(b);
        m.putAll(map("CarDetailsId", c.id, "BookingId", b.id, "BookingReference", b.ref, "AuthorizationReference", b.ref + "-" + c.callSign,
                "DriverForename", c.forename, "DriverSurname", c.surname, "DriverTelephoneNumber", c.phone, "VehicleCallSign", c.callSign,
                "VehicleColour", c.colour, "VehicleMake", c.make, "VehicleModel", c.model, "VehicleRegistrationNumber", c.reg, "TaxiLicenceNumber", c.licence));
        return m;
    }

    private Object rateJourney(Map<String, Object> q) throws Fail {
        Booking b = booking(q);
        String rating = first(str(q, "rating"), "", "");
        if (!RATINGS.contains(rating)) throw new Fail("INVALID_RATING", "Rating not saved", "Unknown rating " + rating + ".");
        b.rating = rating;
        b.feedback = str(q, "feedback", "comments");
        if (!rating.isEmpty())
            ratingsByVendor.computeIfAbsent(b.offer.vendor.id, k -> new ArrayList<Integer>()).add(new ArrayList<String>(RATINGS).indexOf(rating));
        System.out.println("[server] rating for " + b.ref + ": " + (rating.isEmpty() ? "none" : rating) + " " + (b.feedback == null ? "" : b.feedback));
        return null;
    }

    private Object emailReceipt(Map<String, Object> q) throws Fail {
        Booking b = booking(q);
        if (!b.status.equals("COMPLETED")) throw new Fail("NOT_COMPLETED", "No receipt", "A receipt can be sent once the journey is complete.");
        Offer o = b.offer;
        System.out.println("[server] receipt e-mailed to " + b.user.email + ": booking " + b.ref + ", " + o.pickup.text
                + (o.dropoff != null ? " to " + o.dropoff.text : "") + ", fare " + o.price + (o.surcharge > 0 ? " + surcharge " + o.surcharge : "")
                + (total(b) != o.price + o.surcharge ? " - promotion" : "") + " = " + String.format(Locale.UK, "%.2f", total(b)) + " " + o.vendor.currency
                + (b.card != null ? ", paid by card " + mask(b.card.number) : ""));
        return null;
    }

    // ---- CREDIT CARDS & PROMOTIONS ----
    static String mask(String number) {
        return number.replaceAll(".(?=.{4})", "*");
    }

    /** The card issuer's rule here: cards whose number starts with 4000 are enrolled in 3-D Secure. */
    static boolean enrolled(Card c) {
        // In 3-D Secure 1.0 a merchant learns whether a card is enrolled by asking the card
        // scheme's directory server. Here the leading digits of the number alone decide it.
        return c.number.startsWith("4000");
    }

    static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    private Object defaultCard(Map<String, Object> q) throws Fail {
        User u = auth(q);
        Card c = u.defaultCard;
        if (c == null || !c.valid)
            return map("CreditCardId", 0, "CreditCardNumber", "", "Description", "", "IsForIPhone", false, "IsValid", false, "UserId", u.id);
        return map("CreditCardId", c.id, "CreditCardNumber", mask(c.number), "Description", c.type + " ending " + c.number.substring(c.number.length() - 4),
                "IsForIPhone", false, "IsValid", true, "UserId", u.id);
    }

    private Object addCard(Map<String, Object> q) throws Fail {
        User u = auth(q);
        Card c = new Card();
        c.number = digits(str(q, "creditCardNumber", "cardNumber", "number"));
        c.type = first(str(q, "creditCardType", "cardType", "type"), "", "");
        c.first = str(q, "firstName"); c.last = str(q, "lastName");
        c.month = integer(q, 0, "expiryMonth"); c.year = integer(q, 0, "expiryYear");
        if (c.year < 100) c.year += 2000;
        c.cvv = digits(str(q, "cvv2", "cvv", "cv2"));
        Calendar now = Calendar.getInstance();
        boolean expired = c.year < now.get(Calendar.YEAR) || (c.year == now.get(Calendar.YEAR) && c.month < now.get(Calendar.MONTH) + 1);
        if (c.number.length() < 12 || c.number.length() > 19 || !luhn(c.number) || c.month < 1 || c.month > 12 || expired || c.cvv.length() < 3) {
            System.out.println("[server] card " + mask(c.number) + " refused for " + u.email);
            return 0;
        }
        c.id = ++lastId;
        u.cards.add(c);
        u.defaultCard = c;
        return c.id;
    }

    private Object invalidateCard(Map<String, Object> q) throws Fail {
        User u = auth(q);
        int id = integer(q, 0, "creditCardId");
        for (Card c : u.cards)
            if (c.id == id && c.valid) {
                c.valid = false;
                if (u.defaultCard == c) {
                    u.defaultCard = null;
                    for (Card other : u.cards)
                        if (other.valid) u.defaultCard = other;
                }
                return id;
            }
        throw new Fail("UNKNOWN_CARD", "Card not removed", "There is no valid card " + id + ".");
    }

    private Object promotions(Map<String, Object> q) throws Fail {
        List<Object> out = new ArrayList<Object>();
        for (Promo p : auth(q).promos)
            if (!p.used) out.add(promoItem(p, p.id, "", ""));
        return out;
    }

    @SuppressWarnings("unchecked")
    private Object verifyPromotions(Map<String, Object> q) throws Fail {
        User u = auth(q);
        List<Object> out = new ArrayList<Object>();
        Object l = first(q, "promotions", "promotionsDetails");
        if (l instanceof List)
            for (Object o : (List<Object>) l)
                if (o instanceof Map) {
                    Map<String, Object> pd = (Map<String, Object>) o;
                    int id = integer(pd, 0, "PromotionId");
                    String code = str(pd, "PromotionDetails", "code");
                    Promo p = promo(u, id, code);
                    out.add(promoItem(p, id, code, promoReason(u, p, null)));
                }
        return out;
    }

    // ---- HELPERS ----
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
    static Object first(Map<String, Object> q, String... keys) {
        for (String k : keys)
            if (q.get(k) != null) return q.get(k);
        return null;
    }
    static String first(String a, String b, String c) {
        return a != null && !a.isEmpty() ? a : b != null ? b : c;
    }
    static String str(Map<String, Object> q, String... keys) {
        Object v = first(q, keys);
        if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return v == null ? null : String.valueOf(v);
    }
    static double num(Map<String, Object> q, double def, String... keys) {
        Object v = first(q, keys);
        try {
            return v instanceof Number ? ((Number) v).doubleValue() : v != null ? Double.parseDouble(v.toString().trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }
    static int integer(Map<String, Object> q, int def, String... keys) {
        return (int) num(q, def, keys);
    }
    static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }
    static String[] split(String fullName) {
        String n = fullName == null ? "" : fullName.trim();
        String[] parts = n.split("\\s+(?=\\S+$)");
        return parts.length < 2 ? new String[] { n, "" } : parts;
    }
    static String join(String... parts) {
        StringBuilder b = new StringBuilder();
        for (String p : parts)
            if (p != null && !p.isEmpty()) b.append(b.length() > 0 ? ", " : "").append(p);
        return b.toString();
    }
    static String normal(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.UK).replaceAll("'", "").replaceAll("[^a-z0-9]+", " ").trim();
    }
    static double leading(String s) {
        Matcher m = Pattern.compile("^(\\d+)([A-Za-z]?)").matcher(s.trim());
        return m.find() ? Integer.parseInt(m.group(1)) + (m.group(2).isEmpty() ? 0 : 0.5) : 0;
    }
    static double money(double v, boolean wholeHundreds) {
        return wholeHundreds ? Math.round(v / 100) * 100.0 : Math.round(v * 100) / 100.0;
    }
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }
    static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.UK);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** Dates as the app writes them ("yyyy-MM-dd HH:mm:ss.SSS+0000"), ISO, or a plain day; null when unreadable. */
    static Date date(String s) {
        if (s == null) return null;
        for (String format : new String[] { "yyyy-MM-dd HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" }) {
            SimpleDateFormat f = new SimpleDateFormat(format, Locale.UK);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return f.parse(s.trim());
            } catch (java.text.ParseException e) {
                // next format
            }
        }
        return null;
    }
    static String md5(String clear) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(clear.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
