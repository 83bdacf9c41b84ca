// Stand-in for the app's backend logic (a test stand-in, not the real service).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.LongSupplier;

/**
 * Stand-in for the app's backend logic (a test stand-in, not the real service). Accounts, parkings,
 * cards, card sessions, user settings and sent receipts live in memory; service definitions,
 * zones and facilities come from the data file (stubs/backend/data.json). Every answer is computed
 * here from the request and this state. BackendServer carries it over HTTPS.
 */
class ParkingBackend {

    static final String SUCCESS = "SUCCESS";
    static final String FAILURE = "ERROR";

    /** An answer with a non-SUCCESS resultCode (sent with HTTP 200). */
    static class ServiceError extends Exception {
        final String errorCode;

        ServiceError(String errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
        }
    }

    /** The request needs a user and carries no known X-Token (sent as HTTP 401). */
    static class Unauthorized extends Exception {
    }

    private static class Account {
        long userId;
        String phone;
        String token;
        String regNo;
        String activeServiceId;
        Card card;
    }

    private static class Card {
        String reference;
        String masked;
        int expiryYear;
        int expiryMonth;
    }

    private static class Parking {
        String parkingId;
        Account account;
        String serviceId;
        JsonObject zone;
        String regNo;
        long start;
        Long end;
        boolean stopped;
    }

    private static class CardSession {
        Account account;
        Card card;
    }

    private final Map<String, JsonObject> services = new LinkedHashMap<>();
    private final Map<String, JsonObject> zones = new LinkedHashMap<>();
    private final JsonArray realtimeFacilities;
    private final Map<String, String> phoneByUuid = new HashMap<>();
    private final Map<String, Account> accountsByPhone = new HashMap<>();
    private final Map<String, Account> accountsByToken = new HashMap<>();
    private final Map<Long, JsonArray> settingsByUserId = new HashMap<>();
    private final List<Parking> parkings = new ArrayList<>();
    private final Map<String, CardSession> cardSessions = new HashMap<>();
    private final List<String> receipts = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 1001;
    private long nextParkingId = 500001;
    private LongSupplier clock;

