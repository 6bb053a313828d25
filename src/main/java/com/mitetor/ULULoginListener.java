/*
 * The callback for a login: the user on success, else an error text.
 */
package com.mitetor;

public interface ULULoginListener {
    void onLoginSuccess(User user);

    void onLoginFail(String error);
}
