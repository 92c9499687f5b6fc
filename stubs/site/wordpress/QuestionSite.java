/*
 * Stand-in for the app's WordPress question site (questions.example, app.example, quiz-site.example,
 * status.example), which can't be had here. The JDK's HTTP server on 127.0.0.1 answers, whatever the
 * host name, the JSON API calls the app makes, from the posts in posts.json beside this file:
 *   /wp/?json=get_posts&count=N                       all posts (count=-1) or the first N
 *   /wp/?json=get_category_posts&slug=S&count=N       the posts that have a category with slug S
 *   /wp/?json=get_tag_posts&tag_slug=S                the posts that have a tag with slug S
 *   /wp/app.txt                                       the status document, from app.txt
 *   any .png path ending -q, -1 .. -4                 a placeholder image, one solid disc whose colour
 *                                                     tells the question and each answer apart
 * proxyAppTraffic() points the JVM's http.proxyHost/http.proxyPort at it, so the app's URLs stay as
 * written.
 */
package wordpress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionSite {

    private final HttpServer server;
    private final JSONArray posts;
    private final List<String> requests = new ArrayList<>();
    private volatile String status;

    public QuestionSite() throws IOException, JSONException {
        posts = new JSONObject(read("posts.json")).getJSONArray("posts");
        status = read("app.txt");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public void proxyAppTraffic() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    // the status document that /wp/app.txt serves from now on
    public void setStatus(String document) {
        status = document;
    }

    // the posts served from now on, for a test to change
    public JSONArray posts() {
        return posts;
    }

    // the paths and queries asked for so far, in order
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        synchronized (this) {
            requests.add(uri.getRawQuery() == null ? path : path + "?" + uri.getRawQuery());
        }
        String type = "application/json; charset=UTF-8";
        byte[] body;
        try {
            if (path.endsWith(".png")) {
                type = "image/png";
                body = bytes("placeholder" + path.substring(path.lastIndexOf('-')));
            } else if (path.equals("/wp/app.txt")) {
                type = "text/plain; charset=UTF-8";
                body = status.getBytes(StandardCharsets.UTF_8);
            } else {
                body = path.equals("/wp/") ? api(query(uri.getRawQuery())) : null;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private byte[] api(Map<String, String> query) throws JSONException {
        String method = String.valueOf(query.get("json"));
        String field, slug;
        switch (method) {
            case "get_posts":
                field = null;
                slug = null;
                break;
            case "get_category_posts":
                field = "categories";
                slug = query.get("slug");
                break;
            case "get_tag_posts":
                field = "tags";
                slug = query.get("tag_slug");
                break;
            default:
                return null;
        }
        int count = query.containsKey("count") ? Integer.parseInt(query.get("count")) : -1;
        JSONArray found = new JSONArray();
        for (int i = 0; i < posts.length() && (count < 0 || found.length() < count); i++) {
            JSONObject post = posts.getJSONObject(i);
            if (field == null || hasSlug(post.getJSONArray(field), slug)) {
                found.put(post);
            }
        }
        return new JSONObject().put("status", "ok").put("count", found.length()).put("posts", found)
                .toString().getBytes(StandardCharsets.UTF_8);
    }

    private static boolean hasSlug(JSONArray terms, String slug) throws JSONException {
        for (int i = 0; i < terms.length(); i++) {
            if (terms.getJSONObject(i).getString("slug").equals(slug)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static String read(String name) throws IOException {
        return new String(bytes(name), StandardCharsets.UTF_8);
    }

    private static byte[] bytes(String name) throws IOException {
        try (InputStream in = QuestionSite.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }
}
