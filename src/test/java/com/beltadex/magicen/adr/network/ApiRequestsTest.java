/*
 * Checks how ApiRequests delivers results over real HTTP. Login and user info go to the shared
 * replacement backend. Fixed status codes and bodies come from a one-route local HttpServer built
 * by localServer. Each request gets a Recorder as its callback, and waitFor keeps running the main
 * looper until the Recorder holds a result or an error, so callbacks posted to the main thread
 * still arrive. localServer repoints api.base.url and clears the statics, so the next request
 * builds its client against the local server.
 */
package com.beltadex.magicen.adr.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.beltadex.magicen.adr.AppTestSupport;
import com.beltadex.magicen.adr.cache.UserSession;
import com.beltadex.magicen.adr.model.Messages;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest extends AppTestSupport {

    /** Collects what a request delivers, and on which thread. */
    static class Recorder<T> implements ResultCallback<T> {
        final AtomicReference<T> result = new AtomicReference<>();
        final AtomicReference<ErrorType> error = new AtomicReference<>();
        /**
         * The callbacks may run on a thread other than the test's, hence the atomics and volatile;
         * the flag is written before the value is stored, so once done() sees a value, the flag is
         * already set.
         */
        volatile boolean onMainThread;

        @Override
        public void onSuccess(T value) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            result.set(value);
        }

        @Override
        public void onError(ErrorType errorType) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            error.set(errorType);
        }

        /**
         * True once either callback has run; the tests wait on this rather than on a fixed delay.
         */
        boolean done() {
            return result.get() != null || error.get() != null;
        }
    }

    private static HttpServer localServer(int status, String body, AtomicInteger hits, AtomicReference<String> sign)
            throws Exception {
        // Port 0 lets the system pick a free port, and the actual port is read back into the base
        // URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // Counts every request that reaches the server and keeps the last request's sign
            // header, which is null when the header is absent.
            hits.incrementAndGet();
            sign.set(exchange.getRequestHeaders().getFirst("sign"));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The length passed is the body's UTF-8 byte count, not its character count; "考试" is 2
            // characters but 6 bytes.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        http.start();
        System.setProperty("api.base.url", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        // Without this the cached Retrofit client and API service would keep the previous base
        // URL.
        resetStatics();
        return http;
    }

    @Test
    public void loginCredentialTravelsInTheSignHeaderAndRepliesArriveOnTheMainThread() throws Exception {
        Recorder<Messages.USER_INFO> login = new Recorder<>();
        ApiRequests.loginWithThirdParty("2", "open-1", "小明", null, login);
        waitFor(login::done);
        assertTrue(login.onMainThread);
        // Storing the user makes its credential the session's, and getUserInfo must then return
        // this same user by nickname and id.
        UserSession.setUser(login.result.get().data);
        assertNotNull(UserSession.getCredential());

        Recorder<Messages.USER_INFO> info = new Recorder<>();
        ApiRequests.getUserInfo(info);
        waitFor(info::done);

        assertTrue(info.onMainThread);
        assertEquals("小明", info.result.get().data.getNickName());
        assertEquals(UserSession.getUserId(), info.result.get().data.getUserId());
    }

    @Test
    public void signHeaderIsSentWithEveryRequest() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        AtomicReference<String> sign = new AtomicReference<>();
        HttpServer http = localServer(200, "{\"code\":\"0\",\"data\":{\"wordCount\":3}}", hits, sign);
        try {
            Recorder<Messages.LEARN_DATA_RESULT> data = new Recorder<>();
            ApiRequests.getLearnData(data);
            waitFor(data::done);
            assertEquals(3, data.result.get().data.getWordCount());
            // The local server must have seen a sign header that is present, non-empty and free of
            // "@@@".
            assertTrue(sign.get() != null && !sign.get().isEmpty() && !sign.get().contains("@@@"));
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void cachedGetIsAnsweredFromTheCacheWhenTheServerIsGone() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        HttpServer http = localServer(200, "{\"code\":\"0\",\"data\":[{\"id\":\"1\",\"name\":\"考试\"}]}",
                hits, new AtomicReference<>());
        Recorder<Messages.BOOK_LABEL_RESULT> first = new Recorder<>();
        ApiRequests.getBookLabels(first);
        waitFor(first::done);
        // Once the first reply is in, the server stops, so the second call can only be answered
        // from a cache; a hit count of 1 shows it never reached the network.
        http.stop(0);

        Recorder<Messages.BOOK_LABEL_RESULT> second = new Recorder<>();
        ApiRequests.getBookLabels(second);
        waitFor(second::done);

        assertEquals(1, hits.get());
        assertEquals("考试", second.result.get().data.get(0).getName());
    }

    @Test
    public void failuresReachOnErrorWithTheirType() throws Exception {
        HttpServer http = localServer(500, "{}", new AtomicInteger(), new AtomicReference<>());
        Recorder<Messages.LEARN_DATA_RESULT> serverError = new Recorder<>();
        ApiRequests.getLearnData(serverError);
        waitFor(serverError::done);
        http.stop(0);
        // A 500 reply is reported as SERVICE_ERROR, and it still arrives on the main thread.
        assertEquals(ErrorType.SERVICE_ERROR, serverError.error.get());
        assertTrue(serverError.onMainThread);

        // With the server stopped the connection is refused, which is reported as NETWORK_ERROR.
        Recorder<Messages.LEARN_DATA_RESULT> refused = new Recorder<>();
        ApiRequests.getLearnData(refused);
        waitFor(refused::done);
        assertEquals(ErrorType.NETWORK_ERROR, refused.error.get());

        // The cacheable book-label request also reaches onError with NETWORK_ERROR when the server
        // is gone and this test has had no successful reply for it.
        Recorder<Messages.BOOK_LABEL_RESULT> cachedKindRefused = new Recorder<>();
        ApiRequests.getBookLabels(cachedKindRefused);
        waitFor(cachedKindRefused::done);
        assertEquals(ErrorType.NETWORK_ERROR, cachedKindRefused.error.get());
    }
}
