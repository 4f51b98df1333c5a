package com.bramebex.gridsplus.biz;

public class ApiUrl {

    /** The portal base, from system property gridsplus.server (read once), e.g. http://127.0.0.1:8080/oa-portal/ */
    public static final String PORTAL_URL = System.getProperty("gridsplus.server", "https://www.portal.example/oa-portal/");

    /** The portal's origin (scheme and host), for paths given from the host's root. */
    public static final String HOST_URL = PORTAL_URL.substring(0, PORTAL_URL.indexOf('/', PORTAL_URL.indexOf("//") + 2));

    //服务器根路径URL
    public static final String ROOT_URL = PORTAL_URL + "ws/";

    /**
     * No separator is added and ROOT_URL already ends with a slash, so action should not begin
     * with one.
     */
    public static String buildUrl(String action) {
        return ROOT_URL + action;
    }
}
