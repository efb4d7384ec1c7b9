/*
 * Stands in for the account side of the app's backend (api/user/login/1, api/user/info/1 and the
 * credential the app sends back in the "sign" header after "@@@"): users made by third-party login,
 * one live credential per user, and each user's state, all in memory while the server runs.
 */
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Users and credentials. Callers hold the server's lock. */
final class Users {

    /** A word's learn status for one user. status: 0 UNLEARN, 1 LEARNING, 2 MASTERY. */
    static final class WordState {
        int status;
        int mastery;
        int stage;
        long learnTime;
        /** Epoch day of the next review, or NO_DAY. */
        long reviewDay = NO_DAY;
    }

    /** A learn plan: a book and the new words per day. */
    static final class Plan {
        final String bookId;
        int wordsPerDay;
        long lastUsedAt;

        Plan(String bookId, int wordsPerDay, long lastUsedAt) {
            this.bookId = bookId;
            this.wordsPerDay = wordsPerDay;
            this.lastUsedAt = lastUsedAt;
        }
    }

    /** The group of words being learned (see Learning). Questions come in rounds, one mode per round. */
    static final class Group {
        String bookId;
        List<String> words = new ArrayList<>();
        int round;
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        int[] passed;
        boolean[] wrong, done, started;
        int pendingPos = -1, pendingMode = -1, pendingStatus;
        List<String> pendingSelect;
    }

    static final class User {
        final String id;
        final String partnerTypeId, openId;
        String nickName, avatar, credential;
        long expireAt;
        final long createTime;
        /** programId -> time collected, in insertion order. */
        final LinkedHashMap<String, Long> collects = new LinkedHashMap<>();
        /** wordId -> time added to the new-word book, in insertion order. */
        final LinkedHashMap<String, Long> newWords = new LinkedHashMap<>();
        /** Learn plans; element 0 is the current one. */
        final List<Plan> plans = new ArrayList<>();
        final Map<String, WordState> words = new HashMap<>();
        /** Epoch days with learning activity, and words completed per day. */
        final Set<Long> activeDays = new HashSet<>();
        final Map<Long, Integer> doneByDay = new HashMap<>();
        /** New words started on newDay, and groups completed on groupDay. */
        long newDay = NO_DAY, groupDay = NO_DAY;
        int newCount, groupCount;
        Group group;
        /** Word ids of the last completed group. */
        List<String> lastGroup = new ArrayList<>();

        User(String id, String partnerTypeId, String openId, long createTime) {
            this.id = id;
            this.partnerTypeId = partnerTypeId;
            this.openId = openId;
            this.createTime = createTime;
        }
    }

    static final long NO_DAY = Long.MIN_VALUE;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> byKey = new HashMap<>();
    private final Map<String, User> byId = new HashMap<>();
    private final Map<String, User> byCredential = new HashMap<>();
    /** Credentials replaced by a newer login of the same user. */
    private final Set<String> revoked = new HashSet<>();
    private int nextId = 10001;

    /** Creates or finds the user of (partnerTypeId, openId) and issues a new credential, revoking the old one. */
    User login(String partnerTypeId, String openId, String nickName, String avatar) {
        String key = partnerTypeId + "/" + openId;
        User u = byKey.get(key);
        if (u == null) {
            u = new User(String.valueOf(nextId++), partnerTypeId, openId, System.currentTimeMillis());
            byKey.put(key, u);
            byId.put(u.id, u);
        }
        if (nickName != null && !nickName.isEmpty()) u.nickName = nickName;
        if (avatar != null && !avatar.isEmpty()) u.avatar = avatar;
        if (u.nickName == null) u.nickName = "用户" + u.id;
        if (u.credential != null) {
            byCredential.remove(u.credential);
            revoked.add(u.credential);
        }
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        u.credential = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        byCredential.put(u.credential, u);
        return u;
    }

    /** The user of a live credential, or null. */
    User byCredential(String credential) {
        return credential == null ? null : byCredential.get(credential);
    }

    boolean isRevoked(String credential) {
        return credential != null && revoked.contains(credential);
    }

    /** Removes a user and forgets its credential (account deletion). */
    boolean delete(String userId) {
        User u = byId.remove(userId);
        if (u == null) return false;
        byKey.remove(u.partnerTypeId + "/" + u.openId);
        if (u.credential != null) byCredential.remove(u.credential);
        return true;
    }
}
