package com.taotao.logger;

/**
 * 资源文件
 */
public final class R {

    // 应用名称
    public static final class string {
        public static final int app_name = 0x7f070022;
    }
}
