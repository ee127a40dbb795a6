/*
 * Maps a region code to a ServerBean and classifies beans as mainland or European. Codes are
 * compared case-insensitively, so "de" and "DE" give the same bean.
 */
package com.xiaomi.smarthome.core.server;

import android.text.TextUtils;

import com.xiaomi.smarthome.frame.server_compact.ServerBean;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Region helpers. A region's machine code is its lower-case server code.
 */
public class ServerBeanUtil {
    /**
     * Upper-case server codes counted as Europe; isEurope upper-cases the bean's code before the
     * lookup.
     */
    private static final List<String> EUROPE = Arrays.asList("DE", "FR", "IT", "ES", "GB", "NL", "PL", "RU");

    /**
     * Builds a new bean on each call, so two results are never the same object.
     */
    public static ServerBean CN_SERVER() {
        return new ServerBean("CN", "cn", "CN");
    }

    /**
     * An empty code gives the mainland server.
     */
    public static ServerBean getCurrentServer(String code) {
        if (TextUtils.isEmpty(code) || "CN".equalsIgnoreCase(code)) {
            return CN_SERVER();
        }
        // E.g. "de" becomes ServerBean("DE", "de", "DE"); Locale.US keeps the case mapping
        // independent of the device language.
        String upper = code.toUpperCase(Locale.US);
        return new ServerBean(upper, upper.toLowerCase(Locale.US), upper);
    }

    public static boolean isChinaMainLand(ServerBean server) {
        // A null bean gives false, like any code other than CN.
        return server != null && "CN".equalsIgnoreCase(server.serverCode);
    }

    public static boolean isEurope(ServerBean server) {
        return server != null && server.serverCode != null
                && EUROPE.contains(server.serverCode.toUpperCase(Locale.US));
    }
}
