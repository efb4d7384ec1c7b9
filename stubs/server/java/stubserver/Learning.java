/*
 * Stands in for the learning side of the app's backend: learn plans (api/plan/*), word learn
 * status (api/word/lst/1, api/word/status/1), the learning loop (api/word/learn/1) and the counts
 * of api/learn/state/1, api/learn/data/1 and api/share/data/1, worked out from each user's state.
 *
 * The loop serves groups of up to 10 words: review words that are due, then new words within the
 * plan's words per day (past the quota only when nothing else is left: "再来一组"), then reviews not
 * yet due. Each group is asked in three rounds, one mode per round (0 word -> meaning, 1 meaning ->
 * word, 2 sound -> meaning); a wrong answer asks the word again at the end of the round. An answer
 * is applied only when it names the question that is pending, so a retried request changes nothing
 * twice. A completed word moves along the review intervals 1, 2, 4, 7, 15 days.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import stubserver.Users.Group;
import stubserver.Users.Plan;
import stubserver.Users.User;
import stubserver.Users.WordState;

/** Plans, word status and the learning loop of one user. Callers hold the server's lock. */
final class Learning {
    static final int GROUP = 10;
    static final int DEFAULT_WORDS_PER_DAY = 20;
    private static final int[] INTERVALS = {1, 2, 4, 7, 15};
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    private final Seed seed;
    private final Api out;
    private final Random random = new Random();

    Learning(Seed seed, Api out) {
        this.seed = seed;
        this.out = out;
    }

    static long today() {
        return LocalDate.now(ZONE).toEpochDay();
    }

    static int status(User u, String wordId) {
        WordState ws = u.words.get(wordId);
        return ws == null ? 0 : ws.status;
    }

    private static WordState stateFor(User u, String wordId) {
        WordState ws = u.words.get(wordId);
        if (ws == null) {
            ws = new WordState();
            u.words.put(wordId, ws);
        }
        return ws;
    }

    private static boolean due(WordState ws, long today) {
        return ws != null && ws.status == 1 && (ws.reviewDay == Users.NO_DAY || ws.reviewDay <= today);
    }

    static String reviewDate(WordState ws, long today) {
        if (ws == null || ws.status == 0) return "未学习";
        if (ws.status == 2) return "已掌握";
        long d = ws.reviewDay == Users.NO_DAY ? 0 : ws.reviewDay - today;
        if (d <= 0) return "今天复习";
        if (d == 1) return "明天复习";
        return d + "天后复习";
    }

    private static int newStartedToday(User u, long today) {
        return u.newDay == today ? u.newCount : 0;
    }

    static Plan current(User u) {
        return u.plans.isEmpty() ? null : u.plans.get(0);
    }

    private static Plan plan(User u, String bookId) {
        for (Plan p : u.plans) {
            if (p.bookId.equals(bookId)) return p;
        }
        return null;
    }

    private int count(User u, String bookId, int status) {
        int n = 0;
        for (String w : seed.bookWords.get(bookId)) {
            if (status(u, w) == status) n++;
        }
        return n;
    }

    // ------------------------------------------------------------------------------ plans

    /** LearnPlanResult of the user's plan for a book, or a preview (not kept) when there is none; null for an unknown book. */
    JsonObject planResult(User u, String bookId) {
        JsonObject book = seed.bookById.get(bookId);
        if (book == null) return null;
        Plan p = plan(u, bookId);
        int words = seed.bookWords.get(bookId).size();
        String bookStatus;
        if (p == null) bookStatus = "NOT_ADDED";
        else if (count(u, bookId, 2) == words) bookStatus = "FINISHED";
        else if (p == current(u)) bookStatus = "LEARNING";
        else bookStatus = "ADDED";
        JsonObject o = new JsonObject();
        o.addProperty("bookId", bookId);
        o.addProperty("name", book.get("name").getAsString());
        o.addProperty("image", out.url(book.get("image").getAsString()));
        o.addProperty("bookStatus", bookStatus);
        o.addProperty("wordCount", words);
        o.addProperty("unLearnCount", count(u, bookId, 0));
        o.addProperty("wordsPerDay", p != null ? p.wordsPerDay : DEFAULT_WORDS_PER_DAY);
        return o;
    }

