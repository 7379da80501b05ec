/*
 * Extracts metro line tags such as "2号线" from a listing title. parse runs the Arabic-digit and
 * Chinese-numeral patterns, splits each match on the separator class and turns each piece into
 * line numbers through convertToIntegerTag, then adds the city-specific named lines found by
 * pareSpecialLine. It keeps no state between calls beyond the static pattern strings.
 */
package com.taotao.doubanzhaofang;

import com.taotao.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MetroTagParser {
    /**
     * Separators between line numbers; the character class holds punctuation, whitespace and 号, so
     * splitting "2、3号线" yields "2", "3" and "线".
     */
    static String splitRegex = "\\s*[(\\\\)(\\/)(\\.)(\\s)(,)(-)(_)／，、－号]\\s*";
    /**
     * Matches digit groups joined by separators and ending in 号线, such as "2、3号线" or "10号线";
     * regexCN does the same with Chinese numerals.
     */
    static String regex = "(\\d+(" + splitRegex + "))*(\\d+\\s*){1}号线";
    static String regexCN = "([一二三四五六七八九十]+(" + splitRegex + "))*([一二三四五六七八九十]+\\s*){1}号线";
    static String regex020 = "apm|APM|广佛线";
    static String regex010 = "八通线|昌平线|房山线|亦庄线";
    /**
     * Each line-number pattern mapped to the separator used to split its matches; the named-line
     * patterns are used only by pareSpecialLine.
     */
    static Map<String, String> regexMap = new HashMap<>(4);

    static {
        regexMap.put(regex, splitRegex);
        regexMap.put(regexCN, splitRegex);
    }

    public static List<String> parse(String title, String cityCode) {
        Set<Integer> tags = new HashSet<>();
        // Tags go into a set, so a line found by both patterns or named twice in the title is
        // counted once.
        for (String regex : regexMap.keySet()) {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(title);
            while (matcher.find()) {
                String matcherStr = matcher.group();
                String[] array = matcherStr.split(regexMap.get(regex));
                // The last split piece is the 线 left after splitting on 号, so it is skipped:
                // "2、3号线" gives "2", "3" and "线", hence tags 2 and 3.
                for (int i = 0; i < array.length - 1; i++) {
                    tags.addAll(convertToIntegerTag(array[i]));
                }
            }
        }
        List<String> tagNames = new ArrayList<>(tags.size());
        for (Integer t : tags) {
            tagNames.add(t + "号线");
        }

        // A named line already tagged by its number is not added twice.
        Set<String> specialTags = pareSpecialLine(title, cityCode);
        specialTags.removeAll(tagNames);
        tagNames.addAll(specialTags);

        Logger.i("parse", "tags = " + tagNames);
        return tagNames;
    }

    /**
     * Adds lines named by words instead of numbers for three city codes; any other code adds
     * nothing, and a code holding 8 or 9 makes parseInt throw NumberFormatException.
     */
    private static Set<String> pareSpecialLine(String title, String cityCode) {
        Set<String> tags = new HashSet<>();
        // city codes are parsed as octal, so the cases are octal literals
        switch (Integer.parseInt(cityCode, 8)) {
            case 010:
                Pattern pattern = Pattern.compile(regex010);
                Matcher matcher = pattern.matcher(title);
                while (matcher.find()) {
                    String matcherStr = matcher.group();
                    System.out.println("match str = " + matcherStr);
                    tags.add(matcherStr);
                }
                break;
            case 020:
                pattern = Pattern.compile(regex020);
                matcher = pattern.matcher(title);
                while (matcher.find()) {
                    String matcherStr = matcher.group();
                    System.out.println("match str = " + matcherStr);
                    // Either spelling of apm becomes the one tag "APM线".
                    tags.add(matcherStr.equals("广佛线") ? matcherStr : "APM线");
                }
                break;
            case 0755:
                // These named lines are stored as number tags, which is why parse drops those
                // already found from digits.
                if (title.contains("罗宝线")) {
                    tags.add("1号线");
                }
                if (title.contains("蛇口线")) {
                    tags.add("2号线");
                }
                if (title.contains("龙岗线")) {
                    tags.add("3号线");
                }
                if (title.contains("龙华线")) {
                    tags.add("4号线");
                }
                if (title.contains("环中线")) {
                    tags.add("5号线");
                }
                break;
            default:
        }
        return tags;
    }

    /**
     * Digit strings: "10" to "19" give one line, other two-digit strings ending in 0 give one
     * line, other strings with a 1 or with a 0 not at the end add nothing, and the rest add one
     * line per digit, so "23" gives 2 and 3. Chinese: a two-character string starting with 十 gives
     * 10 plus its second numeral ("十二" gives 12), other strings with 十 add nothing, and the rest
     * add one line per numeral. A single character is read as a digit, else as a numeral.
     */
    private static Set<Integer> convertToIntegerTag(String item) {
        Set<Integer> tags = new HashSet<>(item.length());
        if (item.length() > 1) {
            //数字
            if (item.matches("\\d+")) {
                if (item.contains("0") && !item.endsWith("0")) {
                } else {
                    if (item.contains("1")) {
                        if (item.length() == 2 && item.startsWith("1")) {
                            tags.add(Integer.parseInt(item));
                        }
                    } else if (item.length() == 2 && item.endsWith("0")) {
                        // "20" and "30" are one line each, not lines 2 and 0.
                        tags.add(Integer.parseInt(item));
                    } else {
                        for (char c : item.toCharArray()) {
                            tags.add(Integer.valueOf(c + ""));
                        }
                    }
                }
            } else {
                //中文十
                if (item.contains("十")) {
                    if (item.length() == 2 && !item.endsWith("十")) {
                        tags.add(convertCNNumber(item.charAt(1)) + 10);
                    }
                } else {
                    for (char c : item.toCharArray()) {
                        tags.add(convertCNNumber(c));
                    }
                }
            }
        } else {
            //单字符
            try {
                tags.add(Integer.parseInt(item));
            } catch (NumberFormatException e) {
                tags.add(convertCNNumber(item.charAt(0)));
            }
        }
        return tags;
    }

    /**
     * Maps one Chinese numeral from 一 to 十 onto 1 to 10; any other character gives -1.
     */
    private static int convertCNNumber(char cn) {
        int no = -1;
        switch (cn) {
            case '一':
                no = 1;
                break;
            case '二':
                no = 2;
                break;
            case '三':
                no = 3;
                break;
            case '四':
                no = 4;
                break;
            case '五':
                no = 5;
                break;
            case '六':
                no = 6;
                break;
            case '七':
                no = 7;
                break;
            case '八':
                no = 8;
                break;
            case '九':
                no = 9;
                break;
            case '十':
                no = 10;
                break;
        }
        return no;
    }

}
