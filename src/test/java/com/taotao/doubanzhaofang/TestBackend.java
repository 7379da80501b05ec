/*
 * Gives Robolectric tests one shared StandInServer reset to the sample data before each test, a
 * wait that also advances the main looper, and a helper that flattens a view tree into its visible
 * texts for string comparison.
 */
package com.taotao.doubanzhaofang;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in backend and post site (stubs/server/java, stub.StandInServer), one per JVM on the
 * port of stub.port, where surefire points RetrofitT.BASE_URL and MyApplication.HOST (builds that
 * run at once each need their own: mvn ... -Dstub.port=18090).
 * <pre>
 * StandInServer server = TestBackend.start(); // in @Before: sample data, no requests/devices/failures
 * server.load(json); server.data.houses.get("021").get(0).activeTime = 1; server.data.version...
 * server.failures.put("/houses", 500);        // paths starting so answer 500; 0 drops the connection
 * TestBackend.await(() -> server.requests("GET", "/houses").size() > 0);
 * Request r = server.requests("GET", "/houses").get(0); // r.uri, r.params.get("line"),
 *                                                       // r.headers.getFirst("Authorizations"), r.body
 * </pre>
 * Data: stubs/server/sample-data.json. A post is GET HOST + housingUrl with the first
 * StandInServer.COMMENT_PAGE comments, then housingUrl + "/comments?start=N". await() runs the main
 * looper, 10 ms of its clock (so postDelayed runs) and 10 ms of real time a turn, up to 5 s;
 * idleFor(ms) does so for ms, for checks that something did not happen.
 */
public class TestBackend {
    /**
     * Created once per JVM and kept across tests; start() is synchronized, so two callers can't
     * create two servers on the same port.
     */
    private static StandInServer server;
    /**
     * Read once with the server but loaded again on every start(), so changes one test makes to
     * server.data don't reach the next.
     */
    private static String sample;

    public static synchronized StandInServer start() throws Exception {
        if (server == null) {
            server = new StandInServer(Integer.getInteger("stub.port")).start();
            sample = new String(Files.readAllBytes(Paths.get("stubs/server/sample-data.json")), StandardCharsets.UTF_8);
        }
        // Clearing before loading keeps each test's counts of requests limited to its own calls.
        server.requests.clear();
        server.devices.clear();
        server.failures.clear();
        server.load(sample);
        return server;
    }

    /** True once the condition holds, false after 5 s. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Each turn advances the looper's clock by 10 ms, then checks, then sleeps 10 ms of real
        // time, so work the condition depends on gets to run before it is tested; even a condition
        // already true costs one turn.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    public static void idleFor(long ms) throws InterruptedException {
        // The condition turns true only once ms of real time pass, so the looper keeps running
        // meanwhile; await gives up at 5 s and its result is ignored here, so longer waits end
        // early.
        final long end = System.currentTimeMillis() + ms;
        await(() -> System.currentTimeMillis() >= end);
    }

    /** The texts of the visible TextViews under v, each followed by "|". */
    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        // The loop test also covers plain views: a visible leaf that isn't a TextView yields an
        // empty string.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