    /** The user's plans, the current one first and the others most recently used first; null when there are none. */
    JsonArray planList(User u) {
        if (u.plans.isEmpty()) return null;
        List<Plan> rest = new ArrayList<>(u.plans.subList(1, u.plans.size()));
        Collections.sort(rest, (a, b) -> Long.compare(b.lastUsedAt, a.lastUsedAt));
        JsonArray a = new JsonArray();
        a.add(planResult(u, u.plans.get(0).bookId));
        for (Plan p : rest) a.add(planResult(u, p.bookId));
        return a;
    }

    /** Adds or changes the plan of a book and makes it the current one. */
    void updatePlan(User u, String bookId, int wordsPerDay) {
        Plan p = plan(u, bookId);
        if (p == null) {
            p = new Plan(bookId, wordsPerDay, 0);
        } else {
            u.plans.remove(p);
        }
        p.wordsPerDay = wordsPerDay;
        p.lastUsedAt = System.currentTimeMillis();
        u.plans.add(0, p);
        if (u.group != null && !u.group.bookId.equals(bookId)) u.group = null;
    }

    /** Sets every word of the book back to unlearned. The plan stays. */
    void resetBook(User u, String bookId) {
        for (String w : seed.bookWords.get(bookId)) u.words.remove(w);
        if (u.group != null && u.group.bookId.equals(bookId)) u.group = null;
    }

    /** Removes the plan of a book; the word progress stays. */
    boolean deletePlan(User u, String bookId) {
        Plan p = plan(u, bookId);
        if (p == null) return false;
        boolean wasCurrent = p == current(u);
        u.plans.remove(p);
        if (wasCurrent) u.group = null;
        return true;
    }

    // ------------------------------------------------------------------------------ words

    /** Word ids of a book with a status: unlearned in book order, the others last learned first. */
    List<String> wordsWithStatus(final User u, String bookId, int status) {
        List<String> ids = new ArrayList<>();
        for (String w : seed.bookWords.get(bookId)) {
            if (status(u, w) == status) ids.add(w);
        }
        if (status != 0) {
            Collections.sort(ids, (a, b) -> Long.compare(u.words.get(b).learnTime, u.words.get(a).learnTime));
        }
        return ids;
    }

    /** Sets a word's status by hand (the word list's "+已掌握" / "-取消掌握"). */
    void setStatus(User u, String wordId, int status) {
        if (status == 0) {
            u.words.remove(wordId);
            return;
        }
        WordState ws = stateFor(u, wordId);
        ws.status = status;
        ws.learnTime = System.currentTimeMillis();
        if (status == 2) {
            ws.mastery = 100;
            ws.stage = INTERVALS.length;
            ws.reviewDay = Users.NO_DAY;
        } else {
            ws.mastery = 60;
            ws.stage = 3;
            ws.reviewDay = today() + 1;
        }
    }

    // ------------------------------------------------------------------------------ counts

    /** LearnStateResult of the current plan; without a plan only zeros and no bookId. */
    JsonObject learnState(User u) {
        long today = today();
        JsonObject o = new JsonObject();
        Plan plan = current(u);
        int words = 0, unlearn = 0, learning = 0, mastery = 0, reviewDue = 0, newWords = 0;
        if (plan != null) {
            JsonObject book = seed.bookById.get(plan.bookId);
            o.addProperty("bookId", plan.bookId);
            o.addProperty("bookName", book.get("name").getAsString());
            for (String w : seed.bookWords.get(plan.bookId)) {
                WordState ws = u.words.get(w);
                int s = ws == null ? 0 : ws.status;
                words++;
                if (s == 0) unlearn++;
                else if (s == 1) learning++;
                else mastery++;
                if (due(ws, today)) reviewDue++;
            }
            newWords = Math.min(unlearn, Math.max(0, plan.wordsPerDay - newStartedToday(u, today)));
        }
        boolean groupDoneToday = u.groupDay == today && u.groupCount > 0;
        o.addProperty("finished", plan != null && groupDoneToday && newWords == 0 && reviewDue == 0);
        o.addProperty("noWord", plan != null && unlearn == 0 && reviewDue == 0);
        o.addProperty("wordCount", words);
        o.addProperty("learnCount", learning);
        o.addProperty("masteryCount", mastery);
        o.addProperty("unlearnCount", unlearn);
        o.addProperty("newWords", newWords);
        o.addProperty("reviewWords", reviewDue);
        o.addProperty("unlearnWords", newWords + reviewDue);
        o.addProperty("todayWords", todayWords(u));
        return o;
    }

