/*
 * The pay callback: both answers carry the order id and a message.
 */
package com.mitetor;

public interface ULUPayListenter {
    void onPaySuccess(String orderID, String msg);

    void onPayFail(String orderID, String msg);
}