    ParkingBackend(String dataFile) throws IOException {
        JsonObject data;
        try (Reader reader = new FileReader(dataFile, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement service : data.getAsJsonArray("services")) {
            services.put(string(service.getAsJsonObject(), "id"), service.getAsJsonObject());
        }
        for (JsonElement zone : data.getAsJsonArray("zones")) {
            zones.put(string(zone.getAsJsonObject(), "zoneId"), zone.getAsJsonObject());
        }
        realtimeFacilities = data.getAsJsonArray("realtimeFacilities");
    }

    synchronized void useClock(LongSupplier clock) {
        this.clock = clock;
    }

    synchronized long now() {
        return clock != null ? clock.getAsLong() : System.currentTimeMillis();
    }

    synchronized List<String> sentReceipts() {
        return new ArrayList<>(receipts);
    }

    /**
     * Answers one API request (path without leading slash); null when no such request exists.
     */
    synchronized JsonObject handle(String method, String path, Map<String, String> params, String token, String body)
            throws ServiceError, Unauthorized {
        JsonObject in = body == null || body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        String route = method + " " + path;
        // Requests that work without a user.
        if (route.equals("GET sms/identify")) {
            return identify(params.get("phoneNumber"), params.get("uuid"));
        } else if (route.equals("POST client/verify")) {
            return verify(string(in, "uuid"));
        } else if (route.equals("GET client/services")) {
            return ok().add("services", service(params.get("parkingServiceId")).get("definitions").deepCopy()).json;
        } else if (route.equals("GET parkingfacilities")) {
            return parkingFacilities(params.get("parkingServiceId"));
        } else if (route.equals("GET settings/user/cardboard/" + tail(path))) {
            JsonArray stored = settingsByUserId.get(userIdOf(path));
            return ok().add("properties", stored != null ? stored.deepCopy() : new JsonArray()).json;
        }
        Account account = token != null ? accountsByToken.get(token) : null;
        if (account == null) {
            throw new Unauthorized();
        }
        switch (route) {
            case "GET client/account":
                return accountStatus(account).json;
            case "POST account/register":
                return register(account, in);
            case "POST parking/start":
                return startParking(account, in);
            case "POST parking/stop":
                return stopParking(account, string(in, "parkingId"));
            case "POST parking/status":
                return parkingStatus(account, string(in, "parkingId"));
            case "GET parking/recent":
                return recentParking(account);
            case "POST parking/history":
                return history(account, in.get("itemCount").getAsInt());
            case "POST parking/extend":
                return extendParking(account, string(in, "parkingId"), in.get("timeExtensionMinutes").getAsLong());
            case "POST parking/receipt":
                return receipt(account, string(in, "parkingId"), string(in, "emailReceiver"));
            case "GET zones":
                return ok().add("zones", zoneCatalogue()).json;
            case "GET zones/near":
                return zoneNear(params.get("lat"), params.get("lon"));
            case "GET realtime/facilities":
                return realtime();
            case "GET ccpay/cc/init":
                return openCardSession(account, null);
            case "GET ccpay/cc/update":
                return openCardSession(account, params.get("creditCardReference"));
            case "GET ccpay/cc/final":
                return finalizeCard(account, params.get("session"));
            case "POST ccpay/cc/delete":
                return deleteCard(account, string(in, "creditCardReference"));
            default:
                if (route.equals("POST settings/user/cardboard/" + tail(path)) && userIdOf(path) != null) {
                    return storeSettings(userIdOf(path), in);
                }
                return null;
        }
    }

    // ---- sign-in and account

    private JsonObject identify(String phoneNumber, String uuid) throws ServiceError {
        if (isBlank(phoneNumber) || isBlank(uuid)) {
            throw new ServiceError("UNEXPECTED_SERVER_ERROR", "Both phoneNumber and uuid are needed.");
        }
        phoneByUuid.put(uuid, phoneNumber.trim());
        return ok().json;
    }

    private JsonObject verify(String uuid) throws ServiceError {
        String phone = uuid != null ? phoneByUuid.get(uuid) : null;
        if (phone == null) {
            throw new ServiceError("UNKNOWN_CLIENT_VERIFICATION_KEY", "Your phone number has not been confirmed yet. Please wait for the SMS to be delivered.");
        }
        Account account = accountsByPhone.get(phone);
        if (account == null) {
            account = new Account();
            account.userId = nextUserId++;
            account.phone = phone;
            accountsByPhone.put(phone, account);
        }
        if (account.token != null) {
            accountsByToken.remove(account.token);
        }
        account.token = randomHex(16);
        accountsByToken.put(account.token, account);
        return accountStatus(account).add("token", account.token).add("userId", account.userId).json;
    }

    private Answer accountStatus(Account account) {
        JsonArray offered = new JsonArray();
        for (JsonObject service : servicesOfferedTo(account.phone)) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", string(service, "id"));
            entry.addProperty("name", string(service, "name"));
            offered.add(entry);
        }
        return ok().add("regNo", account.regNo).add("activeParkingServiceId", account.activeServiceId).add("parkingServices", offered);
    }

    /**
     * The services whose offeredToPhonePrefix starts the phone number (leading '+' ignored), the
     * longest prefix first.
     */
    private List<JsonObject> servicesOfferedTo(String phone) {
        String digits = phone.startsWith("+") ? phone.substring(1) : phone;
        List<JsonObject> offered = new ArrayList<>();
        for (JsonObject service : services.values()) {
            if (digits.startsWith(string(service, "offeredToPhonePrefix"))) {
                offered.add(service);
            }
        }
        offered.sort(Comparator.comparingInt((JsonObject service) -> string(service, "offeredToPhonePrefix").length()).reversed());
        return offered;
    }

