// Stand-in for the app's chat-completion service (the language model), served by StubServer at
// POST /v1/chat: the answer is the sentences of the paper in the system message that share the
// most words with the question; with no user message (the one-sentence summary) it is the sentence
// most like the whole text. stream:true answers NDJSON lines {"choices":[{"delta":{"content":…}}]},
// as DataRepository.chatCompletionStream reads them; stream:false one {"choices":[{"message":…}]}.
package stubs.backend;

import static stubs.backend.Papers.GSON;
import static stubs.backend.Papers.obj;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.*;
import java.util.stream.Collectors;

final class Chat {
    static void handle(HttpExchange ex, JsonObject body) throws IOException {
        String system = "", user = "";
        for (JsonElement e : body.has("messages") ? body.getAsJsonArray("messages") : new JsonArray()) {
            JsonObject m = e.getAsJsonObject();
            String role = m.has("role") ? m.get("role").getAsString() : "", content = m.has("content") ? m.get("content").getAsString() : "";
            if (role.equals("system")) system = content;
            else if (role.equals("user")) user = content;
        }
        int mark = system.lastIndexOf("Here's the paper:\n");
        String paper = mark >= 0 ? system.substring(mark + 18)
                : system.contains("📚") ? system.substring(system.indexOf('\n', system.lastIndexOf("📚")) + 1) : system;
        String answer = answer(plainText(paper), user, system.codePoints().anyMatch(cp -> cp >= 0x4E00 && cp <= 0x9FFF));
        if (body.has("stream") && !body.get("stream").getAsBoolean()) {
            StubServer.send(ex, 200, "application/json", GSON.toJson(choice("message", answer)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/x-ndjson; charset=utf-8");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        Matcher m = Pattern.compile("(\\S+\\s*){1,3}").matcher(answer);
        while (m.find()) {
            out.write((GSON.toJson(choice("delta", m.group())) + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    private static JsonObject choice(String kind, String content) {
        JsonArray choices = new JsonArray();
        choices.add(obj(kind, obj("role", "assistant", "content", content)));
        return obj("choices", choices);
    }

    /** The paper text: the string values of a pages JSON (or any JSON), else the text itself. */
    private static String plainText(String paper) {
        String t = paper.trim();
        if (!t.startsWith("{") && !t.startsWith("[")) return t;
        try {
            StringBuilder sb = new StringBuilder();
            collect(GSON.fromJson(t, JsonElement.class), sb);
            return sb.toString();
        } catch (RuntimeException e) {
            return t;
        }
    }

    private static void collect(JsonElement e, StringBuilder sb) {
        if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(x -> collect(x.getValue(), sb));
        else if (e.isJsonArray()) e.getAsJsonArray().forEach(x -> collect(x, sb));
        else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) sb.append(e.getAsString()).append('\n');
    }

    private static String answer(String paper, String question, boolean zh) {
        // Each sentence is scored with the heading lines before it (as "3 Results"), and answered without them.
        Set<String> target = Papers.words(question.isEmpty() ? paper : question);
        Map<String, Integer> score = new LinkedHashMap<>();
        for (String chunk : paper.split("(?<=[.!?。！？])\\s+|\\n\\s*\\n")) {
            String c = chunk.trim(), s = c.substring(c.lastIndexOf('\n') + 1).trim();
            if (Papers.words(s).size() >= 3) score.merge(s, (int) Papers.words(c).stream().filter(target::contains).count(), Math::max);
        }
        List<String> sentences = new ArrayList<>(score.keySet());
        if (sentences.isEmpty()) {
            return question.isEmpty() ? "" : "No paper text was given, so there is nothing to answer \"" + question + "\" from.";
        }
        List<String> best = score.entrySet().stream().filter(e -> e.getValue() > 0)
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .limit(question.isEmpty() ? 1 : 3).map(Map.Entry::getKey).collect(Collectors.toList());
        if (question.isEmpty()) return (zh ? "[zh] " : "") + (best.isEmpty() ? sentences.get(0) : best.get(0));
        if (best.isEmpty()) {
            return (zh ? "论文中没有直接相关的段落。论文开头写道：" : "The paper has no passage on that question. It begins: ")
                    + String.join(" ", sentences.subList(0, Math.min(2, sentences.size())));
        }
        best.sort(Comparator.comparingInt(sentences::indexOf));
        return (zh ? "根据论文：" : "From the paper: ") + String.join(" ", best);
    }
}
