package com.xiaomi.passport.data;

/** Data a setup wizard hands to the login screen; the login screen clears it. */
public class SetupData {
    private static Object data;

    public static void setData(Object value) {
        data = value;
    }

    public static Object getData() {
        return data;
    }
}
