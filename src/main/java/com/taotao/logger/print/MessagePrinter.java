/*
 * Writes one message to Printer in chunks of at most MAX_LENGTH characters, each sent as a
 * separate print call with the same level and tag.
 */
package com.taotao.logger.print;

public class MessagePrinter {

    /**
     * logcat drops what is past about 4 KB of a line, so a longer message is printed in pieces.
     */
    static final int MAX_LENGTH = 1000;

    public static void printDefault(int level, String tag, String msg) {
        int length = msg.length();
        int start = 0;
        // The do-while prints once even for an empty message. For example, 2500 characters go out
        // as 0-999, 1000-1999 and 2000-2499.
        do {
            int end = Math.min(length, start + MAX_LENGTH);
            Printer.print(level, tag, msg.substring(start, end));
            start = end;
        } while (start < length);
    }
}
