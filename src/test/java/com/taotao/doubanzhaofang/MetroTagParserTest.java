/*
 * Checks which metro line tags MetroTagParser.parse finds in a listing title: numbered lines in
 * any city, named lines only under their own city code.
 */
package com.taotao.doubanzhaofang;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

public class MetroTagParserTest {

    /**
     * Compared as sets, so the order and repeats of the returned tags don't count.
     */
    private static Set<String> parse(String title, String cityCode) {
        return new HashSet<>(MetroTagParser.parse(title, cityCode));
    }

    private static Set<String> set(String... tags) {
        return new HashSet<>(Arrays.asList(tags));
    }

    @Test
    public void numberedLines() {
        assertEquals(set("2号线", "4号线"), parse("近2/4号线", "021"));
        // Two digits split into two lines except for 10 and 20, and three digits give nothing, as
        // these cases show.
        assertEquals(set("2号线", "3号线"), parse("23号线", "021"));
        assertEquals(set("10号线"), parse("10号线", "021"));
        assertEquals(set("20号线"), parse("20号线", "021"));
        assertEquals(set(), parse("105号线", "021"));
        assertEquals(set("13号线"), parse("十三号线旁", "021"));
    }

    @Test
    public void namedLinesOfTheirCityOnly() {
        assertEquals(set("APM线", "广佛线"), parse("apm和广佛线", "020"));
        assertEquals(set("八通线"), parse("八通线", "010"));
        assertEquals(set("1号线", "3号线"), parse("罗宝线 龙岗线", "0755"));
        assertEquals(set(), parse("APM 八通线", "021"));
    }
}
