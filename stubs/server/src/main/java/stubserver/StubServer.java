/*
 * A stand-in for the IPTV middleware, so that the app runs here: it serves every ws_android/ call
 * of WildParkTvApi, the update file android/wptv-mobile.json, small HLS playlists (hls/...) and
 * the channel logos (images/channels/<logo>, plain images in the data folder),
 * on 127.0.0.1 only. Every answer is computed from the request and the state, which starts from
 * the data files (channels, categories, schedule, profiles, messages, update) and lives in memory.
 *
 * Answers are JSON with "success" and "error_msg"; a missing or unknown session cookie, an
 * unknown channel or a bad parameter gives success false and a message. Auth step 1 sends
 * Set-Cookie "PHPSESSID=..."; every later call must send it back as Cookie. The EPG repeats
 * each week: from Monday 00:00 (Europe/Kiev) each channel runs its schedule pool in a loop,
 * starting at the entry of index channel id. Titles ending in "*" have a description.
 * The PIN goes out as AESCodingEncoding.encryptMsg would make it.
 *
 * Inputs of the stand-in itself (GET; answer success true, or false and a message):
 *   /stub/reset                                 all state back to the data files
 *   /stub/update?version=N&required=0|1         what wptv-mobile.json says (at start update.json),
 *                                               named "build N"
 *   /stub/register?hw_devid=D[&profile_id=P]    registers device D with profile P (default 1), so
 *                                               auth step 1 answers registered
 *   /stub/queue?hw_devid=D[&creeping_line=T][&user_message=T][&new_message=ID]
 *              [&action=iptv_stop|confirm_alive|channels_update]
 *                                               queues keep-alive actions for a known device D
 *                                               (new_message marks that message unread); the next
 *                                               keep-alive.php returns and clears them, and a
 *                                               delivered confirm_alive waits for confirm_alive.php
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

    private static final ZoneId KIEV = ZoneId.of("Europe/Kiev");
    private static final long DAY = 24 * 60 * 60;
    private static final long DVR = 3 * DAY;
    private static final Pattern SID = Pattern.compile("PHPSESSID=([^;\\s]+)");
    private static final byte[] SEGMENT = new byte[188];

    static {
        Arrays.fill(SEGMENT, (byte) 0xFF);
        SEGMENT[0] = 0x47;
        SEGMENT[1] = 0x1F;
        SEGMENT[3] = 0x10;
    }

    static class Ch {
        int id, available, genre;
        String name, logo, pool;
        boolean rtsp, nodvr;
        List<String> voice;
    }

    static class Cat {
        int id;
        String name;
    }

    static class Show {
        String title, d;
        int min;
    }

    static class Prof {
        String id, name, language = "en", skip_unavail = "0", pin = "1234", promo = "";
        List<Integer> favorites = new ArrayList<>(), closed = new ArrayList<>();
        List<Map<String, Object>> bookmarks = new ArrayList<>(), reminders = new ArrayList<>();
    }

    static class Msg {
        int id, age;
        String subject, message;
        boolean viewed;
    }

    static class Dev {
        String hw, mw, profile;
        Map<String, Object> queue = new LinkedHashMap<>();
        boolean confirm;
    }

    static class Update {
        int version;
        String version_name;
        boolean required;
    }

    static class Prog {
        final long start, end;
        final Show show;

        Prog(long start, long end, Show show) {
            this.start = start;
            this.end = end;
            this.show = show;
        }
    }

    static class Bad extends RuntimeException {
        Bad(String message) {
            super(message);
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final File dataDir;
    private final HttpServer server;

    private Map<Integer, Ch> channels;
    private List<Cat> categories;
    private Map<String, List<Show>> schedule;
    private Map<String, Prof> profiles;
    private Map<Integer, Msg> messages;
    private final Map<String, Dev> devices = new HashMap<>();
    private final Map<String, Dev> sessions = new HashMap<>();
    private final Map<Integer, Integer> plays = new HashMap<>();
    private long loaded;
    private Update update;
    private int counter;

    public StubServer(int port, File dataDir) {
        this.dataDir = dataDir;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        reset();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) {
        StubServer stubServer = new StubServer(Integer.parseInt(args[0]),
                new File(args.length > 1 ? args[1] : "stubs/server/data"));
        stubServer.start();
        System.out.println("Stub server on http://127.0.0.1:" + stubServer.getPort() + "/");
    }

    private synchronized void reset() {
        channels = new LinkedHashMap<>();
        for (Ch c : this.<Ch[]>read("channels.json", Ch[].class)) channels.put(c.id, c);
        categories = Arrays.asList(this.<Cat[]>read("categories.json", Cat[].class));
        schedule = read("schedule.json", new TypeToken<Map<String, List<Show>>>() {}.getType());
        profiles = new LinkedHashMap<>();
        for (Prof p : this.<Prof[]>read("profiles.json", Prof[].class)) profiles.put(p.id, p);
        messages = new LinkedHashMap<>();
        for (Msg m : this.<Msg[]>read("messages.json", Msg[].class)) messages.put(m.id, m);
        devices.clear();
        sessions.clear();
        plays.clear();
        loaded = now();
        update = read("update.json", Update.class);
        counter = 0;
    }

    private <T> T read(String name, Type type) {
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(dataDir, name)), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Object body;
        int code = 200;
        try {
            synchronized (this) {
                body = route(ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()), ex);
            }
        } catch (Bad e) {
            body = map("success", false, "error_msg", e.getMessage());
        } catch (Exception e) {
            body = e.toString();
            code = 500;
        }
        String type = "application/json; charset=utf-8";
        byte[] out;
        if (body == null) {
            code = 404;
            out = new byte[0];
        } else if (body instanceof byte[]) {
            type = "video/mp2t";
            out = (byte[]) body;
        } else if (body instanceof File) {
            type = "image/png";
            out = Files.readAllBytes(((File) body).toPath());
        } else if (body instanceof String) {
            type = code == 500 ? "text/plain" : "application/vnd.apple.mpegurl";
            out = ((String) body).getBytes(StandardCharsets.UTF_8);
        } else {
            out = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        if (out.length > 0) ex.getResponseBody().write(out);
        ex.close();
    }

    private Object route(String path, Map<String, String> q, HttpExchange ex) {
        if (path.startsWith("/stub/")) return stub(path.substring(6), q);
        if (path.equals("/android/wptv-mobile.json")) return update;
        if (path.startsWith("/hls/")) return hls(path.substring(5));
        if (path.startsWith("/images/channels/")) return logo(path.substring(17));
        if (!path.startsWith("/ws_android/")) return null;
        String name = path.substring(12);
        if (name.equals("auth_stb.php")) return auth(q, ex);

        Dev d = session(ex);
        if (d.profile == null) throw new Bad("The device is not registered");
        Prof p = profiles.get(d.profile);
        long now = now();
        switch (name) {
            case "get_IptvMenu.php": {
                if (!d.mw.equals(q.get("mw_devid"))) throw bad("mw_devid");
                List<Object> cats = new ArrayList<>();
                for (Cat cat : categories) {
                    List<Object> list = new ArrayList<>();
                    List<Integer> ids = cat.id == 0 ? p.favorites : cat.id == 99 ? p.closed : null;
                    for (Ch c : channels.values()) {
                        if (ids == null && (cat.id == 1 || c.genre == cat.id)) list.add(channel(c, p));
                    }
                    if (ids != null) for (int id : ids) list.add(channel(channels.get(id), p));
                    cats.add(map("id", cat.id, "name", cat.name, "channels", list));
                }
                return ok("categories", cats);
            }
            case "favorites.php":
                toggle(p.favorites, channel(q, "channel_id").id);
                return ok();
            case "favorites_sort.php": {
                if (num(q, "genre_id") != 0) throw bad("genre_id");
                List<Integer> order = new ArrayList<>();
                for (String s : q.getOrDefault("sortfav", "").split(",")) {
                    int id = (int) parse(s, "sortfav");
                    if (!p.favorites.contains(id) || order.contains(id)) throw bad("sortfav");
                    order.add(id);
                }
                for (int id : p.favorites) if (!order.contains(id)) order.add(id);
                p.favorites = order;
                return ok();
            }
            case "password.php":
                if (q.containsKey("newpass")) {
                    if (q.get("newpass").length() != 4) throw new Bad("The PIN must have 4 characters");
                    p.pin = q.get("newpass");
                } else {
                    toggle(p.closed, channel(q, "channel_id").id);
                }
                return ok();
            case "update_profile.php": {
                String lang = q.get("language"), skip = q.get("skip_unavail");
                if (!Arrays.asList("en", "uk", "ua", "ru").contains(lang)) throw bad("language");
                if (!"0".equals(skip) && !"1".equals(skip)) throw bad("skip_unavail");
                p.language = lang;
                p.skip_unavail = skip;
                return ok();
            }
            case "get_channel_ip.php": {
                int id = num(q, "id");
                if (id == 0) return ok(); // playback stopped
                Ch c = channel(q, "id");
                if (c.available == 0) throw new Bad("The channel is not in your package");
                if (c.available < 0) throw new Bad("The channel is temporarily unavailable");
                plays.merge(id, 1, Integer::sum);
                return ok("url", base() + "hls/" + id + "/live.m3u8", "programs", programs(c, prog(c, now)));
            }
            case "ts_check.php": {
                long ts = lnum(q, "ts");
                Ch c = recorded(q, ts, now);
                if (ts < now - DVR) throw new Bad("The recording is no longer available");
                Prog pr = prog(c, ts);
                return ok("url", base() + "hls/" + c.id + "/dvr.m3u8?wowzadvrplayliststart="
                                + format("yyyyMMddHHmmss", pr.start, TimeZone.getDefault()),
                        "delta_left", ts - pr.start, "programs", programs(c, pr));
            }
            case "get_epg_webtv.php": {
                Ch c = channel(q, "channel_id");
                long from = lnum(q, "startUT"), to = lnum(q, "endUT");
                if (to <= from || to - from > 8 * DAY) throw bad("endUT");
                List<Object> epg = new ArrayList<>();
                for (Prog pr : progs(c, from, to)) {
                    epg.add(map("title", pr.show.title, "time", format("HH:mm", pr.start, TimeZone.getTimeZone(KIEV)),
                            "start", "" + pr.start, "end", "" + pr.end));
                }
                return ok("timeshift", c.nodvr ? 0 : DVR / DAY, "channel_id", "" + c.id, "epg", epg);
            }
            case "get_descr.php": {
                Show show = prog(channel(q, "channel_id"), lnum(q, "ts")).show;
                if (show.d == null) throw new Bad("No description for this program");
                return ok("title", title(show), "description", show.d);
            }
            case "epg_search.php": {
                String text = q.getOrDefault("text", "").trim().toLowerCase();
                if (text.isEmpty()) throw bad("text");
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Ch c : channels.values()) {
                    for (Prog pr : progs(c, now - 2 * DAY, now + 3 * DAY)) {
                        if (!title(pr.show).toLowerCase().contains(text)) continue;
                        String action = pr.start > now ? "reminder" : pr.end > now ? "live" : "timeshift";
                        if (action.equals("timeshift") && (c.nodvr || pr.start < now - DVR)) continue;
                        rows.add(map("channel_id", c.id, "title", title(pr.show), "action", action,
                                "date", format("dd.MM HH:mm", pr.start, TimeZone.getTimeZone(KIEV)),
                                "ts_start", pr.start, "ts_end", pr.end, "reminder", reminder(p, c.id, pr.start) != null));
                    }
                }
                // The 50 programs nearest to now, in time order.
                rows.sort((a, b) -> Long.compare(Math.abs((Long) a.get("ts_start") - now), Math.abs((Long) b.get("ts_start") - now)));
                rows = new ArrayList<>(rows.subList(0, Math.min(50, rows.size())));
                rows.sort((a, b) -> Long.compare((Long) a.get("ts_start"), (Long) b.get("ts_start")));
                if (rows.isEmpty()) rows.add(map("channel_id", 0)); // the app's sign for "nothing found"
                return ok("items", rows);
            }
            case "top10_channels.php": {
                List<Integer> ids = new ArrayList<>(plays.keySet());
                ids.sort((a, b) -> plays.get(a).equals(plays.get(b)) ? a - b : plays.get(b) - plays.get(a));
                List<Object> items = new ArrayList<>();
                for (int id : ids.subList(0, Math.min(10, ids.size()))) {
                    items.add(map("channel_id", id, "program_name", title(prog(channels.get(id), now).show)));
                }
                return ok("items", items);
            }
            case "reminder.php": {
                Ch c = channel(q, "channel_id");
                long ts = lnum(q, "ts");
                Map<String, Object> r = reminder(p, c.id, ts);
                if (r != null) {
                    p.reminders.remove(r);
                    return ok();
                }
                Prog pr = prog(c, ts);
                if (pr.start != ts) throw bad("ts");
                if (ts <= now) throw new Bad("The program has already started");
                p.reminders.add(map("channel_id", c.id, "program_name", title(pr.show), "ts_start", ts, "ts_end", pr.end));
                return ok();
            }
            case "bookmarks.php": {
                if ("true".equals(q.get("getlist"))) return ok("items", p.bookmarks);
                long ts = lnum(q, "ts");
                Ch c = recorded(q, ts, now);
                p.bookmarks.removeIf(b -> b.get("channel_id").equals("" + c.id));
                p.bookmarks.add(0, map("channel_id", "" + c.id, "ts_start", "" + ts, "title", title(prog(c, ts).show)));
                return ok();
            }
            case "get_messages.php": {
                if (q.containsKey("message_id")) {
                    Msg m = message(q, "message_id");
                    m.viewed = true;
                    Map<String, Object> message = message(m);
                    message.put("message", m.message);
                    return ok("message", message);
                }
                List<Object> items = new ArrayList<>();
                for (Msg m : messages.values()) items.add(0, message(m)); // newest first
                return ok("items", items);
            }
            case "keep-alive.php": {
                Map<String, Object> r = ok("creeping_line", "", "user_message", "", "new_message", 0,
                        "action", "", "channels_update", false);
                r.putAll(d.queue);
                d.queue.clear();
                if ("confirm_alive".equals(r.get("action"))) d.confirm = true;
                return r;
            }
            case "confirm_alive.php":
                if (!d.confirm) throw new Bad("Nothing to confirm");
                d.confirm = false;
                return ok();
            default:
                return null;
        }
    }

    /**
     * Step 1 (no new_profile_name) opens a session for the device; step 2 makes a new profile,
     * empty (source 0) or copied from the source profile, and registers the device with it.
     */
    private Object auth(Map<String, String> q, HttpExchange ex) {
        String hw = q.getOrDefault("hw_devid", "");
        if (q.containsKey("new_profile_name")) {
            Dev d = session(ex);
            String name = q.get("new_profile_name").trim();
            String source = q.getOrDefault("source_profile_id", "0");
            Prof from = profiles.get(source);
            if (!d.hw.equals(hw)) throw bad("hw_devid");
            if (name.length() < 3) throw new Bad("The profile name is too short");
            if (from == null && !source.equals("0")) throw new Bad("Unknown profile");
            Prof p = new Prof();
            p.id = "" + (profiles.size() + 1);
            p.name = name;
            if (from != null) {
                p.language = from.language;
                p.skip_unavail = from.skip_unavail;
                p.pin = from.pin;
                p.promo = from.promo;
                p.favorites.addAll(from.favorites);
                p.closed.addAll(from.closed);
            }
            profiles.put(p.id, p);
            d.profile = p.id;
            return login(d);
        }
        if (hw.isEmpty()) throw bad("hw_devid");
        Dev d = device(hw);
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, d);
        ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + sid + "; path=/");
        if (d.profile != null) return login(d);
        Map<String, String> list = new LinkedHashMap<>();
        list.put("0", "New profile");
        for (Prof p : profiles.values()) list.put(p.id, p.name);
        return ok("registered", false, "mw_device_id", d.mw, "profile_list", list);
    }

    private Map<String, Object> login(Dev d) {
        Prof p = profiles.get(d.profile);
        List<Object> reminders = new ArrayList<>();
        for (Map<String, Object> r : p.reminders) if ((Long) r.get("ts_start") > now()) reminders.add(r);
        return ok("registered", true, "mw_device_id", d.mw, "profile", map("language", p.language,
                "skip_unavail", p.skip_unavail, "pin", encrypt(p.pin)), "reminder", reminders, "promo", p.promo);
    }

    private Object stub(String name, Map<String, String> q) {
        switch (name) {
            case "reset":
                reset();
                return ok();
            case "update":
                update.version = num(q, "version");
                update.required = "1".equals(q.get("required"));
                update.version_name = "build " + update.version;
                return ok();
            case "register": {
                if (q.getOrDefault("hw_devid", "").isEmpty()) throw bad("hw_devid");
                String profile = q.getOrDefault("profile_id", "1");
                if (!profiles.containsKey(profile)) throw new Bad("Unknown profile");
                device(q.get("hw_devid")).profile = profile;
                return ok();
            }
            case "queue": {
                Dev d = devices.get(q.get("hw_devid"));
                if (d == null) throw new Bad("Unknown device");
                for (String key : new String[]{"creeping_line", "user_message"}) {
                    if (q.containsKey(key)) d.queue.put(key, q.get(key));
                }
                if (q.containsKey("new_message")) {
                    Msg m = message(q, "new_message");
                    m.viewed = false;
                    d.queue.put("new_message", m.id);
                }
                String action = q.get("action");
                if ("channels_update".equals(action)) d.queue.put("channels_update", true);
                else if ("iptv_stop".equals(action) || "confirm_alive".equals(action)) d.queue.put("action", action);
                else if (action != null) throw bad("action");
                return ok();
            }
            default:
                return null;
        }
    }

    /**
     * hls/N/live.m3u8: a live window of 3 segments; hls/N/dvr.m3u8: one hour from the start in the
     * URL; hls/s.ts: the segment, a single empty transport packet.
     */
    /**
     * A channel's logo: the image file of that name in the data folder's images/channels.
     */
    private File logo(String name) {
        File file = new File(dataDir, "images/channels/" + name);
        return name.matches("[\\w-]+\\.png") && file.isFile() ? file : null;
    }

    private Object hls(String rest) {
        if (rest.equals("s.ts")) return SEGMENT;
        String[] parts = rest.split("/");
        if (parts.length != 2 || !parts[0].matches("\\d{1,9}") || !channels.containsKey(Integer.valueOf(parts[0]))) return null;
        boolean live = parts[1].equals("live.m3u8");
        if (!live && !parts[1].equals("dvr.m3u8")) return null;
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:")
                .append(live ? now() / 10 : 0).append('\n');
        for (int i = live ? 3 : 360; i > 0; i--) sb.append("#EXTINF:10.0,\n/hls/s.ts\n");
        return live ? sb.toString() : sb.append("#EXT-X-ENDLIST\n").toString();
    }

    /**
     * The programs of the channel that overlap [from, to).
     */
    private List<Prog> progs(Ch c, long from, long to) {
        List<Prog> out = new ArrayList<>();
        List<Show> pool = schedule.get(c.pool);
        ZonedDateTime week = Instant.ofEpochSecond(from).atZone(KIEV).toLocalDate().with(DayOfWeek.MONDAY).atStartOfDay(KIEV);
        for (; week.toEpochSecond() < to; week = week.plusWeeks(1)) {
            long t = week.toEpochSecond(), weekEnd = week.plusWeeks(1).toEpochSecond();
            for (int i = c.id; t < weekEnd && t < to; i++) {
                Show show = pool.get(i % pool.size());
                long end = Math.min(weekEnd, t + show.min * 60L);
                if (end > from) out.add(new Prog(t, end, show));
                t = end;
            }
        }
        return out;
    }

    private Prog prog(Ch c, long ts) {
        return progs(c, ts, ts + 1).get(0);
    }

    private Dev device(String hw) {
        return devices.computeIfAbsent(hw, key -> {
            Dev d = new Dev();
            d.hw = key;
            d.mw = "mw" + (++counter);
            return d;
        });
    }

    private Dev session(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        Matcher m = SID.matcher(cookie == null ? "" : cookie);
        Dev d = m.find() ? sessions.get(m.group(1)) : null;
        if (d == null) throw new Bad("Your session has expired, please restart the app");
        return d;
    }

    private Ch channel(Map<String, String> q, String key) {
        Ch c = channels.get(num(q, key));
        if (c == null) throw new Bad("Unknown channel");
        return c;
    }

    /**
     * The channel of a recorded moment ts: it must keep recordings, and ts must be past.
     */
    private Ch recorded(Map<String, String> q, long ts, long now) {
        Ch c = channel(q, "channel_id");
        if (c.nodvr) throw new Bad("The channel has no recordings");
        if (ts > now) throw bad("ts");
        return c;
    }

    private static Map<String, Object> channel(Ch c, Prof p) {
        return map("id", c.id, "name", c.name, "logo", c.logo, "available", c.available,
                "passworded", p.closed.contains(c.id), "favorite", p.favorites.contains(c.id),
                "rtsp", c.rtsp, "nodvr", c.nodvr, "voice_token", c.voice);
    }

    /**
     * The program pr and the one after it, as live and timeshift play answers list them.
     */
    private List<Object> programs(Ch c, Prog pr) {
        List<Object> out = new ArrayList<>();
        for (Prog each : Arrays.asList(pr, prog(c, pr.end))) {
            out.add(map("title", title(each.show), "start", "" + each.start, "end", "" + each.end, "ts_start", each.start));
        }
        return out;
    }

    private Msg message(Map<String, String> q, String key) {
        Msg m = messages.get(num(q, key));
        if (m == null) throw new Bad("Unknown message");
        return m;
    }

    private Map<String, Object> message(Msg m) {
        return map("id", m.id, "subject", m.subject, "time", loaded - m.age * 60L, "viewed", m.viewed);
    }

    private static Map<String, Object> reminder(Prof p, int channelId, long ts) {
        for (Map<String, Object> r : p.reminders) {
            if ((Integer) r.get("channel_id") == channelId && (Long) r.get("ts_start") == ts) return r;
        }
        return null;
    }

    private static void toggle(List<Integer> list, int id) {
        if (!list.remove(Integer.valueOf(id))) list.add(id);
    }

    private static String title(Show show) {
        return show.title.replace("*", "");
    }

    private String base() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String format(String pattern, long seconds, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(zone);
        return format.format(new Date(seconds * 1000));
    }

    /**
     * The PIN in the form of the app's AESCodingEncoding.encryptMsg.
     */
    private static String encrypt(String pin) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("DLIWYTAYHCALIDOG".getBytes(), "AES"),
                    new IvParameterSpec("GODILACHYATYWILD".getBytes()));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(cipher.doFinal(pin.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            q.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static int num(Map<String, String> q, String key) {
        return (int) parse(q.get(key), key);
    }

    private static long lnum(Map<String, String> q, String key) {
        return parse(q.get(key), key);
    }

    private static long parse(String value, String key) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            throw bad(key);
        }
    }

    private static Bad bad(String key) {
        return new Bad("Bad parameter: " + key);
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object... keyValues) {
        Map<String, Object> m = map("success", true, "error_msg", "");
        m.putAll(map(keyValues));
        return m;
    }
}
