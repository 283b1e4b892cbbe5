package com.garnetix.config;

/**
 * 接口配置
 */
public class DefaultConfig {

    /**
     * Base URL of the backend, ending in "/". A start or test points it at the server it runs.
     */
    public static String HOST = "http://127.0.0.1:8080/";

    // 登录来源：货主端
    public static final String LOGINTYPE = "1";

    // 验证码类型：登录
    public static final String VERTFCODE_TYPE_LOGIN = "1";

    public static String getHOST() {
        return HOST;
    }
}
