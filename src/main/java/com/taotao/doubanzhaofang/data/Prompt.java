/*
 * Holds a count, the preCommented and preShared flags, and ascending threshold lists: four values
 * for comments and eight for shares, each in a TRUE and a FALSE variant.
 */
package com.taotao.doubanzhaofang.data;

/**
 * 鼓励评论和分享 提示
 */

public class Prompt {
    public int count;
    public boolean preCommented;
    public boolean preShared;

    public final int[] COMMENT_RANGE_FALSE = {5, 30, 60, 100};
    public final int[] COMMENT_RANGE_TRUE = {5, 150, 350, 750};

    public final int[] SHARE_RANGE_FALSE = {20, 80, 120, 200, 300, 500, 700, 900};
    public final int[] SHARE_RANGE_TRUE = {20, 100, 250, 550, 750, 950, 1200, 1500};

}
