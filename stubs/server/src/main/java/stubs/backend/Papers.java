// Stand-in for the app's backend (and its chat-completion service): the data set of StubServer.
// Each paper of papers.json is [subjects, title, Chinese title, authors, English abstract sentences,
// Chinese one-line summary (optional)]; the other fields, the page texts, the daily briefs and the
// PDFs are computed from them here.
package stubs.backend;

import com.google.gson.*;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.*;
import org.apache.pdfbox.pdmodel.*;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.*;

final class Papers {
    static final Gson GSON = new Gson();
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneOffset.UTC);

    static final class Paper {
        int id, pages, readingTime;
        String arxivId, secondCat, title, znTitle, des, znDes, enSummary, zhSummary;
        List<String> subjects, authors, en;
        List<String> pageTexts = new ArrayList<>();
        long timestamp;
        JsonArray history = new JsonArray();

        String day() { return DAY.format(Instant.ofEpochSecond(timestamp)); }

        /** The paper as the app's ArxivPaper reads it, without the caller's user_opt. */
        JsonObject json() {
            return obj("id", id, "secondCat", secondCat, "title", title, "zn_title", znTitle, "des", des,
                    "zn_des", znDes, "en_summary", enSummary, "zh_summary", zhSummary, "detail_link", "/abs/" + arxivId,
                    "pdf", "/pdf/" + arxivId, "subjects", String.join(", ", subjects),
                    "comments", pages + " pages, " + (2 + id % 5) + " figures",
                    "cite_as", "arXiv:" + arxivId + " [" + subjects.get(0) + "]", "authors", authors,
                    "submission_history", history, "timestamp", timestamp, "reading_time", readingTime);
        }
    }

    /** A JSON object of the keys and values (Gson turns each value into JSON). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement e ? e : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    final List<Paper> all = new ArrayList<>();
    final Map<String, Integer> authorIds = new LinkedHashMap<>();

    Papers() {
        JsonArray data;
        try (var in = new InputStreamReader(Papers.class.getResourceAsStream("/papers.json"), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(in, JsonArray.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        long today = System.currentTimeMillis() / 1000 / 86400 * 86400;
        for (int i = 0; i < data.size(); i++) {
            JsonArray d = data.get(i).getAsJsonArray();
            Paper p = new Paper();
            p.id = i + 1;
            // Announced on one of the five days before today, so that lists group by date.
            p.timestamp = today - (1 + i % 5) * 86400L + (8 + (i * 5) % 12) * 3600L;
            p.arxivId = DateTimeFormatter.ofPattern("yyMM").withZone(ZoneOffset.UTC)
                    .format(Instant.ofEpochSecond(p.timestamp)) + "." + (10000 + p.id * 211);
            p.subjects = Arrays.asList(d.get(0).getAsString().split(",\\s*"));
            p.secondCat = p.subjects.get(0).split("\\.")[0];
            p.title = d.get(1).getAsString();
            p.znTitle = d.get(2).getAsString();
            p.authors = Arrays.asList(GSON.fromJson(d.get(3), String[].class));
            p.en = Arrays.asList(GSON.fromJson(d.get(4), String[].class));
            p.des = String.join(" ", p.en);
            p.enSummary = p.en.get(2);
            p.zhSummary = d.size() > 5 ? d.get(5).getAsString() : "";
            // Papers without a Chinese summary have no Chinese abstract either (the app offers to translate).
            p.znDes = p.zhSummary.isEmpty() ? "" : "本文题为《" + p.znTitle + "》。" + p.zhSummary;
            p.pages = 8 + p.id % 9;
            p.readingTime = p.pages * 3 / 2;
            history(p, "v1", p.timestamp - 86400L * (1 + p.id % 3));
            if (p.id % 4 == 0) history(p, "v2", p.timestamp - 3600);
            String t = p.title.toLowerCase(Locale.ROOT);
            p.pageTexts.add(p.title + "\n" + String.join(", ", p.authors) + "\n\nAbstract\n" + p.des
                    + "\n\n1 Introduction\n" + p.en.get(0) + " Earlier work in " + String.join(" and ", p.subjects)
                    + " left open how far simple methods can go here. This paper asks that question directly"
                    + " and answers it with experiments and analysis.");
            p.pageTexts.add("2 Method\n" + p.en.get(1) + " We describe each component in turn, state the"
                    + " assumptions it needs and give its cost. All choices were fixed before the final evaluation."
                    + "\n\n3 Results\n" + p.en.get(2) + " We report means over five runs, and the differences"
                    + " exceed the spread between runs.\n\n4 Conclusion\nWe studied " + t + ". " + p.en.get(2)
                    + " Future work will test the approach in larger and more varied settings.");
            for (String a : p.authors) authorIds.putIfAbsent(a, authorIds.size() + 1);
            all.add(p);
        }
        all.sort(Comparator.comparingLong((Paper p) -> -p.timestamp).thenComparingInt(p -> p.id));
    }

    private static void history(Paper p, String version, long time) {
        p.history.add(obj("Version", version, "Publish Time", time, "Size", (150 + p.id * 37 % 900) + " KB"));
    }

    Paper byId(int id) {
        return all.stream().filter(p -> p.id == id).findFirst().orElse(null);
    }

    /** The paper an arXiv address names (…/abs/ID, …/pdf/ID, with or without version or .pdf). */
    Paper byUrl(String url) {
        // Only new-style IDs (four digits, a dot, four or five digits) match. Anything after the
        // ID is ignored, so …/pdf/ID and …/pdf/IDv2 name the same paper. arXiv itself also has
        // old-style IDs such as archive/number and serves each version separately.
        var m = Pattern.compile("/(?:abs|pdf)/(\\d{4}\\.\\d{4,5})").matcher(url == null ? "" : url);
        if (!m.find()) return null;
        return all.stream().filter(p -> p.arxivId.equals(m.group(1))).findFirst().orElse(null);
    }

    /** The daily briefs (markdown, linking papers by /abs/ID) of the given papers, per subject and day. */
    static JsonArray briefs(List<Paper> papers, String subject, boolean zh) {
        Map<String, List<Paper>> groups = new LinkedHashMap<>();
        for (Paper p : papers) {
            groups.computeIfAbsent((subject.isEmpty() ? p.subjects.get(0) : subject) + "|" + p.day(), k -> new ArrayList<>()).add(p);
        }
        JsonArray out = new JsonArray();
        groups.forEach((key, list) -> {
            String[] sd = key.split("\\|");
            StringBuilder md = new StringBuilder(zh
                    ? "**" + sd[0] + " 日报 · " + sd[1] + "**\n\n当日共 " + list.size() + " 篇新论文。\n\n"
                    : "**" + sd[0] + " daily brief · " + sd[1] + "**\n\n" + list.size() + " new paper(s) on this day.\n\n");
            for (Paper p : list) {
                String line = zh && !p.zhSummary.isEmpty() ? p.zhSummary : p.enSummary;
                md.append("- [").append(zh ? p.znTitle : p.title).append("](/abs/").append(p.arxivId)
                        .append(zh ? ")：" : "): ").append(line).append('\n');
            }
            out.add(obj("date", sd[1], "subject", sd[0], "summary", md.toString().trim()));
        });
        return out;
    }

    /** A small real PDF of the texts, one or more A4 pages per text (Helvetica, so ASCII only). */
    static byte[] pdf(String title, List<String> texts) {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            var font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            for (String text : texts) {
                List<String> lines = new ArrayList<>();
                for (String para : text.split("\n")) {
                    lines.addAll(List.of((para.replaceAll("[^\\x20-\\x7E]", "?") + " ").replaceAll("(.{1,95})\\s+", "$1\n").split("\n")));
                }
                for (int i = 0; i < lines.size(); i += 58) {
                    PDPage page = new PDPage(PDRectangle.A4);
                    doc.addPage(page);
                    try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                        cs.beginText();
                        cs.setFont(font, 10);
                        cs.setLeading(13);
                        cs.newLineAtOffset(50, 790);
                        for (String l : lines.subList(i, Math.min(lines.size(), i + 58))) {
                            cs.showText(l);
                            cs.newLine();
                        }
                        cs.endText();
                    }
                }
            }
            doc.getDocumentInformation().setTitle(title.replaceAll("[^\\x20-\\x7E]", "?"));
            doc.save(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Words of a text for matching: latin words of three letters or more, lower case, no stop words. */
    static LinkedHashSet<String> words(String text) {
        LinkedHashSet<String> out = new LinkedHashSet<>();
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (w.length() >= 3 && !STOP.contains(w)) out.add(w);
        }
        return out;
    }

    private static final List<String> STOP = List.of("the", "and", "for", "with", "that", "this", "what", "does",
            "how", "are", "was", "were", "which", "from", "its", "they", "their", "paper", "about", "into", "can");
}
