// Stand-in for the app's backend (network/ApiService.kt) and its chat-completion service: one small
// HTTP server on 127.0.0.1 that does their work on the data set of Papers. Everything is served at
// the root, so with the base URL http://127.0.0.1:PORT/ "v1/x" and "/v1/x" are the same route.
// Besides the v1/... routes of ApiService it serves:
//   POST /v1/chat                  chat completion (Chat; the settings' aiModel.url names it)
//   GET  /?url=…[&only_url=1]      the PDF service: {"s3_url":…,"text":{"pages":[…]}}
//   GET  /jina/<url ending in /pdf/ID>   the Jina reader: the paper's text as text/plain
//   GET  /pdf/ID, /abs/ID          the arXiv host: the paper's PDF and a small HTML page
// The app reaches the last three when its hard-coded hosts are rewritten to this server:
// "https://r.jina.ai/" to "http://127.0.0.1:PORT/jina/", "https://arxiv.org" to "http://127.0.0.1:PORT".
// Per-caller state is keyed by the uid header, else the uuid header. v1/settings is encrypted with
// the AES key and IV of the project's resource file settings.xml (settings_aes_key, settings_aes_iv).
// Start: StubServer.start(port) in-process (0 picks a free port), or main with the port as argument.
package stubs.backend;

import static stubs.backend.Papers.GSON;
import static stubs.backend.Papers.obj;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;
import java.util.regex.*;
import java.util.stream.Collectors;
import javax.crypto.Cipher;
import javax.crypto.spec.*;
import stubs.backend.Papers.Paper;

public final class StubServer {
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
    private static final List<String> USER_KEYS = List.of("nickname", "avatar_url", "email", "given_name", "family_name",
            "apple_user_id", "google_user_id", "umeng_device_token", "sex", "province", "city", "country", "language",
            "unionid", "openid", "subjects");
    private static final List<String> IDENTITY_KEYS = List.of("google_user_id", "openid", "unionid", "apple_user_id");

    /** What one caller has done. */
    private static final class Caller {
        final Set<Integer> reads = new LinkedHashSet<>(), favorites = new LinkedHashSet<>(), follows = new HashSet<>(),
                ups = new HashSet<>(), downs = new HashSet<>();
        final List<JsonObject> tasks = new ArrayList<>();
        JsonArray subjects;
    }

    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Papers papers = new Papers();
    private final List<Paper> randomOrder = new ArrayList<>(papers.all);
    private final Map<String, Caller> callers = new HashMap<>();
    private final Map<Integer, Integer> readCounts = new HashMap<>();
    private final Map<Integer, JsonObject> users = new HashMap<>();
    private final Map<String, Integer> taskPapers = new HashMap<>();
    private final byte[] key, iv;
    private long summaryIds;

