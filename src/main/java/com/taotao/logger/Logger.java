/*
 * A static facade over one shared Wrapper. init switches logging on or off and returns the
 * Settings to adjust, and each level method forwards the message and its format arguments to
 * Wrapper.printLog.
 */
package com.taotao.logger;

import com.taotao.logger.print.Wrapper;

/**
 * 日志入口：对一个 Wrapper 的静态封装。每个方法都直接调用 Wrapper.printLog，
 * 这样 Wrapper 按固定的栈深度找到调用者。
 */
public class Logger {

    /**
     * A single instance shared by init and by every print call.
     */
    private static final Wrapper wrapper = new Wrapper();

    public static Settings init(boolean logOpen) {
        return wrapper.init(logOpen);
    }

    public static void v(String msg, Object... args) {
        // The first argument picks the print kind: 0 for every plain level method, 2 for json. The
        // second is the level, 1 to 5 from v to e.
        wrapper.printLog(0, 1, msg, args);
    }

    public static void d(String msg, Object... args) {
        wrapper.printLog(0, 2, msg, args);
    }

    public static void i(String msg, Object... args) {
        wrapper.printLog(0, 3, msg, args);
    }

    public static void w(String msg, Object... args) {
        wrapper.printLog(0, 4, msg, args);
    }

    public static void e(String msg, Object... args) {
        wrapper.printLog(0, 5, msg, args);
    }

    /**
     * level is Printer's flag: 1 v, 2 d, 3 i, 4 w, 5 e, 6 wtf.
     */
    public static void json(int level, String json) {
        wrapper.printLog(2, level, json);
    }
}
