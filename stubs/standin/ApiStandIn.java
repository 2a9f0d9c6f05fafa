/*
 * Stand-in for the events API server and for the Places look-up that the app calls, neither of
 * which can be had here. It keeps its state in memory, seeded from api-data.json beside this file,
 * and answers on this machine only. Run it with a port (default 8089) and, optionally, a data file:
 * the app reaches it through the system properties events.api.base and places.api.base.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ApiStandIn {

    public static final String DEFAULT_DATA = "stubs/standin/api-data.json";

    private final HttpServer mServer;
    private final Path mDataFile;
    private final Gson mGson = new Gson();

    private List<JsonObject> mAccounts;
    private List<EventRecord> mEvents;
    private List<JsonObject> mPlaces;
    private int mLastId;

    /** One event of one planner, with its guests and posts. */
    private static class EventRecord {
        String plannerId;
        JsonObject event;
        List<JsonObject> guests = new ArrayList<JsonObject>();
        Map<String, String> guestUpdated = new HashMap<String, String>();
        JsonArray posts = new JsonArray();
    }

    public ApiStandIn(int port, Path dataFile) throws IOException {
        mDataFile = dataFile;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        reset();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        ApiStandIn standIn = new ApiStandIn(port, Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA));
        standIn.start();
        System.out.println("events API stand-in: " + standIn.apiBase());
        System.out.println("Places stand-in: " + standIn.placesBase());
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public String base() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public String apiBase() {
        return base() + "/api/v1/";
    }

    public String placesBase() {
        return base() + "/places";
    }

    /** Drops every change and loads the data file again. */
    public synchronized void reset() throws IOException {
        String text = new String(Files.readAllBytes(mDataFile), StandardCharsets.UTF_8)
                .replace("{base}", base());
        JsonObject data = JsonParser.parseString(text).getAsJsonObject();
        mAccounts = objects(data.getAsJsonArray("accounts"));
        mPlaces = objects(data.getAsJsonArray("places"));
        mEvents = new ArrayList<EventRecord>();
        mLastId = 0;
        for (JsonObject item : objects(data.getAsJsonArray("events"))) {
            EventRecord record = new EventRecord();
            record.plannerId = item.get("planner_id").getAsString();
            record.event = item.getAsJsonObject("event");
            record.posts = item.getAsJsonArray("posts");
            for (JsonObject guest : objects(item.getAsJsonArray("guests"))) {
                record.guests.add(guest);
                record.guestUpdated.put(guest.get("id").getAsString(), guest.get("created").getAsString());
                mLastId = Math.max(mLastId, guest.get("id").getAsInt());
            }
            mLastId = Math.max(mLastId, record.event.get("id").getAsInt());
            mEvents.add(record);
        }
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (array != null) {
            for (JsonElement element : array) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/images/")) {
                send(exchange, 200, "image/png", Files.readAllBytes(mDataFile.resolveSibling("placeholder.png")));
            } else if (path.startsWith("/places/")) {
                Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
                sendJson(exchange, 200, path.endsWith("/autocomplete/json") ? autocomplete(query.get("input")) : details(query.get("reference")));
            } else if (path.startsWith("/api/v1/") && "POST".equals(exchange.getRequestMethod())) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                api(exchange, path.substring("/api/v1/".length()), form(body));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            sendJson(exchange, 400, reply("error", "Bad request: " + e.getMessage(), null));
        }
    }

    private void api(HttpExchange exchange, String call, Map<String, String> params) throws IOException {
        if (call.equals("login")) {
            JsonObject account = account(params.get("email"));
            if (account == null || !account.get("password").getAsString().equals(params.get("password"))) {
                sendJson(exchange, 401, reply("error", "Invalid credentials", null));
                return;
            }
            JsonObject login = new JsonObject();
            login.add("user", user(account));
            login.add("event_list", page(eventsOf(account, ""), "event", 1, Integer.MAX_VALUE));
            sendJson(exchange, 200, reply("success", "", login));
            return;
        }
        if (call.equals("forgotPassword")) {
            boolean known = account(params.get("email")) != null;
            sendJson(exchange, 200, known ? reply("success", "An e-mail to reset the password was sent", null)
                    : reply("error", "No account uses this e-mail address", null));
            return;
        }
        JsonObject account = account(params.get("user_email"));
        if (account == null || !account.get("id").getAsString().equals(params.get("user_id"))
                || !account.get("key").getAsString().equals(params.get("user_key"))) {
            sendJson(exchange, 401, reply("error", "Not signed in", null));
            return;
        }
        JsonObject answer;
        switch (call) {
            case "getEvents":
                JsonObject events = new JsonObject();
                events.add("event_list", page(eventsOf(account, params.get("search")), "event",
                        number(params.get("page"), 1), number(params.get("per_page"), 15)));
                answer = reply("success", "", events);
                break;
            case "saveEvent":
                answer = saveEvent(account, params.get("event_id"), JsonParser.parseString(params.get("data")).getAsJsonObject());
                break;
            case "getGuests":
                answer = getGuests(event(account, params.get("event_id")), params);
                break;
            case "saveGuests":
                answer = saveGuests(event(account, params.get("event_id")), JsonParser.parseString(params.get("guests")).getAsJsonArray());
                break;
            case "checkInGuest":
                answer = checkInGuest(event(account, params.get("event_id")), params.get("ticket_barcode"));
                break;
            case "getPictures":
                answer = getPictures(event(account, params.get("event_id")), params.get("since"));
                break;
            default:
                send(exchange, 404, "text/plain", new byte[0]);
                return;
        }
        sendJson(exchange, 200, answer);
    }

    private JsonObject account(String email) {
        for (JsonObject account : mAccounts) {
            if (account.get("email").getAsString().equalsIgnoreCase(email == null ? "" : email)) {
                return account;
            }
        }
        return null;
    }

    private static JsonObject user(JsonObject account) {
        JsonObject user = account.deepCopy();
        user.remove("password");
        return user;
    }

    private List<JsonObject> eventsOf(JsonObject account, String search) {
        String needle = search == null ? "" : search.toLowerCase(Locale.US);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (EventRecord record : mEvents) {
            JsonObject event = record.event;
            String text = (string(event, "title") + "\n" + string(event, "venue_name") + "\n" + string(event, "venue_city")).toLowerCase(Locale.US);
            if (record.plannerId.equals(account.get("id").getAsString()) && text.contains(needle)) {
                list.add(event);
            }
        }
        return list;
    }

    private EventRecord event(JsonObject account, String eventId) {
        for (EventRecord record : mEvents) {
            if (record.plannerId.equals(account.get("id").getAsString()) && record.event.get("id").getAsString().equals(eventId)) {
                return record;
            }
        }
        throw new IllegalArgumentException("no event " + eventId);
    }

    private static JsonObject page(List<JsonObject> items, String type, int page, int perPage) {
        JsonArray data = new JsonArray();
        long from = (long) (page - 1) * perPage;
        for (int i = (int) Math.min(from, items.size()); i < Math.min(from + perPage, items.size()); i++) {
            data.add(items.get(i));
        }
        JsonObject list = new JsonObject();
        list.addProperty("list_type", type);
        list.addProperty("count", String.valueOf(items.size()));
        list.addProperty("per_page", String.valueOf(Math.min(perPage, Math.max(items.size(), 1))));
        list.addProperty("page", String.valueOf(page));
        list.add("data", data);
        return list;
    }

    private JsonObject saveEvent(JsonObject account, String eventId, JsonObject data) {
        EventRecord record;
        if ("-1".equals(eventId)) {
            record = new EventRecord();
            record.plannerId = account.get("id").getAsString();
            data.addProperty("id", String.valueOf(++mLastId));
            mEvents.add(0, record);
        } else {
            record = event(account, eventId);
            data.addProperty("id", eventId);
            if (!data.has("fields")) data.add("fields", record.event.get("fields"));
        }
        if (!data.has("fields")) data.add("fields", new JsonArray());
        record.event = data;
        return reply("success", "", data);
    }

    private JsonObject getGuests(EventRecord record, Map<String, String> params) {
        String since = params.get("updated_since");
        List<JsonObject> changed = new ArrayList<JsonObject>();
        for (JsonObject guest : record.guests) {
            if (since == null || record.guestUpdated.get(guest.get("id").getAsString()).compareTo(since) >= 0) {
                changed.add(guest);
            }
        }
        JsonObject list = page(changed, "guest", number(params.get("page"), 1), number(params.get("per_page"), 1000));
        list.addProperty("checked_in", checkedIn(record));
        JsonObject data = new JsonObject();
        data.add("event_id", record.event.get("id"));
        data.add("guest_list", list);
        data.addProperty("new_guest_count", changed.size());
        data.addProperty("new_updated_since", now());
        return reply("success", "", data);
    }

    private JsonObject saveGuests(EventRecord record, JsonArray guests) {
        JsonObject ids = new JsonObject();
        for (JsonElement element : guests) {
            JsonObject sent = element.getAsJsonObject();
            String sentId = sent.get("id").getAsString();
            JsonObject stored = guest(record, sentId);
            if (stored == null) {
                stored = new JsonObject();
                stored.addProperty("id", String.valueOf(++mLastId));
                stored.addProperty("created", now());
                stored.add("data", new JsonObject());
                record.guests.add(stored);
            }
            stored.add("event_id", record.event.get("id"));
            stored.addProperty("saved", true);
            // A guest's posted keys are set on what is stored; the keys it was not sent keep their values.
            for (Map.Entry<String, JsonElement> field : sent.getAsJsonObject("data").entrySet()) {
                stored.getAsJsonObject("data").add(field.getKey(), field.getValue());
            }
            record.guestUpdated.put(stored.get("id").getAsString(), now());
            ids.add(sentId, stored.get("id"));
        }
        JsonObject data = new JsonObject();
        data.add("event_id", record.event.get("id"));
        data.addProperty("new_checked_in", String.valueOf(checkedIn(record)));
        data.addProperty("new_guest_count", guests.size());
        data.add("guest_ids", ids);
        return reply("success", "", data);
    }

    private JsonObject checkInGuest(EventRecord record, String barcode) {
        String tag = barcode.substring(barcode.lastIndexOf('/') + 1);
        for (JsonObject guest : record.guests) {
            JsonObject details = guest.getAsJsonObject("data");
            if (tag.equals(string(details, "ticket_tag"))) {
                JsonObject data = new JsonObject();
                data.add("guest", guest);
                if ("yes".equals(string(details, "checked_in"))) {
                    return reply("error", "is already checked in", data);
                }
                details.addProperty("checked_in", "yes");
                details.addProperty("checked_in_at", now());
                record.guestUpdated.put(guest.get("id").getAsString(), now());
                data.addProperty("new_checked_in", String.valueOf(checkedIn(record)));
                data.addProperty("new_guest_count", 0);
                return reply("success", "", data);
            }
        }
        return reply("error", "Ticket not found", null);
    }

    private JsonObject getPictures(EventRecord record, String since) {
        JsonArray posts = new JsonArray();
        for (JsonElement post : record.posts) {
            if (since == null || string(post.getAsJsonObject(), "created").compareTo(since) >= 0) {
                posts.add(post);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("since", now());
        data.add("posts", posts);
        return reply("success", "", data);
    }

    private JsonObject autocomplete(String input) {
        JsonArray predictions = new JsonArray();
        for (JsonObject place : mPlaces) {
            if (input != null && place.get("description").getAsString().toLowerCase(Locale.US).contains(input.toLowerCase(Locale.US))) {
                JsonObject prediction = new JsonObject();
                prediction.add("description", place.get("description"));
                prediction.add("reference", place.get("reference"));
                predictions.add(prediction);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
        answer.add("predictions", predictions);
        return answer;
    }

    private JsonObject details(String reference) {
        JsonObject answer = new JsonObject();
        for (JsonObject place : mPlaces) {
            if (place.get("reference").getAsString().equals(reference)) {
                JsonArray components = new JsonArray();
                // Every matched place gets all five component types here, with a JSON null where
                // the stored place lacks one; Google Places lists only the components it has.
                for (String type : new String[]{"street_number", "route", "locality", "administrative_area_level_1", "postal_code"}) {
                    JsonObject component = new JsonObject();
                    component.add("long_name", place.get(type));
                    component.add("short_name", place.get(type));
                    JsonArray types = new JsonArray();
                    types.add(type);
                    component.add("types", types);
                    components.add(component);
                }
                JsonObject result = new JsonObject();
                result.add("formatted_address", place.get("description"));
                result.add("name", place.get("name"));
                result.add("address_components", components);
                answer.addProperty("status", "OK");
                answer.add("result", result);
                return answer;
            }
        }
        answer.addProperty("status", "NOT_FOUND");
        return answer;
    }

    private static JsonObject guest(EventRecord record, String id) {
        for (JsonObject guest : record.guests) {
            if (guest.get("id").getAsString().equals(id)) return guest;
        }
        return null;
    }

    private static int checkedIn(EventRecord record) {
        int count = 0;
        for (JsonObject guest : record.guests) {
            if ("yes".equals(string(guest.getAsJsonObject("data"), "checked_in"))) count++;
        }
        return count;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int number(String value, int fallback) {
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    private static JsonObject reply(String status, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        reply.add("data", data);
        return reply;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<String, String>();
        if (encoded == null || encoded.isEmpty()) return params;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private void sendJson(HttpExchange exchange, int code, JsonObject body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", mGson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
