/*
 * Global switch deciding whether a log line is emitted: a master flag set through setLogOpen,
 * refined per caller class by an allow list that, when non-empty, overrides a deny list.
 */
package com.taotao.logger;

/**
 * 日志输出开关
 */
public class LOG_SWITCH {

    private static boolean LOG_OPEN;

    /**
     * 仅打印的类名
     */
    private static String[] ONLY_ON_TAGS = {};
    /**
     * 关闭打印的类名
     */
    private static String[] OFF_TAGS = {
            "NestedScrollLinearLayout"
    };

    /**
     * Exact, case-sensitive match on the simple class name; with the lists as shown,
     * "NestedScrollLinearLayout" gets false and every other class gets the master flag.
     */
    public static boolean isLogOpen(String className) {
        if (LOG_OPEN) {
            if (ONLY_ON_TAGS.length > 0) {
                return isContainTag(className, ONLY_ON_TAGS);
            } else if (OFF_TAGS.length > 0) {
                return !isContainTag(className, OFF_TAGS);
            }
        }
        return LOG_OPEN;
    }

    private static boolean isContainTag(String tag, String[] tagArr) {
        boolean isContain = false;
        for (String one : tagArr) {
            if (one.equals(tag)) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    public static boolean isLogOpen() {
        return LOG_OPEN;
    }

    public static void setLogOpen(boolean logOpen) {
        LOG_OPEN = logOpen;
    }
}