    private JsonObject register(Account account, JsonObject in) throws ServiceError {
        JsonObject service = service(string(in, "parkingServiceId"));
        JsonObject required = service.getAsJsonObject("definitions").getAsJsonObject("registration");
        String[] fields = {"name", "streetAddress", "zip", "city", "email", "regNo", "extRef"};
        String[] labels = {"name", "street address", "zip code", "city", "e-mail", "registration number", "reference"};
        List<String> missing = new ArrayList<>();
        for (int i = 0; i < fields.length; i++) {
            String flag = fields[i] + "Required";
            if (required != null && required.has(flag) && required.get(flag).getAsBoolean() && isBlank(string(in, fields[i]))) {
                missing.add(labels[i]);
            }
        }
        if (!missing.isEmpty()) {
            throw new ServiceError("REGISTRATION_ERROR", "Please fill in: " + String.join(", ", missing) + ".");
        }
        account.activeServiceId = string(service, "id");
        if (!isBlank(string(in, "regNo"))) {
            account.regNo = string(in, "regNo");
        }
        return ok().json;
    }

    // ---- parkings

    private JsonObject startParking(Account account, JsonObject in) throws ServiceError {
        JsonObject zone = zones.get(string(in, "zoneId"));
        if (zone == null) {
            throw new ServiceError("INVALID_ZONE_ERROR", "There is no parking zone " + string(in, "zoneId") + ".");
        }
        if (account.activeServiceId == null) {
            throw new ServiceError("UNKNOWN_PARKING_SERVICE", "Your account is not registered with a parking service.");
        }
        if (service(account.activeServiceId).getAsJsonObject("definitions").has("ccpay")) {
            if (account.card == null) {
                throw new ServiceError("PAYMENT_METHOD_NOT_FOUND", "No payment card is registered. Please register a card first.");
            }
            if (isExpired(account.card)) {
                throw new ServiceError("PAYMENT_METHOD_EXPIRED", "Your payment card has expired. Please register a new card.");
            }
        }
        String regNo = !isBlank(string(in, "regNo")) ? string(in, "regNo") : account.regNo;
        if (isBlank(regNo)) {
            throw new ServiceError("INVALID_PLATE_NUMBER", "Please give the vehicle's registration number.");
        }
        Long minutes = in.has("durationInMinutes") ? in.get("durationInMinutes").getAsLong() : null;
        if (activeParking(account) != null) {
            throw new ServiceError("MULTIPLE_PARKING_ATTEMPTS_ERROR", "You already have an active parking. Stop it before you start a new one.");
        }
        Parking parking = new Parking();
        parking.parkingId = String.valueOf(nextParkingId++);
        parking.account = account;
        parking.serviceId = account.activeServiceId;
        parking.zone = zone;
        parking.regNo = regNo;
        parking.start = now();
        parking.end = minutes != null ? parking.start + minutes * 60000 : null;
        parkings.add(parking);
        return ok().add("parkingId", parking.parkingId).add("totalSecondsRemaining", remainingSeconds(parking)).json;
    }

    private JsonObject stopParking(Account account, String parkingId) throws ServiceError {
        Parking parking = parking(account, parkingId);
        if (hasEnded(parking)) {
            throw new ServiceError("PARKING_ENDED_ERROR", "The parking has already ended.");
        }
        parking.end = now();
        parking.stopped = true;
        return ok().json;
    }

    private JsonObject parkingStatus(Account account, String parkingId) throws ServiceError {
        Parking parking = parking(account, parkingId);
        return ok().add("parkingId", parking.parkingId).add("regNo", parking.regNo).add("zoneId", string(parking.zone, "zoneId"))
                .add("totalSecondsRemaining", remainingSeconds(parking)).json;
    }

    private JsonObject recentParking(Account account) {
        Parking latest = latestParking(account);
        Answer answer = ok();
        if (latest != null) {
            answer.add("parkingId", latest.parkingId).add("regNo", latest.regNo).add("zoneId", string(latest.zone, "zoneId"))
                    .add("totalSecondsRemaining", remainingSeconds(latest));
        }
        return answer.json;
    }

