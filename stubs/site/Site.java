/*
 * Runs a small HTTP server on a loopback port picked by the system and keeps all state in memory:
 * users, session ids, pending messages, friend requests and friend accepts, plus the position,
 * online status and images that requests report. Callers create users first, then open sessions
 * and queue items for them, and later read back what requests stored. Each request is handled
 * under the object's lock and matched to a user through its "session" cookie. Without a session
 * the reply is "0 You are not logged in.", and unknown paths get 404. Every known path replies
 * with a leading status digit, followed by JSON or text built by hand from the stored items.
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Pals site, which can't be had here: a small HTTP server on the JDK's
 * com.sun.net.httpserver. It keeps users, sessions (the "session" cookie), pending messages,
 * friend requests and friend accepts in memory and computes each reply from them. Runs reach it
 * by name, as http://www.pals.example:PORT/, through the JVM's jdk.net.hosts.file (stubs/hosts).
 */
public class Site {
    /** A message, friend request or friend accept waiting for a user. */
    static class Item {
        final User from;
        final String text;
        final String time;

        Item(User from, String text, String time) {
            this.from = from;
            this.text = text;
            this.time = time;
        }
    }

    static class User {
        final String username;
        final String firstname;
        final String lastname;
        final List<Item> messages = new ArrayList<>();
        final List<Item> friendRequests = new ArrayList<>();
        final List<Item> friendAccepts = new ArrayList<>();
        final List<Image> images = new ArrayList<>();
        String position;
        Boolean online;

        User(String username, String firstname, String lastname) {
            this.username = username;
            this.firstname = firstname;
            this.lastname = lastname;
        }
    }

    /** An uploaded image, with the place the page gave for it. */
    public static class Image {
        public final String place;
        public final byte[] data;

        Image(String place, byte[] data) {
            this.place = place;
            this.data = data;
        }
    }

    private final HttpServer server;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private int imageCount = 0;

    public Site() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://www.pals.example:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void user(String username, String firstname, String lastname) {
        users.put(username, new User(username, firstname, lastname));
    }

    /** Opens a session for the user and returns its id, the "session" cookie's value. */
    public synchronized String login(String username) {
        String session = UUID.randomUUID().toString();
        sessions.put(session, users.get(username));
        return session;
    }

    public synchronized void message(String from, String to, String text, String time) {
        users.get(to).messages.add(new Item(users.get(from), text, time));
    }

    public synchronized void friendRequest(String from, String to, String time) {
        users.get(to).friendRequests.add(new Item(users.get(from), "", time));
    }

    public synchronized void friendAccept(String from, String to, String time) {
        users.get(to).friendAccepts.add(new Item(users.get(from), "", time));
    }

    /** The user's last reported position as "lat,lng", or null. */
    public synchronized String position(String username) {
        return users.get(username).position;
    }

    /** The user's last reported online status, or null. */
    public synchronized Boolean online(String username) {
        return users.get(username).online;
    }

    public synchronized List<Image> images(String username) {
        return new ArrayList<>(users.get(username).images);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String reply;
        int status = 200;
        synchronized (this) {
            User user = sessions.get(cookie(exchange.getRequestHeaders().getFirst("Cookie")));
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            if (user == null) {
                reply = "0 You are not logged in.";
            } else if (path.equals("/notifications/")) {
                reply = notifications(user);
            } else if (path.equals("/notificationscounts/")) {
                reply = "1 {\"messagescount\":" + count(user.messages) + ",\"friendrequestscount\":" + count(user.friendRequests)
                        + ",\"friendacceptscount\":" + count(user.friendAccepts) + "}";
            } else if (path.equals("/x_location/")) {
                user.position = query.get("lat") + "," + query.get("lng");
                reply = "1";
            } else if (path.equals("/x_setonlinestatus/")) {
                user.online = "1".equals(query.get("status"));
                reply = "1";
            } else if (path.equals("/x_uploadimage/")) {
                reply = upload(user, exchange.getRequestHeaders().getFirst("Content-Type"), body);
            } else {
                reply = "Not found";
                status = 404;
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String cookie(String header) {
        if (header != null) {
            for (String pair : header.split(";")) {
                String[] parts = pair.trim().split("=", 2);
                if (parts.length == 2 && parts[0].equals("session")) {
                    return parts[1];
                }
            }
        }
        return "";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(parts[0], parts.length == 2 ? java.net.URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static String notifications(User user) {
        if (user.messages.isEmpty() && user.friendRequests.isEmpty() && user.friendAccepts.isEmpty()) {
            return "1 0";
        }
        return "1 {\"messages\":" + summary(user.messages) + ",\"friendrequests\":" + summary(user.friendRequests)
                + ",\"friendaccepts\":" + summary(user.friendAccepts) + "}";
    }

    /** Null when nothing waits; else the count and the latest item, whose sender's username is empty when several sent. */
    private static String summary(List<Item> items) {
        if (items.isEmpty()) {
            return "null";
        }
        Item latest = items.get(items.size() - 1);
        boolean oneSender = items.stream().allMatch(item -> item.from == latest.from);
        return "{\"count\":\"" + items.size() + "\",\"username\":" + quote(oneSender ? latest.from.username : "")
                + ",\"firstname\":" + quote(latest.from.firstname) + ",\"lastname\":" + quote(latest.from.lastname)
                + ",\"message\":" + quote(latest.text.replace("<", "&lt;").replace(">", "&gt;"))
                + ",\"time\":" + quote(latest.time) + "}";
    }

    private static String count(List<Item> items) {
        return "{\"count\":\"" + items.size() + "\",\"time\":" + quote(items.isEmpty() ? "" : items.get(items.size() - 1).time) + "}";
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Reads the multipart fields "place" and "appuploadfile" and stores the image. */
    private String upload(User user, String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        int at = text.indexOf(boundary);
        while (at >= 0) {
            int headersEnd = text.indexOf("\r\n\r\n", at);
            int next = text.indexOf("\r\n" + boundary, at + boundary.length());
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = text.substring(at, headersEnd);
            int name = headers.indexOf("name=\"") + 6;
            fields.put(headers.substring(name, headers.indexOf('"', name)), text.substring(headersEnd + 4, next));
            at = next + 2;
        }
        String file = fields.get("appuploadfile");
        if (file == null || file.isEmpty()) {
            return "2 0 The image is empty.";
        }
        user.images.add(new Image(fields.get("place"), file.getBytes(StandardCharsets.ISO_8859_1)));
        int id = ++imageCount;
        return "2 1 " + id + "-" + baseUrl() + "images/" + id + ".jpg";
    }
}
