/*
 * The callback for a logout: success, or failure with an error text.
 */
package com.mitetor;

public interface ULULogoutListener {
    void onLogoutSuccess();

    void onLogoutFail(String error);
}
