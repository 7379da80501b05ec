/*
 * Plain holder for a topic's title, its author User and its time text.
 */
package com.taotao.doubanzhaofang.data;

public class TopicHeader {
    public String title;
    public User user;
    public String time;
}
