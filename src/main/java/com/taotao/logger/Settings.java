/*
 * Holds three display switches for log output: prefix, thread and line link. Each setter returns
 * this, so calls can be chained on the result of Logger.init. By default the prefix and line link
 * are on and the thread is off.
 */
package com.taotao.logger;

/**
 * 日志的长期设置；一次性的设置见 Wrapper。
 */
public class Settings {
    private boolean showPrefix = true;
    private boolean showThread = false;
    private boolean showLineLink = true;

    public boolean isShowPrefix() {
        return showPrefix;
    }

    public Settings setShowPrefix(boolean showPrefix) {
        this.showPrefix = showPrefix;
        return this;
    }

    public boolean isShowThread() {
        return showThread;
    }

    public Settings setShowThread(boolean showThread) {
        this.showThread = showThread;
        return this;
    }

    public boolean isShowLineLink() {
        return showLineLink;
    }

    public Settings setShowLineLink(boolean showLineLink) {
        this.showLineLink = showLineLink;
        return this;
    }
}
