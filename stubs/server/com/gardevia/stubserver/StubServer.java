/*
 * Stand-in for the app's web service (mobile-api.gardevia.com, mobile-api.app.example and
 * api.mugshots.example, all under /api-mobile/1/), which cannot be had here. Plain Java, no
 * dependencies: an HTTPS server on 127.0.0.1:443 whose key comes from the PKCS12 store named by
 * -Djavax.net.ssl.trustStore (password changeit), over made-up arrest records generated in code
 * from short name lists (dates relative to today), with the state one run needs in the instance:
 * alerts per install id, issued unlock codes, opt-out codes and attempts, face searches.
 * Standalone: java -Djavax.net.ssl.trustStore=target/tls/stub.p12 StubServer.java
 */
package com.gardevia.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    /** The key the app signs email-record requests with (see DetailFragment.emailRecord). */
    static final String KEY = "YOUR_WEB_SERVICE_KEY";
    static final String PREFIX = "/api-mobile/1/";
    static final String IMG = "https://mobile-api.gardevia.com" + PREFIX + "mugshots/arrested-";

    /** id, name, county, state, records, races: a few sources of the bundled county list. */
    static final String[][] SOURCES = {
        {"az-mcso", "Maricopa County Sheriff's Office", "Maricopa", "AZ", "160", "White|Black|Hispanic|Asian|Native American"},
        {"az-pcso", "Pima County Sheriff's Department", "Pima", "AZ", "20", "White|Black|Hispanic"},
        {"fl-hcso", "Hillsborough County Sheriff's Office", "Hillsborough", "FL", "20", "White|Black|Hispanic"},
        {"tx-hcso", "Harris County Sheriff's Office", "Harris", "TX", "20", "White|Black|Hispanic|Asian"},
        {"oh-fcso", "Franklin County Sheriff's Office", "Franklin", "OH", "20", "White|Black"}};
    /** A county whose records are behind: its newest live record is STALE_DAYS days old. */
    static final String STALE_SOURCE = "tx-hcso";
    static final int STALE_DAYS = 4;
    static final String[] LAST = {"Smith", "Johnson", "Garcia", "Brown", "Miller", "Davis", "Lopez", "Wilson",
        "Moore", "Taylor", "Clark", "Lewis", "Walker", "Young", "King", "Baker", "Nelson", "Hill", "Reed"};
    static final String[] FIRST = {"John", "Maria", "James", "Linda", "Robert", "Anna", "David", "Susan",
        "Carlos", "Karen", "Mark", "Laura", "Paul", "Nancy", "Kevin", "Emily", "Brian", "Rosa", "Eric", "Julia", "Tom"};
    static final String[] CHARGES = {"DUI", "Shoplifting", "Trespassing", "Disorderly Conduct", "Probation Violation",
        "Possession of Marijuana", "Driving on Suspended License", "Assault", "Failure to Appear", "Criminal Damage"};
    static final String[] EYES = {"Brown", "Blue", "Green", "Hazel"};
    static final String[] HAIR = {"Black", "Brown", "Blond", "Red", "Gray"};

    /** One made-up record; n is its number, which also names and colours its mugshot. */
    static class Rec {
        int n, rgb;
        String id, first, last, src, srcName, countyState, gender, race, facility, notes;
        LocalDate date;
        boolean archived;
        List<String> charges = new ArrayList<>();
    }

    private final List<Rec> mRecs = new ArrayList<>();
    private final Map<String, Map<String, String[]>> mAlerts = new HashMap<>(); // install id -> notice id -> first, last, location
    private final Map<String, String> mUnlock = new HashMap<>();       // unlock code -> purchase extra (record id)
    private final Map<String, String> mOrderCodes = new HashMap<>();   // order id -> unlock code
    private final Map<String, String[]> mOptouts = new HashMap<>();    // optout id -> entity id, email code, phone code, attempts
    private final Map<String, int[]> mFaces = new HashMap<>();         // face id -> checks, then the upload's 8x8 pixels
    private final List<String> mRemoved = new ArrayList<>();
    private final Map<String, String> mDevices = new HashMap<>();
    private final Random mRandom = new Random();
    private String[] mLastOptoutCodes;
    private HttpsServer mServer;
    private ExecutorService mPool;

    public StubServer() {
        LocalDate today = LocalDate.now();
        int n = 0;
        for (String[] s : SOURCES) {
            int count = Integer.parseInt(s[4]);
            String[] races = s[5].split("\\|");
            for (int i = 0; i < count; i++, n++) {
                Rec r = new Rec();
                r.n = n;
                r.src = s[0];
                r.srcName = s[1];
                r.countyState = s[2] + " County, " + s[3];
                r.last = LAST[(n * 7) % LAST.length];
                r.first = FIRST[n % FIRST.length];
                r.archived = i % 10 == 9;
                r.date = today.minusDays(r.archived ? 400 + i * 3 : i * 15L / count + (s[0].equals(STALE_SOURCE) ? STALE_DAYS : 0));
                r.gender = n % 3 == 0 ? "Female" : "Male";
                r.race = races[n % races.length];
                r.facility = s[2] + " County Jail";
                r.notes = n % 4 == 0 ? "Bond: $" + (1000 * (1 + n % 9)) : "";
                r.charges.add(CHARGES[n % CHARGES.length]);
                if (n % 2 == 0) {
                    r.charges.add(CHARGES[(n * 3 + 1) % CHARGES.length]);
                }
                r.rgb = ((n * 53) % 256) << 16 | ((n * 97) % 256) << 8 | (n * 151) % 256;
                r.id = "/" + r.src + "/" + r.date + "/" + r.last.toLowerCase() + "-" + r.first.toLowerCase() + "-" + n;
                mRecs.add(r);
            }
        }
        mRecs.sort((a, b) -> a.date.equals(b.date) ? a.n - b.n : b.date.compareTo(a.date));
    }

    public static StubServer start() throws Exception {
        StubServer s = new StubServer();
        String store = System.getProperty("javax.net.ssl.trustStore", "target/tls/stub.p12");
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        s.mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        s.mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.mPool = Executors.newCachedThreadPool();
        s.mServer.setExecutor(s.mPool);
        s.mServer.createContext("/", s::handle);
        s.mServer.start();
        return s;
    }

    /** Stops serving; a second call does nothing. */
    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mPool.shutdownNow();
            mServer = null;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stub server on https://127.0.0.1:443" + PREFIX);
    }

    /** Test hook: the email and phone codes of the latest opt-out request (as if sent to the user). */
    public synchronized String[] lastOptoutCodes() {
        return mLastOptoutCodes;
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json";
        int code = 200;
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] file = null;
            if (ct.startsWith("multipart/form-data")) {
                file = parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), p);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            String route = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
            if (route.startsWith("mugshots/arrested-") && route.endsWith(".png")) {
                out = mugshot(route.substring(18, route.length() - 4));
                type = "image/png";
            } else {
                Object answer;
                synchronized (this) {
                    answer = answer(route.endsWith("/") ? route.substring(0, route.length() - 1) : route, p, file);
                }
                out = json(answer).getBytes(StandardCharsets.UTF_8);
            }
            if (out == null) {
                code = 404;
                out = "{\"status\":-1,\"msg\":\"Not found.\"}".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            out = ("{\"status\":-1,\"msg\":" + json(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Object answer(String route, Map<String, String> p, byte[] file) throws Exception {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("status", 1);
        String install = p.getOrDefault("install_id", "");
        switch (route) {
            case "search": {
                String last = p.getOrDefault("last_name", "").trim();
                String first = p.getOrDefault("first_name", "").trim().toLowerCase();
                List<Object> list = new ArrayList<>();
                for (Rec r : live()) {
                    if (r.last.equalsIgnoreCase(last) && r.first.toLowerCase().startsWith(first)
                            && inLocation(r, p.getOrDefault("location", ""))) {
                        list.add(event(r));
                    }
                }
                if (last.isEmpty()) {
                    a.put("status", -1);
                    a.put("msg", "Last name required.");
                }
                a.put("records", list);
                return a;
            }
            case "recent": {
                String src = p.getOrDefault("source_id", ""), date = p.getOrDefault("event_date", "");
                String gender = p.getOrDefault("gender", ""), race = p.getOrDefault("race", "");
                int page = p.getOrDefault("page", "").matches("\\d+") ? Math.max(1, Integer.parseInt(p.get("page"))) : 1;
                List<Rec> found = new ArrayList<>();
                for (Rec r : live()) {
                    if (!r.archived && (src.isEmpty() || r.src.equals(src)) && (date.isEmpty() || r.date.toString().equals(date))
                            && (gender.isEmpty() || r.gender.equalsIgnoreCase(gender)) && (race.isEmpty() || r.race.equalsIgnoreCase(race))) {
                        found.add(r);
                    }
                }
                List<Object> list = new ArrayList<>();
                for (Rec r : found.subList(Math.min(found.size(), (page - 1) * 100), Math.min(found.size(), page * 100))) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", r.id);
                    m.put("name", r.first + " " + r.last);
                    m.put("book_date", r.date.toString());
                    m.put("mugshot_full", IMG + r.n + ".png");
                    list.add(m);
                }
                a.put("page", page);
                a.put("records", list);
                return a;
            }
            case "detail": {
                Rec r = find(p.get("id"));
                if (r == null) {
                    a.put("status", -1);
                    a.put("msg", "Record not found.");
                    return a;
                }
                a.put("id", r.id);
                a.put("entity_id", entityId(r));
                a.put("name", r.first + " " + r.last);
                a.put("county_state", r.countyState);
                String unlock = p.getOrDefault("unlock_code", "");
                if (r.archived && !r.id.equals(mUnlock.get(unlock))) {
                    a.put("status", unlock.isEmpty() ? -2 : -3);
                    return a;
                }
                a.put("first_name", r.first);
                a.put("last_name", r.last);
                a.put("book_date", r.date.toString());
                a.put("source", r.srcName);
                a.put("source_id", r.src);
                a.put("mugshot", IMG + r.n + ".png");
                a.put("mugshot2", r.n % 5 == 0 ? IMG + r.n + "-2.png" : "");
                a.put("mugshot_small", IMG + r.n + ".png");
                a.put("has_mugshot", true);
                a.put("gender", r.gender);
                a.put("race", r.race);
                a.put("age", String.valueOf(18 + (r.n * 13) % 50));
                a.put("height", "5'" + (r.n % 12) + "\"");
                a.put("weight", (110 + (r.n * 17) % 150) + " lbs");
                a.put("eye", EYES[r.n % EYES.length]);
                a.put("hair", HAIR[r.n % HAIR.length]);
                a.put("facility", r.facility);
                a.put("notes", r.notes);
                a.put("charges", r.charges);
                return a;
            }
            case "opt-out": {
                Rec r = byEntity(p.get("entry_id"));
                if (r == null || !validEmail(p.get("email")) || p.getOrDefault("phone", "").replaceAll("\\D", "").length() < 7) {
                    a.put("status", -1);
                    a.put("msg", r == null ? "Record not found." : "Please enter a valid email address and phone number.");
                    return a;
                }
                String id = "opt-" + (mOptouts.size() + 1);
                mLastOptoutCodes = new String[]{code6(), code6()};
                mOptouts.put(id, new String[]{entityId(r), mLastOptoutCodes[0], mLastOptoutCodes[1], "0"});
                a.put("status", 0);
                a.put("optout_id", id);
                a.put("msg", "Verification codes were sent to your email and phone.");
                return a;
            }
            case "opt-out/verify": {
                String[] o = mOptouts.get(p.getOrDefault("optout_id", ""));
                if (o == null || !o[0].equals(p.get("entry_id"))) {
                    a.put("status", 0);
                    a.put("msg", "Opt-out request not found.");
                    return a;
                }
                int attempts = Integer.parseInt(o[3]);
                Map<String, Object> op = new LinkedHashMap<>();
                a.put("optpout", op);
                if (attempts < 3 && o[1].equals(p.get("email_verification_code")) && o[2].equals(p.get("phone_verification_code"))) {
                    mOptouts.remove(p.get("optout_id"));
                    mRemoved.add(byEntity(o[0]).id);
                    a.put("status", 0);
                    a.put("msg", "Verified: the record has been removed.");
                    op.put("attempts_made", attempts + 1);
                    return a;
                }
                o[3] = String.valueOf(++attempts);
                op.put("attempts_made", attempts);
                a.put("status", -1);
                a.put("msg", attempts >= 3 ? "Too many attempts, please request a new code." : "Invalid verification codes.");
                return a;
            }
            case "email-record": {
                Rec r = find(p.get("arrest_id"));
                String msg = !sha1(install + KEY).equals(p.get("hash")) ? "Invalid request signature."
                        : !validEmail(p.get("email")) ? "Invalid email address."
                        : r == null ? "Record not found."
                        : r.archived && !r.id.equals(mUnlock.get(p.getOrDefault("unlock_code", ""))) ? "Record must be purchased first." : null;
                a.put("status", msg == null ? 1 : -1);
                a.put("msg", msg == null ? "The record was sent to " + p.get("email") + "." : msg);
                return a;
            }
            case "device/register":
            case "device/unregister": {
                if (install.isEmpty() || p.getOrDefault("reg_id", "").isEmpty()) {
                    a.put("status", -1);
                } else if (route.endsWith("/register")) {
                    mDevices.put(install, p.get("reg_id"));
                } else {
                    mDevices.remove(install);
                }
                return a;
            }
            case "notice/sync": {
                String id = p.getOrDefault("notice_id", "");
                if (install.isEmpty() || id.isEmpty()) {
                    a.put("status", -1);
                    return a;
                }
                Map<String, String[]> alerts = mAlerts.computeIfAbsent(install, k -> new LinkedHashMap<>());
                if ("1".equals(p.get("is_active")) || "true".equals(p.get("is_active"))) {
                    alerts.put(id, new String[]{p.getOrDefault("first_name", "").trim(), p.getOrDefault("last_name", "").trim(),
                        p.getOrDefault("location", "")});
                } else {
                    alerts.remove(id);
                }
                return a;
            }
            case "notice/matches": {
                long since = p.getOrDefault("since", "").matches("\\d+") ? Long.parseLong(p.get("since")) : 0;
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, String[]> e : mAlerts.getOrDefault(install, new HashMap<>()).entrySet()) {
                    String[] al = e.getValue();
                    for (Rec r : live()) {
                        if (r.last.equalsIgnoreCase(al[1]) && (al[0].isEmpty() || r.first.equalsIgnoreCase(al[0]))
                                && inLocation(r, al[2]) && r.date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() >= since) {
                            Map<String, Object> m = event(r);
                            m.remove("is_archive");
                            m.remove("archive_text");
                            m.put("notice_id", e.getKey());
                            list.add(m);
                        }
                    }
                }
                a.put("matches", list);
                return a;
            }
            case "purchase/sync": {
                List<Object> list = new ArrayList<>();
                for (Object o : (List<?>) new Json(p.getOrDefault("purchases", "[]")).value()) {
                    Map<?, ?> pur = (Map<?, ?>) o;
                    String extra = String.valueOf(pur.containsKey("extra") ? pur.get("extra") : "");
                    String unlock = mOrderCodes.computeIfAbsent(String.valueOf(pur.get("order_id")), k -> "U" + code6() + code6());
                    mUnlock.put(unlock, extra);
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("item_id", pur.get("item_id"));
                    m.put("order_id", pur.get("order_id"));
                    m.put("unlock_code", unlock);
                    m.put("extra", extra);
                    list.add(m);
                }
                a.put("purchases", list);
                return a;
            }
            case "face/upload": {
                BufferedImage img = file == null ? null : ImageIO.read(new ByteArrayInputStream(file));
                String id = p.getOrDefault("face_id", "");
                if (img == null || id.isEmpty()) {
                    a.put("status", -1);
                    a.put("msg", "No image.");
                    return a;
                }
                int[] f = new int[65];
                for (int i = 0; i < 64; i++) {
                    f[i + 1] = img.getRGB((i % 8) * img.getWidth() / 8, (i / 8) * img.getHeight() / 8);
                }
                mFaces.put(id, f);
                a.put("face_id", id);
                return a;
            }
            case "face/status": {
                int[] f = mFaces.get(p.getOrDefault("face_id", ""));
                List<Object> list = new ArrayList<>();
                a.put("state", f == null ? "failed" : f[0]++ == 0 ? "pending" : "done");
                if (f != null && f[0] > 1) {
                    List<Rec> recs = live();
                    recs.sort((x, y) -> Long.compare(distance(f, x.rgb), distance(f, y.rgb)));
                    for (Rec r : recs.subList(0, 5)) {
                        list.add(event(r));
                    }
                }
                a.put("records", list);
                return a;
            }
            default:
                return null;
        }
    }

    private List<Rec> live() {
        List<Rec> list = new ArrayList<>(mRecs);
        list.removeIf(r -> mRemoved.contains(r.id));
        return list;
    }

    private Rec find(String id) {
        for (Rec r : live()) {
            if (r.id.equals(id)) {
                return r;
            }
        }
        return null;
    }

    private Rec byEntity(String entity) {
        for (Rec r : live()) {
            if (entityId(r).equals(entity)) {
                return r;
            }
        }
        return null;
    }

    private static String entityId(Rec r) {
        return String.valueOf(1000 + r.n);
    }

    /** Empty = every source, "az-" = a state, else one source id. */
    private static boolean inLocation(Rec r, String loc) {
        return loc == null || loc.isEmpty() || (loc.endsWith("-") ? r.src.startsWith(loc) : r.src.equals(loc));
    }

    private static Map<String, Object> event(Rec r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", r.id);
        m.put("name", r.first + " " + r.last);
        m.put("is_archive", r.archived);
        m.put("archive_text", r.archived ? "Archived record, " + r.countyState : "");
        m.put("book_date", r.date.toString());
        m.put("county_state", r.countyState);
        m.put("mugshot", IMG + r.n + ".png");
        return m;
    }

    /** Sum of the colour differences between the upload's 8x8 pixels and a solid mugshot colour. */
    private static long distance(int[] f, int rgb) {
        long d = 0;
        for (int i = 1; i < f.length; i++) {
            for (int shift = 0; shift < 24; shift += 8) {
                d += Math.abs(((f[i] >> shift) & 255) - ((rgb >> shift) & 255));
            }
        }
        return d;
    }

    /** A plain solid-colour placeholder PNG: record n's colour, inverted for its second mugshot. */
    private byte[] mugshot(String name) throws IOException {
        String[] parts = name.split("-");
        if (!parts[0].matches("\\d+") || Integer.parseInt(parts[0]) >= mRecs.size()) {
            return null;
        }
        int rgb = 0;
        for (Rec r : mRecs) {
            if (r.n == Integer.parseInt(parts[0])) {
                rgb = parts.length > 1 ? ~r.rgb & 0xffffff : r.rgb;
            }
        }
        BufferedImage img = new BufferedImage(120, 150, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 150; y++) {
            for (int x = 0; x < 120; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private String code6() {
        return String.format("%06d", mRandom.nextInt(1000000));
    }

    private static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
    }

    static String sha1(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Puts the text parts into p and returns the bytes of the (last) file part. */
    private static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> p) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int n = part.indexOf("name=\"");
            if (head < 0 || n < 0 || n > head) {
                continue;
            }
            String name = part.substring(n + 6, part.indexOf('"', n + 6));
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (part.substring(0, head).contains("filename=")) {
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    /** Writes maps, lists, strings, numbers and booleans as JSON. */
    static String json(Object o) {
        if (o instanceof Map) {
            StringBuilder b = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(b.length() > 1 ? "," : "").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return b.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder b = new StringBuilder("[");
            for (Object v : (List<?>) o) {
                b.append(b.length() > 1 ? "," : "").append(json(v));
            }
            return b.append(']').toString();
        }
        if (o == null || o instanceof Number || o instanceof Boolean) {
            return String.valueOf(o);
        }
        StringBuilder b = new StringBuilder("\"");
        for (char c : o.toString().toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 32 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return b.append('"').toString();
    }

    /** Reads JSON into maps, lists, strings, doubles, booleans and null. */
    static class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            while (Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                i++;
                Map<String, Object> map = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                while (true) {
                    while (Character.isWhitespace(s.charAt(i)) || s.charAt(i) == ',') {
                        i++;
                    }
                    if (s.charAt(i) == '}' || s.charAt(i) == ']') {
                        i++;
                        return c == '{' ? map : list;
                    }
                    if (c == '[') {
                        list.add(value());
                    } else {
                        String k = (String) value();
                        while (s.charAt(i) != ':') {
                            i++;
                        }
                        i++;
                        map.put(k, value());
                    }
                }
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char d = s.charAt(i);
                    if (d == '\\') {
                        d = s.charAt(++i);
                        if (d == 'u') {
                            d = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else {
                            d = d == 'n' ? '\n' : d == 't' ? '\t' : d == 'r' ? '\r' : d == 'b' ? '\b' : d == 'f' ? '\f' : d;
                        }
                    }
                    b.append(d);
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \r\n\t".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String t = s.substring(start, i);
            return t.equals("null") ? null : t.equals("true") || t.equals("false") ? (Object) Boolean.valueOf(t) : (Object) Double.valueOf(t);
        }
    }
}
