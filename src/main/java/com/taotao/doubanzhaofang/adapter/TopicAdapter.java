/*
 * A LightAdapter that declares nothing of its own and behaves exactly as its base class does.
 */
package com.taotao.doubanzhaofang.adapter;

import com.belnonor.lightadapter.LightAdapter;

public class TopicAdapter extends LightAdapter {
}