    int todayWords(User u) {
        Integer n = u.doneByDay.get(today());
        return n == null ? 0 : n;
    }

    /** Words the user has started, over all books. */
    static int learnedWords(User u) {
        int n = 0;
        for (WordState ws : u.words.values()) {
            if (ws.status >= 1) n++;
        }
        return n;
    }

    // ------------------------------------------------------------------------------ loop

    /**
     * Applies the outcome of the pending question (when index and mode name it) and returns the
     * next question, or the group summary when the group is done; null without a current plan.
     */
    JsonObject next(User u, int index, int mode, boolean correct, boolean mastered) {
        Plan plan = current(u);
        if (plan == null) return null;
        long today = today();
        Group g = u.group;
        if (g == null || !g.bookId.equals(plan.bookId)) {
            g = build(u, plan, today);
            if (g == null) return noWord(u, plan);
            u.group = g;
            serve(u, g);
            return question(u, g);
        }
        if (g.pendingPos >= 0 && index == g.pendingPos && mode == g.pendingMode) {
            apply(u, g, correct, mastered, today);
            if (!serve(u, g)) {
                u.group = null;
                u.lastGroup = new ArrayList<>(g.words);
                if (u.groupDay != today) {
                    u.groupDay = today;
                    u.groupCount = 0;
                }
                u.groupCount++;
                return summary(u, g.words, g.bookId, false);
            }
        }
        return question(u, g);
    }

    private Group build(User u, Plan plan, long today) {
        final User user = u;
        List<String> bookWords = seed.bookWords.get(plan.bookId);
        Comparator<String> byReviewDay = (a, b) -> Long.compare(user.words.get(a).reviewDay, user.words.get(b).reviewDay);
        List<String> dueWords = new ArrayList<>(), later = new ArrayList<>(), fresh = new ArrayList<>();
        for (String w : bookWords) {
            WordState ws = u.words.get(w);
            if (ws == null || ws.status == 0) fresh.add(w);
            else if (due(ws, today)) dueWords.add(w);
            else if (ws.status == 1) later.add(w);
        }
        Collections.sort(dueWords, byReviewDay);
        Collections.sort(later, byReviewDay);
        List<String> pick = new ArrayList<>(dueWords.subList(0, Math.min(GROUP, dueWords.size())));
        int quota = Math.max(0, plan.wordsPerDay - newStartedToday(u, today));
        int take = Math.min(Math.min(GROUP - pick.size(), quota), fresh.size());
        if (pick.isEmpty() && take == 0) take = Math.min(GROUP, fresh.size());
        pick.addAll(fresh.subList(0, take));
        if (pick.isEmpty()) pick.addAll(later.subList(0, Math.min(GROUP, later.size())));
        if (pick.isEmpty()) return null;

        Group g = new Group();
        g.bookId = plan.bookId;
        g.words = pick;
        int n = pick.size();
        g.passed = new int[n];
        g.wrong = new boolean[n];
        g.done = new boolean[n];
        g.started = new boolean[n];
        g.round = 0;
        for (int i = 0; i < n; i++) g.queue.add(i);
        return g;
    }

    /** Makes the next question pending; false when the group is done. */
    private boolean serve(User u, Group g) {
        while (true) {
            while (!g.queue.isEmpty()) {
                int p = g.queue.pollFirst();
                if (g.done[p]) continue;
                g.pendingPos = p;
                g.pendingMode = g.round;
                g.pendingStatus = status(u, g.words.get(p));
                g.pendingSelect = distractors(g.bookId, g.words.get(p), g.round);
                return true;
            }
            g.round++;
            if (g.round > 2) return false;
            for (int i = 0; i < g.words.size(); i++) {
                if (!g.done[i]) g.queue.add(i);
            }
            if (g.queue.isEmpty()) return false;
        }
    }

