/*
 * Builds and dispatches one log line per printLog call: it checks the global switch, finds the
 * calling frame on the stack, picks a tag, assembles a prefix from thread, method and source
 * position, and hands plain, JSON or XML content to the matching printer. Chained calls such as
 * tag or showPrefix store values in a map that is emptied key by key as each value is read, so
 * they affect only the next print that reads them; otherwise the shared Settings defaults apply.
 */
package com.taotao.logger.print;

import com.taotao.logger.LOG_SWITCH;
import com.taotao.logger.Settings;

import java.util.HashMap;
import java.util.Map;

public class Wrapper {

    private final String KEY_TAG = "tag";
    private final String KEY_SHOW_PREFIX = "show_prefix";
    private final String KEY_SHOW_LINE_LINK = "line_link";
    private final String KEY_SHOW_THREAD = "thread";

    /**
     * Frame taken as the logging call site; it depends on the exact number of calls between the
     * caller and getStackTrace, so adding a layer in between would report the wrong class, method
     * and line.
     */
    private static final int STACK_TRACE_INDEX = 4;

    /**
     * A stored override stays until a print reads it, which does not happen when logging is off or
     * the chosen format never reads that key.
     */
    private Map<String, Object> oneTimeSettingMap = new HashMap<>();

    private Settings setting = new Settings();

    public Settings init(boolean logOpen) {
        LOG_SWITCH.setLogOpen(logOpen);
        return setting;
    }

    public Wrapper tag(String tag) {
        oneTimeSettingMap.put(KEY_TAG, tag);
        return this;
    }

    /**
     * Reads and removes the override, returning null when none was set so the caller falls back to
     * the default.
     */
    private String useTag() {
        Object obj = oneTimeSettingMap.get(KEY_TAG);
        if (obj != null) {
            oneTimeSettingMap.remove(KEY_TAG);
            return (String) obj;
        }
        return null;
    }

    public Wrapper showPrefix(boolean boo) {
        oneTimeSettingMap.put(KEY_SHOW_PREFIX, boo);
        return this;
    }

    private Boolean useShowPrefix() {
        Object obj = oneTimeSettingMap.get(KEY_SHOW_PREFIX);
        if (obj != null) {
            oneTimeSettingMap.remove(KEY_SHOW_PREFIX);
            return (Boolean) obj;
        }
        return null;
    }

    public Wrapper showLineLink(boolean boo) {
        oneTimeSettingMap.put(KEY_SHOW_LINE_LINK, boo);
        return this;
    }

    private Boolean useShowLineLink() {
        Object obj = oneTimeSettingMap.get(KEY_SHOW_LINE_LINK);
        if (obj != null) {
            oneTimeSettingMap.remove(KEY_SHOW_LINE_LINK);
            return (Boolean) obj;
        }
        return null;
    }

    public Wrapper showThread(boolean boo) {
        oneTimeSettingMap.put(KEY_SHOW_THREAD, boo);
        return this;
    }

    private Boolean useShowThread() {
        Object obj = oneTimeSettingMap.get(KEY_SHOW_THREAD);
        if (obj != null) {
            oneTimeSettingMap.remove(KEY_SHOW_THREAD);
            return (Boolean) obj;
        }
        return null;
    }

