package com.xiaomi.passport;

/** The registration screen's flows; Intents carry the ordinal, index 0 is the default. */
public enum RegisterType {
    DOWN_LINK_PHONE,
    SET_PASSWORD,
    RESET_PASSWORD,
    POSSIBLY_RECYCLED_PHONE,
    EMAIL_REG
}