    private void apply(User u, Group g, boolean correct, boolean mastered, long today) {
        int p = g.pendingPos;
        WordState ws = stateFor(u, g.words.get(p));
        long now = System.currentTimeMillis();
        if (!g.started[p]) {
            g.started[p] = true;
            if (ws.status == 0) {
                ws.status = 1;
                if (u.newDay != today) {
                    u.newDay = today;
                    u.newCount = 0;
                }
                u.newCount++;
            }
        }
        ws.learnTime = now;
        u.activeDays.add(today);
        if (mastered) {
            g.done[p] = true;
            complete(u, ws, today, true, false);
        } else if (correct) {
            g.passed[p]++;
            if (g.passed[p] >= 3) {
                g.done[p] = true;
                complete(u, ws, today, false, g.wrong[p]);
            }
        } else {
            g.wrong[p] = true;
            g.queue.addLast(p);
        }
        g.pendingPos = -1;
        g.pendingMode = -1;
    }

    /** A word of the group is done: move it along the review intervals. */
    private static void complete(User u, WordState ws, long today, boolean mastered, boolean hadWrong) {
        if (!mastered) ws.stage = hadWrong ? Math.max(1, ws.stage - 1) : ws.stage + 1;
        if (mastered || ws.stage >= INTERVALS.length) {
            ws.status = 2;
            ws.mastery = 100;
            ws.stage = INTERVALS.length;
            ws.reviewDay = Users.NO_DAY;
        } else {
            ws.status = 1;
            ws.mastery = Math.min(100, 20 * ws.stage);
            ws.reviewDay = today + INTERVALS[ws.stage - 1];
        }
        Integer n = u.doneByDay.get(today);
        u.doneByDay.put(today, n == null ? 1 : n + 1);
    }

    /** Three wrong options drawn from the same book: glosses for modes 0 and 2, words for mode 1. */
    private List<String> distractors(String bookId, String wordId, int mode) {
        String field = mode == 1 ? "word" : "cn";
        String answer = seed.wordById.get(wordId).get(field).getAsString();
        List<String> pool = new ArrayList<>(seed.bookWords.get(bookId));
        Collections.shuffle(pool, random);
        List<String> all = new ArrayList<>();
        for (JsonObject w : seed.words) all.add(Seed.wordId(w));
        Collections.shuffle(all, random);
        pool.addAll(all);
        Set<String> picked = new LinkedHashSet<>();
        for (String id : pool) {
            if (picked.size() == 3) break;
            String text = seed.wordById.get(id).get(field).getAsString();
            if (!id.equals(wordId) && !text.equals(answer)) picked.add(text);
        }
        return new ArrayList<>(picked);
    }

    private JsonObject question(User u, Group g) {
        int p = g.pendingPos;
        int total = 3 * g.words.size(), steps = 0, doneWords = 0;
        for (int i = 0; i < g.words.size(); i++) {
            steps += g.done[i] ? 3 : g.passed[i];
            if (g.done[i]) doneWords++;
        }
        JsonObject o = out.wordBase(seed.wordById.get(g.words.get(p)));
        o.addProperty("finished", false);
        o.addProperty("noWord", false);
        o.addProperty("level", 0);
        JsonArray select = new JsonArray();
        for (String s : g.pendingSelect) select.add(s);
        o.add("select", select);
        o.addProperty("lastLearningMode", g.pendingMode);
        o.addProperty("lastLearningPosition", p);
        o.addProperty("learnStatus", g.pendingStatus);
        o.addProperty("learnProgress", 100 * steps / total);
        o.addProperty("wordProgress", doneWords + "/" + g.words.size());
        return o;
    }

    /** Nothing left to learn in the book: the last group (or the book's last words) as the summary. */
    private JsonObject noWord(User u, Plan plan) {
        List<String> ids = new ArrayList<>();
        for (String w : u.lastGroup) {
            if (seed.bookWords.get(plan.bookId).contains(w)) ids.add(w);
        }
        if (ids.isEmpty()) {
            List<String> bw = seed.bookWords.get(plan.bookId);
            ids.addAll(bw.subList(Math.max(0, bw.size() - GROUP), bw.size()));
        }
        return summary(u, ids, plan.bookId, true);
    }

    private JsonObject summary(User u, List<String> ids, String bookId, boolean noWord) {
        long today = today();
        JsonObject o = new JsonObject();
        o.addProperty("finished", true);
        o.addProperty("noWord", noWord);
        o.addProperty("learnProgress", 100);
        o.addProperty("wordProgress", ids.size() + "/" + ids.size());
        JsonArray items = new JsonArray();
        for (String id : ids) items.add(out.wordItem(u, seed.wordById.get(id), bookId, today));
        o.add("currentWordsState", items);
        return o;
    }
}
