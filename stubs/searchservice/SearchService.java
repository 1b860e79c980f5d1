// Stand-in for the app maker's search and contact service, which cannot be had here:
// a small local server for runs and tests.
package searchservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

public final class SearchService {
    private static final Gson GSON = new Gson();
    private static final String[] CONTACT_FIELDS =
            {"Name", "Email", "Comments", "CompanyId", "AppName", "PhoneType"};

    private SearchService() {
    }

    public static HttpServer start(int port, Path articlesFile, Path messagesFile) throws IOException {
        List<JsonObject> articles = new ArrayList<>();
        try (Reader reader = Files.newBufferedReader(articlesFile, StandardCharsets.UTF_8)) {
            for (JsonElement e : GSON.fromJson(reader, JsonArray.class)) {
                articles.add(e.getAsJsonObject());
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/search", ex -> handle(ex, body -> search(articles, body)));
        server.createContext("/api/contact", ex -> handle(ex, body -> contact(messagesFile, body)));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "search-service");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path articles = Path.of(args.length > 1 ? args[1] : "stubs/searchservice/articles.json");
        Path messages = Path.of(args.length > 2 ? args[2] : "target/contact-messages.txt");
        try {
            HttpServer server = start(port, articles, messages);
            System.out.println("Search service at http://127.0.0.1:" + server.getAddress().getPort());
            System.out.println("Contact messages go to " + messages.toAbsolutePath());
            Thread.currentThread().join();
        } catch (IOException | InterruptedException e) {
            System.err.println("Search service stopped: " + e);
            System.exit(1);
        }
    }

    private interface Handler {
        JsonObject answer(JsonObject body) throws IOException;
    }

    private static void handle(HttpExchange ex, Handler handler) throws IOException {
        try (ex) {
            if (!"POST".equals(ex.getRequestMethod())) {
                ex.getResponseHeaders().set("Allow", "POST");
                send(ex, 405, error(1, "Method not allowed"));
                return;
            }
            JsonObject body;
            try {
                String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                body = GSON.fromJson(text, JsonElement.class).getAsJsonObject();
            } catch (JsonParseException | IllegalStateException | NullPointerException e) {
                send(ex, 400, error(1, "Bad JSON"));
                return;
            }
            send(ex, 200, handler.answer(body));
        }
    }

    private static void send(HttpExchange ex, int status, JsonObject answer) throws IOException {
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static JsonObject search(List<JsonObject> articles, JsonObject body) {
        String query = text(body, "Query").toLowerCase(Locale.ROOT);
        int page = Math.max(0, number(body, "Page", 0));
        int rows = Math.max(0, number(body, "Rows", 20));
        List<JsonObject> matches = new ArrayList<>();
        if (!query.isEmpty()) {
            for (JsonObject article : articles) {
                if (matches(article, query.split("\\s+"))) {
                    matches.add(article);
                }
            }
        }
        JsonArray results = new JsonArray();
        long from = (long) page * rows;
        for (long i = from; i < Math.min(matches.size(), from + rows); i++) {
            results.add(matches.get((int) i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("TotalRecords", matches.size());
        answer.add("Error", matches.isEmpty() ? error(1, "No records found") : error(0, ""));
        answer.add("results", results);
        return answer;
    }

    private static boolean matches(JsonObject article, String[] words) {
        List<String> fields = new ArrayList<>();
        fields.add(text(article, "Title"));
        fields.add(text(article, "JournalName"));
        JsonElement authors = article.get("Author");
        if (authors != null && authors.isJsonArray()) {
            for (JsonElement author : authors.getAsJsonArray()) {
                fields.add(author.isJsonPrimitive() ? author.getAsString() : "");
            }
        } else {
            fields.add(text(article, "Author"));
        }
        for (String word : words) {
            if (fields.stream().noneMatch(f -> f.toLowerCase(Locale.ROOT).contains(word))) {
                return false;
            }
        }
        return true;
    }

    private static synchronized JsonObject contact(Path messagesFile, JsonObject body) throws IOException {
        for (String field : CONTACT_FIELDS) {
            if (text(body, field).isEmpty()) {
                return error(1, "Missing field: " + field);
            }
        }
        Path parent = messagesFile.toAbsolutePath().getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        Files.writeString(messagesFile, GSON.toJson(body) + System.lineSeparator(), StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return error(0, "Saved");
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString().trim() : "";
    }

    private static int number(JsonObject o, String key, int fallback) {
        try {
            return Integer.parseInt(text(o, key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JsonObject error(int id, String description) {
        JsonObject error = new JsonObject();
        error.addProperty("ErrorId", id);
        error.addProperty("ErrorDescription", description);
        return error;
    }
}
