// Stand-in for the app's news server (mobile-news.example: /inqsnap/v3/news and /inqsnap/v3/article/<id>)
// and vote server (news-api.example: /app/v3/upvote/<id>), which cannot be had here. A small working
// replacement on the JDK alone; stubs/hosts points both host names at this machine.
//
// Start: java stubs/NewsServer.java <port> <articles folder>
// The folder holds one <article id>.json per article (id, title, photo, pubdate, link, content, author, vote).
// Keys are MD5 as 32 lowercase hex digits, checked as the app makes them.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NewsServer
{
    private static File folder;
    private static final Map<String, Integer> votes = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException
    {
        folder = new File(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/inqsnap/v3/news", NewsServer::news);
        server.createContext("/inqsnap/v3/article/", NewsServer::article);
        server.createContext("/app/v3/upvote/", NewsServer::upvote);
        server.start();
        System.out.println("NewsServer listening on " + args[0]);
    }

    // GET /inqsnap/v3/news?id=<device id>&pass=<md5("mega" + device id)>: all articles
    private static void news(HttpExchange exchange) throws IOException
    {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        if (!key("mega" + query.get("id")).equals(query.get("pass"))) {
            send(exchange, 403, "refused");
            return;
        }
        List<String> articles = new ArrayList<>();
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".json"));
        for (File file : files) {
            articles.add(Files.readString(file.toPath()));
        }
        send(exchange, 200, "[" + String.join(",", articles) + "]");
    }

    // GET /inqsnap/v3/article/<article id>?id=<device id>&pass=<md5("mega" + device id + article id)>
    private static void article(HttpExchange exchange) throws IOException
    {
        String articleId = tail(exchange);
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        if (!key("mega" + query.get("id") + articleId).equals(query.get("pass"))) {
            send(exchange, 403, "refused");
            return;
        }
        File file = articleFile(articleId);
        if (file == null) {
            send(exchange, 404, "no such article");
            return;
        }
        send(exchange, 200, Files.readString(file.toPath()));
    }

    // POST /app/v3/upvote/<article id>, form id=<device id>&key=<md5("SALT_PLACEHOLDER$" + device id + "$" + article id)>
    private static void upvote(HttpExchange exchange) throws IOException
    {
        String articleId = tail(exchange);
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!"POST".equals(exchange.getRequestMethod()) || articleFile(articleId) == null) {
            send(exchange, 404, "no such article");
            return;
        }
        if (!key("SALT_PLACEHOLDER$" + form.get("id") + "$" + articleId).equals(form.get("key"))) {
            send(exchange, 403, "refused");
            return;
        }
        send(exchange, 200, Integer.toString(votes.merge(articleId, 1, Integer::sum)));
    }

    private static String tail(HttpExchange exchange)
    {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static File articleFile(String articleId)
    {
        File file = new File(folder, articleId + ".json");
        return articleId.matches("[A-Za-z0-9_-]+") && file.isFile() ? file : null;
    }

    private static Map<String, String> parse(String text)
    {
        Map<String, String> fields = new HashMap<>();
        if (text == null) {
            return fields;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    private static String key(String s)
    {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        }
        catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
