/*
 * Maps four city codes to Chinese city names through a fixed HashMap filled once when the class
 * loads.
 */
package com.taotao.doubanzhaofang.util;

import java.util.HashMap;
import java.util.Map;

/**
 * City codes (the telephone area codes) and their names.
 */
public class CityUtil {
    private static final Map<String, String> CITY_NAMES = new HashMap<>(4);

    static {
        CITY_NAMES.put("010", "北京");
        CITY_NAMES.put("021", "上海");
        CITY_NAMES.put("020", "广州");
        CITY_NAMES.put("0755", "深圳");
    }

    /**
     * Returns null for a code that is not one of the four cities.
     */
    public static String mapCityName(String code) {
        // The lookup is an exact string match, so "10" without the leading zero returns null.
        return CITY_NAMES.get(code);
    }
}
