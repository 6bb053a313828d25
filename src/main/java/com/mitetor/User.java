/*
 * A plain holder for the uid and token that SdkHelper.parseUser fills from a login reply and also
 * stores.
 */
package com.mitetor;

/** The logged-in SDK user: uid and access token from the SDK server. */
public class User {
    private String uid;
    private String token;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