    private JsonObject history(Account account, int itemCount) {
        JsonArray items = new JsonArray();
        for (int i = parkings.size() - 1; i >= 0 && items.size() < itemCount; i--) {
            Parking parking = parkings.get(i);
            if (parking.account == account && hasEnded(parking)) {
                JsonObject item = new JsonObject();
                item.addProperty("parkingServiceId", parking.serviceId);
                item.addProperty("parkingId", parking.parkingId);
                item.addProperty("zoneId", string(parking.zone, "zoneId"));
                item.addProperty("regNo", parking.regNo);
                item.addProperty("startTime", parking.start / 1000);
                item.addProperty("endTime", parking.end / 1000);
                item.addProperty("price", price(parking));
                items.add(item);
            }
        }
        return ok().add("items", items).json;
    }

    /**
     * Moves the end of a timed parking; also after it ran out, up to extensionPeriodMinutes later.
     * Only the account's latest parking can be extended.
     */
    private JsonObject extendParking(Account account, String parkingId, long minutes) throws ServiceError {
        Parking parking = parking(account, parkingId);
        if (parking.stopped) {
            throw new ServiceError("PARKING_ENDED_ERROR", "The parking has been stopped and can not be extended.");
        }
        int graceMinutes = service(parking.serviceId).getAsJsonObject("definitions").get("extensionPeriodMinutes").getAsInt();
        if (now() > parking.end + graceMinutes * 60000L || latestParking(account) != parking) {
            throw new ServiceError("TOO_LATE_FOR_TIME_EXTENSION", "The parking ended too long ago to be extended.");
        }
        parking.end += minutes * 60000;
        return ok().add("parkingId", parking.parkingId).add("totalSecondsRemaining", remainingSeconds(parking)).json;
    }

    private JsonObject receipt(Account account, String parkingId, String email) throws ServiceError {
        Parking parking = null;
        for (Parking candidate : parkings) {
            if (candidate.account == account && candidate.parkingId.equals(parkingId)) {
                parking = candidate;
            }
        }
        if (parking == null) {
            throw new ServiceError("NO_SUCH_PARKING_HISTORY_ITEM", "There is no such parking in your history.");
        }
        if (!hasEnded(parking)) {
            throw new ServiceError("GENERIC_PARKING_ERROR", "A receipt can be sent once the parking has ended.");
        }
        receipts.add(parkingId + " " + email);
        return ok().json;
    }

    private Parking parking(Account account, String parkingId) throws ServiceError {
        for (Parking parking : parkings) {
            if (parking.account == account && parking.parkingId.equals(parkingId)) {
                return parking;
            }
        }
        throw new ServiceError("SESSION_NOT_FOUND", "There is no such parking.");
    }

    private Parking activeParking(Account account) {
        for (Parking parking : parkings) {
            if (parking.account == account && !hasEnded(parking)) {
                return parking;
            }
        }
        return null;
    }

    private Parking latestParking(Account account) {
        Parking latest = null;
        for (Parking parking : parkings) {
            if (parking.account == account) {
                latest = parking;
            }
        }
        return latest;
    }

    private boolean hasEnded(Parking parking) {
        return parking.stopped || parking.end != null && parking.end <= now();
    }

    /** Null while open-ended; rounded up while running, zero or less once ended. */
    private Long remainingSeconds(Parking parking) {
        if (parking.end == null) {
            return null;
        }
        long millis = parking.end - now();
        return millis > 0 ? (millis + 999) / 1000 : millis / 1000;
    }

    /** The zone's tariff per hour for every started minute. */
    private double price(Parking parking) {
        long minutes = (parking.end - parking.start + 59999) / 60000;
        return Math.round(parking.zone.get("tariffPerHour").getAsDouble() * minutes / 60 * 100) / 100.0;
    }

    // ---- zones and facilities

    private JsonArray zoneCatalogue() {
        JsonArray catalogue = new JsonArray();
        for (JsonObject zone : zones.values()) {
            JsonObject entry = zoneInfo(zone);
            entry.add("regions", zone.get("regions").deepCopy());
            catalogue.add(entry);
        }
        return catalogue;
    }

