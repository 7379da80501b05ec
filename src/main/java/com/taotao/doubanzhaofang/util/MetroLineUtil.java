/*
 * Loads a city's metro lines by parsing the asset metro/<cityCode>.json with Gson into MetroLine
 * objects, and caches the parsed list for each city code in a static map.
 */
package com.taotao.doubanzhaofang.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taotao.doubanzhaofang.MyApplication;
import com.taotao.doubanzhaofang.data.MetroLine;
import com.taotao.logger.Logger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The metro lines of a city, from the asset metro/CITY_CODE.json. Each city is read once; later
 * calls hand out the same list, so callers must not change it.
 */
public class MetroLineUtil {
    private static final Map<String, List<MetroLine>> CACHE = new HashMap<>(4);

    /**
     * Returns the lines in order, each with its stations in order. A city without an asset gives
     * an empty list, which is not kept.
     */
    public static synchronized List<MetroLine> getMetroLineList(String cityCode) {
        // The method is synchronized on the class, so two callers never parse the same city at
        // once and the HashMap is never used by two threads at the same time.
        List<MetroLine> list = CACHE.get(cityCode);
        if (list == null) {
            // try-with-resources closes the reader, and with it the asset stream, whether parsing
            // succeeds or fails.
            try (Reader reader = new InputStreamReader(MyApplication.getContext().getAssets()
                    .open("metro/" + cityCode + ".json"), "UTF-8")) {
                list = new Gson().fromJson(reader, new TypeToken<List<MetroLine>>() {
                }.getType());
                // Only a successful parse is cached. A failed open is logged and tried again on
                // the next call.
                CACHE.put(cityCode, list);
            } catch (IOException e) {
                Logger.e("getMetroLineList() cityCode = [" + cityCode + "] " + e);
                return new ArrayList<>();
            }
        }
        return list;
    }
}
