package com.xiaomi.smarthome.core.network.api;

import android.text.TextUtils;

import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.server.ServerBeanUtil;
import com.xiaomi.smarthome.frame.server_compact.ServerBean;

public class HostUtil {
    public static final String SMART_HOME_API_PREVIEW = "api.io.mi.com";
    public static final String SMART_HOME_API_RELEASE = "api.io.mi.com";

    /**
     * The setting "cloud.url" (a system property) replaces the API host, e.g. with a cloud on
     * this machine.
     */
    public static String buildHost() {
        String setting = System.getProperty("cloud.url");
        if (!TextUtils.isEmpty(setting)) {
            return setting;
        }
        ServerBean currentServer = SmartHomeClient.getCurrentServer();
        String serverEnv = SmartHomeClient.getCurrentServerEnv();
        String apiHost = SMART_HOME_API_RELEASE;
        // A null server counts as mainland. Mainland keeps the fixed release host and switches
        // only for "preview" or "at" (in any case); any other environment name falls back to
        // release.
        if (currentServer == null || ServerBeanUtil.isChinaMainLand(currentServer)) {
            if (!TextUtils.isEmpty(serverEnv) && !serverEnv.equalsIgnoreCase("release")) {
                if (serverEnv.equalsIgnoreCase("preview")) {
                    apiHost = "pv.api.io.mi.com";
                } else if (serverEnv.equalsIgnoreCase("at")) {
                    apiHost = "at.api.io.mi.com";
                }
            }
        } else if (TextUtils.isEmpty(serverEnv) || serverEnv.equalsIgnoreCase("release")) {
            // Other regions put the server's machineCode in front of the shared API domain. For
            // example, machineCode "sg" with environment "at" gives "at-sg" plus that domain, and
            // an unknown environment uses the plain machineCode form.
            apiHost = currentServer.machineCode + ".api.io.mi.com";
        } else if (serverEnv.equalsIgnoreCase("preview")) {
            apiHost = "pv-" + currentServer.machineCode + ".api.io.mi.com";
        } else if (serverEnv.equalsIgnoreCase("at")) {
            apiHost = "at-" + currentServer.machineCode + ".api.io.mi.com";
        } else {
            apiHost = currentServer.machineCode + ".api.io.mi.com";
        }
        return "https://" + apiHost;
    }
}
