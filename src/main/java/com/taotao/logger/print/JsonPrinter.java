/*
 * Formats a JSON string for the log and hands it, below its prefix line, to MessagePrinter, which
 * splits long output into pieces.
 */
package com.taotao.logger.print;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonPrinter {

    private static final int INDENT = 4;

    /**
     * Prints the JSON pretty under the prefix line; text that isn't JSON prints as it is.
     */
    public static void printJson(int level, String tag, String json, String prefix) {
        String message = json;
        try {
            // Only the first non-blank character picks the parser. Anything else, such as plain
            // text or a bare number, passes through unchanged, and malformed JSON falls back in
            // the catch to the original, untrimmed text.
            String trimmed = json.trim();
            if (trimmed.startsWith("{")) {
                message = new JSONObject(trimmed).toString(INDENT);
            } else if (trimmed.startsWith("[")) {
                message = new JSONArray(trimmed).toString(INDENT);
            }
        } catch (JSONException e) {
            message = json;
        }
        MessagePrinter.printDefault(level, tag, prefix + "\n" + message);
    }
}
