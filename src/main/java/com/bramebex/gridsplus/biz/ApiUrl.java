package com.bramebex.gridsplus.biz;

public class ApiUrl {

    //服务器根路径URL
    public static final String ROOT_URL = "https://www.portal.example/oa-portal/ws/";

    /**
     * No separator is added and ROOT_URL already ends with a slash, so action should not begin
     * with one.
     */
    public static String buildUrl(String action) {
        return ROOT_URL + action;
    }
}
