/* Stand-in for the Mapway server (the maker's live-data service is not here): a small HTTP server on 127.0.0.1 answering each endpoint from the request, mapway-data.json and the clock. */
package mapway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET /<any prefix>/<endpoint>?args=key:value;key:value (BaseUrlHelper.buildUrl). The data file is read on
 * each request and the time comes from {@link #clock}, so a test can change either.
 */
public class MapwayServer {

    /**
     * Port that main listens on when it is given no argument; start binds the loopback address
     * only, so nothing off this host can reach the server.
     */
    public static final int DEFAULT_PORT = 8765;
    /**
     * Times on the boards and the request time come out as 24-hour text with seconds, e.g.
     * 09:05:30; HM drops the seconds for first/last trains and "Posted at" lines.
     */
    public static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss");
    public static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

    /**
     * Every handler gets its "now" from this clock in Madrid wall time through handle, while
     * tweets reads its instant directly and formats in UTC; replacing it with a fixed clock makes
     * every answer repeatable.
     */
    public Clock clock = Clock.system(ZoneId.of("Europe/Madrid"));
    /**
     * Relative to the working directory; handle reads it again on each request, so an edit shows
     * on the next call and a file that does not parse gives a 500.
     */
    public Path dataFile = Paths.get("stubs/mapway/mapway-data.json");
    // the station plans and exit maps the data names ("/maps/<file>.pdf")
    public Path mapsDir = Paths.get("stubs/mapway/maps");
    /**
     * Null before start and after stop; stationMaster reads its port to build map URLs, so that
     * endpoint needs a started server.
     */
    public HttpServer server;

    /**
     * The first argument, if any, must be a whole number or parseInt throws before the server
     * starts.
     */
    public static void main(String[] args) throws IOException {
        new MapwayServer().start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
    }

    /**
     * No executor is set, so the server handles requests one at a time on its own thread, which is
     * why the monitors map needs no locking; backlog 0 leaves the queue length to the system.
     */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The single context "/" receives every path, and handle picks the endpoint from the last
        // path segment.
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Nulling the field makes a second stop do nothing and lets start be called again; delay 0
     * closes at once without waiting for open exchanges.
     */
    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public void handle(HttpExchange exchange) throws IOException {
        // Map files are sent before the data file is read, so a broken data file does not stop the
        // PDFs from being served.
        if (exchange.getRequestURI().getPath().endsWith(".pdf")) {
            sendMap(exchange);
            return;
        }
        // 404 means answer returned null: an unknown endpoint, an unknown station, or a line-alert
        // call with no uid.
        int status = 200;
        String body;
        try {
            String path = exchange.getRequestURI().getPath();
            JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
            // Only the last path segment names the endpoint, so "/any/prefix/departures" gives
            // "departures"; withNano(0) drops fractions of a second, so every time derived from
            // now is in whole seconds.
            JSONObject answer = answer(path.substring(path.lastIndexOf('/') + 1), parseArgs(exchange.getRequestURI().getRawQuery()), data, LocalDateTime.now(clock).withNano(0));
            if (answer == null) {
                status = 404;
                body = "{\"error\":\"unknown endpoint or station\"}";
            } else {
                body = answer.toString();
            }
        } catch (Exception e) {
            // Any exception, including a missing field in the data or a malformed argument,
            // becomes a 500 whose body holds the exception's text as a JSON string.
            status = 500;
            body = "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The headers must go out, with the exact byte length, before the body is written; the
        // length is of the UTF-8 bytes, not of the string.
        exchange.sendResponseHeaders(status, bytes.length);
        // Closing the body stream is what ends the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public void sendMap(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Only the file name after the last slash is used, so any prefix works and a name always
        // resolves directly under mapsDir.
        Path file = mapsDir.resolve(path.substring(path.lastIndexOf('/') + 1));
        byte[] bytes = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        exchange.getResponseHeaders().set("Content-Type", "application/pdf");
        // A length of -1 tells HttpServer there is no body, so a missing map is a 404 with an
        // empty response.
        exchange.sendResponseHeaders(bytes != null ? 200 : 404, bytes != null ? bytes.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            if (bytes != null) {
                out.write(bytes);
            }
        }
    }

    // "args=origin:Catalunya,Barcelona;time:09:05" -> {origin=Catalunya,Barcelona, time=09:05}
    public static Map<String, String> parseArgs(String rawQuery) {
        // Parameters other than "args=" are ignored; the decoding happens after splitting on "&",
        // so an encoded "&" inside the args stays part of a value.
        Map<String, String> args = new HashMap<>();
        if (rawQuery != null) {
            for (String param : rawQuery.split("&")) {
                if (param.startsWith("args=")) {
                    // URLDecoder also turns "+" into a space, so "origin:Sant+Antoni" gives "Sant
                    // Antoni".
                    for (String arg : URLDecoder.decode(param.substring(5), StandardCharsets.UTF_8).split(";")) {
                        // The key ends at the first colon, so values may hold colons: "time:09:05"
                        // gives time=09:05; a piece with no colon or an empty key is dropped, and
                        // a repeated key keeps its last value.
                        int colon = arg.indexOf(':');
                        if (colon > 0) {
                            args.put(arg.substring(0, colon), arg.substring(colon + 1));
                        }
                    }
                }
            }
        }
        return args;
    }

    /**
     * Answers are built from the data and clock passed in, so a caller can run any endpoint
     * without HTTP; null here becomes a 404 in handle.
     */
    public JSONObject answer(String endpoint, Map<String, String> args, JSONObject data, LocalDateTime now) throws JSONException {
        switch (endpoint) {
            case "departures":
                return board(args, data, now, false);
            case "arrivals":
                return board(args, data, now, true);
            case "firstlasttrains":
                return firstLast(args, data);
            case "stationstatus":
                return stationStatus(args, data, now);
            case "stationmaster":
                return stationMaster(args, data);
            case "linestatus":
            // Both names give the same answer, which holds current status, planned works and the
            // weekend together.
            case "plannedlinestatus":
                return lineStatus(data, now);
            case "tweets":
                return tweets(data, now);
            case "healthcheck":
                return msptlResponse(new JSONObject().put("status", "ok").put("time", now.toString()));
            case "push_register":
                return pushRegister(args, now);
            case "monitor_lines":
                return monitorLines(args);
            case "monitor_start":
            case "monitor_stop":
                return monitor(args, endpoint.equals("monitor_start"));
            case "routeplanning":
            // Both names give the same journey answer; the "modes" argument decides which journeys
            // it holds.
            case "multimodalroute":
                return routes(args, data, now);
            default:
                return null;
        }
    }

    // departures (std/etd) and arrivals (sta/eta) at a station, from each line's headway and hours
    public JSONObject board(Map<String, String> args, JSONObject data, LocalDateTime now, boolean arrivals) throws JSONException {
        // An unknown or absent station gives null, which handle turns into a 404.
        String code = stationCode(args, data);
        if (code == null) {
            return null;
        }
        // The filter matches a line's code or its name, ignoring case; with no lineid every line
        // at the station is shown.
        String lineId = args.get("lineid");
        // Keys start with the scheduled time in ISO text, which sorts in time order, so the board
        // mixes all lines and directions by time; the line code and direction index keep two
        // trains at the same minute apart.
        TreeMap<String, JSONObject> events = new TreeMap<>();
        JSONArray services = new JSONArray();
        for (JSONObject line : linesAt(data, code)) {
            if (lineId != null && !lineId.equalsIgnoreCase(line.getString("code")) && !lineId.equalsIgnoreCase(line.getString("name"))) {
                continue;
            }
            // A line is listed under services even when every direction is skipped because this
            // station is its terminus.
            services.put(new JSONObject().put("code", line.getString("code")).put("group_code", line.getString("group")));
            // With no delay_minutes the delay is 0 and each train shows "On time".
            int delay = line.getJSONObject("status").optInt("delay_minutes");
            int run = line.getInt("run_minutes");
            JSONArray directions = line.getJSONArray("directions");
            for (int d = 0; d < directions.length(); d++) {
                JSONObject direction = directions.getJSONObject(d);
                List<String> order = order(line, direction);
                int k = order.indexOf(code);
                // A station that is last in this direction's calling order gets no events for that
                // direction.
                if (k == order.size() - 1) {
                    continue; // trains end here
                }
                int count = 0;
                // The window runs from now to board_minutes ahead and is searched from now itself,
                // so each shown train is scheduled at or after now; at most events_per_direction
                // trains are taken per direction.
                for (LocalDateTime scheduled : trains(line, k, now, now.plusMinutes(data.getInt("board_minutes")))) {
                    if (count++ >= data.getInt("events_per_direction")) {
                        break;
                    }
                    LocalDateTime expected = scheduled.plusMinutes(delay);
                    // Minutes until the expected time, truncated toward zero, so a train 4 min 30
                    // s away counts as 4.
                    long minutes = Duration.between(now, expected).toMinutes();
                    // Rounds up the number of stations back the train is: with run 2, 5 minutes
                    // gives 3 stations back and 4 minutes gives 2; 0 minutes gives 0, the train is
                    // at this station.
                    int back = (int) ((minutes + run - 1) / run);
                    // If back exceeds k the train has not left the first station; a whole number
                    // of runs puts it at a station, otherwise between two: k 5, run 2, 5 minutes
                    // gives back 3, "Between" stations 2 and 3; 4 minutes gives back 2, "At"
                    // station 3.
                    JSONObject event = new JSONObject()
                            .put("service", line.getString("code") + ":" + direction.getString("direction"))
                            .put("departing_to", name(data, order.get(order.size() - 1)))
                            .put("next_stop", name(data, order.get(k + 1)))
                            .put("platform", direction.getString("platform"))
                            .put("status_message", delay > 0 ? "Delayed " + delay + " min" : "On time")
                            .put("vehicle_location", back > k ? "Waiting at " + name(data, order.get(0)) : minutes % run == 0 ? "At " + name(data, order.get(k - back))
                                    : "Between " + name(data, order.get(k - back)) + " and " + name(data, order.get(k - back + 1)))
                            .put(arrivals ? "sta" : "std", HMS.format(scheduled));
                    // Only trains expected within realtime_minutes get an estimated time; later
                    // ones show the scheduled time alone, and the delay counts toward that window.
                    if (minutes < data.getInt("realtime_minutes")) {
                        event.put(arrivals ? "eta" : "etd", HMS.format(expected));
                    }
                    events.put(scheduled + line.getString("code") + d, event);
                }
            }
        }
        JSONObject result = new JSONObject()
                .put("fboard_request_time", HMS.format(now))
                .put("station_code", code)
                .put("fboard_events", new JSONArray(events.values()))
                .put("services", services);
        return msptlResponse(new JSONObject().put("fboard_result", result));
    }

    // first and last train of each line and direction at the station, per weekday
    public JSONObject firstLast(Map<String, String> args, JSONObject data) throws JSONException {
        // Unknown station gives null and so a 404.
        String code = stationCode(args, data);
        if (code == null) {
            return null;
        }
        JSONArray lines = new JSONArray();
        for (JSONObject line : linesAt(data, code)) {
            JSONArray directions = new JSONArray();
            JSONArray lineDirections = line.getJSONArray("directions");
            for (int d = 0; d < lineDirections.length(); d++) {
                List<String> order = order(line, lineDirections.getJSONObject(d));
                int k = order.indexOf(code);
                // As on the boards, a direction ending at this station is left out.
                if (k == order.size() - 1) {
                    continue;
                }
                // Minutes from the start of the line to this station: at k 3 with run 2 a train
                // passes here 6 minutes after it leaves the first station.
                int offset = k * line.getInt("run_minutes");
                String destination = name(data, order.get(order.size() - 1));
                JSONArray days = new JSONArray();
                for (DayOfWeek day : DayOfWeek.values()) {
                    // The fixed base date falls on a Monday, so adding the weekday's ordinal
                    // (Monday 0 to Sunday 6) gives a date with that weekday and hours reads that
                    // day's timetable.
                    LocalDateTime[] hours = hours(line, LocalDate.of(2024, 1, 1).plusDays(day.ordinal()));
                    long span = Duration.between(hours[0], hours[1]).toMinutes();
                    // The last departure is the last one on the headway grid from the first: first
                    // 05:00, last 00:00 the next day gives 1140 minutes, and with headway 7 that
                    // is 162 whole headways, 1134 minutes, so 23:54.
                    LocalDateTime last = hours[0].plusMinutes(span / line.getInt("headway_minutes") * line.getInt("headway_minutes"));
                    // hours gives a span of a full day only when first and last are the same time,
                    // which is what marks a line as running all night here.
                    boolean allNight = span >= 24 * 60;
                    days.put(new JSONObject()
                            .put("day_of_week", day.name().toLowerCase(Locale.UK))
                            .put("first_events", new JSONArray().put(serviceTime(hours[0].plusMinutes(offset), destination, allNight)))
                            .put("last_events", new JSONArray().put(serviceTime(last.plusMinutes(offset), destination, allNight))));
                }
                directions.put(new JSONObject().put("direction", lineDirections.getJSONObject(d).getString("direction")).put("days_of_week", days));
            }
            lines.put(new JSONObject().put("line_name", line.getString("name")).put("line_code", line.getString("code")).put("directions", directions));
        }
        return msptlResponse(new JSONObject().put("station_code", code).put("lines", lines));
    }

    /**
     * Minutes only; a last train after midnight shows just its clock time, e.g. 00:12.
     */
    public static JSONObject serviceTime(LocalDateTime time, String destination, boolean allNight) throws JSONException {
        return new JSONObject().put("time", HM.format(time)).put("destination", destination).put("suspected_24hr_service", allNight);
    }

    // the station's "now" status (DepartureSelectorFragment) and its lines' statuses and facility alerts (arrival boards, EE alerts)
    public JSONObject stationStatus(Map<String, String> args, JSONObject data, LocalDateTime now) throws JSONException {
        String code = stationCode(args, data);
        if (code == null) {
            return null;
        }
        // The station's facts are the shared defaults with this station's own facts laid over
        // them.
        JSONObject facts = facts(data, code);
        JSONArray lines = new JSONArray();
        JSONArray resources = new JSONArray();
        // The station shows Good Service only if each of its lines has that status, ignoring case;
        // a station with no lines also shows Good Service.
        boolean good = true;
        for (JSONObject line : linesAt(data, code)) {
            String type = line.getJSONObject("status").getString("type");
            good &= type.equalsIgnoreCase("Good Service");
            lines.put(new JSONObject().put("id", line.getString("code")).put("name", line.getString("name")).put("status", type));
            // One resource entry per line, each holding that line's code and its status with its
            // "Posted at" time.
            resources.put(new JSONObject()
                    .put("service_code_array", new JSONArray().put(line.getString("code")))
                    .put("status_array", new JSONArray().put(statusOf(line, now))));
        }
        JSONArray alerts = new JSONArray();
        JSONArray factAlerts = facts.optJSONArray("facility_alerts");
        for (int i = 0; factAlerts != null && i < factAlerts.length(); i++) {
            // A copy, so removing the day counts below does not change the facts object.
            JSONObject alert = new JSONObject(factAlerts.getJSONObject(i).toString());
            // from_in_days and days must be whole numbers, or the cast throws and the answer is a
            // 500: from_in_days 2, days 5 gives a start two days after today and a finish seven
            // days after today.
            LocalDate from = now.toLocalDate().plusDays((Integer) alert.remove("from_in_days"));
            alerts.put(alert.put("date_commencing", from.toString()).put("estimated_date_finishing", from.plusDays((Integer) alert.remove("days")).toString()));
        }
        JSONObject station = new JSONObject()
                .put("code", code)
                .put("name", name(data, code))
                .put("status", good ? "Good Service" : "Disruption")
                .put("detail", facts.getString("detail"))
                .put("lines", lines);
        // msptlResponse returns the outer object, so "response" sits at the top level beside
        // msptl_response, not inside it.
        return msptlResponse(new JSONObject().put("resource_array", resources).put("facilities_status", new JSONObject().put("facilities_array", alerts)))
                .put("response", new JSONObject().put("now", new JSONObject().put("station", station)));
    }

    /**
     * Read by the line status, station status and board code, so a line's status needs type and
     * description fields.
     */
    public static JSONObject statusOf(JSONObject line, LocalDateTime now) throws JSONException {
        JSONObject status = line.getJSONObject("status");
        return new JSONObject()
                .put("type", status.getString("type"))
                .put("description", status.getString("description"))
                .put("posted", "Posted at " + HM.format(now.minusMinutes(status.optInt("posted_minutes_ago"))));
    }

    // the station document StationJsonParser reads: response.station{building-array, line-platform-array, ticketing-array, maps};
    // a line's platforms take the station's "line_platforms" facts for that line, the maps' paths become this server's URLs
    public JSONObject stationMaster(Map<String, String> args, JSONObject data) throws JSONException {
        // Unknown station gives null and so a 404.
        String code = stationCode(args, data);
        if (code == null) {
            return null;
        }
        JSONObject facts = facts(data, code);
        JSONArray platforms = new JSONArray();
        for (JSONObject line : linesAt(data, code)) {
            JSONArray directions = line.getJSONArray("directions");
            JSONObject linePlatforms = facts.optJSONObject("line_platforms");
            // A line's own platform facts are looked up by line code; lines without an entry keep
            // the station's platform template unchanged.
            JSONObject lineFacts = linePlatforms != null ? linePlatforms.optJSONObject(line.getString("code")) : null;
            for (int d = 0; d < directions.length(); d++) {
                JSONObject direction = directions.getJSONObject(d);
                // A new copy of the template for each direction, so overlaying one line's facts
                // does not leak into another entry.
                JSONObject platform = new JSONObject(facts.getJSONObject("platform").toString());
                if (lineFacts != null) {
                    overlay(platform, lineFacts);
                }
                // These three keys are set after the overlay, so they win over any fact of the
                // same name; the direction reads e.g. "<direction> to <terminus name>".
                platforms.put(platform
                        .put("platform", direction.getString("platform"))
                        .put("direction", direction.getString("direction") + " to " + name(data, direction.getString("terminus")))
                        .put("line", line.getString("name")));
            }
        }
        JSONObject station = data.getJSONObject("stations").getJSONObject(code);
        JSONObject maps = facts.getJSONObject("maps");
        JSONArray mapKeys = maps.names();
        for (int i = 0; mapKeys != null && i < mapKeys.length(); i++) {
            if (maps.getString(mapKeys.getString(i)).startsWith("/")) {
                maps.put(mapKeys.getString(i), "http://127.0.0.1:" + server.getAddress().getPort() + maps.getString(mapKeys.getString(i)));
            }
        }
        // Not wrapped in msptl_response, unlike most answers, because the station document is read
        // from response.station.
        return new JSONObject().put("response", new JSONObject().put("station", new JSONObject()
                .put("code", code)
                .put("name", station.getString("name"))
                .put("lat", station.getDouble("lat"))
                .put("lon", station.getDouble("lon"))
                .put("building-array", new JSONObject().put("building", facts.getJSONObject("building")))
                .put("line-platform-array", new JSONObject().put("line-platform", platforms))
                .put("ticketing-array", new JSONObject().put("ticketing", facts.getJSONArray("ticketing")))
                .put("maps", maps)));
    }

    // every line's status now, its planned works (dates from today) and what of them falls on the coming weekend
    public JSONObject lineStatus(JSONObject data, LocalDateTime now) throws JSONException {
        // Today if it is a Saturday, else the next Saturday; the weekend is that Saturday and the
        // Sunday after it.
        LocalDate saturday = now.toLocalDate().with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY));
        JSONArray lines = new JSONArray();
        JSONArray dataLines = data.getJSONArray("lines");
        for (int i = 0; i < dataLines.length(); i++) {
            JSONObject line = dataLines.getJSONObject(i);
            JSONObject status = statusOf(line, now);
            JSONArray planned = new JSONArray();
            JSONArray weekend = new JSONArray();
            JSONArray works = line.getJSONArray("planned");
            for (int j = 0; j < works.length(); j++) {
                JSONObject work = works.getJSONObject(j);
                // Dates count from today and the end is inclusive: in_days 1 with days 3 runs from
                // tomorrow to three days after today.
                LocalDate from = now.toLocalDate().plusDays(work.getInt("in_days"));
                LocalDate to = from.plusDays(work.getInt("days") - 1);
                planned.put(new JSONObject()
                        .put("date_periods", new JSONArray().put(new JSONObject().put("from_date", from.toString()).put("to_date", to.toString())))
                        .put("reason", work.getString("reason")));
                // A work counts for the weekend if it starts no later than Sunday and ends no
                // earlier than Saturday: on a Thursday, in_days 0 with days 2 ends Friday and is
                // left out.
                if (!from.isAfter(saturday.plusDays(1)) && !to.isBefore(saturday)) {
                    weekend.put(new JSONObject().put("status", "Planned Work").put("reason", work.getString("reason")));
                }
            }
            // The weekend list is never empty; with no works it holds one Good Service entry with
            // an empty reason.
            if (weekend.length() == 0) {
                weekend.put(new JSONObject().put("status", "Good Service").put("reason", ""));
            }
            lines.put(new JSONObject()
                    .put("mxd_id", line.getString("code"))
                    .put("name", line.getString("name"))
                    .put("status", status.getString("type"))
                    .put("detail", status.getString("description"))
                    .put("posted", status.getString("posted"))
                    .put("planned", new JSONObject().put("line_statuses", planned))
                    .put("weekend", new JSONObject().put("line_statuses", weekend)));
        }
        return msptlResponse(new JSONObject().put("lines", lines));
    }

    // the data file's tweets plus one for each line that is not running a good service, dated from the clock
    public JSONObject tweets(JSONObject data, LocalDateTime now) throws JSONException {
        List<JSONObject> tweets = new ArrayList<>();
        JSONArray dataTweets = data.getJSONArray("tweets");
        for (int i = 0; i < dataTweets.length(); i++) {
            // Copies, so the minutes_ago field can be removed below without changing the data.
            tweets.add(new JSONObject(dataTweets.getJSONObject(i).toString()));
        }
        JSONArray lines = data.getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject status = lines.getJSONObject(i).getJSONObject("status");
            if (!status.getString("type").equalsIgnoreCase("Good Service")) {
                // A line's tweet starts from the status_account template and reads e.g. "<line
                // name>: Part Suspended. <description>", aged by the status's posted_minutes_ago.
                tweets.add(new JSONObject(data.getJSONObject("status_account").toString())
                        .put("id", "status-" + lines.getJSONObject(i).getString("code"))
                        .put("minutes_ago", status.optInt("posted_minutes_ago"))
                        .put("text", lines.getJSONObject(i).getString("name") + ": " + status.getString("type") + ". " + status.getString("description")));
            }
        }
        // Ascending minutes ago, so the newest tweet comes first; a tweet with no minutes_ago
        // sorts as 0 here.
        tweets.sort((a, b) -> a.optInt("minutes_ago") - b.optInt("minutes_ago"));
        JSONArray result = new JSONArray();
        for (JSONObject tweet : tweets) {
            // Each tweet needs an integer minutes_ago, or the cast or the missing value throws and
            // the answer is a 500; 15 minutes ago gives the clock's instant less 15 minutes,
            // formatted in RFC 1123 as GMT.
            result.put(tweet.put("created-date", DateTimeFormatter.RFC_1123_DATE_TIME.format(
                    clock.instant().minus(Duration.ofMinutes((Integer) tweet.remove("minutes_ago"))).atZone(ZoneOffset.UTC))));
        }
        // Not wrapped in msptl_response; the list sits under response.tweets.
        return new JSONObject().put("response", new JSONObject().put("tweets", result));
    }

    public JSONObject pushRegister(Map<String, String> args, LocalDateTime now) throws JSONException {
        // Nothing is stored: the answer only echoes the arguments, and org.json drops a key whose
        // value is null, so absent arguments do not appear.
        String token = args.get("token");
        return msptlResponse(new JSONObject()
                .put("registered", token != null && !token.isEmpty() && !token.equals("null"))
                .put("uid", args.get("uid"))
                .put("package", args.get("package"))
                .put("version", args.get("version"))
                .put("platform", args.get("platform"))
                .put("test", "t".equals(args.get("test")))
                .put("registered_at", now.toString()));
    }

    // line alerts: each device's subscription (lines, days, times) by uid, and whether its alerts are on
    public final Map<String, JSONObject> monitors = new HashMap<>();

    public JSONObject monitorLines(Map<String, String> args) throws JSONException {
        // Without a uid there is no subscription to address, and the answer is a 404.
        if (args.get("uid") == null) {
            return null;
        }
        // Creates the subscription on first use; it lives in memory until the server object is
        // dropped.
        JSONObject monitor = monitors.computeIfAbsent(args.get("uid"), uid -> new JSONObject());
        // Each field given replaces the stored one, an empty value clears it to an empty list, and
        // a field not given keeps its earlier value: "lines:L1,L3" stores ["L1","L3"].
        for (String key : new String[] {"lines", "days", "times"}) {
            if (args.containsKey(key)) {
                monitor.put(key, new JSONArray(args.get(key).isEmpty() ? List.of() : List.of(args.get(key).split(","))));
            }
        }
        // Monitoring stays false until monitor_start has been called for this uid.
        return msptlResponse(new JSONObject()
                .put("monitor_res_ids", monitor.has("lines") ? monitor.getJSONArray("lines") : new JSONArray())
                .put("monitor_days", monitor.has("days") ? monitor.getJSONArray("days") : new JSONArray())
                .put("monitor_times", monitor.has("times") ? monitor.getJSONArray("times") : new JSONArray())
                .put("monitoring", monitor.optBoolean("monitoring")));
    }

    public JSONObject monitor(Map<String, String> args, boolean start) throws JSONException {
        // Without a uid the answer is a 404.
        if (args.get("uid") == null) {
            return null;
        }
        JSONObject monitor = monitors.computeIfAbsent(args.get("uid"), uid -> new JSONObject());
        // Starting or stopping also creates the subscription if monitor_lines never ran; a missing
        // token removes any stored one, as org.json drops null values.
        monitor.put("monitoring", start).put("token", args.get("token"));
        return msptlResponse(new JSONObject().put("uid", args.get("uid")).put("monitoring", start));
    }

    // journeys between two stations: by metro (at most one change, next trains from "time") and, if asked, on foot
    public JSONObject routes(Map<String, String> args, JSONObject data, LocalDateTime now) throws JSONException {
        // Each end is found by the app's station id first or by the name before the first comma;
        // either unknown gives null and a 404.
        String from = findStation(data, args.get("_ptocid"), args.get("origin"));
        String to = findStation(data, args.get("_ptdcid"), args.get("dest"));
        if (from == null || to == null) {
            return null;
        }
        LocalDateTime start = now;
        if (args.containsKey("time")) {
            // A "time" of HH:mm or HH:mm:ss is taken on today's date and moved to tomorrow only if
            // more than 12 hours before now: at 23:30, "00:15" means tomorrow, while "20:00" stays
            // today, in the past.
            start = now.toLocalDate().atTime(LocalTime.parse(args.get("time")));
            if (start.isBefore(now.minusHours(12))) {
                start = start.plusDays(1);
            }
        }
        // Modes are matched as text, so "SUBWAY,WALK" gives both journeys and "WALK" alone gives
        // no metro journey.
        String modes = args.containsKey("modes") ? args.get("modes") : "SUBWAY";
        JSONArray journeys = new JSONArray();
        JSONArray tickets = new JSONArray();
        // No metro journey between a station and itself, nor when the stations need more than one
        // change or no train runs within a day.
        JSONObject metro = from.equals(to) || !modes.contains("SUBWAY") ? null : metroJourney(data, from, to, start);
        if (metro != null) {
            journeys.put(metro);
            // One single fare is listed per metro journey, whatever its number of legs.
            tickets.put(new JSONObject().put("supplier", "TMB").put("mode", "SUBWAY").put("ticket_type", "Single")
                    .put("ticket_time", "Anytime").put("passenger_type", "Adult").put("exact_cost", data.getInt("fare_cents")));
        }
        if (modes.contains("WALK")) {
            JSONObject a = data.getJSONObject("stations").getJSONObject(from);
            JSONObject b = data.getJSONObject("stations").getJSONObject(to);
            // Great-circle distance on a sphere of radius 6371 km; Math.min keeps the cosine
            // within acos's range when rounding pushes it just above 1, so a station to itself
            // gives 0.
            double km = 6371 * Math.acos(Math.min(1, Math.sin(Math.toRadians(a.getDouble("lat"))) * Math.sin(Math.toRadians(b.getDouble("lat")))
                    + Math.cos(Math.toRadians(a.getDouble("lat"))) * Math.cos(Math.toRadians(b.getDouble("lat")))
                    * Math.cos(Math.toRadians(b.getDouble("lon") - a.getDouble("lon")))));
            // Rounded up to whole minutes: 1.2 km at walk_kmh 5 is 14.4 minutes, so 15, and the
            // durations are 900000 ms.
            LocalDateTime end = start.plusMinutes((long) Math.ceil(km / data.getDouble("walk_kmh") * 60));
            journeys.put(new JSONObject().put("mode_key", "WALK").put("duration", Duration.between(start, end).toMillis())
                    .put("leg_list", new JSONArray().put(new JSONObject().put("mode", "WALK").put("duration", Duration.between(start, end).toMillis())
                            .put("start", place(data, from, start)).put("end", place(data, to, end)))));
        }
        return msptlResponse(new JSONObject().put("journey_list", journeys).put("ticket_list", tickets));
    }

    public JSONObject metroJourney(JSONObject data, String from, String to, LocalDateTime start) throws JSONException {
        // the plan with the fewest stops: one line, or two lines changing at a station on both
        List<Object[]> best = null;
        // Strict less-than below keeps the first plan found when two have the same count.
        int bestStops = Integer.MAX_VALUE;
        for (JSONObject a : linesAt(data, from)) {
            for (JSONObject b : linesAt(data, to)) {
                List<String> changes = new ArrayList<>();
                // Identity works because linesAt hands out the same objects from the data's array;
                // null in the list marks a trip on one line.
                if (a == b) {
                    changes.add(null);
                } else {
                    // Candidate changes are the stations both lines share.
                    changes.addAll(stationsOf(a));
                    changes.retainAll(stationsOf(b));
                }
                for (String change : changes) {
                    List<Object[]> plan = new ArrayList<>();
                    if (change == null) {
                        plan.add(new Object[] {a, from, to});
                    } else if (!change.equals(from) && !change.equals(to)) {
                        plan.add(new Object[] {a, from, change});
                        plan.add(new Object[] {b, change, to});
                    }
                    int stops = 0;
                    for (Object[] leg : plan) {
                        // Each leg counts its stations inclusively: direct from index 2 to 7 gives
                        // 6, while legs 2 to 4 and then 1 to 5 on the second line give 3 plus 5,
                        // 8.
                        stops += Math.abs(stationsOf((JSONObject) leg[0]).indexOf(leg[1]) - stationsOf((JSONObject) leg[0]).indexOf(leg[2])) + 1;
                    }
                    if (!plan.isEmpty() && stops < bestStops) {
                        best = plan;
                        bestStops = stops;
                    }
                }
            }
        }
        if (best == null) {
            return null;
        }
        JSONArray legs = new JSONArray();
        LocalDateTime time = start;
        for (Object[] leg : best) {
            JSONObject line = (JSONObject) leg[0];
            JSONArray directions = line.getJSONArray("directions");
            List<String> order = null;
            // Picks the direction in which the leg's start is called before its end; each line
            // needs such a direction, or order stays null and the request fails with a 500.
            for (int d = 0; d < directions.length(); d++) {
                List<String> candidate = order(line, directions.getJSONObject(d));
                if (candidate.indexOf(leg[1]) < candidate.indexOf(leg[2])) {
                    order = candidate;
                }
            }
            int k = order.indexOf(leg[1]);
            int end = order.indexOf(leg[2]);
            int delay = line.getJSONObject("status").optInt("delay_minutes");
            // The search starts delay minutes early so a late train still counts: leaving at 09:00
            // with delay 3, a train scheduled 08:58 is expected 09:01 and is taken.
            TreeSet<LocalDateTime> trains = trains(line, k, time.minusMinutes(delay), time.plusDays(1));
            if (trains.isEmpty()) {
                return null;
            }
            LocalDateTime departure = trains.first().plusMinutes(delay);
            // Arrival is run minutes per station: from index 2 to 6 with run 2 is 8 minutes after
            // departure.
            LocalDateTime arrival = departure.plusMinutes((long) (end - k) * line.getInt("run_minutes"));
            JSONArray stops = new JSONArray();
            // Intermediate stops leave out both ends of the leg.
            for (int s = k + 1; s < end; s++) {
                stops.put(place(data, order.get(s), departure.plusMinutes((long) (s - k) * line.getInt("run_minutes"))));
            }
            legs.put(new JSONObject()
                    .put("mode", "SUBWAY")
                    .put("mxd_line_code", line.getString("code"))
                    .put("service_code", line.getString("code"))
                    .put("headsign", name(data, order.get(order.size() - 1)))
                    .put("duration", Duration.between(departure, arrival).toMillis())
                    .put("start", place(data, order.get(k), departure))
                    .put("end", place(data, order.get(end), arrival))
                    .put("intermediate_stops", stops)
                    .put("service", new JSONObject().put("code", line.getString("code")).put("short_name", line.getString("name"))
                            .put("long_name", line.getString("name")).put("line_background_color", line.getString("colour"))
                            .put("line_content_color", "#FFFFFF")));
            // The next leg's train is searched from this arrival plus change_minutes, so a change
            // never has less than that time.
            time = arrival.plusMinutes(data.getInt("change_minutes"));
        }
        // The journey runs from the first train's departure to the last arrival, so waiting at a
        // change is included but waiting before the first train is not.
        LocalDateTime first = LocalDateTime.parse(legs.getJSONObject(0).getJSONObject("start").getString("time"));
        LocalDateTime last = LocalDateTime.parse(legs.getJSONObject(legs.length() - 1).getJSONObject("end").getString("time"));
        return new JSONObject().put("mode_key", "SUBWAY").put("duration", Duration.between(first, last).toMillis()).put("leg_list", legs)
                .put("ticket", new JSONObject().put("exact_cost", data.getInt("fare_cents")));
    }

    /**
     * Fails with a 500 if the station has no id, name, lat or lon.
     */
    public static JSONObject place(JSONObject data, String code, LocalDateTime time) throws JSONException {
        JSONObject station = data.getJSONObject("stations").getJSONObject(code);
        return new JSONObject().put("code", code).put("id", station.getInt("id")).put("name", station.getString("name"))
                .put("lat", station.getDouble("lat")).put("lon", station.getDouble("lon")).put("time", time.toString());
    }

    // a station by the app's internal id, else by name ("Name,locality")
    public static String findStation(JSONObject data, String id, String name) throws JSONException {
        // The first match in the stations' key order wins; the id is compared as text, and a name
        // like "Catalunya,Barcelona" matches the station named "catalunya" in any case.
        JSONObject stations = data.getJSONObject("stations");
        for (Iterator<String> it = stations.keys(); it.hasNext(); ) {
            String code = it.next();
            JSONObject station = stations.getJSONObject(code);
            if (String.valueOf(station.getInt("id")).equals(id)
                    || (name != null && name.split(",")[0].trim().equalsIgnoreCase(station.getString("name")))) {
                return code;
            }
        }
        return null;
    }

    // times a train of the line reaches stop k of its direction, between from and to, over the service days that reach them
    public static TreeSet<LocalDateTime> trains(JSONObject line, int k, LocalDateTime from, LocalDateTime to) throws JSONException {
        // Sorted and free of duplicates, so callers can take first for the next train.
        TreeSet<LocalDateTime> times = new TreeSet<>();
        int headway = line.getInt("headway_minutes");
        // Minutes from the line's first station to stop k.
        long offset = (long) k * line.getInt("run_minutes");
        // Starts a day early because a service day whose last train runs past midnight still has
        // trains on the next date: Friday's 01:00 trains fall on Saturday.
        for (LocalDate day = from.toLocalDate().minusDays(1); !day.isAfter(to.toLocalDate()); day = day.plusDays(1)) {
            LocalDateTime[] hours = hours(line, day);
            // Trains leave on the headway grid from the first departure: first 05:00, headway 5,
            // stop 3 with run 2 gives 05:06, 05:11 and so on, up to the last departure plus the
            // offset or to, whichever is earlier.
            for (LocalDateTime t = hours[0].plusMinutes(offset); !t.isAfter(hours[1].plusMinutes(offset)) && !t.isAfter(to); t = t.plusMinutes(headway)) {
                // Times before from are skipped, not stopped at, so earlier service days can still
                // add later trains.
                if (!t.isBefore(from)) {
                    times.add(t);
                }
            }
        }
        return times;
    }

    // first and last departure from the start of the line on a service day; a last time not after the first is the next day
    public static LocalDateTime[] hours(JSONObject line, LocalDate day) throws JSONException {
        // Looks up the day's timetable by its lower-case English name, e.g. "monday"; the fixed
        // locale keeps the key the same whatever the default locale.
        JSONObject hours = line.getJSONObject("hours").getJSONObject(day.getDayOfWeek().name().toLowerCase(Locale.UK));
        LocalDateTime first = day.atTime(LocalTime.parse(hours.getString("first")));
        LocalDateTime last = day.atTime(LocalTime.parse(hours.getString("last")));
        // first 05:00 and last 02:00 give a last train at 02:00 the next day; equal times give a
        // full day of service.
        return new LocalDateTime[] {first, last.isAfter(first) ? last : last.plusDays(1)};
    }

    // the line's stations in the order its trains in this direction call at them
    public static List<String> order(JSONObject line, JSONObject direction) throws JSONException {
        // stationsOf returns a new list, so reversing it leaves the line's data unchanged.
        List<String> order = stationsOf(line);
        // The terminus is taken to be one end of the line: if the listed order does not end there,
        // the reverse does.
        if (!order.get(order.size() - 1).equals(direction.getString("terminus"))) {
            Collections.reverse(order);
        }
        return order;
    }

    /**
     * A new list on each call, which order and metroJourney rely on when they reverse or trim it.
     */
    public static List<String> stationsOf(JSONObject line) throws JSONException {
        List<String> stations = new ArrayList<>();
        JSONArray array = line.getJSONArray("stations");
        for (int i = 0; i < array.length(); i++) {
            stations.add(array.getString(i));
        }
        return stations;
    }

    /**
     * Lines in the data's order, as the same objects held in the array.
     */
    public static List<JSONObject> linesAt(JSONObject data, String code) throws JSONException {
        List<JSONObject> lines = new ArrayList<>();
        JSONArray array = data.getJSONArray("lines");
        for (int i = 0; i < array.length(); i++) {
            if (stationsOf(array.getJSONObject(i)).contains(code)) {
                lines.add(array.getJSONObject(i));
            }
        }
        return lines;
    }

    // the station code a request names ("clusterid:101" or "stationcode:101"), if the data knows it
    public static String stationCode(Map<String, String> args, JSONObject data) throws JSONException {
        // clusterid wins when both are given; a code the data does not list gives null.
        String code = args.containsKey("clusterid") ? args.get("clusterid") : args.get("stationcode");
        return code != null && data.getJSONObject("stations").has(code) ? code : null;
    }

    public static String name(JSONObject data, String code) throws JSONException {
        // An unknown code throws, and the request becomes a 500.
        return data.getJSONObject("stations").getJSONObject(code).getString("name");
    }

    // the station defaults, overlaid key by key (one level deep) with the station's own facts
    public static JSONObject facts(JSONObject data, String code) throws JSONException {
        // A copy of the defaults, so overlaying a station's facts does not change them for the
        // next station.
        JSONObject facts = new JSONObject(data.getJSONObject("station_defaults").toString());
        JSONObject own = data.getJSONObject("stations").getJSONObject(code).optJSONObject("facts");
        // Where both sides hold objects under a key they merge one level deep: defaults platform
        // {lifts:true, toilets:false} with own {toilets:true} gives {lifts:true, toilets:true};
        // arrays and plain values replace the default whole.
        for (Iterator<String> keys = own != null ? own.keys() : Collections.emptyIterator(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject base = facts.optJSONObject(key);
            JSONObject over = own.optJSONObject(key);
            if (base != null && over != null) {
                overlay(base, over);
            } else {
                facts.put(key, own.get(key));
            }
        }
        return facts;
    }

    // puts each of over's keys into base
    public static void overlay(JSONObject base, JSONObject over) throws JSONException {
        // Shallow: an object under one of over's keys replaces base's value rather than merging
        // into it.
        for (Iterator<String> keys = over.keys(); keys.hasNext(); ) {
            String key = keys.next();
            base.put(key, over.get(key));
        }
    }

    // the envelope the app reads each answer from: msptl_response.server_response
    public static JSONObject msptlResponse(JSONObject serverResponse) throws JSONException {
        return new JSONObject().put("msptl_response", new JSONObject().put("server_response", serverResponse));
    }
}
