// Stand-in for the app's server and the outside feeds it reads: an in-memory HTTP server on the
// JDK's com.sun.net.httpserver, with its fixed data (models, dealers, geo, beacons, banners, feeds)
// from data.json beside this class.
package com.ixredex.suzuki_app.server;

import static com.ixredex.suzuki_app.constants.ErrorCodes.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {

    private final HttpServer http;
    private final JsonObject data;
    private final Map<Integer, U> users = new LinkedHashMap<>();
    private final Map<Integer, G> groups = new LinkedHashMap<>();
    private final Map<Integer, Rt> routes = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Map<String, String>> received = new ConcurrentHashMap<>();
    private final Set<String> promotionEmails = new HashSet<>();
    private final Set<String> graphTokens = new HashSet<>();
    private final AtomicInteger open = new AtomicInteger();
    private int nextId = 1;

    public static StandInServer start() {
        try {
            return new StandInServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        try (InputStream in = StandInServer.class.getResourceAsStream("data.json")) {
            data = JsonParser.parseString(new String(in.readAllBytes(), UTF_8).replace("{host}", url()))
                    .getAsJsonObject();
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            U u = newUser(o.remove("email").getAsString(), o.remove("password").getAsString(),
                    o.remove("nickname").getAsString(), "");
            for (String k : o.keySet())
                u.p.add(k, o.get(k));
        }
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Requests that came and are not answered yet. */
    public int open() {
        return open.get();
    }

    /**
     * The fields of the last request to a path ("/api/routes/edit" or "/routes/edit"; repeated
     * keys joined with ","; file parts as "name (n Bytes)"), or null if none came.
     */
    public Map<String, String> received(String path) {
        Map<String, String> m = received.get(path);
        return m != null ? m : received.get("/api" + path);
    }

    // ---- JSON names the app's model classes read (User, Bike, Group, GroupResponse, Route,
    // Routes, RouteDetail, Picture, PictureDump, ChatMessage, Coordinate) ----

    /** Route start_time/end_time and chat dates, as DateTimeUtils.Format.TIME_FULL. */
    private static final String TIME = "yyyy-MM-dd'T'HH:mm:ss";

    /** Login-style body, read by Auth.parseAuthUser. */
    private JsonObject userBody(U u) {
        JsonObject user = u.p.deepCopy();
        user.addProperty("user_id", u.id);
        user.add("bikes", arr(u.bikes, b -> bikeJson(u, b)));
        JsonObject def = bike(u, u.defaultBike);
        if (def != null && !def.get("bike_file").getAsString().isEmpty())
            user.add("bike_file", def.get("bike_file"));
        if (u.favDealer != null)
            user.add("fav_dealer", u.favDealer);
        return obj("auth_token", u.token, "user", user);
    }

    /** Stored bikes hold bike_id, bike_year, bike_registration, bike_last_hu, bike_unique_id, bike_type, order, bike_file. */
    private JsonObject bikeJson(U u, JsonObject b) {
        JsonObject o = b.deepCopy();
        o.addProperty("default_bike", b.get("bike_id").getAsInt() == u.defaultBike);
        return o;
    }

    private JsonObject memberJson(U u, G g) {
        JsonObject o = obj("user_id", u.id, "nickname", u.p.get("nickname"),
                "avatar_file", u.p.has("avatar_file") ? u.p.get("avatar_file") : "");
        if (g.locationOn.contains(u.id) && u.lat != null)
            o.add("location", obj("latitude", u.lat.toString(), "longitude", u.lng.toString()));
        return o;
    }

    private JsonObject groupJson(G g, U me, boolean withMembers) {
        JsonObject o = obj("group_id", g.id, "name", g.name, "admin_user_id", g.admin,
                "member_count", g.members.size(), "unread_messages", unread(g, me),
                "access_code", g.code, "toggleLocation", g.locationOn.contains(me.id));
        if (withMembers)
            o.add("members", arr(g.members, id -> memberJson(users.get(id), g)));
        return o;
    }

    private JsonObject chatJson(Msg m) {
        U author = users.get(m.user);
        return obj("message_id", m.id, "user", author == null ? "" : author.p.get("nickname"),
                "user_id", m.user, "text", m.text, "date", m.date);
    }

    private static JsonObject pictureJson(int id, String file) {
        return obj("pic_id", id, "filename", file);
    }

    private JsonObject routeJson(Rt r) {
        double km = r.distance != null ? r.distance : round(km(r.wp));
        long seconds = r.duration != null ? r.duration : seconds(r.ts);
        double avg = r.avg != null && Double.isFinite(r.avg) ? r.avg : seconds > 0 ? round(km * 3600 / seconds) : 0;
        List<Double> alt = nums(r.alt);
        double up = 0, down = 0;
        for (int i = 1; i < alt.size(); i++) {
            double d = alt.get(i) - alt.get(i - 1);
            if (d > 0) up += d; else down -= d;
        }
        JsonArray pictures = new JsonArray();
        r.pictures.forEach((id, file) -> pictures.add(pictureJson(id, file)));
        return obj("route_id", r.id, "user_id", r.owner, "name", r.name, "description", r.description,
                "distance", km, "duration", seconds, "avg_speed", avg,
                "max_speed", nums(r.speed).stream().mapToDouble(d -> d).max().orElse(0),
                "start_time", r.ts.isEmpty() ? null : localTime(r.ts.get(0)),
                "end_time", r.ts.isEmpty() ? null : localTime(r.ts.get(r.ts.size() - 1)),
                "height_ascent", round(up), "height_decent", round(down),
                "max_height", alt.stream().mapToDouble(d -> d).max().orElse(0),
                "min_height", alt.stream().mapToDouble(d -> d).min().orElse(0),
                "start_waypoint", r.wp.size() < 2 ? "" : r.wp.get(0) + "," + r.wp.get(1),
                "pictures", pictures);
    }

    /**
     * Endpoints.parseRouteDetailGPX joins start_waypoint and waypoints and pairs coordinate k with
     * attribute entry k, one entry per uploaded point.
     */
    private static JsonObject gpxJson(Rt r) {
        return obj("route", obj("start_waypoint", r.wp.size() < 2 ? "" : r.wp.get(0) + "," + r.wp.get(1),
                "waypoints", String.join(",", r.wp.subList(Math.min(2, r.wp.size()), r.wp.size())),
                "altitudes", String.join(",", r.alt), "dispersions", String.join(",", r.disp),
                "alignments", String.join(",", r.align), "satellites_available", String.join(",", r.sat),
                "timestamps", String.join(",", r.ts), "speed", String.join(",", r.speed)));
    }

    private static JsonObject error(int code, String description) {
        return obj("message", obj("code", code, "description", description));
    }

    // ---- request handling ----

    private void handle(HttpExchange ex) throws IOException {
        open.incrementAndGet();
        try {
            answer(ex);
        } finally {
            open.decrementAndGet();
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=UTF-8";
        byte[] out;
        try {
            Req q = new Req(ex);
            received.put(q.path, q.flat());
            Object r;
            synchronized (this) {
                r = dispatch(q);
            }
            if (r instanceof Raw) {
                type = ((Raw) r).type;
                out = ((Raw) r).bytes;
            } else {
                out = r.toString().getBytes(UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            out = error(f.code, f.getMessage()).toString().getBytes(UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = error(0, String.valueOf(e)).toString().getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static final Pattern GEO = Pattern.compile("/geo/(\\d+)/detail");
    private static final Pattern NOTES = Pattern.compile("/update_notes/([^/]+)/([^/]+)");
    private static final Pattern CHAT = Pattern.compile("/group_chat/(\\d+)/(check|send|show|show/1)");

    private Object dispatch(Req q) {
        String p = q.path;
        if (p.endsWith("/get_all_aktionen")) return aktionen(q);
        if (p.startsWith("/files/")) return stored(p);
        if (p.startsWith("/img/") || p.equals("/maps/api/staticmap")) return placeholder(p);
        if (p.equals("/feed/") || p.equals("/feed")) return rss(false);
        if (p.equals("/eventfeed/") || p.equals("/eventfeed")) return rss(true);
        if (p.equals("/v2.5/oauth/access_token")) return graphToken(q);
        if (p.startsWith("/v2.5/") && p.endsWith("/posts")) return graphPosts(q);
        if (p.equals("/feeds/videos.xml")) return youtube();
        if (!p.startsWith("/api/")) throw new Fail(404, 0, "Unbekannter Pfad " + p);
        p = p.substring(4);
        Matcher m;
        if ((m = GEO.matcher(p)).matches()) return geoDetail(Integer.parseInt(m.group(1)));
        if ((m = NOTES.matcher(p)).matches())
            return obj("update_text", data.get("update_notes").getAsString().replace("{version}", m.group(1)));
        if ((m = CHAT.matcher(p)).matches()) return chat(q, Integer.parseInt(m.group(1)), m.group(2));
        switch (p) {
            case "/login": return login(q);
            case "/auth": return userBody(me(q));
            case "/login_facebook": return facebookLogin(q);
            case "/migrate_facebook": return migrateFacebook(q);
            case "/register": return register(q);
            case "/user/reset_password": return resetPassword(q);
            case "/push/registerGCM/":
            case "/push/registerGCM": me(q).pushToken = q.f("token_value"); return ok();
            case "/user/update_profile": return updateProfile(q);
            case "/user/avatar/upload": return uploadAvatar(q);
            case "/user/avatar/delete": return deleteAvatar(q);
            case "/user/delete": return deleteUser(q);
            case "/user/bikes": return obj("bikes", arr(me(q).bikes, b -> bikeJson(me(q), b)));
            case "/user/bikes/create": return createBike(q);
            case "/user/bikes/edit": return editBike(q);
            case "/user/bikes/delete": return deleteBike(q);
            case "/user/bike/set_default": return setDefaultBike(q);
            case "/user/bike/upload_image": return uploadBikeImage(q);
            case "/user/bike/delete_image": return deleteBikeImage(q);
            case "/user/location": return location(q);
            case "/user/dealer": return favDealer(q);
            case "/push/settings": return me(q).push;
            case "/push/update_settings": return updatePush(q);
            case "/models": return data.get("models");
            case "/dealers": return data.get("dealers");
            case "/beacons/list": return obj("beacons", data.get("beacons"));
            case "/geo/list": return obj("geo", data.get("geo"));
            case "/routes/start": return appendRoute(q, null);
            case "/routes/append": return appendRoute(q, route(q, me(q), true));
            case "/routes/list_own": return listOwnRoutes(q);
            case "/routes/list": return listGroupRoutes(q);
            case "/routes/detail": return obj("route", routeJson(route(q, me(q), false)));
            case "/routes/detail_gpx": return gpxJson(route(q, me(q), false));
            case "/routes/share_group": return shareRoute(q);
            case "/routes/delete": return deleteRoute(q);
            case "/routes/edit": return editRoute(q);
            case "/routes/add_picture": return addPicture(q);
            case "/routes/remove_picture": return removePicture(q);
            case "/groups/create": return createGroup(q);
            case "/groups/list": return listGroups(q);
            case "/groups/details":
            case "/groups/memberlist": return groupJson(group(q, me(q)), me(q), true);
            case "/groups/add_members": return addMembers(q);
            case "/groups/remove_member": return removeMembers(q);
            case "/groups/change_admin": return changeAdmin(q);
            case "/groups/leave": return leaveGroup(q);
            case "/groups/delete": return deleteGroup(q);
            case "/groups/toggle_location": return toggleLocation(q);
            case "/groups/join": return joinGroup(q);
            case "/groups/contactlist": return contactList(q);
            case "/promotion/submit": return promotion(q);
            default: throw new Fail(404, 0, "Unbekannter Pfad " + q.path);
        }
    }

    // ---- users ----

    private U newUser(String email, String password, String nickname, String oauthSite) {
        U u = new U();
        u.id = nextId++;
        u.token = UUID.randomUUID().toString();
        u.password = password;
        u.p = obj("nickname", nickname == null ? "" : nickname, "email", email == null ? "" : email,
                "oauth_site", oauthSite, "avatar_edited", "",
                "bike_edited", "", "driver_since", "", "consent_email", false, "consent_use", false,
                "consent_sms_mms", false, "consent_survey", false, "consent_phonecall", false);
        u.push = obj("system", true, "group_activity", true, "tours", true, "chat", true, "news", true,
                "events", true, "social", true, "personal", true);
        users.put(u.id, u);
        return u;
    }

    private U me(Req q) {
        String token = q.h.getFirst("X-Auth-Token");
        for (U u : users.values())
            if (u.token.equals(token)) return u;
        throw new Fail(401, AUTH_INVALID_TOKEN, "Ungültiges Token");
    }

    private U byField(String key, String value, U except) {
        for (U u : users.values())
            if (u != except && !blank(value) && value.trim().equalsIgnoreCase(u.p.get(key).getAsString())) return u;
        return null;
    }

    private void checkCredentials(String email, String password) {
        if (blank(email)) throw new Fail(400, VALIDATION_EMAIL_MISSING, "E-Mail-Adresse fehlt");
        if (blank(password)) throw new Fail(400, VALIDATION_PW_MISSING, "Passwort fehlt");
    }

    private static void checkNewPassword(String password) {
        if (blank(password)) throw new Fail(400, VALIDATION_PW_MISSING, "Passwort fehlt");
        if (password.length() < 6) throw new Fail(400, VALIDATION_PW_TOO_SHORT, "Passwort zu kurz (mindestens 6 Zeichen)");
    }

    private Object login(Req q) {
        checkCredentials(q.f("name"), q.f("password"));
        U u = byField("email", q.f("name"), null);
        if (u == null) throw new Fail(404, AUTH_USER_NOT_FOUND, "Benutzer nicht gefunden");
        if (!q.f("password").equals(u.password)) throw new Fail(401, AUTH_WRONG_PASSWORD, "Falsches Passwort");
        return userBody(u);
    }

    private Object register(Req q) {
        String email = q.f("email"), name = q.f("name") == null ? "" : q.f("name");
        checkCredentials(email, q.f("password"));
        checkNewPassword(q.f("password"));
        if (byField("email", email, null) != null)
            throw new Fail(409, VALIDATION_EMAIL_EXISTS, "E-Mail-Adresse bereits vergeben");
        if (!name.isEmpty() && byField("nickname", name, null) != null)
            throw new Fail(409, VALIDATION_NICKNAME_EXISTS, "Nickname bereits vergeben");
        return userBody(newUser(email, q.f("password"), name, ""));
    }

    private Object resetPassword(Req q) {
        if (blank(q.f("email"))) throw new Fail(400, VALIDATION_EMAIL_MISSING, "E-Mail-Adresse fehlt");
        U u = byField("email", q.f("email"), null);
        if (u == null) throw new Fail(404, AUTH_USER_NOT_FOUND, "Benutzer nicht gefunden");
        if (u.password == null) throw new Fail(400, AUTH_CANT_RESET, "Kein Passwort zum Zurücksetzen");
        return ok();
    }

    /** Facebook is not asked; any non-empty token logs in or creates the user with that e-mail. */
    private Object facebookLogin(Req q) {
        if (blank(q.f("token"))) throw new Fail(401, AUTH_OAUTH_INVALID_TOKEN, "Ungültiges Facebook-Token");
        U u = byField("email", q.f("email"), null);
        return userBody(u != null ? u : newUser(q.f("email"), null, q.f("name"), "facebook"));
    }

    private Object migrateFacebook(Req q) {
        U u = me(q);
        checkCredentials(q.f("email"), q.f("password"));
        checkNewPassword(q.f("password"));
        if (byField("email", q.f("email"), u) != null)
            throw new Fail(409, VALIDATION_EMAIL_EXISTS, "E-Mail-Adresse bereits vergeben");
        u.p.addProperty("email", q.f("email"));
        u.p.addProperty("oauth_site", "");
        u.password = q.f("password");
        return userBody(u);
    }

    private Object updateProfile(Req q) {
        U u = me(q);
        if (q.f("password") != null || q.f("new_password") != null) {
            if (!String.valueOf(q.f("password")).equals(u.password)) throw new Fail(401, AUTH_WRONG_PASSWORD, "Falsches Passwort");
            checkNewPassword(q.f("new_password"));
            u.password = q.f("new_password");
        }
        if (q.f("name") != null) {
            if (byField("nickname", q.f("name"), u) != null)
                throw new Fail(409, VALIDATION_NICKNAME_EXISTS, "Nickname bereits vergeben");
            u.p.addProperty("nickname", q.f("name"));
        }
        for (String k : new String[]{"driver_since", "first_name", "last_name", "street", "nr", "city",
                "phone_number", "insurance", "insurance_nr", "insurance_phone"})
            if (q.f(k) != null) u.p.addProperty(k, q.f(k));
        if (q.num("zip") != null) u.p.addProperty("zip", q.num("zip"));
        for (String k : new String[]{"consent_use", "consent_phonecall", "consent_email", "consent_sms_mms", "consent_survey"})
            if (q.f(k) != null) u.p.addProperty(k, "1".equals(q.f(k)));
        return userBody(u);
    }

    private Object uploadAvatar(Req q) {
        U u = me(q);
        String old = u.p.has("avatar_file") ? u.p.get("avatar_file").getAsString() : null;
        u.p.addProperty("avatar_file", store(q, "avatar", "avatars"));
        u.p.addProperty("avatar_edited", now());
        if (old != null) files.remove(old);
        return userBody(u);
    }

    private Object deleteAvatar(Req q) {
        U u = me(q);
        JsonElement old = u.p.remove("avatar_file");
        if (old != null) files.remove(old.getAsString());
        u.p.addProperty("avatar_edited", now());
        return userBody(u);
    }

    private Object deleteUser(Req q) {
        U u = me(q);
        for (G g : new ArrayList<>(groups.values()))
            if (g.members.contains(u.id)) {
                removeMember(g, u.id);
                if (g.admin == u.id && !g.members.isEmpty()) g.admin = g.members.iterator().next();
            }
        routes.values().removeIf(r -> r.owner == u.id);
        users.remove(u.id);
        return ok();
    }

    private Object location(Req q) {
        U u = me(q);
        u.lat = q.dbl("latitude");
        u.lng = q.dbl("longitude");
        u.locationText = q.f("text");
        return ok();
    }

    private Object favDealer(Req q) {
        U u = me(q);
        u.favDealer = null;
        for (JsonElement d : data.getAsJsonArray("dealers"))
            if (String.valueOf(q.num("dealer_nr")).equals(d.getAsJsonObject().get("dealernr").getAsString()))
                u.favDealer = d.getAsJsonObject();
        return ok();
    }

    private Object updatePush(Req q) {
        U u = me(q);
        for (String k : u.push.keySet().toArray(new String[0]))
            if (q.f(k) != null) u.push.addProperty(k, "1".equals(q.f(k)));
        return u.push;
    }

    // ---- bikes ----

    private JsonObject bike(U u, int id) {
        for (JsonObject b : u.bikes)
            if (b.get("bike_id").getAsInt() == id) return b;
        return null;
    }

    private JsonObject ownBike(Req q, U u) {
        Integer id = q.num("bike_id");
        if (id != null && bike(u, id) != null) return bike(u, id);
        for (U other : users.values())
            if (id != null && bike(other, id) != null) throw new Fail(403, USER_BIKE_NOT_YOUR_BIKE, "Nicht Ihr Motorrad");
        throw new Fail(404, USER_BIKE_NOT_FOUND, "Motorrad nicht gefunden");
    }

    private void setBikeFields(Req q, JsonObject b) {
        for (String k : new String[]{"bike_registration", "bike_type", "bike_last_hu", "bike_unique_id"})
            if (q.f(k) != null) b.addProperty(k, q.f(k));
        if (q.num("bike_year") != null) b.addProperty("bike_year", q.num("bike_year"));
    }

    private Object createBike(Req q) {
        U u = me(q);
        JsonObject b = obj("bike_id", nextId++, "bike_year", 0, "bike_registration", "", "bike_type", "",
                "bike_last_hu", "", "bike_unique_id", "", "order", u.bikes.size(), "bike_file", "");
        setBikeFields(q, b);
        u.bikes.add(b);
        if (u.bikes.size() == 1) u.defaultBike = b.get("bike_id").getAsInt();
        return bikeJson(u, b);
    }

    private Object editBike(Req q) {
        U u = me(q);
        JsonObject b = ownBike(q, u);
        setBikeFields(q, b);
        return bikeJson(u, b);
    }

    private Object deleteBike(Req q) {
        U u = me(q);
        JsonObject b = ownBike(q, u);
        u.bikes.remove(b);
        files.remove(b.get("bike_file").getAsString());
        for (int i = 0; i < u.bikes.size(); i++) u.bikes.get(i).addProperty("order", i);
        if (b.get("bike_id").getAsInt() == u.defaultBike)
            u.defaultBike = u.bikes.isEmpty() ? 0 : u.bikes.get(0).get("bike_id").getAsInt();
        return bikeJson(u, b);
    }

    private Object setDefaultBike(Req q) {
        U u = me(q);
        JsonObject b = ownBike(q, u);
        u.defaultBike = b.get("bike_id").getAsInt();
        return bikeJson(u, b);
    }

    private Object uploadBikeImage(Req q) {
        U u = me(q);
        JsonObject b = ownBike(q, u);
        String old = b.get("bike_file").getAsString();
        b.addProperty("bike_file", store(q, "bike", "bikes"));
        files.remove(old);
        u.p.addProperty("bike_edited", now());
        return bikeJson(u, b);
    }

    private Object deleteBikeImage(Req q) {
        U u = me(q);
        JsonObject b = ownBike(q, u);
        files.remove(b.get("bike_file").getAsString());
        b.addProperty("bike_file", "");
        u.p.addProperty("bike_edited", now());
        return bikeJson(u, b);
    }

    // ---- routes ----

    private Rt route(Req q, U me, boolean own) {
        Integer id = q.num("route_id");
        if (id == null) throw new Fail(400, ROUTE_MISSING_ID, "Tour-ID fehlt");
        Rt r = routes.get(id);
        if (r == null) throw new Fail(404, ROUTE_INVALID_ID, "Tour nicht gefunden");
        boolean shared = false;
        for (int g : r.groups)
            shared |= groups.containsKey(g) && groups.get(g).members.contains(me.id);
        if (r.owner != me.id && (own || !shared)) throw new Fail(403, ROUTE_NO_ACCESSRIGHT, "Keine Berechtigung für diese Tour");
        return r;
    }

    /** /routes/start (r == null) and /routes/append; finalize=1 ends the recording. */
    private Object appendRoute(Req q, Rt r) {
        U me = me(q);
        List<String> wp = csv(q.f("waypoints"));
        boolean finish = "1".equals(q.f("finalize"));
        if (finish && (r == null ? 0 : r.wp.size()) + wp.size() < 4)
            throw new Fail(400, ROUTE_MISSING_WAYPOINTS, "Die Tour hat keine Strecke");
        if (r == null && wp.isEmpty())
            throw new Fail(400, ROUTE_MISSING_WAYPOINTS, "Die Tour hat keine Wegpunkte");
        if (r == null) {
            r = new Rt();
            r.id = nextId++;
            r.owner = me.id;
            routes.put(r.id, r);
        }
        r.wp.addAll(wp);
        r.alt.addAll(csv(q.f("altitudes")));
        r.disp.addAll(csv(q.f("dispersions")));
        r.align.addAll(csv(q.f("alignments")));
        r.sat.addAll(csv(q.f("satellites_available")));
        r.ts.addAll(csv(q.f("timestamps")));
        r.speed.addAll(csv(q.f("speed")));
        if (finish) {
            r.finished = true;
            r.distance = q.dbl("distance");
            r.duration = q.num("duration") == null ? null : q.num("duration").longValue();
            r.avg = q.dbl("avg_speed");
        }
        return obj("route", routeJson(r));
    }

    private Object listOwnRoutes(Req q) {
        U me = me(q);
        JsonArray a = new JsonArray();
        for (Rt r : routes.values())
            if (r.owner == me.id && r.finished) a.add(routeJson(r));
        return obj("routes", a);
    }

    private Object listGroupRoutes(Req q) {
        G g = group(q, me(q));
        JsonArray a = new JsonArray();
        for (Rt r : routes.values())
            if (r.groups.contains(g.id) && r.finished) a.add(routeJson(r));
        return obj("routes", a);
    }

    private Object shareRoute(Req q) {
        U me = me(q);
        Rt r = route(q, me, true);
        G g = group(q, me);
        if (!r.finished) throw new Fail(400, ROUTE_NOT_FINALIZED, "Tour ist noch nicht abgeschlossen");
        r.groups.add(g.id);
        return obj("route", routeJson(r));
    }

    private Object deleteRoute(Req q) {
        Rt r = route(q, me(q), true);
        routes.remove(r.id);
        r.pictures.values().forEach(files::remove);
        return obj("route", routeJson(r));
    }

    private Object editRoute(Req q) {
        Rt r = route(q, me(q), true);
        if (blank(q.f("name"))) throw new Fail(400, ROUTE_MISSING_NAME, "Name der Tour fehlt");
        r.name = q.f("name");
        r.description = q.f("description") == null ? "" : q.f("description");
        return obj("route", routeJson(r));
    }

    private Object addPicture(Req q) {
        Rt r = route(q, me(q), true);
        if (!q.files.containsKey("pic")) throw new Fail(400, ROUTE_MISSING_PICTURE, "Bild fehlt");
        int id = nextId++;
        r.pictures.put(id, store(q, "pic", "routes"));
        return obj("picture", pictureJson(id, r.pictures.get(id)));
    }

    private Object removePicture(Req q) {
        Rt r = route(q, me(q), true);
        Integer id = q.num("pic_id");
        if (id == null) throw new Fail(400, ROUTE_MISSING_PICTURE_ID, "Bild-ID fehlt");
        if (!r.pictures.containsKey(id)) throw new Fail(404, ROUTE_MISSING_PICTURE, "Bild nicht gefunden");
        files.remove(r.pictures.remove(id));
        return obj("route", routeJson(r));
    }

    // ---- groups and chat ----

    private G group(Req q, U me) {
        Integer id = q.num("group_id");
        if (id == null) throw new Fail(400, GROUP_ID_MISSING, "Gruppen-ID fehlt");
        return member(groups.get(id), me);
    }

    private static G member(G g, U me) {
        if (g == null) throw new Fail(404, GROUP_NOT_FOUND, "Gruppe nicht gefunden");
        if (!g.members.contains(me.id)) throw new Fail(403, GROUP_NOT_A_MEMBER, "Kein Mitglied der Gruppe");
        return g;
    }

    private static G admin(G g, U me) {
        if (g.admin != me.id) throw new Fail(403, GROUP_NOT_AN_ADMIN, "Nur der Admin darf das");
        return g;
    }

    private int unread(G g, U me) {
        int n = 0;
        for (Msg m : g.chat)
            if (m.user != me.id && m.id > g.lastRead.getOrDefault(me.id, 0)) n++;
        return n;
    }

    private void removeMember(G g, int userId) {
        g.members.remove(userId);
        g.locationOn.remove(userId);
        if (g.members.isEmpty()) groups.remove(g.id);
    }

    private void addUsers(G g, List<String> ids) {
        for (String id : ids)
            if (users.containsKey(Integer.parseInt(id))) g.members.add(Integer.parseInt(id));
    }

    private Object createGroup(Req q) {
        U me = me(q);
        String name = q.f("name");
        if (blank(name)) throw new Fail(400, GROUP_NAME_EMPTY, "Gruppenname fehlt");
        for (G g : groups.values())
            if (g.admin == me.id && g.name.equalsIgnoreCase(name))
                throw new Fail(409, GROUP_ALREADY_EXISTS, "Gruppe existiert bereits");
        G g = new G();
        g.id = nextId++;
        g.name = name;
        g.admin = me.id;
        do {
            g.code = UUID.randomUUID().toString().substring(0, 6).toUpperCase(Locale.ROOT);
        } while (byCode(g.code) != null);
        g.members.add(me.id);
        addUsers(g, q.all("user_ids[]"));
        groups.put(g.id, g);
        return obj("group", groupJson(g, me, true));
    }

    private G byCode(String code) {
        for (G g : groups.values())
            if (g.code.equalsIgnoreCase(code)) return g;
        return null;
    }

    private Object listGroups(Req q) {
        U me = me(q);
        JsonArray a = new JsonArray();
        for (G g : groups.values())
            if (g.members.contains(me.id)) a.add(groupJson(g, me, false));
        return obj("groups", a);
    }

    private Object addMembers(Req q) {
        G g = admin(group(q, me(q)), me(q));
        addUsers(g, q.all("user_ids[]"));
        return ok();
    }

    private Object removeMembers(Req q) {
        G g = admin(group(q, me(q)), me(q));
        List<String> ids = q.all("remove_user_ids[]");
        if (ids.contains(String.valueOf(g.admin))) throw new Fail(400, GROUP_USER_IS_ADMIN, "Der Admin kann nicht entfernt werden");
        for (String id : ids) removeMember(g, Integer.parseInt(id));
        return ok();
    }

    private Object changeAdmin(Req q) {
        G g = admin(group(q, me(q)), me(q));
        Integer id = q.num("new_admin_id");
        if (id == null) throw new Fail(400, GROUP_ADMIN_ID_MISSING, "Neuer Admin fehlt");
        if (!g.members.contains(id)) throw new Fail(403, GROUP_NOT_A_MEMBER, "Kein Mitglied der Gruppe");
        g.admin = id;
        return ok();
    }

    private Object leaveGroup(Req q) {
        U me = me(q);
        G g = group(q, me);
        if (g.admin == me.id) throw new Fail(400, GROUP_USER_IS_ADMIN, "Der Admin kann die Gruppe nicht verlassen");
        removeMember(g, me.id);
        return ok();
    }

    private Object deleteGroup(Req q) {
        G g = admin(group(q, me(q)), me(q));
        groups.remove(g.id);
        for (Rt r : routes.values()) r.groups.remove(g.id);
        return ok();
    }

    private Object toggleLocation(Req q) {
        U me = me(q);
        G g = group(q, me);
        if ("1".equals(q.f("on"))) g.locationOn.add(me.id); else g.locationOn.remove(me.id);
        return ok();
    }

    private Object joinGroup(Req q) {
        U me = me(q);
        if (blank(q.f("access_code"))) throw new Fail(400, GROUP_CODE_MISSING, "Zugangscode fehlt");
        G g = byCode(q.f("access_code").trim());
        if (g == null) throw new Fail(404, GROUP_CODE_NOT_FOUND, "Zugangscode nicht gefunden");
        if (g.members.contains(me.id)) throw new Fail(409, GROUP_ALREADY_MEMBER, "Bereits Mitglied der Gruppe");
        g.members.add(me.id);
        return obj("group", groupJson(g, me, true));
    }

    /** The users known by the e-mail addresses or phone numbers sent, as the members of a group without id. */
    private Object contactList(Req q) {
        U me = me(q);
        G found = new G();
        found.name = "";
        for (U u : users.values())
            if (u != me && (q.all("email_addresses[]").contains(u.p.get("email").getAsString())
                    || u.p.has("phone_number") && q.all("phone_nrs[]").contains(u.p.get("phone_number").getAsString())))
                found.members.add(u.id);
        return obj("group", groupJson(found, me, true));
    }

    private Object chat(Req q, int groupId, String action) {
        U me = me(q);
        G g = member(groups.get(groupId), me);
        switch (action) {
            case "check":
                return obj("unread_messages", unread(g, me));
            case "send":
                Msg m = new Msg();
                m.id = nextId++;
                m.user = me.id;
                m.text = q.f("text") == null ? "" : q.f("text");
                m.date = new SimpleDateFormat(TIME).format(System.currentTimeMillis());
                g.chat.add(m);
                return chatJson(m);
            default:
                // offset counts back from the newest message; the page is returned oldest first
                int end = Math.max(0, g.chat.size() - (q.num("offset") == null ? 0 : q.num("offset")));
                int start = q.num("limit") == null ? 0 : Math.max(0, end - q.num("limit"));
                if (action.equals("show") && !g.chat.isEmpty())
                    g.lastRead.put(me.id, g.chat.get(g.chat.size() - 1).id);
                return arr(g.chat.subList(start, end), this::chatJson);
        }
    }

    // ---- fixed data, banners, promotion ----

    private Object geoDetail(int id) {
        for (JsonElement e : data.getAsJsonArray("geo"))
            if (e.getAsJsonObject().get("geo_id").getAsInt() == id) return obj("geo", e);
        throw new Fail(404, 0, "Geo-Ereignis nicht gefunden");
    }

    /** Basic credentials must equal BuildConfig.ServerUrlAktionen[1] and [2]. */
    private Object aktionen(Req q) {
        String expected;
        try {
            String[] c = (String[]) Class.forName("com.ixredex.suzuki_app.BuildConfig").getField("ServerUrlAktionen").get(null);
            expected = "Basic " + Base64.getEncoder().encodeToString((c[1] + ":" + c[2]).getBytes(UTF_8));
        } catch (ReflectiveOperationException e) {
            expected = null;
        }
        if (expected == null || !expected.equals(q.h.getFirst("Authorization")))
            throw new Fail(401, AUTH_INVALID_TOKEN, "Zugangsdaten ungültig");
        return data.get("banners");
    }

    private Object promotion(Req q) {
        for (String k : new String[]{"gender", "first_name", "last_name", "street", "nr", "zip", "city",
                "phone_number", "email", "birthday", "driving_skill", "planing_purchase"})
            if (blank(q.f(k))) throw new Fail(400, PROMOTION_FORM_INCOMPLETE, "Formular unvollständig: " + k);
        if (!"1".equals(q.f("consent_use"))) throw new Fail(400, PROMOTION_FORM_INCOMPLETE, "Formular unvollständig: consent_use");
        byte[] signature = q.files.get("signature");
        if (signature == null || signature.length == 0) throw new Fail(400, PROMOTION_SIGNATURE_MISSING, "Unterschrift fehlt");
        if (!promotionEmails.add(q.f("email").trim().toLowerCase(Locale.ROOT)))
            throw new Fail(409, PROMOTION_ENTRY_ALREADY_EXISTS, "Bereits teilgenommen");
        return ok();
    }

    // ---- outside feeds (news and event RSS, Facebook Graph, YouTube) ----

    private Raw rss(boolean events) {
        SimpleDateFormat pub = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        SimpleDateFormat day = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm", Locale.ENGLISH);
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>")
                .append(events ? "Termine" : "News").append("</title>\n");
        for (JsonElement e : data.getAsJsonObject("feeds").getAsJsonArray(events ? "events" : "news")) {
            JsonObject i = e.getAsJsonObject();
            String text = "<img src=\"" + i.get("image").getAsString() + "\"/> " + i.get("text").getAsString();
            if (events && i.has("start"))
                text += " START: " + day.format(time(i.get("start").getAsString())) + "<br/>END: "
                        + day.format(time(i.get("end").getAsString())) + "<br/>";
            s.append("<item><title>").append(xml(i.get("title").getAsString())).append("</title><link>")
                    .append(xml(i.get("link").getAsString())).append("</link><description><![CDATA[")
                    .append(text).append("]]></description>");
            if (!events) s.append("<pubDate>").append(pub.format(time(i.get("date").getAsString()))).append("</pubDate>");
            s.append("</item>\n");
        }
        return new Raw("application/rss+xml; charset=UTF-8", s.append("</channel></rss>\n").toString().getBytes(UTF_8));
    }

    private Object graphToken(Req q) {
        // Unlike Facebook's token endpoint, this one checks neither grant_type nor whether the
        // client id and secret are genuine. Any non-blank pair gets a fresh random token, which
        // stays valid until the server stops.
        if (blank(q.f("client_id")) || blank(q.f("client_secret")))
            throw new Fail(400, AUTH_OAUTH_INVALID_APP, "client_id oder client_secret fehlt");
        String token = UUID.randomUUID().toString();
        graphTokens.add(token);
        return obj("access_token", token, "token_type", "bearer");
    }

    /**
     * Unlike the Graph API, this ignores the page id in the path and query fields such as fields
     * or limit, so every page answers with the same posts from the data.
     */
    private Object graphPosts(Req q) {
        // A bad token gets status 400, as from Facebook, but the body takes this server's own
        // shape of a message object holding code and description. It is not Graph's error object,
        // so Graph error fields such as type are absent.
        if (!graphTokens.contains(q.f("access_token"))) throw new Fail(400, AUTH_OAUTH_INVALID_TOKEN, "Ungültiges Access-Token");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
        return obj("data", arr(data.getAsJsonObject("feeds").getAsJsonArray("facebook"), e -> {
            JsonObject i = e.getAsJsonObject();
            JsonObject media = obj("type", "photo", "media", obj("image", obj("src", i.get("image"))));
            return obj("id", i.get("id"), "created_time", f.format(time(i.get("date").getAsString())),
                    "message", i.get("message"), "attachments", obj("data", arr(List.of(media), x -> x)));
        }));
    }

    private Raw youtube() {
        // Unlike YouTube's videos.xml, this ignores any channel_id or playlist_id query and
        // returns one fixed feed. Its entries also carry no yt:videoId, yt:channelId, author,
        // updated or media:description elements.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed"
                + " xmlns:yt=\"http://www.youtube.com/xml/schemas/2015\" xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns=\"http://www.w3.org/2005/Atom\"><title>Kanal</title>\n");
        for (JsonElement e : data.getAsJsonObject("feeds").getAsJsonArray("youtube")) {
            JsonObject i = e.getAsJsonObject();
            String id = i.get("id").getAsString(), title = xml(i.get("title").getAsString());
            s.append("<entry><id>yt:video:").append(id).append("</id><title>")
                    .append(title).append("</title><link rel=\"alternate\" href=\"https://www.youtube.com/watch?v=").append(id)
                    .append("\"/><published>").append(f.format(time(i.get("date").getAsString()))).append("</published>")
                    .append("<media:group><media:title>").append(title).append("</media:title><media:thumbnail url=\"")
                    .append(xml(i.get("image").getAsString())).append("\" width=\"480\" height=\"360\"/></media:group></entry>\n");
        }
        return new Raw("application/atom+xml; charset=UTF-8", s.append("</feed>\n").toString().getBytes(UTF_8));
    }

    // ---- files ----

    /** Keeps an uploaded part under a new path, so a changed picture gets a new URL. */
    private String store(Req q, String part, String dir) {
        byte[] bytes = q.files.get(part);
        if (bytes == null || bytes.length == 0) throw new Fail(400, VALIDATION_NO_IMAGE_FOUND, "Kein Bild gefunden");
        String name = q.fileNames.getOrDefault(part, "");
        String path = "/files/" + dir + "/" + nextId++ + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".png");
        files.put(path, bytes);
        return path;
    }

    private Raw stored(String path) {
        if (!files.containsKey(path)) throw new Fail(404, VALIDATION_NO_IMAGE_FOUND, "Datei nicht gefunden");
        return new Raw(path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg" : "image/png", files.get(path));
    }

    /** A plain coloured PNG for the pictures the data names and for the Static Maps pictures. */
    private static Raw placeholder(String path) {
        BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        // Unlike Google Static Maps, this ignores center, zoom, size, markers and key, and always
        // returns a plain 320x200 picture. The hue comes from the path alone, so every static map
        // request shares one path and gets the same colour.
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Raw("image/png", out.toByteArray());
    }

    // ---- helpers ----

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else if (v != null) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    private static <T> JsonArray arr(Iterable<T> items, Function<T, JsonElement> f) {
        JsonArray a = new JsonArray();
        for (T t : items) a.add(f.apply(t));
        return a;
    }

    private static JsonObject ok() {
        return obj("success", true);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String now() {
        return Long.toString(System.currentTimeMillis());
    }

    private static long time(String local) {
        try {
            return new SimpleDateFormat(TIME).parse(local).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** "2025-03-01T10:00:00+0100" as sent by the app gives "2025-03-01T10:00:00". */
    private static String localTime(String timestamp) {
        return timestamp.length() >= 19 ? timestamp.substring(0, 19) : timestamp;
    }

    private static long seconds(List<String> timestamps) {
        if (timestamps.size() < 2) return 0;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        try {
            return (f.parse(timestamps.get(timestamps.size() - 1)).getTime() - f.parse(timestamps.get(0)).getTime()) / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    private static List<String> csv(String s) {
        List<String> out = new ArrayList<>();
        if (s != null)
            for (String v : s.split(","))
                if (!v.trim().isEmpty()) out.add(v.trim());
        return out;
    }

    private static List<Double> nums(List<String> values) {
        List<Double> out = new ArrayList<>();
        for (String v : values)
            try {
                out.add(Double.parseDouble(v));
            } catch (NumberFormatException ignored) {
            }
        return out;
    }

    /** Length in km of a "lng,lat,lng,lat,..." list (haversine). */
    private static double km(List<String> wp) {
        List<Double> c = nums(wp);
        double sum = 0;
        for (int i = 2; i + 1 < c.size(); i += 2) {
            double la1 = Math.toRadians(c.get(i - 1)), la2 = Math.toRadians(c.get(i + 1));
            double dLa = la2 - la1, dLo = Math.toRadians(c.get(i) - c.get(i - 2));
            double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
            sum += 2 * 6371.0 * Math.asin(Math.sqrt(h));
        }
        return sum;
    }

    private static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private static final class U {
        int id, defaultBike;
        String token, password, pushToken, locationText;
        JsonObject p, push, favDealer;
        final List<JsonObject> bikes = new ArrayList<>();
        Double lat, lng;
    }

    private static final class G {
        int id, admin;
        String name, code = "";
        final Set<Integer> members = new LinkedHashSet<>(), locationOn = new HashSet<>();
        final List<Msg> chat = new ArrayList<>();
        final Map<Integer, Integer> lastRead = new HashMap<>();
    }

    private static final class Msg {
        int id, user;
        String text, date;
    }

    private static final class Rt {
        int id, owner;
        String name = "", description = "";
        boolean finished;
        Double distance, avg;
        Long duration;
        final List<String> wp = new ArrayList<>(), alt = new ArrayList<>(), disp = new ArrayList<>(),
                align = new ArrayList<>(), sat = new ArrayList<>(), ts = new ArrayList<>(), speed = new ArrayList<>();
        final Map<Integer, String> pictures = new LinkedHashMap<>();
        final Set<Integer> groups = new HashSet<>();
    }

    private static final class Raw {
        final String type;
        final byte[] bytes;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private static final class Fail extends RuntimeException {
        final int status, code;

        Fail(int status, int code, String description) {
            super(description);
            this.status = status;
            this.code = code;
        }
    }

    /** Query and form fields (url-encoded or multipart; JSON-quoted part values unquoted) and file parts. */
    private static final class Req {
        final String path;
        final com.sun.net.httpserver.Headers h;
        final Map<String, List<String>> fields = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileNames = new HashMap<>();

        Req(HttpExchange ex) throws IOException {
            path = ex.getRequestURI().getPath();
            h = ex.getRequestHeaders();
            form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(h.getFirst("Content-Type"));
            if (type.startsWith("multipart/"))
                multipart(body, ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(UTF_8));
            else form(new String(body, UTF_8));
        }

        private void form(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                add(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }

        /** Parts sit between "\r\n--boundary" lines; the body starts with "--boundary". */
        private void multipart(byte[] body, byte[] delimiter) {
            byte[] all = new byte[body.length + 2];
            all[0] = '\r';
            all[1] = '\n';
            System.arraycopy(body, 0, all, 2, body.length);
            int at = indexOf(all, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length + 2, headEnd = indexOf(all, "\r\n\r\n".getBytes(UTF_8), start);
                int next = indexOf(all, delimiter, headEnd + 4);
                if (headEnd < 0 || next < 0) break;
                String head = new String(all, start, headEnd - start, UTF_8);
                byte[] content = Arrays.copyOfRange(all, headEnd + 4, next);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (name.find()) {
                    if (file.find()) {
                        files.put(name.group(1), content);
                        fileNames.put(name.group(1), file.group(1));
                    } else {
                        String v = new String(content, UTF_8);
                        boolean quoted = v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"");
                        add(name.group(1), quoted ? v.substring(1, v.length() - 1) : v);
                    }
                }
                at = next;
            }
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++)
                    if (a[i + j] != b[j]) continue outer;
                return i;
            }
            return -1;
        }

        private void add(String k, String v) {
            fields.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }

        String f(String k) {
            List<String> v = fields.get(k);
            return v == null ? null : v.get(0);
        }

        List<String> all(String k) {
            return fields.getOrDefault(k, Collections.emptyList());
        }

        Integer num(String k) {
            try {
                return f(k) == null ? null : (int) Double.parseDouble(f(k).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }

        Double dbl(String k) {
            try {
                return f(k) == null ? null : Double.parseDouble(f(k).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }

        Map<String, String> flat() {
            Map<String, String> m = new LinkedHashMap<>();
            fields.forEach((k, v) -> m.put(k, String.join(",", v)));
            files.forEach((k, v) -> m.put(k, fileNames.get(k) + " (" + v.length + " Bytes)"));
            return m;
        }
    }
}
