package xinsheng.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's own server (users, feeds, favors, reminders, reports, upload tokens) and
 * for Qiniu's form upload endpoint, neither of which can be reached here. It listens on 127.0.0.1
 * at the port of the system property "xinsheng.server" (the same setting that points the app's
 * URLs at it), keeps its state in memory and answers from it in the shapes the app's classes read.
 * Run it by itself with main; tests use shared().
 * HTTP/1.1 is spoken over plain sockets, one request per connection: the Qiniu SDK reads the
 * header "X-Reqid" by its exact name, which com.sun.net.httpserver would send as "X-reqid".
 */
public class StandInServer {

    /** Feeds and favors per page. */
    public static final int PAGE = 10;

    private static StandInServer shared;

    private final Gson gson = new Gson();
    private final String base;
    private final int port;
    /**
     * Upload tokens are signed with this random key, made anew for each instance, whereas Qiniu
     * signs them with the account's secret key. A token therefore passes upload() only on the
     * instance that issued it, and no earlier run's token is accepted.
     */
    private final byte[] secret = new byte[20];
    private ServerSocket server;
    private Thread accept;

    private final Map<String, User> usersByOpenId = new HashMap<String, User>();
    private final Map<String, User> usersById = new HashMap<String, User>();
    /** Newest first. */
    private final List<Feed> feeds = new ArrayList<Feed>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Set<String> reports = new HashSet<String>();
    private long lastDate;
    private int nextId = 1;

    static class User {
        String xsId, xsToken, nickname, gender = "", hearing = "", location = "";
        int age;
        long favorsFetched;
    }

    static class Feed {
        String feedId, text, key;
        User user;
        int imageHeight, imageWidth;
        long date;
        /** Favorer id to the time of the favor. */
        Map<String, Long> favors = new LinkedHashMap<String, Long>();
    }

    /** One request and its answer. */
    static class Exchange {
        String method, path;
        Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        byte[] body;
        int code;
        Map<String, String> responseHeaders = new LinkedHashMap<String, String>();
        byte[] response;
    }

    public StandInServer(String base) {
        this.base = base;
        this.port = URI.create(base).getPort();
        new SecureRandom().nextBytes(secret);
    }

    /** The server of this JVM, started on first use. */
    public static synchronized StandInServer shared() throws IOException {
        if (shared == null) {
            shared = new StandInServer(System.getProperty("xinsheng.server", "http://127.0.0.1:18212"));
        }
        shared.start();
        return shared;
    }

    public static void main(String[] args) throws Exception {
        shared();
        System.out.println("Stand-in server on " + shared.base);
        Thread.currentThread().join();
    }

