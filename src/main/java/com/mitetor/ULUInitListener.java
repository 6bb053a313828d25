/*
 * The callback for init: success, or failure with a displayable message.
 */
package com.mitetor;

public interface ULUInitListener {
    void onInitSuccess();

    void onInitFail(String fail);
}
