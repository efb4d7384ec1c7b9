/*
 * Stands in for the content side of the app's backend (the catalogue behind api/module, banner,
 * subject, prog, word/book, book/label, word/detail, word/info, word/search, search/prog and
 * word/prog): it loads the seed files of stubs/server/data once, read-only, and answers lookups.
 * The dictionary lookup lowercases a tapped token and tries a few plain English inflection rules
 * to find its headword.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Seed data of stubs/server/data, loaded once. */
final class Seed {

    /** One subtitle line of a short video. Times are milliseconds. */
    static final class Line {
        final int st, et;
        final String en, cn;

        Line(int st, int et, String en, String cn) {
            this.st = st;
            this.et = et;
            this.en = en;
            this.cn = cn;
        }
    }

    /** A program together with the first of its subtitle lines that holds a word. */
    static final class Hit {
        final JsonObject program;
        final Line line;

        Hit(JsonObject program, Line line) {
            this.program = program;
            this.line = line;
        }
    }

    /** Irregular forms of the dictionary's words. */
    private static final String[][] IRREGULAR = {
            {"ran", "run"}, {"swam", "swim"}, {"swum", "swim"}, {"sang", "sing"}, {"sung", "sing"},
            {"wrote", "write"}, {"written", "write"}, {"forgot", "forget"}, {"forgotten", "forget"},
    };

    final File dir;
    final JsonObject config, upgrade, share;
    final JsonArray rights, modules, labels;
    final JsonObject banners;
    final List<JsonObject> subjects = new ArrayList<>();
    final List<JsonObject> programs = new ArrayList<>();
    final Map<String, JsonObject> programById = new HashMap<>();
    final Map<String, List<Line>> linesByProgram = new HashMap<>();
    final List<JsonObject> books = new ArrayList<>();
    final Map<String, JsonObject> bookById = new LinkedHashMap<>();
    final Map<String, List<String>> bookWords = new HashMap<>();
    /** Dictionary entries in file order, by word (lowercase) and by id ("w_" + word). */
    final List<JsonObject> words = new ArrayList<>();
    final Map<String, JsonObject> wordByName = new HashMap<>();
    final Map<String, JsonObject> wordById = new HashMap<>();
    /** Book of each word id (the first book that lists it). */
    final Map<String, String> bookOfWord = new HashMap<>();
    /** headword (or lowercase token) -> the short videos that say it, one hit per program. */
    private final Map<String, List<Hit>> wordIndex = new HashMap<>();

    Seed(File dir) throws IOException {
        this.dir = dir;
        JsonObject app = read("app.json").getAsJsonObject();
        config = app.getAsJsonObject("config");
        upgrade = app.getAsJsonObject("upgrade");
        share = app.getAsJsonObject("share");
        rights = app.getAsJsonArray("rights");

        JsonObject home = read("home.json").getAsJsonObject();
        modules = home.getAsJsonArray("modules");
        banners = home.getAsJsonObject("banners");
        for (JsonElement e : home.getAsJsonArray("subjects")) {
            subjects.add(e.getAsJsonObject());
        }

        for (JsonElement e : read("dict.json").getAsJsonArray()) {
            JsonObject w = e.getAsJsonObject();
            String name = w.get("word").getAsString().toLowerCase(Locale.ROOT);
            words.add(w);
            wordByName.put(name, w);
            wordById.put(wordId(w), w);
        }

        JsonObject bookFile = read("books.json").getAsJsonObject();
        labels = bookFile.getAsJsonArray("labels");
        for (JsonElement e : bookFile.getAsJsonArray("books")) {
            JsonObject b = e.getAsJsonObject();
            String id = b.get("id").getAsString();
            List<String> ids = new ArrayList<>();
            for (JsonElement we : b.getAsJsonArray("words")) {
                JsonObject w = wordByName.get(we.getAsString().toLowerCase(Locale.ROOT));
                if (w == null) {
                    throw new IOException("book " + id + " names a word missing from dict.json: " + we);
                }
                ids.add(wordId(w));
                if (!bookOfWord.containsKey(wordId(w))) {
                    bookOfWord.put(wordId(w), id);
                }
            }
            books.add(b);
            bookById.put(id, b);
            bookWords.put(id, Collections.unmodifiableList(ids));
        }

        for (JsonElement e : read("programs.json").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            String id = p.get("id").getAsString();
            programs.add(p);
            programById.put(id, p);
            if (p.has("subtitles")) {
                List<Line> lines = new ArrayList<>();
                for (JsonElement le : p.getAsJsonArray("subtitles")) {
                    JsonArray a = le.getAsJsonArray();
                    lines.add(new Line(a.get(0).getAsInt(), a.get(1).getAsInt(), a.get(2).getAsString(), a.get(3).getAsString()));
                }
                linesByProgram.put(id, lines);
                indexLines(p, lines);
            }
        }
        // Newest first, as the home feed pages them by modifyTime.
        Collections.sort(programs, (a, b) -> Long.compare(b.get("modifyTime").getAsLong(), a.get("modifyTime").getAsLong()));
    }

