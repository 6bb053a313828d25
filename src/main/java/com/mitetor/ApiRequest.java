/*
 * Holds the SDK server's endpoint URLs as static fields and posts request JSON to them through
 * HttpFunction.
 */
package com.mitetor;

import com.http.function.HttpFunction;

import java.util.HashMap;
import java.util.Map;

/** The SDK server's endpoints, under the base URL of the ulu_server_url setting. */
public class ApiRequest {
    public static String autoLoginUrl;
    public static String loginUrl;
    public static String logoutUrl;
    public static String accountLoginUrl;

    /**
     * Plain concatenation, so baseUrl must end with its own separator, and an empty setting leaves
     * bare paths such as login. The fields stay null until this runs.
     */
    static void setServerUrl(String baseUrl) {
        autoLoginUrl = baseUrl + "auto_login";
        loginUrl = baseUrl + "login";
        logoutUrl = baseUrl + "logout";
        accountLoginUrl = baseUrl + "account_login";
    }

    /** Posts the request JSON as the form field "data"; returns the server's reply. */
    public static String send(String json, String url) {
        Map<String, Object> params = new HashMap<>();
        params.put("data", json);
        return HttpFunction.httpPost(url, params);
    }
}
