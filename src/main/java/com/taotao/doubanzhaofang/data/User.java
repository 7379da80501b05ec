/*
 * Plain holder for a user's avatar, name and main page values.
 */
package com.taotao.doubanzhaofang.data;

public class User {
    public String avatar;
    public String userName;
    public String userMainPage;
}
