/*
 * Holds social-sharing app keys and an API key as public static strings; each is a compile-time
 * constant except appID, which is not final and can be reassigned.
 */
package com.ixnonia.xinlife.util;

public class BaiduSocialShareConfig {

    /**
     * 以下为新浪appkey
     */
    public static final String SINA_SSO_APP_KEY = "YOUR_SINA_APP_KEY"; //新浪微博应用的appkey，可以在新浪微博开放平台中获得
    /**
     *以下为腾讯appkey
     */
    public static final String QQ_SSO_APP_KEY = "YOUR_QQ_APP_KEY"; // 腾讯应用的appkey
    /**
     *
     * BCS分配的apiKey
     */
    public static final String mbApiKey = "YOUR_BAIDU_API_KEY";
    /**
     * 微信的授权的appid
     * */
    public static String appID = "YOUR_WECHAT_APP_ID";



}