    /**
     * logFT chooses the format: 0 plain text, 2 JSON, 3 XML, anything else prints nothing; logT is
     * passed on unchanged as the level.
     */
    public void printLog(int logFT, int logT, String logMsg, Object... origin) {
        if (!LOG_SWITCH.isLogOpen()) {
            return;
        }
        StackTraceElement aimStackTrace = Thread.currentThread().getStackTrace()[STACK_TRACE_INDEX];

        String className = aimStackTrace.getClassName();
        // Keeps only the simple name, e.g. "com.app.MainActivity" becomes "MainActivity", which
        // the per-class switch and default tag use.
        int index = className.lastIndexOf(".");
        className = className.substring(index + 1);
        if (!LOG_SWITCH.isLogOpen(className)) {
            return;
        }
        String tag = wrapperTag(className);

        String msg, customPrefix, notNullPrefix;
        switch (logFT) {
            case 0:
                // With no message the arguments are listed one per line; otherwise the message is
                // a format string for them.
                msg = logMsg == null
                        ? wrapperContent(origin)
                        : wrapperContent(logMsg, origin);
                customPrefix = wrapperCustomPrefix(aimStackTrace);
                MessagePrinter.printDefault(logT, tag, (customPrefix == null ? "" : customPrefix) + msg);
                break;
            case 2:
                // JSON and XML always get the full prefix and never read the prefix, thread or
                // line-link overrides, which then remain for a later call.
                notNullPrefix = wrapperCompletePrefix(aimStackTrace, className);
                JsonPrinter.printJson(logT, tag, logMsg, notNullPrefix);
                break;
            case 3:
                notNullPrefix = wrapperCompletePrefix(aimStackTrace, className);
                XmlPrinter.printXml(logT, tag, logMsg, notNullPrefix);
                break;
            default:
                break;
        }
    }

    private String wrapperTag(String className) {
        String oneTag = useTag();
        return oneTag != null
                ? oneTag
                : className;
    }

    private String wrapperCustomPrefix(StackTraceElement aimStackTrace) {
        String customPrefix;
        Boolean show = useShowPrefix();
        boolean showPrefix = show == null
                ? setting.isShowPrefix()
                : show;
        if (showPrefix) {
            StringBuilder prefix = new StringBuilder();
            prefix.append("[");

            Boolean showThreadBoo = useShowThread();
            boolean showThread = showThreadBoo == null
                    ? setting.isShowThread()
                    : showThreadBoo;
            if (showThread) {
                prefix.append("T/");
                prefix.append(Thread.currentThread().getName());
                prefix.append(" ");
            }
            prefix.append("M/");

            int lineNumber = aimStackTrace.getLineNumber();
            String methodName = aimStackTrace.getMethodName();
            prefix.append(methodName);

            Boolean showLineLinkBoo = useShowLineLink();
            boolean showLineLink = showLineLinkBoo == null
                    ? setting.isShowLineLink()
                    : showLineLinkBoo;
            if (showLineLink) {
                prefix.append("(").append(aimStackTrace.getFileName()).append(":").append(lineNumber);
                prefix.append(")");
            } else {
                prefix.append(":");
                prefix.append(lineNumber);
            }
            prefix.append("] ");
            customPrefix = prefix.toString();
        } else {
            customPrefix = null;
        }
        return customPrefix;
    }

    private String wrapperCompletePrefix(StackTraceElement aimStackTrace, String className) {
        String notNullPrefix;
        StringBuilder prefix = new StringBuilder();
        prefix.append("[");

        prefix.append("T/");
        prefix.append(Thread.currentThread().getName());
        prefix.append(" ");
        prefix.append("M/");
        int lineNumber = aimStackTrace.getLineNumber();
        String methodName = aimStackTrace.getMethodName();
        prefix.append(methodName);
        prefix.append("(").append(aimStackTrace.getFileName()).append(":").append(lineNumber);
        prefix.append(")");

        prefix.append("] ");
        notNullPrefix = prefix.toString();
        return notNullPrefix;
    }

    private String wrapperContent(String msg, Object... origin) {
        // Arguments reach String.format only when present, so a message containing a percent sign
        // but no arguments prints as written.
        return origin == null || origin.length == 0 ? msg : String.format(msg, origin);
    }

    // 打印多个对象
    private String wrapperContent(Object... origin) {
        // For arguments "a" and 3 this yields a leading newline then "P[0] = a" and "P[1] = 3",
        // each ending in a newline.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\n");
        for (int i = 0; i < origin.length; i++) {
            Object obj = origin[i];
            stringBuilder.append("P")
                    .append("[").append(i).append("]")
                    .append(" = ").append(obj).append("\n");
        }
        return stringBuilder.toString();
    }
}
