/*
 * Stands in for the 34 endpoints of the app's backend (com.beltadex.magicen.adr.network.ApiService,
 * paths "api/.../1"). Every answer is the app's envelope {code, message, data, attached}; the app
 * treats data != null as success. JSON keys are the field names of the app's model classes.
 *
 * Codes: "0" success; "40001" bad or missing parameter; "40100" login required (no known
 * credential on an endpoint of the user's own data); "40400" not found; "40000" only for a
 * credential that a newer login of the same user replaced (on public endpoints the data still
 * comes, so the screen shows while the app logs out).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.Users.User;
import stubserver.Users.WordState;

/** The endpoints. One instance per server; handle() runs under its lock. */
final class Api {

    /** A parsed request: path after "/api/", query parameters (repeated ones kept), body, sign header. */
    static final class Request {
        final String method, path, body, sign;
        final Map<String, List<String>> query;

        Request(String method, String path, Map<String, List<String>> query, String body, String sign) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.sign = sign;
        }

        String param(String name) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }
    }

    /** A failed request: HTTP status, code and Chinese message. */
    private static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int http;
        final String code;

        Failure(int http, String code, String message) {
            super(message, null, false, false);
            this.http = http;
            this.code = code;
        }
    }

    /** Result of handle(): HTTP status and envelope. */
    static final class Reply {
        final int status;
        final JsonObject envelope;

        Reply(int status, JsonObject envelope) {
            this.status = status;
            this.envelope = envelope;
        }
    }

    private final Seed seed;
    private final String upgradeVersion;
    private final BackendServer server;
    private final Users users = new Users();
    private final Learning learning;
    private final Map<String, Long> playCounts = new HashMap<>();
    /** Feedback received: {userId, content, model, time}. */
    private final List<JsonObject> feedback = new ArrayList<>();

    Api(Seed seed, String upgradeVersion, BackendServer server) {
        this.seed = seed;
        this.upgradeVersion = upgradeVersion;
        this.server = server;
        this.learning = new Learning(seed, this);
        for (JsonObject p : seed.programs) {
            playCounts.put(p.get("id").getAsString(), p.get("playCount").getAsLong());
        }
    }

    // ============================================================================ dispatch

    synchronized Reply handle(Request r) {
        // The credential is whatever follows the first "@@@" in the sign header, trimmed. For
        // example, "abc@@@ tok1 " gives "tok1". The split limit of 2 keeps any later "@@@" inside
        // the credential. A header without "@@@" leaves the credential null.
        String credential = null;
        if (r.sign != null && r.sign.contains("@@@")) {
            credential = r.sign.split("@@@", 2)[1].trim();
        }
        User user = users.byCredential(credential);
        // revoked can only be true when the credential finds no current user and Users still
        // recognises it. A credential that maps to a live user is never treated as revoked.
        boolean revoked = user == null && users.isRevoked(credential);
        try {
            // Only the exact verb "POST" counts as a post. Every other method takes the non-POST
            // branch.
            boolean post = "POST".equals(r.method);
            JsonElement data;
            // Public paths answer with or without a user. Fields that depend on the user, such as
            // collected, addedNewWord and the share counts, fall back to 0 or false when the user
            // is null.
            switch (r.path) {
                // ---- public
                case "user/login/1": requirePost(post); data = login(r); break;
                case "config/call/1": data = config(); break;
                case "share/data/1": data = shareInfo(user); break;
                case "trade/config/1": data = abs(seed.rights); break;
                case "feedback/ins/1": requirePost(post); data = feedback(r, user); break;
                case "module/lst/1": data = abs(seed.modules); break;
                case "banner/lst/1": data = banners(r); break;
                case "subject/lst/1": data = subjects(r, user); break;
                case "prog/lst/1": data = progList(r, user); break;
                case "prog/info/1": data = progInfo(r, user); break;
                case "book/label/1": data = abs(seed.labels); break;
                case "word/book/1": data = wordBooks(r); break;
                case "word/info/1": data = wordInfoByText(r, user); break;
                case "word/detail/1": data = wordDetail(r, user); break;
                case "word/search/1": data = wordSearch(r); break;
                case "search/prog/1": data = searchProgs(r, user); break;
                case "word/prog/1": data = wordProgs(r, user); break;
                // ---- the user's own data
                default:
                    // An unknown path gives 404 before any credential check, so a mistyped path
                    // never reports a login problem.
                    if (!isUserPath(r.path)) {
                        throw new Failure(404, "40400", "接口不存在");
                    }
                    // The order matters here. A revoked credential also has a null user, so the
                    // revoked check must come first, or the answer would be 40100 instead of
                    // 40000.
                    if (revoked) throw new Failure(200, "40000", "你的账号已在其他终端登录");
                    if (user == null) throw new Failure(200, "40100", "请先登录");
                    // Each user path has one allowed method: POST for the two delete calls,
                    // non-POST for the rest. A mismatch gives 405.
                    if (post != isPostPath(r.path)) throw new Failure(405, "40001", "请求方法错误");
                    data = userEndpoint(r, user);
            }
            JsonObject env = envelope("0", "success", data);
            // On a public non-POST call with a replaced credential, the data stays but the code
            // and message become 40000. For example, GET prog/lst/1 still returns its list. Login
            // and feedback by POST keep code "0".
            if (revoked && !post) {
                env.addProperty("code", "40000");
                env.addProperty("message", "你的账号已在其他终端登录");
            }
            return new Reply(200, env);
        } catch (Failure f) {
            // A Failure reply always carries null data. The HTTP status is 200 for most failures,
            // 404 for an unknown path and 405 for a wrong method.
            return new Reply(f.http, envelope(f.code, f.getMessage(), null));
        }
    }

    /**
     * These paths require a live credential. A path that is neither here nor among the public
     * cases gets 404.
     */
    private static final String[] USER_PATHS = {
            "user/info/1", "learn/data/1", "learn/state/1", "plan/book/1", "plan/book/lst/1", "plan/update/1",
            "plan/reset/book/1", "plan/del/book/1", "word/lst/1", "word/status/1", "word/learn/1",
            "collect/ins/1", "collect/lst/1", "collect/del/1", "newwords/ins/1", "newwords/lst/1", "newwords/del/1",
    };

    private static boolean isUserPath(String path) {
        for (String p : USER_PATHS) {
            if (p.equals(path)) return true;
        }
        return false;
    }

    /**
     * Only the two delete calls are POST paths; both read a JSON array of ids as their body.
     */
    private static boolean isPostPath(String path) {
        return path.equals("collect/del/1") || path.equals("newwords/del/1");
    }

    private static void requirePost(boolean post) {
        if (!post) throw new Failure(405, "40001", "请求方法错误");
    }

    /**
     * Each case validates its own parameters through the helpers below. Those helpers throw
     * Failure, and handle turns it into the reply.
     */
    private JsonElement userEndpoint(Request r, User u) {
        switch (r.path) {
            case "user/info/1": return userInfo(u);
            case "learn/data/1": {
                JsonObject o = new JsonObject();
                // learnedDays is the number of entries in the user's activeDays.
                o.addProperty("learnedDays", u.activeDays.size());
                o.addProperty("wordCount", Learning.learnedWords(u));
                return o;
            }
            case "learn/state/1": return learning.learnState(u);
            case "plan/book/1": return learning.planResult(u, book(r));
            case "plan/book/lst/1": {
                JsonArray a = learning.planList(u);
                // A null list becomes 40400 "还没有添加词书". Any non-null array, even an empty one, is
                // returned as success.
                if (a == null) throw new Failure(200, "40400", "还没有添加词书");
                return a;
            }
            case "plan/update/1": {
                String bookId = book(r);
                // A missing wordsPerDay defaults to -1, so missing, 0 and negative values are all
                // rejected with 40001 before the plan changes.
                int perDay = intParam(r, "wordsPerDay", -1);
                if (perDay < 1) throw bad();
                learning.updatePlan(u, bookId, perDay);
                return new JsonPrimitive(true);
            }
            // book(r) runs first, so an empty or unknown bookId fails with 40001 or 40400 before
            // resetBook is reached.
            case "plan/reset/book/1": learning.resetBook(u, book(r)); return new JsonPrimitive(true);
            case "plan/del/book/1":
                // deletePlan returning false is reported as 40400, so deleting a plan twice fails
                // the second time.
                if (!learning.deletePlan(u, book(r))) throw new Failure(200, "40400", "没有这本词书的计划");
                return new JsonPrimitive(true);
            case "word/lst/1": {
                String bookId = book(r);
                int status = status(r);
                // Words are filtered by status first and then paged. today is read once so every
                // item on the page uses the same day for reviewDate.
                List<String> ids = page(learning.wordsWithStatus(u, bookId, status), r);
                JsonArray a = new JsonArray();
                long today = Learning.today();
                for (String id : ids) a.add(wordItem(u, seed.wordById.get(id), bookId, today));
                return a;
            }
            case "word/status/1": {
                // The book is checked for validity only. Its id is not passed to setStatus, which
                // works from the word id alone.
                book(r);
                int status = status(r);
                learning.setStatus(u, word(r, "wordId"), status);
                return new JsonPrimitive(true);
            }
            case "word/learn/1": {
                // A missing index or mode becomes -1. The two flags are true only for the exact
                // text "true"; "True" or "1" count as false.
                JsonObject o = learning.next(u, intParam(r, "currentWordIndex", -1), intParam(r, "currentLearningMode", -1),
                        "true".equals(r.param("isAnswerCorrect")), "true".equals(r.param("isWordMastered")));
                // A null result from next means there is nothing to learn from, and it is answered
                // with 40400 asking to add a book.
                if (o == null) throw new Failure(200, "40400", "请先添加词书");
                return o;
            }
            case "collect/ins/1": {
                String id = r.param("programId");
                // Only seeded programs can be collected. Collecting again keeps the first
                // timestamp, because the map entry is left as it was.
                if (id == null || !seed.programById.containsKey(id)) throw new Failure(200, "40400", "节目不存在");
                if (!u.collects.containsKey(id)) u.collects.put(id, System.currentTimeMillis());
                return new JsonPrimitive(true);
            }
            case "collect/lst/1": {
                // The keys are reversed before paging, so page 0 starts from the end of
                // u.collects' iteration order.
                List<String> ids = new ArrayList<>(u.collects.keySet());
                Collections.reverse(ids);
                JsonArray a = new JsonArray();
                for (String id : page(ids, r)) a.add(program(seed.programById.get(id), u, false));
                return a;
            }
            case "collect/del/1": {
                // Ids that are not collected are ignored. idList has already dropped entries that
                // are not plain JSON values.
                for (String id : idList(r)) u.collects.remove(id);
                return new JsonPrimitive(true);
            }
            case "newwords/ins/1": {
                String id = word(r, "wordId");
                // word() has already checked that the id exists. A repeated add keeps the time of
                // the first one.
                if (!u.newWords.containsKey(id)) u.newWords.put(id, System.currentTimeMillis());
                return new JsonPrimitive(true);
            }
            case "newwords/lst/1": {
                List<String> ids = new ArrayList<>(u.newWords.keySet());
                Collections.reverse(ids);
                JsonArray a = new JsonArray();
                long today = Learning.today();
                for (String id : page(ids, r)) {
                    // The book comes from bookOfWord and may be null, in which case wordItem omits
                    // bookId. learnTime is then overwritten with the moment the word was added to
                    // new words.
                    JsonObject item = wordItem(u, seed.wordById.get(id), seed.bookOfWord.get(id), today);
                    item.addProperty("learnTime", u.newWords.get(id));
                    a.add(item);
                }
                return a;
            }
            case "newwords/del/1": {
                for (String id : idList(r)) u.newWords.remove(id);
                return new JsonPrimitive(true);
            }
            // Every entry of USER_PATHS has a case above. This branch only runs if a path is added
            // to that array without a matching case.
            default: throw new Failure(404, "40400", "接口不存在");
        }
    }

    // ============================================================================ public endpoints

    private JsonElement login(Request r) {
        // The body must be a JSON object. Unreadable JSON gives the generic 40001 message, while a
        // missing partnerTypeId or openId gives "登录参数错误".
        JsonObject body = bodyObject(r);
        String partner = str(body, "partnerTypeId"), openId = str(body, "openId");
        if (partner == null || partner.isEmpty() || openId == null || openId.isEmpty()) {
            throw new Failure(200, "40001", "登录参数错误");
        }
        // nickName and avatar are optional; str returns null for them when absent.
        return userInfo(users.login(partner, openId, str(body, "nickName"), str(body, "avatar")));
    }

    private JsonObject userInfo(User u) {
        JsonObject o = new JsonObject();
        // id and userId carry the same value. portrait falls back to this server's default avatar
        // image when the user has none.
        o.addProperty("id", u.id);
        o.addProperty("userId", u.id);
        o.addProperty("nickName", u.nickName);
        o.addProperty("portrait", u.avatar != null ? u.avatar : url("media/img/avatar.png"));
        o.addProperty("expireAt", u.expireAt);
        o.addProperty("credential", u.credential);
        o.addProperty("partnerTypeId", u.partnerTypeId);
        o.addProperty("openId", u.openId);
        o.addProperty("createTime", u.createTime);
        return o;
    }

    private JsonElement config() {
        // abs returns a copy, so adding versionInfo below never alters seed.config for later
        // calls.
        JsonObject o = abs(seed.config).getAsJsonObject();
        // A null or blank upgradeVersion leaves versionInfo out. Otherwise latestVersion is the
        // trimmed text.
        if (upgradeVersion != null && !upgradeVersion.trim().isEmpty()) {
            JsonObject v = abs(seed.upgrade).getAsJsonObject();
            v.addProperty("latestVersion", upgradeVersion.trim());
            o.add("versionInfo", v);
        }
        return o;
    }

    private JsonElement shareInfo(User u) {
        JsonArray sentences = seed.share.getAsJsonArray("sentences");
        // The sentence of the day is floorMod(today, count), which stays non-negative. With 7
        // pairs and a day number of 9, pair 2 is used. Each pair is read as [English, Chinese].
        JsonArray pair = sentences.get((int) Math.floorMod(Learning.today(), (long) sentences.size())).getAsJsonArray();
        JsonObject o = new JsonObject();
        // An anonymous caller gets zero for all three counts.
        o.addProperty("wordCount", u == null ? 0 : Learning.learnedWords(u));
        o.addProperty("learnedDays", u == null ? 0 : u.activeDays.size());
        o.addProperty("todayWords", u == null ? 0 : learning.todayWords(u));
        o.addProperty("sentenceEn", pair.get(0).getAsString());
        o.addProperty("sentenceCn", pair.get(1).getAsString());
        o.addProperty("shareImage", url(seed.share.get("shareImage").getAsString()));
        o.addProperty("codeUrl", url(seed.share.get("codeUrl").getAsString()));
        return o;
    }

    /** Stores feedback. "【账号注销】（<userId>）" deletes that user (when the request is not someone else's). */
    private JsonElement feedback(Request r, User u) {
        JsonObject body = bodyObject(r);
        String content = str(body, "content");
        // content is required and model is optional. Feedback is stored in memory, in the order it
        // arrives.
        if (content == null) throw bad();
        JsonObject f = new JsonObject();
        if (u != null) f.addProperty("userId", u.id);
        f.addProperty("content", content);
        f.addProperty("model", str(body, "model"));
        f.addProperty("time", System.currentTimeMillis());
        feedback.add(f);
        if (content.startsWith("【账号注销】")) {
            // The account id is read between the first full-width parentheses. For example,
            // "【账号注销】（u7）" gives a at index 6, b at 9 and id "u7". ASCII parentheses do not match.
            int a = content.indexOf('（'), b = content.indexOf('）');
            if (a >= 0 && b > a) {
                String id = content.substring(a + 1, b).trim();
                // An anonymous request may delete any id. A logged-in user may delete only their
                // own id.
                if (u == null || u.id.equals(id)) users.delete(id);
            }
        }
        return new JsonPrimitive(true);
    }

    private static String module(Request r) {
        String mi = r.param("mi");
        // A missing or empty mi becomes "-1", the key for the default module.
        return mi == null || mi.isEmpty() ? "-1" : mi;
    }

    private JsonElement banners(Request r) {
        JsonElement list = seed.banners.get(module(r));
        // An unknown module gives an empty array rather than an error.
        return list == null ? new JsonArray() : abs(list);
    }

    private JsonElement subjects(Request r, User u) {
        String mi = module(r);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject s : seed.subjects) {
            // Subjects are matched by moduleId string equality, then paged with index and size.
            if (s.get("moduleId").getAsString().equals(mi)) mine.add(s);
        }
        JsonArray a = new JsonArray();
        for (JsonObject s : page(mine, r)) {
            JsonObject o = new JsonObject();
            // Only the keys listed here are copied, and only when present. Program ids missing
            // from programById are dropped from programResultList.
            for (String k : new String[]{"id", "name", "moduleId", "exhibition", "description"}) {
                if (s.has(k)) o.add(k, s.get(k));
            }
            if (s.has("programIdList")) o.add("programIdList", s.get("programIdList"));
            JsonArray progs = new JsonArray();
            for (JsonElement id : s.getAsJsonArray("programs")) {
                JsonObject p = seed.programById.get(id.getAsString());
                if (p != null) progs.add(program(p, u, false));
            }
            o.add("programResultList", progs);
            a.add(o);
        }
        return a;
    }

    /** Home feed programs: newest first, modifyTime below the cursor. Type -1 or empty = every short video. */
    private JsonElement progList(Request r, User u) {
        String type = r.param("type");
        int level = intParam(r, "level", 0);
        long cursor = longParam(r, "cursor", -1);
        int size = size(r);
        // assetType stays null for a missing, empty or "-1" type, which selects every non-movie
        // program. A non-numeric type gives 40001.
        Integer assetType = null;
        if (type != null && !type.isEmpty() && !type.equals("-1")) {
            try {
                assetType = Integer.parseInt(type.trim());
            } catch (NumberFormatException e) {
                throw bad();
            }
        }
        JsonArray a = new JsonArray();
        for (JsonObject p : seed.programs) {
            // This endpoint has no index paging. The loop stops once size items are collected, and
            // the next page is asked for with a smaller cursor.
            if (a.size() >= size) break;
            boolean movie = Seed.isMovie(p);
            // With no type, movies are skipped. With a numeric type, only programs of exactly that
            // assetType pass, movies included when their type matches.
            if (assetType == null ? movie : p.get("assetType").getAsInt() != assetType) continue;
            // The level filter applies only to non-movies, and only for levels 1 to 3. Level 0 or
            // any other value returns every level.
            if (!movie && level >= 1 && level <= 3 && p.get("level").getAsInt() != level) continue;
            // A cursor of 500 keeps modifyTime 499 and drops 500 and above. A cursor of 0 or below
            // disables the filter.
            if (cursor > 0 && p.get("modifyTime").getAsLong() >= cursor) continue;
            a.add(program(p, u, false));
        }
        return a;
    }

    /** ?pi= gives one program in full (and counts a play); ?idList=a&idList=b gives those programs in that order. */
    private JsonElement progInfo(Request r, User u) {
        String pi = r.param("pi");
        if (pi != null) {
            JsonObject p = seed.programById.get(pi);
            if (p == null) throw new Failure(200, "40400", "节目不存在");
            // The count is raised before the reply is built, so the returned playCount already
            // includes this play.
            playCounts.put(pi, playCounts.get(pi) + 1);
            return program(p, u, true);
        }
        List<String> ids = r.query.get("idList");
        // A request with neither pi nor idList gives 40001. Unknown ids are skipped, and a
        // repeated id appears as many times as it was asked for.
        if (ids == null) throw bad();
        JsonArray a = new JsonArray();
        for (String id : ids) {
            JsonObject p = seed.programById.get(id);
            if (p != null) a.add(program(p, u, false));
        }
        return a;
    }

    /** Books of a top-level label; an empty labelId means all of them. The same for every user. */
    private JsonElement wordBooks(Request r) {
        String category = r.param("categoryId"), label = r.param("labelId");
        JsonArray a = new JsonArray();
        for (JsonObject b : seed.books) {
            // Both filters are optional, and an empty value matches all books. Matching is exact
            // string equality on the seed fields.
            if (category != null && !category.isEmpty() && !b.get("categoryId").getAsString().equals(category)) continue;
            if (label != null && !label.isEmpty() && !b.get("labelId").getAsString().equals(label)) continue;
            String id = b.get("id").getAsString();
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("bookId", id);
            o.addProperty("name", b.get("name").getAsString());
            o.addProperty("image", url(b.get("image").getAsString()));
            // wordCount is the size of the book's list in seed.bookWords, so every seeded book
            // needs an entry there.
            o.addProperty("wordCount", seed.bookWords.get(id).size());
            a.add(o);
        }
        return a;
    }

    private JsonElement wordInfoByText(Request r, User u) {
        JsonObject w = seed.lookup(r.param("word"));
        // A null result from seed.lookup, including for a missing word parameter, gives 40400.
        if (w == null) throw new Failure(200, "40400", "没有找到这个单词");
        return wordInfo(w, u, true);
    }

    private JsonElement wordDetail(Request r, User u) {
        // word() has already proved the id exists, so w is not null here.
        JsonObject w = seed.wordById.get(word(r, "wordId"));
        JsonObject o = new JsonObject();
        o.add("word", wordInfo(w, u, true));
        JsonArray progs = new JsonArray();
        for (Seed.Hit h : seed.programsSaying(w.get("word").getAsString())) {
            // At most three programs that say the word are returned, in the order programsSaying
            // yields them.
            if (progs.size() == 3) break;
            progs.add(hit(h, u));
        }
        o.add("progList", progs);
        return o;
    }

    private JsonElement wordSearch(Request r) {
        JsonArray a = new JsonArray();
        String kw = r.param("keyword");
        // A missing keyword gives an empty array. At most ten words are returned.
        if (kw == null) return a;
        for (JsonObject w : seed.wordsStartingWith(kw, 10)) a.add(wordBase(w));
        return a;
    }

    /** Programs by keyword in titles (and a movie's cast) and in subtitles; the word itself only on page 0. */
    private JsonElement searchProgs(Request r, User u) {
        String kw = r.param("keyword") == null ? "" : r.param("keyword").trim();
        int index = intParam(r, "index", 0);
        JsonObject o = new JsonObject();
        JsonObject w = kw.isEmpty() ? null : seed.lookup(kw);
        // The word key is always present, holding JSON null when this is not page 0 or the keyword
        // is not a known word.
        o.add("word", index == 0 && w != null ? wordInfo(w, u, false) : JsonNull.INSTANCE);
        List<JsonObject> found = new ArrayList<>();
        if (!kw.isEmpty()) {
            // Lowercasing with Locale.ROOT makes the title match case-insensitive in the same way
            // on every device locale.
            String low = kw.toLowerCase(Locale.ROOT);
            for (JsonObject p : seed.programs) {
                StringBuilder names = new StringBuilder(p.get("title").getAsString());
                if (Seed.isMovie(p)) {
                    for (String k : new String[]{"directors", "stars"}) {
                        for (JsonElement e : p.getAsJsonArray(k)) names.append('\n').append(e.getAsString());
                    }
                }
                // Only short videos are searched by subtitle. Movies are matched by title,
                // directors and stars.
                Seed.Line line = Seed.isMovie(p) ? null : seed.lineMatching(p.get("id").getAsString(), kw);
                if (names.toString().toLowerCase(Locale.ROOT).contains(low) || line != null) {
                    JsonObject item = program(p, u, false);
                    // sid is the 1-based position of the matching line, the same numbering
                    // program() uses in subtitlesList.
                    if (line != null) item.add("subtitles", subtitle(line, seed.linesByProgram.get(p.get("id").getAsString()).indexOf(line) + 1));
                    found.add(item);
                }
            }
        }
        JsonArray list = new JsonArray();
        // Every match is collected first and paging is applied afterwards, so each page scans all
        // programs again.
        for (JsonObject item : page(found, r)) list.add(item);
        o.add("progList", list);
        return o;
    }

    private JsonElement wordProgs(Request r, User u) {
        String word = r.param("word");
        // A missing or blank word gives 40001. The matching programs are then paged with index and
        // size.
        if (word == null || word.trim().isEmpty()) throw bad();
        JsonArray a = new JsonArray();
        for (Seed.Hit h : page(seed.programsSaying(word), r)) a.add(hit(h, u));
        return a;
    }

    // ============================================================================ JSON of the app's models

    /** Absolute URL on this server for a seed path such as "media/img/cover1.png". */
    String url(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) return path;
        return server.getBaseUrl() + path;
    }

    /** Deep copy of seed JSON with every "media/..." and "web/..." string made absolute. */
    JsonElement abs(JsonElement e) {
        // Objects and arrays are rebuilt recursively. Strings starting with "media/" or "web/" are
        // made absolute, and every other value is returned as it is.
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) o.add(en.getKey(), abs(en.getValue()));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(abs(x));
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("media/") || s.startsWith("web/")) return new JsonPrimitive(url(s));
        }
        return e;
    }

    private String audio(String kind, String name) {
        // For example, kind "us" and name "apple" give base + "media/audio/us/apple.mp3".
        return url("media/audio/" + kind + "/" + name + ".mp3");
    }

    /** WordInfo / LearnWordResult basics: id, word, phonetics, gloss and audio. */
    JsonObject wordBase(JsonObject w) {
        String word = w.get("word").getAsString();
        JsonObject o = new JsonObject();
        o.addProperty("id", Seed.wordId(w));
        o.addProperty("word", word);
        o.addProperty("phonetic_us", w.get("us").getAsString());
        o.addProperty("phonetic_uk", w.get("uk").getAsString());
        o.addProperty("translate", w.get("cn").getAsString());
        o.addProperty("us_audio", audio("us", word));
        o.addProperty("uk_audio", audio("uk", word));
        return o;
    }

    /** WordInfo; full adds up to 3 sentenceResults and the phrases. */
    private JsonObject wordInfo(JsonObject w, User u, boolean full) {
        String id = Seed.wordId(w);
        JsonObject o = wordBase(w);
        // level is always sent as 0 here, whatever the seed holds.
        o.addProperty("level", 0);
        String book = seed.bookOfWord.get(id);
        if (book != null) o.addProperty("bookId", book);
        // addedNewWord is false for an anonymous caller.
        o.addProperty("addedNewWord", u != null && u.newWords.containsKey(id));
        if (full) {
            JsonArray sentences = new JsonArray();
            if (w.has("sentences")) {
                int i = 0;
                for (JsonElement e : w.getAsJsonArray("sentences")) {
                    // Only the first three sentences are sent. Phrases below have no limit.
                    if (i == 3) break;
                    JsonObject s = sentence(e.getAsJsonArray());
                    // Sentence audio is named after the word id, the sentence index and the
                    // accent. Sentence 0 of word id "w1" uses "media/audio/sentence/w1_0_us.mp3".
                    s.addProperty("us_audio", audio("sentence", id + "_" + i + "_us"));
                    s.addProperty("uk_audio", audio("sentence", id + "_" + i + "_uk"));
                    sentences.add(s);
                    i++;
                }
            }
            o.add("sentenceResults", sentences);
            JsonArray phrases = new JsonArray();
            if (w.has("phrases")) {
                for (JsonElement e : w.getAsJsonArray("phrases")) phrases.add(sentence(e.getAsJsonArray()));
            }
            o.add("phrase", phrases);
        }
        return o;
    }

    private static JsonObject sentence(JsonArray pair) {
        JsonObject s = new JsonObject();
        // Each seed pair is read as [English, Chinese]; the pair needs at least two elements.
        s.addProperty("english", pair.get(0).getAsString());
        s.addProperty("chinese", pair.get(1).getAsString());
        return s;
    }

    /** WordItemResult of a word for a user: id is the word id. */
    JsonObject wordItem(User u, JsonObject w, String bookId, long today) {
        String id = Seed.wordId(w);
        WordState ws = u.words.get(id);
        JsonObject o = wordBase(w);
        if (bookId != null) o.addProperty("bookId", bookId);
        o.addProperty("level", 0);
        // A word the user has never met reports status 0, mastery 0 and learnTime 0. reviewDate is
        // then computed from a null state.
        o.addProperty("learnStatus", ws == null ? 0 : ws.status);
        o.addProperty("masteryLevel", ws == null ? 0 : ws.mastery);
        o.addProperty("reviewDate", Learning.reviewDate(ws, today));
        o.addProperty("learnTime", ws == null ? 0 : ws.learnTime);
        return o;
    }

    private static JsonObject subtitle(Seed.Line line, int sid) {
        JsonObject s = new JsonObject();
        s.addProperty("sid", sid);
        s.addProperty("st", line.st);
        s.addProperty("et", line.et);
        s.addProperty("en", line.en);
        s.addProperty("cn", line.cn);
        return s;
    }

    /** ProgramInfo. The list form has what rows show; full adds subtitlesList (short videos) or mediaInfoList (movies). */
    private JsonObject program(JsonObject p, User u, boolean full) {
        String id = p.get("id").getAsString();
        boolean movie = Seed.isMovie(p);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", p.get("title").getAsString());
        o.addProperty("cover", url(p.get("cover").getAsString()));
        o.addProperty("assetType", p.get("assetType").getAsInt());
        // level defaults to 0 when the seed program has none.
        o.addProperty("level", p.has("level") ? p.get("level").getAsInt() : 0);
        // This is the live count from playCounts, not the seed value, so it includes plays counted
        // through prog/info.
        o.addProperty("playCount", playCounts.get(id));
        o.addProperty("durations", p.get("durations").getAsLong());
        o.addProperty("createTime", p.get("createTime").getAsLong());
        o.addProperty("modifyTime", p.get("modifyTime").getAsLong());
        // collected is sent as 1 or 0, not as a boolean.
        o.addProperty("collected", u != null && u.collects.containsKey(id) ? 1 : 0);
        o.addProperty("summary", p.get("summary").getAsString());
        if (movie) {
            o.addProperty("year", p.get("year").getAsString());
            o.addProperty("areas", p.get("areas").getAsString());
            o.add("assetCategories", p.get("assetCategories").deepCopy());
            o.add("directors", p.get("directors").deepCopy());
            o.add("stars", p.get("stars").deepCopy());
        } else {
            // A short video carries its own video link. A movie's links appear only per episode,
            // and only in the full form.
            o.addProperty("originLink", url(p.get("video").getAsString()));
        }
        if (full && movie) {
            JsonArray media = new JsonArray();
            int i = 0;
            for (JsonElement e : p.getAsJsonArray("episodes")) {
                JsonObject ep = e.getAsJsonObject();
                JsonObject m = new JsonObject();
                m.addProperty("title", ep.get("title").getAsString());
                // mediaIndex counts episodes from 0, unlike subtitle sids, which start at 1.
                m.addProperty("mediaIndex", i++);
                m.addProperty("originLink", url(ep.get("video").getAsString()));
                m.addProperty("duration", ep.get("duration").getAsLong());
                m.addProperty("subtitleUrl", url(ep.get("srt").getAsString()));
                media.add(m);
            }
            o.add("mediaInfoList", media);
        } else if (full) {
            JsonArray subs = new JsonArray();
            int sid = 1;
            for (Seed.Line line : seed.linesByProgram.get(id)) subs.add(subtitle(line, sid++));
            o.add("subtitlesList", subs);
        }
        return o;
    }

    /** A program of a word: list form plus the subtitle line that says the word. */
    private JsonObject hit(Seed.Hit h, User u) {
        JsonObject o = program(h.program, u, false);
        o.add("subtitles", subtitle(h.line, seed.linesByProgram.get(h.program.get("id").getAsString()).indexOf(h.line) + 1));
        return o;
    }

    // ============================================================================ parameters

    static JsonObject envelope(String code, String message, JsonElement data) {
        JsonObject env = new JsonObject();
        env.addProperty("code", code);
        env.addProperty("message", message);
        // Null data becomes JSON null, so the data key is always present. attached is always null.
        env.add("data", data == null ? JsonNull.INSTANCE : data);
        env.add("attached", JsonNull.INSTANCE);
        return env;
    }

    private static Failure bad() {
        // bad() returns the Failure rather than throwing it, so callers write "throw bad()".
        return new Failure(200, "40001", "参数错误");
    }

    private static int intParam(Request r, String name, int def) {
        // This uses longParam, so the same rules hold: empty text gives the default and unreadable
        // text gives 40001.
        return (int) longParam(r, name, def);
    }

    private static long longParam(Request r, String name, long def) {
        String v = r.param(name);
        // Missing or whitespace-only text gives the default. " 12 " parses as 12, and "abc" gives
        // 40001.
        if (v == null || v.trim().isEmpty()) return def;
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw bad();
        }
    }

    private static int size(Request r) {
        int size = intParam(r, "size", 10);
        if (size < 1) throw bad();
        // size defaults to 10, below 1 gives 40001, and anything above 50 is capped. For example,
        // 200 becomes 50.
        return Math.min(size, 50);
    }

    /** Page index (0-based page number) of size; an empty page ends a list. */
    private static <T> List<T> page(List<T> all, Request r) {
        int index = intParam(r, "index", 0);
        int size = size(r);
        if (index < 0) throw bad();
        // The start is computed in long arithmetic. With index 2 and size 10 on 25 items, the page
        // is items 20 to 24. Index 3 starts at 30, past the end, so it gives an empty list.
        long from = (long) index * size;
        if (from >= all.size()) return Collections.emptyList();
        return all.subList((int) from, (int) Math.min(all.size(), from + size));
    }

    private String book(Request r) {
        String id = r.param("bookId");
        // An empty id gives 40001 and an unknown one gives 40400. word() below keeps the same
        // split.
        if (id == null || id.isEmpty()) throw bad();
        if (!seed.bookById.containsKey(id)) throw new Failure(200, "40400", "词书不存在");
        return id;
    }

    private String word(Request r, String name) {
        String id = r.param(name);
        if (id == null || id.isEmpty()) throw bad();
        if (!seed.wordById.containsKey(id)) throw new Failure(200, "40400", "单词不存在");
        return id;
    }

    private static int status(Request r) {
        int s = intParam(r, "learnStatus", -1);
        // Only 0, 1 and 2 are accepted. A missing learnStatus defaults to -1 and is rejected.
        if (s < 0 || s > 2) throw bad();
        return s;
    }

    private static JsonElement body(Request r) {
        try {
            // A null body is parsed as "", for which Gson yields null, and that is rejected as
            // 40001.
            JsonElement e = new Gson().fromJson(r.body == null ? "" : r.body, JsonElement.class);
            if (e == null || e.isJsonNull()) throw bad();
            return e;
        } catch (RuntimeException e) {
            // The Failure thrown inside the try passes through unchanged. Any other runtime error
            // from parsing becomes 40001.
            if (e instanceof Failure) throw e;
            throw bad();
        }
    }

    private static JsonObject bodyObject(Request r) {
        JsonElement e = body(r);
        if (!e.isJsonObject()) throw bad();
        return e.getAsJsonObject();
    }

    /** Body of the delete calls: a JSON array of ids. */
    private static List<String> idList(Request r) {
        JsonElement e = body(r);
        if (!e.isJsonArray()) throw bad();
        List<String> ids = new ArrayList<>();
        for (JsonElement x : e.getAsJsonArray()) {
            // Objects, arrays and nulls in the array are skipped, and numbers become their text.
            // For example, [12, "a", {}] gives ["12", "a"].
            if (x.isJsonPrimitive()) ids.add(x.getAsString());
        }
        return ids;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // An absent, null, object or array value gives null. Numbers and booleans come back as
        // their text.
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }
}
