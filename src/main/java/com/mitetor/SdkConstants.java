/*
 * Holds fixed build and SDK values; INVALID_VALUE (-1) is the login type LoginController uses to
 * mark logout.
 */
package com.mitetor;

public final class SdkConstants {
    public static final String PACKAGE_NAME = "com.mitetor";

    public static final String BUILD_TYPE = "debug";

    public static final boolean enabled = Boolean.parseBoolean("true");

    public static final String VERSION_NAME = "1.2.4.3";

    public static final String EMPTY_STRING = "";

    public static final int INVALID_VALUE = -1;
}
