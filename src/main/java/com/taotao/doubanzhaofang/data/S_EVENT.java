/*
 * String keys for the market review, share channel and version update events.
 */
package com.taotao.doubanzhaofang.data;

public class S_EVENT {
    public static final String MARKET_REVIEW = "market_review";
    public static final String SHARE_CHANNEL = "share_channel";
    public static final String VERSION_UPDATE = "version_update";
}