    private StubServer(int port) throws IOException {
        String xml = new String(StubServer.class.getResourceAsStream("/settings.xml").readAllBytes(), StandardCharsets.UTF_8);
        key = Base64.getDecoder().decode(resString(xml, "settings_aes_key"));
        iv = Base64.getDecoder().decode(resString(xml, "settings_aes_iv"));
        Collections.shuffle(randomOrder, new Random(20240501L));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot start the stand-in backend on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8964);
        System.out.println("Stand-in backend listening on http://127.0.0.1:" + s.port() + "/");
    }

    private static String resString(String xml, String name) {
        Matcher m = Pattern.compile("<string name=\"" + name + "\"[^>]*>([^<]*)</string>").matcher(xml);
        if (!m.find()) throw new IllegalStateException("settings.xml has no " + name);
        return m.group(1).trim();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", ""), method = ex.getRequestMethod();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            JsonObject body = method.equals("GET") ? new JsonObject() : readBody(ex);
            Paper p = papers.byUrl("/" + path);
            if (path.matches("(jina|pdf|abs)/.+")) {
                // r.jina.ai fetches any address it is given, but here a jina/ path whose address
                // names no paper of this data set gets 404. A paper that is found comes back as
                // bare page text, without the Title and URL Source lines the reader puts first.
                if (p == null) send(ex, 404, "text/plain", utf8("no such paper"));
                else if (path.startsWith("jina/")) send(ex, 200, "text/plain; charset=utf-8", utf8(String.join("\n\n", p.pageTexts)));
                else if (path.startsWith("pdf/")) send(ex, 200, "application/pdf", Papers.pdf(p.title, p.pageTexts));
                else send(ex, 200, "text/html; charset=utf-8", utf8("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                        + p.title + "</title></head><body><h1>" + p.title + "</h1><p>" + String.join(", ", p.authors)
                        + "</p><p>" + p.des + "</p><p><a href=\"/pdf/" + p.arxivId + "\">PDF</a></p></body></html>"));
            } else if (path.startsWith("v1/pdf-translations/")) {
                translatedPdf(ex, path.split("/"));
            } else if (path.equals("v1/chat")) {
                Chat.handle(ex, body);
            } else {
                JsonElement reply;
                synchronized (this) {
                    reply = path.isEmpty() ? pdfService(ex, q) : route(ex, method + " " + path, q, body);
                }
                json(ex, reply == null ? 404 : 200, reply == null ? fail(404, "no such route or paper") : reply);
            }
        } catch (RuntimeException e) {
            json(ex, 500, fail(500, String.valueOf(e)));
        }
    }

    private JsonElement route(HttpExchange ex, String route, Map<String, String> q, JsonObject body) {
        String uid = ex.getRequestHeaders().getFirst("uid");
        Caller c = callers.computeIfAbsent(uid != null && !uid.isEmpty() ? "uid:" + uid
                : "uuid:" + ex.getRequestHeaders().getFirst("uuid"), k -> new Caller());
        String cat = q.getOrDefault("cat", "");
        Predicate<Paper> inCat = p -> cat.isEmpty() || p.secondCat.equals(cat);
        switch (route) {
            case "GET v1/hot_papers": {
                List<Paper> hot = new ArrayList<>(papers.all);
                hot.sort(Comparator.comparingInt((Paper p) -> -hotScore(p)).thenComparingInt(p -> p.id));
                return list(q, hot, c, null);
            }
            case "GET v1/papers/random":
                return list(q, filter(randomOrder, inCat), c, null);
            case "GET v1/listWithCat": {
                String subject = q.getOrDefault("subject", "");
                List<Paper> found = filter(papers.all, inCat.and(p -> subject.isEmpty()
                        || p.subjects.stream().anyMatch(subject::equalsIgnoreCase)));
                JsonObject reply = list(q, found, c, null);
                boolean zh = String.valueOf(ex.getRequestHeaders().getFirst("lang")).startsWith("zh");
                reply.getAsJsonObject("data").add("summaries", page(q) == 1 ? Papers.briefs(found, subject, zh) : new JsonArray());
                return reply;
            }
            case "GET v1/searchWithCat": {
                String sc = q.getOrDefault("secondCat", "");
                String[] words = q.getOrDefault("key", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
                return list(q, filter(papers.all, p -> (sc.isEmpty() || p.secondCat.equals(sc)) && Arrays.stream(words).allMatch(
                        (p.title + " " + p.des + " " + p.znTitle + " " + p.znDes + " " + p.authors).toLowerCase(Locale.ROOT)::contains)), c, null);
            }
            case "GET v1/detail": {
                Paper p = papers.byId(toInt(q.get("id")));
                if (p == null) return ok(null);
                JsonObject o = paperJson(p, c);
                c.reads.remove(p.id);
                c.reads.add(p.id);
                readCounts.merge(p.id, 1, Integer::sum);
                return ok(o);
            }
            case "GET v1/papers/relative": {
                Paper self = papers.byId(toInt(q.get("id")));
                List<Paper> found = filter(papers.all, inCat.and(p -> p != self));
                if (self != null) found.sort(Comparator.comparingLong(p -> -p.subjects.stream().filter(self.subjects::contains).count()));
                return list(q, found, c, null);
            }
            case "GET v1/papers/favorite":
                return list(q, byIds(c.favorites), c, null);
            case "GET v1/papers/history":
                return list(q, byIds(c.reads), c, null);
            case "GET v1/papers/follow": {
                JsonObject reply = list(q, filter(papers.all, p -> followed(c, p) != null), c, null);
                for (JsonElement e : reply.getAsJsonObject("data").getAsJsonArray("papers")) {
                    String name = followed(c, papers.byId(e.getAsJsonObject().get("id").getAsInt()));
                    e.getAsJsonObject().addProperty("author_name", name);
                    e.getAsJsonObject().addProperty("author_id", papers.authorIds.get(name));
                }
                return reply;
            }
            case "GET v1/author": {
                String name = q.getOrDefault("author", "").trim();
                String known = papers.authorIds.keySet().stream().filter(name::equalsIgnoreCase).findFirst().orElse("");
                return list(q, filter(papers.all, p -> p.authors.contains(known)), c, papers.authorIds.get(known));
            }
            case "GET v1/author/follow":
                return ok(obj("is_following", c.follows.contains(toInt(q.get("author_id")))));
            case "POST v1/author/follow": {
                int id = body.get("author_id").getAsInt();
                return ok(obj("author_id", id, "is_following", toggle(c.follows, id, body.get("is_following").getAsBoolean())));
            }
            case "POST v1/paper/favorite": {
                int id = body.get("paper_id").getAsInt();
                if (body.has("is_favorite")) toggle(c.favorites, id, body.get("is_favorite").getAsBoolean());
                if (body.has("is_up") && toggle(c.ups, id, body.get("is_up").getAsBoolean())) c.downs.remove(id);
                if (body.has("is_down") && toggle(c.downs, id, body.get("is_down").getAsBoolean())) c.ups.remove(id);
                return ok(userOpt(c, id));
            }
            case "POST v1/translate": {
                String lang = str(body, "target_lang").isEmpty() ? "zh" : str(body, "target_lang");
                String text = "[" + lang + "] " + str(body, "text");
                Paper p = papers.byUrl(str(body, "detail_link"));
                if (p != null && lang.startsWith("zh") && p.znDes.isEmpty()) p.znDes = text;
                JsonObject o = ok(obj("translated_text", text));
                o.addProperty("error_code", 0);
                return o;
            }
            case "POST v1/summary": {
                Paper p = papers.byId(toInt(str(body, "paper_id")));
                if (p == null) return fail(404, "no such paper");
                if (body.has("zh_summary")) p.zhSummary = str(body, "zh_summary");
                if (body.has("en_summary")) p.enSummary = str(body, "en_summary");
                return ok(obj("summary_id", ++summaryIds));
            }
            case "GET v1/settings":
                return settings(ex);
            case "POST v1/push/subscribe": {
                JsonArray subjects = body.has("subjects") ? body.getAsJsonArray("subjects") : new JsonArray();
                JsonObject user = users.get(toInt(uid));
                if (user != null) user.add("subjects", subjects);
                else c.subjects = subjects;
                return ok(obj("subjects", subjects));
            }
            case "GET v1/users":
                return ok(users.get(toInt(uid)));
            case "PUT v1/users":
                return putUser(ex, body, users.get(toInt(uid)));
            case "GET v1/wechat/login": {
                // The profile that a code of the WeChat sign-in stand-in stands for; "bad…" codes are refused.
                String code = q.getOrDefault("code", "");
                if (code.isEmpty() || code.startsWith("bad")) return fail(401, "invalid WeChat sign-in code");
                return ok(obj("openid", "openid-" + code, "unionid", "unionid-" + code, "nickname", "WeChat user " + code,
                        "sex", 0, "province", "", "city", "", "country", "CN", "headimgurl", ""));
            }
            case "POST v1/payments/wechat/order":
            case "POST v1/payments/alipay/order":
                return fail(403, "payments are not available: every membership stays inactive");
            case "GET v1/getVolcAPIKey":
                return fail(404, "no API key is handed out");
            case "POST v1/pdf-translations": {
                Paper p = papers.byUrl(str(body, "file_url"));
                if (p == null) return fail(400, "file_url names no paper of this server");
                OffsetDateTime now = OffsetDateTime.now(ZoneOffset.UTC);
                String id = "job-" + (taskPapers.size() + 1);
                taskPapers.put(id, p.id);
                c.tasks.add(obj("job_id", id, "title", str(body, "title").isEmpty() ? p.title : str(body, "title"),
                        "lang_in", "en", "lang_out", "zh", "created_at", ISO.format(now),
                        "expires_at", ISO.format(now.plusDays(7)), "file_url", str(body, "file_url"), "step", 0));
                return ok(obj("job_id", id));
            }
            case "GET v1/pdf-translations": {
                JsonArray items = new JsonArray();
                for (int i = c.tasks.size() - 1; i >= 0; i--) items.add(advance(ex, c.tasks.get(i)));
                return ok(obj("items", items, "total", items.size()));
            }
            default:
                return null;
        }
    }

    private int hotScore(Paper p) {
        int score = p.id * 7 % 11 + readCounts.getOrDefault(p.id, 0);
        for (Caller c : callers.values()) {
            score += (c.ups.contains(p.id) ? 3 : 0) - (c.downs.contains(p.id) ? 2 : 0) + (c.favorites.contains(p.id) ? 2 : 0);
        }
        return score;
    }

    private JsonObject userOpt(Caller c, int id) {
        return obj("up_count", callers.values().stream().filter(x -> x.ups.contains(id)).count(),
                "down_count", callers.values().stream().filter(x -> x.downs.contains(id)).count(),
                "is_up", c.ups.contains(id), "is_down", c.downs.contains(id),
                "is_favorite", c.favorites.contains(id), "is_read", c.reads.contains(id));
    }

    private JsonObject paperJson(Paper p, Caller c) {
        JsonObject o = p.json();
        o.addProperty("total_hot_count", hotScore(p));
        o.add("user_opt", userOpt(c, p.id));
        return o;
    }

    /** One page (per_page, 1-based page) of the papers, the caller's user_opt on each; empty past the end. */
    private JsonObject list(Map<String, String> q, List<Paper> found, Caller c, Integer authorId) {
        int per = Math.max(1, toInt(q.getOrDefault("per_page", "50"))), page = page(q);
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * per; i < Math.min(found.size(), page * per); i++) out.add(paperJson(found.get(i), c));
        return ok(obj("papers", out, "cat", q.getOrDefault("cat", q.getOrDefault("secondCat", "")),
                "page", page, "per_page", per, "author_id", authorId));
    }

    private static int page(Map<String, String> q) {
        return Math.max(1, toInt(q.getOrDefault("page", "1")));
    }

    private static List<Paper> filter(List<Paper> in, Predicate<Paper> keep) {
        return in.stream().filter(keep).collect(Collectors.toCollection(ArrayList::new));
    }

    /** The papers of the ids, the last added first. */
    private List<Paper> byIds(Set<Integer> ids) {
        List<Paper> out = new ArrayList<>();
        for (int id : ids) out.add(0, papers.byId(id));
        out.removeIf(Objects::isNull);
        return out;
    }

    private String followed(Caller c, Paper p) {
        return p.authors.stream().filter(a -> c.follows.contains(papers.authorIds.get(a))).findFirst().orElse(null);
    }

    private static boolean toggle(Set<Integer> set, int id, boolean on) {
        if (on) set.add(id);
        else set.remove(id);
        return on;
    }

    /** Creates or updates the user of a sign-in identity (else of the uid header) and answers it, unpaid. */
    private JsonObject putUser(HttpExchange ex, JsonObject body, JsonObject current) {
        List<String> identity = IDENTITY_KEYS.stream().filter(k -> !str(body, k).isEmpty()).collect(Collectors.toList());
        JsonObject user = identity.isEmpty() ? current : users.values().stream()
                .filter(u -> identity.stream().anyMatch(k -> body.get(k).equals(u.get(k)))).findFirst().orElse(null);
        String now = ISO.format(OffsetDateTime.now(ZoneOffset.UTC));
        if (user == null) {
            if (identity.isEmpty()) return fail(400, "no sign-in identity");
            Caller guest = callers.get("uuid:" + ex.getRequestHeaders().getFirst("uuid"));
            user = obj("uid", users.size() + 1, "created_at", now,
                    "subjects", guest != null && guest.subjects != null ? guest.subjects : new JsonArray());
            users.put(users.size() + 1, user);
        }
        for (String k : USER_KEYS) if (body.has(k) && !body.get(k).isJsonNull()) user.add(k, body.get(k));
        user.addProperty("updated_at", now);
        user.add("membership", obj("active", false));
        return ok(user);
    }

    private JsonObject settings(HttpExchange ex) {
        try (var in = new InputStreamReader(StubServer.class.getResourceAsStream("/app-settings.json"), StandardCharsets.UTF_8)) {
            JsonObject s = GSON.fromJson(in, JsonObject.class);
            for (String lang : List.of("zh", "en")) {
                s.getAsJsonObject(lang).getAsJsonObject("aiModel").addProperty("url", base(ex) + "v1/chat");
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return ok(new JsonPrimitive(Base64.getEncoder().encodeToString(cipher.doFinal(utf8(GSON.toJson(s))))));
        } catch (IOException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject pdfService(HttpExchange ex, Map<String, String> q) {
        Paper p = papers.byUrl(q.get("url"));
        if (p == null) return null;
        JsonObject o = obj("s3_url", base(ex) + "pdf/" + p.arxivId);
        if (!"1".equals(q.get("only_url"))) {
            JsonArray pages = new JsonArray();
            for (int i = 0; i < p.pageTexts.size(); i++) pages.add(obj("pageNumber", i + 1, "content", p.pageTexts.get(i)));
            o.add("text", obj("pages", pages));
        }
        return o;
    }

    /** The task as it stands (START, PROGRESS 50, SUCCESS 100); each listing moves it one step on. */
    private JsonObject advance(HttpExchange ex, JsonObject t) {
        int step = t.get("step").getAsInt();
        JsonObject o = t.deepCopy();
        o.remove("step");
        o.addProperty("status", step == 0 ? "START" : step == 1 ? "PROGRESS" : "SUCCESS");
        o.addProperty("updated_at", ISO.format(OffsetDateTime.now(ZoneOffset.UTC)));
        o.add("meta", obj("detail", step == 0 ? "queued" : step == 1 ? "translating" : "done", "status", "ok", "progress", step * 50));
        if (step == 2) {
            String prefix = base(ex) + "v1/pdf-translations/" + t.get("job_id").getAsString();
            o.add("download_urls", obj("dual_pdf", prefix + "/dual.pdf", "mono_pdf", prefix + "/mono.pdf"));
        }
        t.addProperty("step", Math.min(2, step + 1));
        return o;
    }

    /** GET v1/pdf-translations/JOB/mono.pdf or dual.pdf: the translated paper ("[zh] " paragraphs). */
    private void translatedPdf(HttpExchange ex, String[] parts) throws IOException {
        Integer id;
        synchronized (this) {
            id = parts.length == 4 && parts[3].matches("(mono|dual)\\.pdf") ? taskPapers.get(parts[2]) : null;
        }
        if (id == null) {
            json(ex, 404, fail(404, "no such translation"));
            return;
        }
        Paper p = papers.byId(id);
        List<String> pages = new ArrayList<>();
        for (String text : p.pageTexts) {
            String zh = text.replaceAll("(?m)^(?=.)", "[zh] ");
            pages.add(parts[3].startsWith("dual") ? text + "\n\n" + zh : zh);
        }
        send(ex, 200, "application/pdf", Papers.pdf(p.title, pages));
    }

    private static JsonObject ok(JsonElement data) {
        return obj("status", 200, "message", "ok", "data", data);
    }

    private static JsonObject fail(int status, String message) {
        return obj("status", status, "message", message);
    }

    private static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null ? "127.0.0.1:" + ex.getLocalAddress().getPort() : host) + "/";
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            String[] p = kv.split("=", 2);
            q.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length < 2 ? "" : URLDecoder.decode(p[1], StandardCharsets.UTF_8));
        }
        return q;
    }

    private static JsonObject readBody(HttpExchange ex) throws IOException {
        JsonElement e = GSON.fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonElement.class);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", utf8(GSON.toJson(body)));
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
