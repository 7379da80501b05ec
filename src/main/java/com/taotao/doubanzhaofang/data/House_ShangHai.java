/*
 * Typed access to one cloud-stored housing record of class "House_ShangHai", with each getter and
 * setter reading or writing one named key of the underlying AVObject. metroTags uses unique-add
 * calls, so setting tags merges them into what is stored rather than replacing it. lineStationTags
 * is stored as a list of maps with "line" and "station" keys and turned back into LineStationTag
 * objects on read. toString gathers the main fields for the fragment's log output.
 */
package com.taotao.doubanzhaofang.data;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUtils;
import com.taotao.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@AVClassName("House_ShangHai")
public class House_ShangHai extends AVObject {
    public String getUserName() {
        return getString("userName");
    }

    public void setUserName(String userName) {
        put("userName", userName);
    }

    public String getUserMainPage() {
        return getString("userMainPage");
    }

    public void setUserMainPage(String userMainPage) {
        put("userMainPage", userMainPage);
    }

    public String getUserAvatar() {
        return getString("userAvatar");
    }

    public void setUserAvatar(String userAvatar) {
        put("userAvatar", userAvatar);
    }

    public String getHousingUrl() {
        return getString("housingUrl");
    }

    public void setHousingUrl(String housingUrl) {
        put("housingUrl", housingUrl);
    }

    public String getTitle() {
        return getString("title");
    }

    public void setTitle(String title) {
        put("title", title);
    }

    public String getHousingImg() {
        return getString("housingImg");
    }

    public void setHousingImg(String housingImg) {
        put("housingImg", housingImg);
    }

    public int getCommentCount() {
        return getInt("commentCount");
    }

    public void setCommentCount(int commentCount) {
        put("commentCount", commentCount);
    }

    public Date getCreateTime() {
        return getDate("createTime");
    }

    public void setCreateTime(Date createTime) {
        put("createTime", createTime);
    }

    public Date getActiveTime() {
        return getDate("activeTime");
    }

    public void setActiveTime(Date activeTime) {
        put("activeTime", activeTime);
    }

    public List<String> getMetroTags() {
        return getList("metroTags");
    }

    public void setMetroTags(List<String> tags) {
        // addAllUnique appends only tags not already present and removes none, so this behaves as
        // a merge.
        addAllUnique("metroTags", tags);
    }

    public void addMetroTag(String tag) {
        addUnique("metroTags", tag);
    }

    public List<LineStationTag> getLineStationTags() {
        // Elements are expected to be the maps written by setLineStationTags.
        List<Object> list = getList("lineStationTags");
        Logger.d("getLineStationTags() called list = " + list);
        if (list != null && !list.isEmpty()) {
            List<LineStationTag> tags = new ArrayList<>(list.size());
            for (Object object : list) {
                LineStationTag tag = new LineStationTag();
                // Each element is cast to a map; an element of another type throws
                // ClassCastException.
                AVUtils.copyPropertiesFromMapToObject((Map<String, Object>) object, tag);
                tags.add(tag);
            }
            return tags;
        } else {
            // A missing or empty list yields an immutable empty list, so callers must not add to
            // the result.
            return Collections.emptyList();
        }
    }

    public void setLineStationTags(List<LineStationTag> tags) {
        // A null argument throws NullPointerException here; an empty list stores an empty list.
        List<Map<String, Object>> data = new ArrayList<>(tags.size());
        for (LineStationTag tag : tags) {
            Map<String, Object> map = new HashMap<>(2);
            map.put("line", tag.line);
            map.put("station", tag.station);
            data.add(map);
        }
        // Any list currently held under the key is emptied in place before put stores the new one.
        List<Object> list = getList("lineStationTags");
        if (list != null && list.size() > 0) {
            list.clear();
        }
        put("lineStationTags", data);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("title = ").append(getTitle()).append("\n");
        builder.append("housingUrl = ").append(getHousingUrl()).append("\n");
        builder.append("userName = ").append(getUserName()).append("\n");
        builder.append("userAvatar = ").append(getUserAvatar()).append("\n");
        builder.append("userMainPage = ").append(getUserMainPage()).append("\n");
        builder.append("housingImg = ").append(getHousingImg()).append("\n");
        builder.append("activeTime = ").append(getActiveTime()).append("\n");
        builder.append("commentCount = ").append(getCommentCount()).append("\n");
        // getLineStationTags writes its own log line, so each toString call also logs.
        builder.append("lineStationTags = ").append(getLineStationTags());
        return builder.toString();
    }
}