    private JsonElement read(String name) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(dir, name).toPath());
        return new Gson().fromJson(new String(bytes, StandardCharsets.UTF_8), JsonElement.class);
    }

    static String wordId(JsonObject w) {
        return "w_" + w.get("word").getAsString().toLowerCase(Locale.ROOT);
    }

    static boolean isMovie(JsonObject p) {
        int t = p.get("assetType").getAsInt();
        return t == 9 || t == 10;
    }

    // ----------------------------------------------------------------- words and subtitles

    /** Splits a subtitle line the way the app's WordSplitter does. */
    static List<String> tokens(String text) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : ' ';
            if (" ,.;!\"，。！；、：“”?？".indexOf(c) >= 0) {
                if (cur.length() > 0) {
                    out.add(cur.toString());
                    cur.setLength(0);
                }
            } else {
                cur.append(c);
            }
        }
        return out;
    }

    /** Lowercase token with quotes, apostrophes and brackets trimmed from both ends. */
    static String clean(String token) {
        String t = token == null ? "" : token.trim().toLowerCase(Locale.ROOT);
        int a = 0, b = t.length();
        while (a < b && !Character.isLetterOrDigit(t.charAt(a))) a++;
        while (b > a && !Character.isLetterOrDigit(t.charAt(b - 1))) b--;
        return t.substring(a, b);
    }

    /** The dictionary entry a tapped or typed token stands for, or null. */
    JsonObject lookup(String token) {
        String t = clean(token);
        if (t.isEmpty()) return null;
        JsonObject w = wordByName.get(t);
        if (w != null) return w;
        if (t.endsWith("'s") || t.endsWith("’s")) {
            w = wordByName.get(t.substring(0, t.length() - 2));
            if (w != null) return w;
        }
        for (String[] irr : IRREGULAR) {
            if (irr[0].equals(t)) return wordByName.get(irr[1]);
        }
        for (String cand : stems(t)) {
            w = wordByName.get(cand);
            if (w != null) return w;
        }
        return null;
    }

    /** Candidate stems of an inflected form: -s/-es/-ies, -ed/-ied, -ing, -er/-est, doubled consonants. */
    private static List<String> stems(String t) {
        List<String> c = new ArrayList<>();
        String[][] rules = {
                {"ies", "y"}, {"ied", "y"}, {"ier", "y"}, {"iest", "y"},
                {"es", ""}, {"s", ""}, {"ed", ""}, {"ed", "e"}, {"ing", ""}, {"ing", "e"},
                {"er", ""}, {"er", "e"}, {"est", ""}, {"est", "e"},
        };
        for (String[] r : rules) {
            if (t.endsWith(r[0]) && t.length() > r[0].length() + 1) {
                String stem = t.substring(0, t.length() - r[0].length());
                c.add(stem + r[1]);
                // running -> run, bigger -> big, stopped -> stop
                int n = stem.length();
                if (r[1].isEmpty() && n >= 3 && stem.charAt(n - 1) == stem.charAt(n - 2)) {
                    c.add(stem.substring(0, n - 1));
                }
            }
        }
        return c;
    }

    /** Index key of a token: its headword when the dictionary knows it, else the cleaned token. */
    private String key(String token) {
        JsonObject w = lookup(token);
        return w != null ? w.get("word").getAsString().toLowerCase(Locale.ROOT) : clean(token);
    }

    private void indexLines(JsonObject program, List<Line> lines) {
        for (Line line : lines) {
            for (String tok : tokens(line.en)) {
                String k = key(tok);
                if (k.isEmpty()) continue;
                List<Hit> hits = wordIndex.get(k);
                if (hits == null) {
                    hits = new ArrayList<>();
                    wordIndex.put(k, hits);
                }
                boolean seen = false;
                for (Hit h : hits) {
                    if (h.program == program) {
                        seen = true;
                        break;
                    }
                }
                if (!seen) hits.add(new Hit(program, line));
            }
        }
    }

    /** Short videos whose subtitles say the word (or one of its forms), in feed order. */
    List<Hit> programsSaying(String word) {
        List<Hit> hits = wordIndex.get(key(word));
        if (hits == null) return Collections.emptyList();
        List<Hit> sorted = new ArrayList<>(hits);
        Collections.sort(sorted, (a, b) -> Integer.compare(programs.indexOf(a.program), programs.indexOf(b.program)));
        return sorted;
    }

    /** First subtitle line of a short video that holds the keyword as words (or as Chinese text), or null. */
    Line lineMatching(String programId, String keyword) {
        List<Line> lines = linesByProgram.get(programId);
        if (lines == null) return null;
        String kw = keyword.trim().toLowerCase(Locale.ROOT);
        List<String> kwTokens = new ArrayList<>();
        for (String t : tokens(kw)) kwTokens.add(key(t));
        for (Line line : lines) {
            if (line.cn.contains(keyword.trim())) return line;
            List<String> lt = new ArrayList<>();
            for (String t : tokens(line.en)) lt.add(key(t));
            if (!kwTokens.isEmpty() && Collections.indexOfSubList(lt, kwTokens) >= 0) return line;
        }
        return null;
    }

    /** Dictionary words starting with the prefix, shortest first. */
    List<JsonObject> wordsStartingWith(String prefix, int max) {
        String p = clean(prefix);
        List<JsonObject> out = new ArrayList<>();
        if (p.isEmpty()) return out;
        for (JsonObject w : words) {
            if (w.get("word").getAsString().toLowerCase(Locale.ROOT).startsWith(p)) out.add(w);
        }
        Collections.sort(out, (a, b) -> {
            String x = a.get("word").getAsString(), y = b.get("word").getAsString();
            return x.length() != y.length() ? Integer.compare(x.length(), y.length()) : x.compareTo(y);
        });
        return out.size() > max ? new ArrayList<>(out.subList(0, max)) : out;
    }
}