    public synchronized void start() throws IOException {
        if (server == null) {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
            final ServerSocket listening = server;
            accept = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (true) {
                            final Socket socket = listening.accept();
                            Thread connection = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    serveConnection(socket);
                                }
                            });
                            connection.setDaemon(true);
                            connection.start();
                        }
                    } catch (IOException closed) {
                        // stop() closed the socket
                    }
                }
            }, "StandInServer");
            accept.setDaemon(true);
            accept.start();
        }
    }

    /** Returns once the socket refuses connections: until its accept thread wakes, it still takes them. */
    public synchronized void stop() throws IOException, InterruptedException {
        if (server != null) {
            server.close();
            accept.join();
            server = null;
        }
    }

    public synchronized void reset() {
        usersByOpenId.clear();
        usersById.clear();
        feeds.clear();
        files.clear();
        reports.clear();
    }

    /** Signs the user of this QQ openid in (creating it on first login); returns {xsId, xsToken}. */
    public synchronized String[] login(String openId) {
        User user = usersByOpenId.get(openId);
        if (user == null) {
            user = new User();
            user.xsId = String.valueOf(nextId++);
            user.nickname = "QQ用户" + user.xsId;
            usersByOpenId.put(openId, user);
            usersById.put(user.xsId, user);
        }
        user.xsToken = UUID.randomUUID().toString();
        return new String[]{user.xsId, user.xsToken};
    }

    /** Adds a feed of this user with an uploaded image of the given bytes; returns its feedId. */
    public synchronized String addFeed(String xsId, String text, byte[] image, int width, int height) {
        String key = etag(image);
        files.put(key, image);
        return newFeed(usersById.get(xsId), key, text, height, width).feedId;
    }

    /** This user favors the feed now. */
    public synchronized void addFavor(String xsId, String feedId) {
        findFeed(feedId).favors.put(xsId, newDate());
    }

    private void serveConnection(Socket socket) {
        try (Socket connection = socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            Exchange ex = new Exchange();
            String[] request = line(in).split(" ");
            ex.method = request[0];
            ex.path = URI.create(request[1]).getPath();
            for (String header = line(in); header.length() > 0; header = line(in)) {
                int colon = header.indexOf(':');
                ex.headers.put(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(ex.headers.get("Expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            String length = ex.headers.get("Content-Length");
            // Only a body announced by Content-Length is read; a chunked request body, which
            // HTTP/1.1 allows and common servers decode, is not handled here.
            ex.body = new byte[length == null ? 0 : Integer.parseInt(length)];
            in.readFully(ex.body);
            handle(ex);
            StringBuilder head = new StringBuilder("HTTP/1.1 " + ex.code + (ex.code == 200 ? " OK" : " Error"));
            ex.responseHeaders.put("Content-Length", String.valueOf(ex.response.length));
            ex.responseHeaders.put("Connection", "close");
            for (Map.Entry<String, String> header : ex.responseHeaders.entrySet()) {
                head.append("\r\n").append(header.getKey()).append(": ").append(header.getValue());
            }
            out.write(head.append("\r\n\r\n").toString().getBytes(StandardCharsets.UTF_8));
            out.write(ex.response);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String line(DataInputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n' && c != -1; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    synchronized void handle(Exchange ex) {
        try {
            route(ex, ex.method, ex.path);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "{\"error\":\"" + e + "\"}");
        }
    }

    private void route(Exchange ex, String method, String path) {
        String[] parts = path.split("/");
        if ("POST".equals(method) && "/users".equals(path)) {
            JsonObject qq = body(ex);
            String[] login = login(qq.get("qqOpenId").getAsString());
            send(ex, 200, "{\"xsId\":\"" + login[0] + "\",\"xsToken\":\"" + login[1] + "\"}");
        } else if ("POST".equals(method) && "/".equals(path)) {
            upload(ex);
        } else if ("GET".equals(method) && path.startsWith("/files/")) {
            byte[] data = files.get(path.substring("/files/".length()));
            if (data == null) {
                send(ex, 404, "");
            } else {
                ex.code = 200;
                ex.responseHeaders.put("Content-Type", "image/jpeg");
                ex.response = data;
            }
        } else {
            JsonObject body = "GET".equals(method) || "DELETE".equals(method) ? null : body(ex);
            User me = body == null ? auth(header(ex, "xsId"), header(ex, "xsToken"))
                    : auth(str(body, "xsId"), str(body, "xsToken"));
            if ("PATCH".equals(method) && parts.length == 3 && "users".equals(parts[1])) {
                me = auth(parts[2], str(body, "xsToken"));
            }
            if (me == null) {
                send(ex, 401, "{\"error\":\"invalid token\"}");
            } else {
                serve(ex, method, path, parts, me, body);
            }
        }
    }

    private void serve(Exchange ex, String method, String path, String[] parts, User me,
                       JsonObject body) {
        String date = header(ex, "date");
        long before = date == null ? Long.MAX_VALUE : Long.parseLong(date);
        if ("GET".equals(method) && "/feeds".equals(path)) {
            send(ex, 200, gson.toJson(page(null, before, me)));
        } else if ("GET".equals(method) && "/feeds/person".equals(path)) {
            send(ex, 200, gson.toJson(page(usersById.get(header(ex, "userId")), before, me)));
        } else if ("POST".equals(method) && "/feeds".equals(path)) {
            newFeed(me, str(body, "key"), str(body, "text"), body.get("imageHeight").getAsInt(),
                    body.get("imageWidth").getAsInt());
            send(ex, 200, "{}");
        } else if ("GET".equals(method) && "/uptoken".equals(path)) {
            // Qiniu tokens are access key, signature and encoded policy joined by colons. Here the
            // access-key part is the fixed word standin rather than an account key, and the policy
            // holds only a scope and a deadline one hour ahead.
            String policy = encode(("{\"scope\":\"xinsheng\",\"deadline\":"
                    + (System.currentTimeMillis() / 1000 + 3600) + "}").getBytes(StandardCharsets.UTF_8));
            send(ex, 200, "{\"upToken\":\"standin:" + sign(policy) + ":" + policy + "\"}");
        } else if (parts.length >= 3 && "feeds".equals(parts[1]) && findFeed(parts[2]) == null) {
            send(ex, 404, "{\"error\":\"no such feed\"}");
        } else if ("DELETE".equals(method) && parts.length == 3 && "feeds".equals(parts[1])) {
            Feed feed = findFeed(parts[2]);
            if (feed.user != me) {
                send(ex, 403, "{\"error\":\"not your feed\"}");
            } else {
                feeds.remove(feed);
                send(ex, 200, "{}");
            }
        } else if ("POST".equals(method) && "/favors".equals(path)) {
            Feed feed = findFeed(str(body, "feedId"));
            if (feed == null) {
                send(ex, 404, "{\"error\":\"no such feed\"}");
            } else {
                feed.favors.put(me.xsId, newDate());
                send(ex, 200, "{}");
            }
        } else if ("POST".equals(method) && path.endsWith("/favor/deletion")) {
            findFeed(parts[2]).favors.remove(me.xsId);
            send(ex, 200, "{}");
        } else if ("GET".equals(method) && "/favors".equals(path)) {
            List<Map<String, Object>> favors = favors(me, before, 0);
            send(ex, 200, gson.toJson(favors.subList(0, Math.min(PAGE, favors.size()))));
            me.favorsFetched = newDate();
        } else if ("GET".equals(method) && "/reminders".equals(path)) {
            send(ex, 200, "{\"favoredCount\":" + favors(me, Long.MAX_VALUE, me.favorsFetched).size() + "}");
        } else if (parts.length == 3 && "users".equals(parts[1])) {
            User user = usersById.get(parts[2]);
            if (user == null) {
                send(ex, 404, "{\"error\":\"no such user\"}");
                return;
            }
            if ("PATCH".equals(method)) {
                user.gender = str(body, "gender");
                user.age = body.get("age").getAsInt();
                user.hearing = str(body, "hearing");
                user.location = str(body, "location");
            }
            Map<String, Object> info = new LinkedHashMap<String, Object>();
            info.put("xsId", user.xsId);
            info.put("gender", user.gender);
            info.put("age", user.age);
            info.put("hearing", user.hearing);
            info.put("location", user.location);
            send(ex, 200, gson.toJson(info));
        } else if ("POST".equals(method) && "/reports".equals(path)) {
            String reported = str(body, "reportUserId");
            if (!usersById.containsKey(reported)) {
                send(ex, 404, "{\"error\":\"no such user\"}");
            } else if (!reports.add(me.xsId + "/" + reported)) {
                send(ex, 405, "{\"error\":\"already reported\"}");
            } else {
                send(ex, 200, "{}");
            }
        } else {
            send(ex, 404, "{\"error\":\"not found\"}");
        }
    }

    /** Feeds of one user (or of everybody), newest first, older than before. */
    private List<Map<String, Object>> page(User of, long before, User me) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Feed feed : feeds) {
            if (result.size() < PAGE && feed.date < before && (of == null || feed.user == of)) {
                Map<String, Object> f = new LinkedHashMap<String, Object>();
                f.put("feedId", feed.feedId);
                f.put("userId", feed.user.xsId);
                f.put("nickname", feed.user.nickname);
                f.put("text", feed.text);
                f.put("imageUrl", fileUrl(feed.key));
                f.put("thumbnailUrl", fileUrl(feed.key));
                f.put("imageHeight", feed.imageHeight);
                f.put("imageWidth", feed.imageWidth);
                f.put("date", feed.date);
                f.put("favoredCount", feed.favors.size());
                f.put("favored", feed.favors.containsKey(me.xsId));
                result.add(f);
            }
        }
        return result;
    }

    /** Favors by others on my feeds made after since and before before, newest first. */
    private List<Map<String, Object>> favors(User me, long before, long since) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Feed feed : feeds) {
            if (feed.user != me) {
                continue;
            }
            for (Map.Entry<String, Long> favor : feed.favors.entrySet()) {
                if (favor.getValue() < before && favor.getValue() > since && !favor.getKey().equals(me.xsId)) {
                    Map<String, Object> f = new LinkedHashMap<String, Object>();
                    f.put("feedId", feed.feedId);
                    f.put("nickname", usersById.get(favor.getKey()).nickname);
                    f.put("date", favor.getValue());
                    f.put("image", fileUrl(feed.key));
                    result.add(f);
                }
            }
        }
        result.sort((a, b) -> Long.compare((Long) b.get("date"), (Long) a.get("date")));
        return result;
    }

    /** Qiniu's form upload: multipart token, optional key and crc32, and the file. */
    private void upload(Exchange ex) {
        String type = ex.headers.get("Content-Type");
        Map<String, byte[]> form = multipart(ex.body, type.substring(type.indexOf("boundary=") + 9));
        String[] token = new String(form.get("token"), StandardCharsets.UTF_8).split(":");
        byte[] data = form.get("file");
        ex.responseHeaders.put("X-Reqid", UUID.randomUUID().toString());
        // Only the signature and the deadline are checked. Qiniu also checks the policy's scope
        // against the target bucket and key, which this server never does.
        if (token.length != 3 || !sign(token[2]).equals(token[1]) || policy(token[2])
                .get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
            send(ex, 401, "{\"error\":\"bad token\"}");
        } else if (data == null) {
            send(ex, 400, "{\"error\":\"file is missing\"}");
        } else if (form.containsKey("crc32") && !new String(form.get("crc32"), StandardCharsets.UTF_8)
                .equals(String.valueOf(crc32(data)))) {
            send(ex, 406, "{\"error\":\"crc32 not match\"}");
        } else {
            String hash = etag(data);
            String key = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : hash;
            files.put(key, data);
            send(ex, 200, "{\"key\":\"" + key + "\",\"hash\":\"" + hash + "\"}");
        }
    }

    private Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> form = new HashMap<String, byte[]>();
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0) + delimiter.length - 2;
        while (start < body.length && body[start] == '\r') {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = indexOf(body, delimiter, headersEnd + 4);
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int name = headers.indexOf("name=\"") + 6;
            byte[] value = new byte[end - headersEnd - 4];
            System.arraycopy(body, headersEnd + 4, value, 0, value.length);
            form.put(headers.substring(name, headers.indexOf('"', name)), value);
            start = end + delimiter.length;
        }
        return form;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return data.length;
    }

    private Feed newFeed(User user, String key, String text, int height, int width) {
        Feed feed = new Feed();
        feed.feedId = "f" + nextId++;
        feed.user = user;
        feed.key = key;
        feed.text = text;
        feed.imageHeight = height;
        feed.imageWidth = width;
        feed.date = newDate();
        feeds.add(0, feed);
        return feed;
    }

    private Feed findFeed(String feedId) {
        for (Feed feed : feeds) {
            if (feed.feedId.equals(feedId)) {
                return feed;
            }
        }
        return null;
    }

    /** Now, but later than every date handed out before, so dates order feeds and favors. */
    private long newDate() {
        lastDate = Math.max(System.currentTimeMillis(), lastDate + 1);
        return lastDate;
    }

    private User auth(String xsId, String xsToken) {
        User user = xsId == null ? null : usersById.get(xsId);
        return user != null && user.xsToken.equals(xsToken) ? user : null;
    }

    private String fileUrl(String key) {
        return base + "/files/" + key;
    }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return encode(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Qiniu's hash of a file under 4 MB: 0x16 and its SHA-1, URL-safe Base64. */
    private static String etag(byte[] data) {
        try {
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(data);
            byte[] tag = new byte[21];
            tag[0] = 0x16;
            System.arraycopy(sha1, 0, tag, 1, 20);
            return encode(tag);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long crc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    private static String encode(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    private JsonObject policy(String encoded) {
        return gson.fromJson(new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8),
                JsonObject.class);
    }

    private JsonObject body(Exchange ex) {
        return gson.fromJson(new String(ex.body, StandardCharsets.UTF_8), JsonObject.class);
    }

    private static String str(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
    }

    private static String header(Exchange ex, String name) {
        return ex.headers.get(name);
    }

    private static void send(Exchange ex, int code, String json) {
        ex.code = code;
        ex.responseHeaders.put("Content-Type", "application/json");
        ex.response = json.getBytes(StandardCharsets.UTF_8);
    }
}