    private JsonObject zoneInfo(JsonObject zone) {
        JsonObject info = new JsonObject();
        info.addProperty("zoneId", string(zone, "zoneId"));
        info.addProperty("name", string(zone, "name"));
        info.addProperty("otherInformation", string(zone, "otherInformation"));
        info.addProperty("priceInformation", String.format(Locale.ROOT, "%.2f NOK per hour", zone.get("tariffPerHour").getAsDouble()));
        return info;
    }

    private JsonObject zoneNear(String lat, String lon) {
        double y = Double.parseDouble(lat);
        double x = Double.parseDouble(lon);
        for (JsonObject zone : zones.values()) {
            for (JsonElement region : zone.getAsJsonArray("regions")) {
                JsonObject r = region.getAsJsonObject();
                boolean inside = contains(r.getAsJsonObject("outerPolygon"), y, x);
                if (inside) {
                    for (JsonElement hole : r.getAsJsonArray("interiorPolygons")) {
                        inside &= !contains(hole.getAsJsonObject(), y, x);
                    }
                }
                if (inside) {
                    return ok().add("parkingZone", zoneInfo(zone)).json;
                }
            }
        }
        return ok().json;
    }

    /** Ray casting; the polygon is closed from its last point to its first. */
    private static boolean contains(JsonObject polygon, double lat, double lon) {
        JsonArray points = polygon.getAsJsonArray("coordinates");
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            double yi = points.get(i).getAsJsonObject().get("lat").getAsDouble();
            double xi = points.get(i).getAsJsonObject().get("lon").getAsDouble();
            double yj = points.get(j).getAsJsonObject().get("lat").getAsDouble();
            double xj = points.get(j).getAsJsonObject().get("lon").getAsDouble();
            if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    private JsonObject parkingFacilities(String serviceId) throws ServiceError {
        JsonArray facilities = new JsonArray();
        JsonObject service = service(serviceId);
        if (service.has("parkingFacilities")) {
            for (JsonElement element : service.getAsJsonArray("parkingFacilities")) {
                JsonObject facility = element.getAsJsonObject().deepCopy();
                int capacity = facility.get("capacity").getAsInt();
                int available = available(string(facility, "name"), capacity);
                facility.addProperty("availability", available);
                facility.addProperty("trend", available * 10 < capacity ? "HIGH" : "NORMAL");
                if (available == 0) {
                    facility.addProperty("notification", "Full");
                }
                facilities.add(facility);
            }
        }
        return ok().add("facilities", facilities).json;
    }

    private JsonObject realtime() {
        JsonArray facilities = new JsonArray();
        for (JsonElement element : realtimeFacilities) {
            JsonObject facility = element.getAsJsonObject();
            JsonObject entry = new JsonObject();
            entry.addProperty("name", string(facility, "name"));
            if (facility.has("capacity")) {
                entry.addProperty("count", available(string(facility, "name"), facility.get("capacity").getAsInt()));
            }
            facilities.add(entry);
        }
        return ok().add("facilities", facilities).json;
    }

    /** Free spaces follow a daily wave of occupancy, shifted per facility name. */
    private int available(String name, int capacity) {
        double day = (now() % 86400000L) / 86400000.0;
        double occupancy = 0.5 + 0.5 * Math.sin(2 * Math.PI * day + Math.floorMod(name.hashCode(), 360) * Math.PI / 180);
        return capacity - (int) Math.round(capacity * occupancy);
    }

    // ---- payment cards

    private JsonObject openCardSession(Account account, String replacesReference) throws ServiceError {
        if (replacesReference != null && (account.card == null || !account.card.reference.equals(replacesReference))) {
            throw new ServiceError("CC_NOT_FOUND", "There is no such payment card.");
        }
        CardSession session = new CardSession();
        session.account = account;
        String id = randomHex(12);
        cardSessions.put(id, session);
        return ok().add("redirectUrl", BackendServer.apiBaseUrl() + "/ccpay/page/" + id).json;
    }

    /** True when the card page of this session exists. */
    synchronized boolean hasCardSession(String sessionId) {
        return cardSessions.containsKey(sessionId);
    }

    /**
     * The card holder's submit of the card page: an error text for the page, or null once the card
     * is taken.
     */
    synchronized String submitCard(String sessionId, String number, String expiry) {
        CardSession session = cardSessions.get(sessionId);
        String digits = number == null ? "" : number.replaceAll("[ -]", "");
        if (!digits.matches("[0-9]{12,19}") || !passesLuhn(digits)) {
            return "The card number is not valid.";
        }
        if (expiry == null || !expiry.trim().matches("(0[1-9]|1[0-2])/[0-9]{2}")) {
            return "Give the expiry date as MM/YY.";
        }
        Card card = new Card();
        card.reference = "card-" + randomHex(8);
        card.masked = digits.substring(0, digits.length() - 4).replaceAll("[0-9]", "*") + digits.substring(digits.length() - 4);
        card.expiryMonth = Integer.parseInt(expiry.trim().substring(0, 2));
        card.expiryYear = 2000 + Integer.parseInt(expiry.trim().substring(3));
        session.card = card;
        return null;
    }

    private JsonObject finalizeCard(Account account, String sessionId) throws ServiceError {
        CardSession session = sessionId != null ? cardSessions.get(sessionId) : null;
        if (session == null || session.account != account || session.card == null) {
            throw new ServiceError("CC_REG_CANCELLED_BY_USER", "The card registration was cancelled. No card has been added.");
        }
        account.card = session.card;
        return ok().add("creditCardReference", session.card.reference).add("maskedCreditCardNumber", session.card.masked).json;
    }

    private JsonObject deleteCard(Account account, String reference) throws ServiceError {
        if (account.card == null || !account.card.reference.equals(reference)) {
            throw new ServiceError("CC_NOT_FOUND", "There is no such payment card.");
        }
        account.card = null;
        return ok().json;
    }

    private boolean isExpired(Card card) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(now());
        int month = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH) + 1;
        return month > card.expiryYear * 12 + card.expiryMonth;
    }

    private static boolean passesLuhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        return sum % 10 == 0;
    }

    // ---- user settings

    private JsonObject storeSettings(Long userId, JsonObject in) {
        JsonArray properties = in.has("properties") && in.get("properties").isJsonArray() ? in.getAsJsonArray("properties") : new JsonArray();
        settingsByUserId.put(userId, properties.deepCopy());
        return ok().add("properties", properties).json;
    }

    private static String tail(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static Long userIdOf(String path) {
        return tail(path).matches("[0-9]{1,18}") ? Long.valueOf(tail(path)) : null;
    }

    // ---- helpers

    private JsonObject service(String serviceId) throws ServiceError {
        JsonObject service = serviceId != null ? services.get(serviceId) : null;
        if (service == null) {
            throw new ServiceError("UNKNOWN_PARKING_SERVICE", serviceId == null ? "No parking service was given." : "There is no parking service " + serviceId + ".");
        }
        return service;
    }

    private String randomHex(int bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            hex.append(String.format("%02x", random.nextInt(256)));
        }
        return hex.toString();
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    static Answer ok() {
        return new Answer(SUCCESS);
    }

    static JsonObject failure(String errorCode, String errorMessage) {
        return new Answer(FAILURE).add("errorCode", errorCode).add("errorMessage", errorMessage).json;
    }

    /** A response body under construction; null values are left out. */
    static class Answer {
        final JsonObject json = new JsonObject();

        Answer(String resultCode) {
            json.addProperty("resultCode", resultCode);
        }

        Answer add(String name, Object value) {
            if (value instanceof JsonElement) {
                json.add(name, (JsonElement) value);
            } else if (value instanceof Number) {
                json.addProperty(name, (Number) value);
            } else if (value != null) {
                json.addProperty(name, value.toString());
            }
            return this;
        }
    }
}
