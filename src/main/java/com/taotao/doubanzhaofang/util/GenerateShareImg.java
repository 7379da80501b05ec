/*
 * Draws a topic as one bitmap for sharing. Text items are flattened from HTML to plain text, and
 * the title, author line and body each become a StaticLayout at a fixed pixel width. The bitmap
 * height is the sum of their heights and the paddings. The result is written as a PNG to external
 * storage, and its path is returned.
 */
package com.taotao.doubanzhaofang.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.taotao.doubanzhaofang.data.ContentItem;
import com.taotao.doubanzhaofang.data.TopicHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws a topic as one picture for sharing.
 */
public class GenerateShareImg {

    /** Pixels; text sizes are pixels too, so the picture looks the same on every screen. */
    private static final int WIDTH = 720;
    /**
     * The content width is WIDTH - 2 * PADDING = 640 px, which makeLayout uses for line wrapping.
     */
    private static final int PADDING = 40;

    /**
     * Title, author and time, then the plain text of the text items, on white. The picture is saved
     * as one PNG in external storage, replacing the previous one; returns its path, or null when it can't be written.
     */
    public static String generateShareImg(TopicHeader topicHeader, List<ContentItem> contentItems, Context context) {
        StringBuilder body = new StringBuilder();
        for (ContentItem item : contentItems) {
            // Items that are not TextContent are skipped. Text blocks are separated by a blank
            // line, and the trailing one is trimmed when the body layout is built.
            if (item instanceof ContentItem.TextContent) {
                body.append(Html.fromHtml(((ContentItem.TextContent) item).text).toString().trim()).append("\n\n");
            }
        }

        List<StaticLayout> layouts = new ArrayList<>();
        layouts.add(makeLayout(topicHeader.title, 44, Color.BLACK, true));
        layouts.add(makeLayout(topicHeader.user.userName + "  " + topicHeader.time, 26, Color.GRAY, false));
        layouts.add(makeLayout(body.toString().trim(), 32, Color.DKGRAY, false));

        // The height starts with the top padding and adds each layout plus the padding below it.
        // Layouts of 60, 40 and 500 px give 40 + 100 + 80 + 540 = 760 px.
        int height = PADDING;
        for (StaticLayout layout : layouts) {
            height += layout.getHeight() + PADDING;
        }
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // After each layout the canvas moves down by that layout's height plus one padding, which
        // matches the height sum above.
        canvas.translate(PADDING, PADDING);
        for (StaticLayout layout : layouts) {
            layout.draw(canvas);
            canvas.translate(0, layout.getHeight() + PADDING);
        }

        // The fixed name means each call overwrites share_topic.png. Writing to the external
        // storage root needs WRITE_EXTERNAL_STORAGE, which PermissionUtil checks.
        File file = new File(Environment.getExternalStorageDirectory(), "share_topic.png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The bitmap is recycled on every path, after compress is done with it, so only the
            // file outlives the call.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static StaticLayout makeLayout(String text, float textSize, int color, boolean bold) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(color);
        if (bold) {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        // The line spacing multiplier is 1.2 with no extra spacing, and includepad is false.
        return new StaticLayout(text, paint, WIDTH - 2 * PADDING, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0, false);
    }
}
