/*
 * Plain holder for one comment: its author, text, time, reply user and reply text.
 */
package com.taotao.doubanzhaofang.data;

public class CommentItem {
    public User user;
    public String content;
    public String time;
    public String replyUser;
    public String replyContent;
}
