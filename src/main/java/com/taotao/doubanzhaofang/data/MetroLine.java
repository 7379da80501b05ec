/*
 * Plain model that Gson fills from the city's metro JSON by matching public field names.
 */
package com.taotao.doubanzhaofang.data;

import java.util.List;

/**
 * A metro line of a city with its stations in order, read from the city's asset by
 * MetroLineUtil. selectedPosition is the station-menu row chosen for the line: 0 means "不限",
 * n > 0 means stations.get(n - 1).
 */
public class MetroLine {
    public String name;
    public List<String> stations;
    /**
     * If the JSON has no such field, this stays 0, which means 不限.
     */
    public int selectedPosition;

    public String getName() {
        return name;
    }

    public List<String> getStations() {
        return stations;
    }
}
