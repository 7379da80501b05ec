/*
 * Robolectric tests that drive Logger and Wrapper and read the android.util.Log output that
 * ShadowLog captures. Every call goes through the helper log(), so the method named in the prefix
 * is the test method and the tag the tests expect is this class's simple name. setUp empties the
 * capture and tearDown resets the Settings, so each test sees only its own lines and starts from
 * the same switches.
 */
package com.taotao.logger;

import android.util.Log;

import com.taotao.logger.print.Wrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Wrapper names the frame at stack index 4: here the test method that called the helper log().
 */
@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Before
    public void setUp() {
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        // Puts prefix, thread and line link back and turns logging off, so one test's Settings
        // changes can't reach the next; each test turns logging on itself with init(true).
        Logger.init(false).setShowPrefix(true).setShowThread(false).setShowLineLink(true);
    }

    /** An app method that logs: level 1 to 5 as v to e, 0 as Logger.json(1, msg). */
    private static void log(int level, String msg, Object... args) {
        switch (level) {
            case 1: Logger.v(msg, args); break;
            case 2: Logger.d(msg, args); break;
            case 3: Logger.i(msg, args); break;
            case 4: Logger.w(msg, args); break;
            case 5: Logger.e(msg, args); break;
            default: Logger.json(1, msg);
        }
    }

    /** The same shape with a Wrapper: this helper stands for Logger. */
    private static void log(Wrapper w, int type, String msg) {
        print(w, type, msg);
    }

    private static void print(Wrapper w, int type, String msg) {
        w.printLog(type, 3, msg);
    }

    /**
     * Messages of one tag at one priority, in the order they were logged; the list is empty when
     * none match.
     */
    private static List<String> logs(String tag, int type) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.type == type) {
                out.add(item.msg);
            }
        }
        return out;
    }

    @Test
    public void levelsPrefixAndSwitch() {
        log(5, "off");
        log(0, "{}");
        // Before init(true), neither a plain call nor a JSON call may log anything.
        assertTrue(ShadowLog.getLogsForTag("LoggerTest").isEmpty());

        Settings settings = Logger.init(true);
        String p = "[M/levelsPrefixAndSwitch(LoggerTest.java:";
        for (int level = 1; level <= 5; level++) {
            log(level, "m%d", level);
            ShadowLog.LogItem item = ShadowLog.getLogsForTag("LoggerTest").get(level - 1);
            // Android's priorities run from VERBOSE 2 to ERROR 6 in steps of one, so level 4 gives
            // 2 + 3 = 5, which is Log.WARN.
            assertEquals(Log.VERBOSE + level - 1, item.type);
            assertTrue(item.msg, item.msg.startsWith(p) && item.msg.endsWith(")] m" + level));
        }
        ShadowLog.clear();
        // With thread on and line link off, the prefix becomes [T/thread M/method:line], as the
        // regex below expects.
        settings.setShowThread(true).setShowLineLink(false);
        log(3, "parse", "tags = x");
        settings.setShowPrefix(false);
        // 2500 NUL chars with no prefix are expected as three lines of 1000, 1000 and 500, so the
        // INFO list holds parse plus these three, four in all.
        log(3, new String(new char[2500]));
        List<String> msgs = logs("LoggerTest", Log.INFO);
        assertTrue(msgs.get(0), msgs.get(0).matches("\\[T/" + Thread.currentThread().getName()
                + " M/levelsPrefixAndSwitch:\\d+\\] parse"));
        assertEquals(4, msgs.size());
        assertEquals(1000, msgs.get(1).length());
        assertEquals(500, msgs.get(3).length());
    }

    @Test
    public void oneTimeSettingsAreUsedOnce() {
        Logger.init(true);
        Wrapper w = new Wrapper();
        w.tag("T").showThread(true).showLineLink(false);
        // The tag and switches set on w are expected to hold for the next print only: a goes to
        // tag T with the thread shown, and b goes back to LoggerTest with the line link.
        log(w, 0, "a");
        log(w, 0, "b");
        w.showPrefix(false);
        log(w, 0, "c");
        log(w, 0, "d");
        String p = "[M/oneTimeSettingsAreUsedOnce";
        assertEquals("[T/" + Thread.currentThread().getName() + " " + p.substring(1),
                logs("T", Log.INFO).get(0).split(":")[0]);
        List<String> msgs = logs("LoggerTest", Log.INFO);
        assertTrue(msgs.get(0).startsWith(p + "(LoggerTest.java:") && msgs.get(0).endsWith(")] b"));
        assertEquals("c", msgs.get(1));
        assertTrue(msgs.get(2).startsWith(p + "(") && msgs.get(2).endsWith(")] d"));
        assertEquals(3, msgs.size());
    }

    @Test
    public void jsonAndXmlArePretty() {
        Logger.init(true);
        log(0, "{\"a\":1,\"b\":\"x\"}");
        log(0, "{oops");
        Wrapper w = new Wrapper();
        log(w, 3, "<a><b>1</b></a>");
        // The unclosed element is logged as sent, while the well-formed one gains an XML
        // declaration and a two-space indent.
        log(w, 3, "<a>");
        List<String> json = logs("LoggerTest", Log.VERBOSE);
        assertTrue(json.get(0), json.get(0).startsWith("[T/")
                && json.get(0).endsWith(")] \n{\n    \"a\": 1,\n    \"b\": \"x\"\n}"));
        assertTrue(json.get(1).endsWith(")] \n{oops"));
        List<String> xml = logs("LoggerTest", Log.INFO);
        assertTrue(xml.get(0), xml.get(0).contains(")] \n<?xml")
                && xml.get(0).contains("?>\n<a>\n  <b>1</b>\n</a>"));
        assertTrue(xml.get(1).endsWith(")] \n<a>"));
        assertEquals(4, ShadowLog.getLogsForTag("LoggerTest").size());
    }

    /**
     * Sets a static String[] field of LOG_SWITCH by reflection and returns the old value, so the
     * finally block can put it back.
     */
    private static String[] swap(String name, String[] tags) throws Exception {
        Field field = LOG_SWITCH.class.getDeclaredField(name);
        field.setAccessible(true);
        String[] old = (String[]) field.get(null);
        field.set(null, tags);
        return old;
    }

    @Test
    public void switchTagsFilter() throws Exception {
        Logger.init(true);
        String[] only = swap("ONLY_ON_TAGS", new String[]{"LoggerTest"});
        String[] off = swap("OFF_TAGS", new String[]{"LoggerTest"});
        try {
            // LoggerTest is in both lists and the line is still logged, so ONLY_ON_TAGS outranks
            // OFF_TAGS.
            log(2, "only-on wins");
            swap("ONLY_ON_TAGS", new String[]{"Other"});
            log(2, "not only-on");
            swap("ONLY_ON_TAGS", new String[0]);
            // With ONLY_ON_TAGS empty, OFF_TAGS applies and drops the line.
            log(2, "off");
        } finally {
            // This runs even when a call inside the try fails, so the other tests keep the
            // original lists.
            swap("ONLY_ON_TAGS", only);
            swap("OFF_TAGS", off);
        }
        List<String> msgs = logs("LoggerTest", Log.DEBUG);
        assertEquals(1, msgs.size());
        assertTrue(msgs.get(0).endsWith("] only-on wins"));
    }
}
